/*
 * Shows the settings screen, where two switches turn shake mode and push on or off, rows open
 * other screens, the installed version is checked and the account can be logged out. Both switches
 * take their state from static flags in Constant, flip those flags on each change and save the new
 * value with SharedPreferencesUtil. Version data is fetched on a background thread started in
 * onCreate and is written to Constant.versionInfo, which the update row reads only when tapped.
 * Logging out goes through a confirm dialog, clears the stored user and the static counters, then
 * opens TableActivity.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.model.VersionInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.belvebex.ttlapp.util.SlipButton;
import com.belvebex.ttlapp.util.SlipButton.OnChangedListener;
import com.belvebex.ttlapp.util.UpdateVersionService;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyConfirmDialog;
import com.umeng.message.PushAgent;

import java.io.IOException;

import org.json.JSONException;

public class UserSettings extends Activity implements OnClickListener{
	
	private SlipButton slipButton, PushButton;

	private final int FAIL = 1, SUCCESS = 2, CANCEL = 3;
	private String mFilePath, platformName;
	private MyConfirmDialog confirmDialog;

	private ImageView top_lift_back_usersetting;
	
	private PushAgent mPushAgent;//push
	
	private RelativeLayout about_us, change_pwd, feedback, invitation;
	private TextView log_out_and_log_in;
	private RelativeLayout update_version;
	private VersionInfo versionInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);
		 mFilePath = Environment.getExternalStorageDirectory()
	                .getAbsolutePath()+"/TTLAPP/imgs/";
	    //分享
		ShareSDK.initSDK(this);
		// The fetch runs on its own thread, so Constant.versionInfo may still be null when
		// initPage runs or when the user taps the update row.
		getVersionInfo();
		initPage();
		
		// Push is enabled here only when the saved flag is on; when it is off, this screen does
		// not call disable.
		mPushAgent = PushAgent.getInstance(this);
		if (Constant.isPush) {
			mPushAgent.enable();
		}
	}

	public void initPage() {	
		slipButton = (SlipButton) findViewById(R.id.slipButton);
		PushButton = (SlipButton) findViewById(R.id.PushButton);
		top_lift_back_usersetting = (ImageView) findViewById(R.id.top_lift_back_usersetting);
		about_us =(RelativeLayout) findViewById(R.id.about_us);
		change_pwd = (RelativeLayout) findViewById(R.id.change_pwd);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		invitation = (RelativeLayout) findViewById(R.id.invitation);
		log_out_and_log_in = (TextView) findViewById(R.id.log_out_and_log_in);
		update_version = (RelativeLayout) findViewById(R.id.update_version);
		// The field is set only if an earlier fetch already filled Constant.versionInfo; otherwise
		// it stays null.
		if (null != Constant.versionInfo) {
			versionInfo = Constant.versionInfo;
		}
		if(Constant.isShakeType){
			slipButton.setCheck(true);
		}else{
			slipButton.setCheck(false);
		}
		// checkState is ignored: the new state is the opposite of Constant.isShakeType, so the
		// static flag is the source of truth and setCheck keeps the switch in line with it.
		slipButton.setOnChangedListener(new OnChangedListener() {
			@Override
			public void onChanged(boolean checkState, View v) {
				if(Constant.isShakeType){
					Constant.isShakeType = false;
					slipButton.setCheck(false);
					SharedPreferencesUtil.setParameter(UserSettings.this, "isShakeType", false);
				}else{
					Constant.isShakeType = true;
					slipButton.setCheck(true);
					SharedPreferencesUtil.setParameter(UserSettings.this, "isShakeType", true);
				}
			}
		});
		if(Constant.isPush){
			PushButton.setCheck(true);
		}else{
			PushButton.setCheck(false);
		}
		
		// Turning push off calls disable before saving; turning it on calls enable and then
		// onAppStart before the flag and the switch are updated.
		PushButton.setOnChangedListener(new OnChangedListener() {
			@Override
			public void onChanged(boolean checkState, View v) {
				if(Constant.isPush){
					Constant.isPush = false;
					PushButton.setCheck(false);
					mPushAgent.disable(); 
					SharedPreferencesUtil.setParameter(UserSettings.this, "isPush", false);
				}else{
					mPushAgent.enable();
					mPushAgent.onAppStart();
					Constant.isPush =  true;
					PushButton.setCheck(true);
					SharedPreferencesUtil.setParameter(UserSettings.this, "isPush", true);
				}
			}
		});
		
		top_lift_back_usersetting.setOnClickListener(this);
		about_us.setOnClickListener(this);
		change_pwd.setOnClickListener(this);
		feedback.setOnClickListener(this);
		log_out_and_log_in.setOnClickListener(this);
		invitation.setOnClickListener(this);
		update_version.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back_usersetting:
			UserSettings.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
			UserSettings.this.finish();
			break;
		case R.id.about_us:
			Utils.goOtherPage(UserSettings.this, AboutTTL.class);
			break;
		case R.id.change_pwd:
			// Without a stored user, the change-password row opens the login screen instead.
			UserInfo userInfo = UserService.getUsedUser(UserSettings.this);
			if (userInfo != null) {
				Utils.goOtherPage(UserSettings.this, ChangePassword.class);
			}else{
				Utils.goOtherPage(UserSettings.this, UserLogin.class);
			}
			break;
		case R.id.feedback:
			Utils.goOtherPage(UserSettings.this, FeedBack.class);
			break;
		case R.id.update_version:
			// A null Constant.versionInfo means the fetch failed or has not finished, so the toast
			// reports a failure instead of saying the app is up to date.
			if (Utils.checkNetwork(UserSettings.this)) {
				VersionInfo vi = Constant.versionInfo;
				if (null != vi) {
					// 版本号按点分段逐段按数字比较
					if(vi.getCode().length()>0){
						// An empty version code, or one that Utils.isNewerVersion does not rank
						// above Constant.VERSION_CODE, gives the "already latest" toast; only a
						// newer code opens the update dialog.
						if (null != vi && Utils.isNewerVersion(vi.getCode(), Constant.VERSION_CODE)) {
							UpdateVersionService update = new UpdateVersionService(
									UserSettings.this, vi);
							update.showNoticeDialog();
						} else {
							Utils.showToast(this, "当前为", "最新版本", "，不需更新", Toast.LENGTH_SHORT);
						}
					}else{
						Utils.showToast(this, "当前为", "最新版本", "，不需更新", Toast.LENGTH_SHORT);
					}
					
				} else {// 版本信息没取到（请求失败），不能说是最新版本
					Utils.showToast(this, "版本信息", "获取失败", "", Toast.LENGTH_SHORT);
				}
			}else {
				Utils.showToast(this, "", "当前没有网络", "", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.invitation:
			startActivity(new Intent(UserSettings.this,UserShare.class));
			break;
		case R.id.log_out_and_log_in:
			
			// The confirm dialog is shown only when a user is stored; removeListener runs when the
			// dialog's confirm action fires.
			UserInfo userInfo2 = UserService.getUsedUser(UserSettings.this);
			if (userInfo2 != null) {
				String description = "您确定要注销账号吗?";
				confirmDialog = new MyConfirmDialog(UserSettings.this, "温馨提示",
						description, removeListener);
				confirmDialog.show();
			} else {
				Utils.showToast(UserSettings.this, "当前没有", "登录任何账号", "",
						Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Constant.number is reset before removeAccount and Constant.score after it, and both are set
	 * to 0 even when removeAccount finds no user.
	 */
	private OnClickListener removeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			confirmDialog.dismiss();
			Constant.number = 0;
			removeAccount();
			Constant.score = 0;
			
		}
	};
	/**
	 * The user is read again at confirm time and deleted by mobile number; only then does the
	 * screen jump to TableActivity and finish itself, so when no user is found the screen stays
	 * open.
	 */
	private void removeAccount() {
		UserInfo userInfo = UserService.getUsedUser(UserSettings.this);
		if (userInfo != null) {
			UserService.deleteUser(UserSettings.this, userInfo.getMobile());
			Utils.showToast(UserSettings.this, "当前账号", "已注销", "",
					Toast.LENGTH_SHORT);
			Utils.goOtherPage(UserSettings.this, TableActivity.class);
			finish();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Only a non-null result overwrites Constant.versionInfo, so a failed request keeps any
	 * earlier value; JSON and IO errors are printed and dropped.
	 */
	private void getVersionInfo(){
		new Thread(new Runnable() {	
			@Override
			public void run() {
				VersionInfo vi;
				try {
					vi = DataService.getVersion(UserSettings.this);
					if(null != vi){
						Constant.versionInfo = vi;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
