/*
 * Presents a compact window that lists five rows built from one item layout; tapping a row checks
 * its image, stores the row's name text in Constant.TVname and closes the activity. The window is
 * resized to wrap its content after the layout is set.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.util.Constant;

public class ShakeResult extends Activity{

	private Context context;
	private ListView shake_result_list;
	private ShakeAdapter adapter;
	private TextView test;
	
	LinearLayout shakeResultLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_result);
		context = this;
		initPage();
		// initPage must run first because it creates the adapter used here.
		shake_result_list.setAdapter(adapter);
		// Wrap-content width and height let the window shrink to fit the list, and alpha 1.0 keeps
		// it fully opaque.
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.WRAP_CONTENT;//宽  
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.alpha=1.0f; 
        window.setAttributes(wl); 
	}
	
	
	public void initPage(){
		shake_result_list = (ListView) findViewById(R.id.shake_result_list);
		shakeResultLayout = (LinearLayout) findViewById(R.id.shake_result_layout);
		adapter = new ShakeAdapter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	class ShakeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count is fixed at five and no data list backs the adapter, so getItem and
			// getItemId return placeholders and each row shows whatever its item layout defines.
			return 5;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			if(view==null){
				view = getLayoutInflater().inflate(R.layout.shake_result_listview_item, null);
			}
			final LinearLayout shake_listview_item = (LinearLayout) view.findViewById(R.id.shake_listview_item);
			final TextView TV_name = (TextView) view.findViewById(R.id.TV_name);
			final TextView times = (TextView) view.findViewById(R.id.times);
			final ImageView img = (ImageView) view.findViewById(R.id.img);
			// The listener is set on every call so that a reused row view captures its own name
			// and image views.
			shake_listview_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					img.setBackgroundResource(R.drawable.check_on);
					overridePendingTransition(R.anim.left_in,R.anim.left_out);
					Constant.TVname = TV_name.getText().toString();
					finish();
				}
			});
			return view;
		}
		
	}


}
