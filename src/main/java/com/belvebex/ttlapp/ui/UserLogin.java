/*
 * Presents a phone-and-password login screen whose onClick routes taps to a password visibility
 * toggle, to registration, to password recovery, back to TableActivity, or to login. submit
 * validates the input on the UI thread, then runs DataService.login on a worker thread that
 * reports only through handler messages: SHOW_DIALOG, then SUBMIT_SUCCESS or SUBMIT_FAIL, then
 * CLOSE_DIALOG. On success the stored user record is replaced, loadPic fetches the avatar and
 * saves it under mFilePath, flags in Constant are set, and the activity finishes. Creating the
 * screen deletes any stored user first.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 用户登录
 */
public class UserLogin extends Activity implements View.OnClickListener {
	// 顶部
	private Context context;
	private ImageView top_back_btn;
	private TextView top_title;
	private TextView top_right;
	private Button login;

	private TextView show_password;
	private EditText user_phone, user_password;// 电话，密码
	private TextView find_pwd;// 忘记密码
	private MyProgressDialog mDialog;
	/**
	 * Phone pattern shared through Constant; submit requires the whole input to match, not just a
	 * substring.
	 */
	private final String regPhoneNum = Constant.regPhoneNum;
	/**
	 * Message codes for handler, sent by the worker thread in submit so that dialog and toast work
	 * runs on the thread that owns handler.
	 */
	private final int SHOW_DIALOG = 1;
	private final int CLOSE_DIALOG = 2;
	private final int SUBMIT_SUCCESS = 3;
	private final int SUBMIT_FAIL = 4;
	/**
	 * True while the password field shows plain text; only the show_password toggle flips it.
	 */
	private boolean passwordType = false;
	/**
	 * Holds every bitmap loadPic fetches, null results included.
	 */
	private List<Bitmap> bitmapCache;// 图片的缓存
	private String mFilePath;// 本地的图片路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		// Avatar directory under external storage, ending in a slash; loadPic passes it together
		// with a separate file name.
		mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/TTLAPP/imgs/";
		context = this;
		bitmapCache = new ArrayList<Bitmap>();
		// initPage ends with removeAccount, so any remembered user is deleted each time this
		// activity is created.
		initPage();
		Utils.addActivity(this);
	}

	private void initPage() {
		top_back_btn = (ImageView) findViewById(R.id.top_back_btn);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right = (TextView) findViewById(R.id.top_right_btn);
		login = (Button) findViewById(R.id.login);

		top_title.setVisibility(View.GONE);
		top_right.setText("注册");
		show_password = (TextView) findViewById(R.id.show_password);
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_password = (EditText) findViewById(R.id.user_password);
		find_pwd = (TextView) findViewById(R.id.find_pwd);

		show_password.setOnClickListener(this);
		login.setOnClickListener(this);
		top_right.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		find_pwd.setOnClickListener(this);

		removeAccount();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.show_password:
			// With an empty field the toggle does nothing, which keeps the label and passwordType
			// in step with the field.
			if (user_password.getText().length() > 0) {
				if (passwordType) {
					show_password.setText("显示密码");

					// Masks the text again; the other branch uses HideReturnsTransformationMethod
					// so the password shows as typed.
					user_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					passwordType = false;
				} else {
					show_password.setText("隐藏密码");
					passwordType = true;
					user_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				}
			}
			break;
		case R.id.top_right_btn:
			Utils.goOtherPage(this, UserRegister.class);
			break;

		case R.id.top_back_btn:
			// Goes to TableActivity, resets Constant.score to 0 and closes this screen; onKeyDown
			// does the same for the hardware back key.
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			Utils.goOtherPage(this, TableActivity.class);
			Constant.score = 0;
			finish();
			break;
		case R.id.login:
			// Without a network only a toast appears and submit is never called.
			if (Utils.checkNetwork(this)) {
				submit();
			} else {
				Utils.showToast(this, "", "暂无网络,请联网登录", "", Toast.LENGTH_SHORT);
			}

			break;
		case R.id.find_pwd:
			Utils.goOtherPage(context, ForgetPassword.class);
			break;
		}
	}

	private void removeAccount() {
		UserInfo userInfo = UserService.getUsedUser(this);
		if (userInfo != null) {
			UserService.deleteUser(this, userInfo.getMobile());
		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there even though the worker in submit posts
	 * to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				// One dialog serves every login started here, so a second tap does not leave the
				// first one showing.
				if (mDialog == null) {
					mDialog = new MyProgressDialog(UserLogin.this,
							R.style.CustomProgressDialog, "正在登录...", false);
				}
				// Showing can throw if the window is gone; the exception is swallowed so message
				// handling continues.
				try {
					if (mDialog != null) {
						mDialog.show();
					}
				} catch (Exception e) {

				}
				break;
			case CLOSE_DIALOG:
				try {
					if (mDialog != null) {
						mDialog.dismiss();
					}
				} catch (Exception e) {

				}
				break;
			case SUBMIT_SUCCESS:
				// Sets Constant.isSign and isNew, starts the avatar download on its own thread,
				// and finishes without waiting for it.
				Utils.showToast(UserLogin.this, "登录", "成功", "", 1);
				UserInfo userinfo = (UserInfo) msg.obj;
				Constant.isSign = true;
				loadPic(userinfo);
				Constant.isNew = true;
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;
			case SUBMIT_FAIL:
				Utils.showToast(UserLogin.this, "", Constant.error_prompt, "",
						Toast.LENGTH_SHORT);
				break;
			}
			super.handleMessage(msg);
		}

	};

	/* 登录 */
	public void submit() {
		final String phone = user_phone.getText().toString();
		final String password = user_password.getText().toString();
		// Checks run in order: blank phone, password under 6 characters after trimming, then the
		// phone pattern, and only the first failure shows a toast. For example, a filled phone
		// with password 12345 stops at the length check before the pattern is tried.
		if (phone.trim().equals("")) {
			Utils.showToast(this, "请", "输入", "手机号", Toast.LENGTH_SHORT);
		} else if (password.trim().length() < 6) {
			Utils.showToast(this, "密码不能少于", "6位", "", Toast.LENGTH_SHORT);
		} else {
			Pattern p = Pattern.compile(regPhoneNum);
			Matcher ma = p.matcher(phone);
			if (!ma.matches()) {
				Utils.showToast(this, "手机号", "格式", "不正确!", Toast.LENGTH_SHORT);
			} else {
				new Thread(new Runnable() {

					public void run() {
						// Posted from the worker so the dialog is created and shown on the UI
						// thread.
						handler.sendEmptyMessage(SHOW_DIALOG);
						try {
							UserInfo user = DataService.login(context, phone,
									password);
							// A null result from DataService.login is treated as failure and
							// produces SUBMIT_FAIL with the generic Constant.error_prompt toast.
							if (user != null) {
								// Only one stored user is kept: the previous one is deleted before
								// the new one is added.
								UserInfo u = UserService.getUsedUser(context);
								if (u != null) {
									UserService.deleteUser(context, u.getMobile());
								}

								UserService.addUserInfo(context, user);
								Message message = new Message();
								message.what = SUBMIT_SUCCESS;
								message.obj = user;
								handler.sendMessage(message);
							} else {
								handler.sendEmptyMessage(SUBMIT_FAIL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showToast(context, "登录", "失败", "", Toast.LENGTH_SHORT);
						} finally {
							// Runs after success, failure and JSONException alike; on success it
							// is queued after SUBMIT_SUCCESS.
							handler.sendEmptyMessage(CLOSE_DIALOG);
						}
					}
				}).start();
			}
		}
	}

	private void loadPic(final UserInfo userInfo) {
		// The file name is the uid plus _logo, so uid 42 gives 42_logo and each account's avatar
		// is saved separately.
		final String fileName = userInfo.getUid() + "_logo";
		new Thread(new Runnable() {
			@Override
			public void run() {

				// 同步线程加载图片
				Bitmap bitmap = AsyncImageLoader.getInstance().loadBitmapFromUrl(
						userInfo.getAvatar());
				Log.e("qqqqq","   dejnsancjse    "+userInfo.getAvatar());
				// 把bitmap加入缓存，方便对内存中的图片进行回收操作
				bitmapCache.add(bitmap);
				// Only a non-null bitmap is written to disk.
				if (bitmap != null) {
					// 保存图片
					AsyncImageLoader.getInstance().BitmapToFile(mFilePath,
							fileName, bitmap);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key navigates and resets the score like the top back button, then still passes
		// the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.goOtherPage(this, TableActivity.class);
			Constant.score = 0;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
