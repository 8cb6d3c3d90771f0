/*
 * Fills a ListView with the records from ListenService.getListenHistoryInfo through an inline
 * ArrayAdapter. getView sets the title, model name, gain and thumbnail for each row. A thumbnail
 * that AsyncImageLoader returns at once is set directly. Otherwise the callback finds the row's
 * ImageView by a tag equal to the picture URL, so a row recycled for another item is not
 * overwritten.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.ListenInfo;
import com.belvebex.ttlapp.service.ListenService;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Utils;

/**
 * 我的活动记录: the user's recognised items from the listen history, newest first, with the
 * score or prize each one gave.
 */
public class InteractiveHistorys extends Activity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_history);
		findViewById(R.id.top_lift_back_interactive_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.interactive_history_listview);
		// The history list is read once in onCreate; this screen has no refresh.
		listView.setAdapter(new ArrayAdapter<ListenInfo>(this, R.layout.interactive_history_item, ListenService.getListenHistoryInfo(this)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every field is set again on each call to replace the
				// previous item's contents.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.interactive_history_item, parent, false);
				}
				ListenInfo info = getItem(position);
				((TextView) convertView.findViewById(R.id.interactive_history_title)).setText(info.getTitle());
				((TextView) convertView.findViewById(R.id.interactive_history_type)).setText(info.getModelName());
				// An empty prize code selects the score text; any other code selects the prize
				// name.
				String gain = info.getHomePrizeInfo().getPrizeCode().equals("") ? info.getScoreInfo().getScore() : info.getHomePrizeInfo().getName();
				((TextView) convertView.findViewById(R.id.interactive_history_golds)).setText(gain);
				ImageView img = (ImageView) convertView.findViewById(R.id.interactive_history_img);
				// The tag is set before loading so the callback can find this view, and the
				// default icon is set so a recycled row does not show its old picture while the
				// new one loads.
				img.setTag(info.getListPic());
				img.setImageResource(R.drawable.default_icon);
				String fileName = Utils.getFileName(info.getListPic());
				// A null file name skips loading, and the default icon stays.
				if (fileName != null) {
					Bitmap bitmap = AsyncImageLoader.getInstance().loadBitmap(InteractiveHistorys.this, info.getListPic(), fileName, true, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// The lookup is by tag instead of the captured img: if the row was
							// recycled, its tag changed, and the lookup returns null or the view
							// that now holds this URL.
							ImageView view = (ImageView) listView.findViewWithTag(imageUrl);
							if (bitmap != null && view != null) {
								view.setImageBitmap(bitmap);
							}
						}
					});
					if (bitmap != null) {
						img.setImageBitmap(bitmap);
					}
				}
				return convertView;
			}
		});
	}
}
