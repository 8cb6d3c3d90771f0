/*
 * Base activity that catches the back key and asks for confirmation before quitting. Confirming
 * records the elapsed use time in Constant, stops ListenInfoService and the chat service intent
 * held by MutiChatActivity, saves messages, and ends the process. onDestroy repeats the use-time
 * calculation and the save, so both ways out update Constant.lastUseTime.
 */
package com.belvebex.ttlapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.belvebex.ttlapp.service.ListenInfoService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyConfirmDialog;

public class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	private MyConfirmDialog confirmDialog;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			String strDes = "您确定要退出程序吗?";
			// The dialog is built on getParent(), the activity hosting this one, not on this
			// activity.
			confirmDialog = new MyConfirmDialog(getParent(), "温馨提示", strDes, exitListener);
			confirmDialog.show();
			isback = true;
		}
		return isback;
	}
	private View.OnClickListener exitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Constant.isFirst = false;
			if(Constant.lastRunTime !=null){
				long currentTime = System.currentTimeMillis();
				// Whole seconds since lastRunTime: with lastRunTime 1000000 ms and now 1125500 ms,
				// 125500 / 1000 gives 125, because long division drops the 0.5.
				Constant.lastUseTime = (currentTime - Constant.lastRunTime)/1000;
			}
			if(Constant.listenServiceType){
				Intent intentService = new Intent(BaseActivity.this,ListenInfoService.class);
				stopService(intentService);
			}
			if(MutiChatActivity.xmppIntent != null){
				stopService(MutiChatActivity.xmppIntent);
				// Cleared after stopping so later checks see no running chat service.
				MutiChatActivity.xmppIntent = null;
			}
			System.out.println(ListenInfoService.instance == null);
            Utils.saveMessage(getParent());
			BaseActivity.this.finish();
			System.gc();
			System.runFinalization();
			System.exit(0);
			confirmDialog.dismiss();
		}
	};
	  

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(Constant.lastRunTime !=null){
			long currentTime = System.currentTimeMillis();
			Constant.lastUseTime = (currentTime - Constant.lastRunTime)/1000;
		}
        Utils.saveMessage(getParent());
	}
}
