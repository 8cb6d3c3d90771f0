/*
 * A maintenance screen that shows one picture scaled to the screen width. Back is intercepted and
 * opens a prompt; its button saves state, stops ListenInfoService when Constant.listenServiceType
 * is set, and ends the process.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.service.ListenInfoService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyPromptDialog;

public class MaintainActivity extends Activity{
	
	private ImageView maintain;
	private MyPromptDialog myPromptDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_activity);
		initPage();
	}
	
	private void initPage(){
		maintain = (ImageView)findViewById(R.id.maintain);
		int width=Constant.W;
		// The 640:467 aspect ratio is kept. For example, a width of 720 gives 720×467/640 = 525.
		int height=width*467/640;
		Utils.initView(maintain, width, height, 0, 0, 0, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the activity stays open. Any other key returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String content = "升级维护中！";
			myPromptDialog = new MyPromptDialog(MaintainActivity.this, "温馨提示", content, "确定",
					exitListener);
			myPromptDialog.show();
			return true;
		}
		return false;
	}
	private View.OnClickListener exitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Constant.isFirst = false;
			Utils.saveMessage(getParent());
			if ( Constant.listenServiceType) {
				Intent intentService = new Intent(MaintainActivity.this, ListenInfoService.class);
				stopService(intentService);
			}
			System.out.println(ListenInfoService.instance==null);
			System.gc();
			System.runFinalization();
			// Ends the whole process after the service has been stopped.
			System.exit(0);
			myPromptDialog.dismiss();
		}
	};
}
