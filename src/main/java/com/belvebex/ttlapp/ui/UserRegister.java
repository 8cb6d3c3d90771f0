/*
 * Drives registration by phone: the user requests an SMS code, enters it or receives it
 * automatically, sets a password, accepts the agreement and submits. requestSmsCode and register
 * validate on the UI thread and run network calls on worker threads that report only through
 * handler messages, which drive dialogs, toasts, the resend countdown and navigation. A broadcast
 * receiver registered in initPage reads incoming SMS, extracts a six-digit code with patternCode
 * and fills the code field through SMSCODE. onDestroy unregisters the receiver and cancels the
 * countdown.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsMessage;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyConfirmDialog;
import com.belvebex.ttlapp.view.MyProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 注册页面
 * 
 *         用户注册
 */
public class UserRegister extends Activity implements View.OnClickListener {
	/**
	 * handleMessage switches on these codes and the ones declared further down alone, so all of
	 * them must stay distinct.
	 */
	private final int GETPASSWPRDOK = 6;
	private final int SUCCESS_REGISTER = 7;
	private final int SMSCODE = 8;
	private ImageView top_back_btn;
	private TextView top_title;
	private TextView top_right_btn;
	private MyConfirmDialog myConfirmDialog;
	private Button login;
	View popup_golds_register;
	private PopupWindow popup_gold_register;
	// 发送验证码
	private TextView send_user_verification_code;// 验证码按钮
	private EditText user_verification_code;// 验证码
	private TextView show_password;// 显示密码

	private EditText user_password;// 密码
	private EditText user_phone;
	private TextView user_agreements;// 用户协议
	private CheckBox user_agreement;
	private final String regPhoneNum = Constant.regPhoneNum;
	/**
	 * Mirrors the agreement checkbox; the login tap reaches register only while this is true.
	 */
	private Boolean isAgreed = false;
	private boolean passwordType = false;
	// 验证码正则表达式
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private String mobile;
	String phone_number;

	private MyProgressDialog myProgressDialog;
	private final int SHOW_DIALOG = 0;
	private final int SUCCESS = 1;
	private String smsCode;
	private final int FAIL_TIP = 2;
	private final int FAIL = 3;
	private final int CLOSE_DIALOG = 4;
	private IntentFilter filter;
	private BroadcastReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		// Runs 90 s with 1 s ticks; it starts only when requestSmsCode posts SUCCESS.
		countDownTimer = new TimeCount(90000, 1000);
		initPage();
		Utils.addActivity(this);
	}

	private void initPage() {
		// 顶部
		top_back_btn = (ImageView) findViewById(R.id.top_back_btn);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right_btn = (TextView) findViewById(R.id.top_right_btn);
		send_user_verification_code = (TextView) findViewById(R.id.send_user_verification_code);
		user_verification_code = (EditText) findViewById(R.id.user_verification_code);

		top_title.setVisibility(View.GONE);
		top_right_btn.setVisibility(View.GONE);
		// 身体
		user_phone = (EditText) findViewById(R.id.user_phone);
		login = (Button) findViewById(R.id.login);
		user_password = (EditText) findViewById(R.id.user_password);
		user_agreement = (CheckBox) findViewById(R.id.user_agreement);
		user_agreements = (TextView) findViewById(R.id.user_agreements);
		show_password = (TextView) findViewById(R.id.show_password);

		send_user_verification_code.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		login.setOnClickListener(this);
		show_password.setOnClickListener(this);
		user_agreements.setOnClickListener(this);
		user_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAgreed = isChecked;
			}
		});

		filter = new IntentFilter();

		// Listens for incoming-SMS broadcasts; priority 1000 places this receiver early among
		// ordered receivers.
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(1000);

		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null || intent.getExtras() == null)
					return;

				// pdus holds one raw PDU per message part, and each part is decoded separately.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");

				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;

					// Parts that fail to decode or carry no body are skipped.
					if (SmsMessage.createFromPdu(pdu) == null || SmsMessage.createFromPdu(pdu).getMessageBody() == null)
						continue;

					SmsMessage sms = SmsMessage.createFromPdu(pdu);
				
					String message = sms.getMessageBody();
					Log.d("短信内容", "message：" + message.length());
					String from = sms.getOriginatingAddress();// 这是发送方号码 注意不是message的号码(sender)
					Log.d("短信来源", "from ：" + from);
					// Only a body containing the expected sender text, with a non-empty
					// originating address, is searched. The code is stored in smsCode before
					// SMSCODE is posted, so the handler reads it on the UI thread.
					if (message.indexOf("示例公司") != -1 && !TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							smsCode = code;
							handler.sendEmptyMessage(SMSCODE);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, filter);
	}

	/**
	 * Returns the first six-digit run in the text, or null for empty text or no match.
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_password:
			if (user_password.getText().length() > 0) {
				if (passwordType) {
					show_password.setText("显示密码");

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
		case R.id.top_back_btn:
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			this.finish();
			break;
		case R.id.login:// 注册
			// Without the agreement box checked nothing is sent; stopView runs before register's
			// own input checks.
			if (isAgreed) {
				Utils.stopView(login);
				register();
			} else {
				Utils.showToast(this, "请先", "同意", "阅读的用户协议", Toast.LENGTH_SHORT);
			}

			// The transition is set on every login tap, whether or not registration starts.
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.send_user_verification_code:// 发送验证码
			if (Utils.checkNetwork(this)) {
				requestSmsCode();
			} else {
				Utils.showToast(this, "", "暂无网络,请联网登录", "", Toast.LENGTH_SHORT);
			}
			break;
		// 用户协议
		case R.id.user_agreements:
			Utils.goOtherPage(this, UserAgreement.class);
			break;
		}
	}

	private void register() {
		final String code = user_verification_code.getText().toString();
		final String password = user_password.getText().toString();
		phone_number = user_phone.getText().toString();
		// Validation order is empty phone, phone pattern, empty code after trimming, then password
		// under 6 characters; the first failure shows one toast and stops. A phone of only spaces
		// passes the first check and is left to the pattern.
		if (phone_number.equals("")) {
			Utils.showToast(this, "手机号码", "不能为空", "", Toast.LENGTH_SHORT);
		} else {
			Pattern p = Pattern.compile(regPhoneNum);
			Matcher ma = p.matcher(phone_number);
			if (!ma.matches()) {
				Utils.showToast(this, "手机", "格式不正确", "", Toast.LENGTH_SHORT);
			} else {
				if (code.trim().length() < 1) {
					Utils.showToast(this, "请输入", "短信验证码", "", Toast.LENGTH_SHORT);
				} else if (password.trim().length() < 6) {
					Utils.showToast(this, "密码不能少于", "6位", "", Toast.LENGTH_SHORT);
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								JSONArray ja = DataService.register(
										UserRegister.this,
										"1", phone_number,
										code, password);
								// A non-null parsed user counts as success. Otherwise the error
								// text from json2getErrorTip chooses FAIL when it is blank, or
								// FAIL_TIP carrying that text.
								UserInfo result = DataAnalysis.json2UserInfo(ja,
										UserRegister.this);
								if (result != null) {
									// Keeps a single stored user: the old one is removed before
									// the new one is saved.
									UserInfo u = UserService
											.getUsedUser(UserRegister.this);
									if (u != null) {
										UserService.deleteUser(
												UserRegister.this,
												u.getMobile());
									}
									// 存储用户信息
									UserService.addUserInfo(
											UserRegister.this, result);
									Message msg1 = new Message();
									msg1.what = SUCCESS_REGISTER;
									msg1.obj = result;
									handler.sendMessage(msg1);
								} else {
									String desc = DataAnalysis
											.json2getErrorTip(ja);
									if (desc.trim().length() == 0) {
										handler.sendEmptyMessage(FAIL);
									} else {
										Message msg = new Message();
										msg.what = FAIL_TIP;
										msg.obj = desc;
										handler.sendMessage(msg);
									}
								}
							} catch (JSONException e) {
								// A parse failure maps to the generic registration-failed toast;
								// registration shows no progress dialog, so no CLOSE_DIALOG is
								// sent.
								e.printStackTrace();
								handler.sendEmptyMessage(FAIL);
							}
						}
					}).start();
				}
			}

		}
	}

	/**
	 * 验证码请求
	 */
	private void requestSmsCode() {
		// Hides the keyboard, then validates the phone the same way register does before any
		// request.
		Utils.hideKeyboard(this, user_phone);
		phone_number = user_phone.getText().toString();
		if (phone_number.equals("")) {
			Utils.showToast(this, "手机号码", "不能为空", "", Toast.LENGTH_SHORT);
		} else {
			Pattern p = Pattern.compile(regPhoneNum);
			Matcher ma = p.matcher(phone_number);
			if (!ma.matches()) {
				Utils.showToast(this, "手机", "格式不正确", "", Toast.LENGTH_SHORT);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(SHOW_DIALOG);
						try {
							JSONArray result = DataService.pushSMSCode(
									UserRegister.this, "1",
									phone_number);
							// checkIsSuccess yields a status string. 100 posts SUCCESS and starts
							// the countdown; any other value goes to FAIL_TIP, which shows it
							// as-is or, if blank, the SMS-failure toast.
							String code = DataAnalysis.checkIsSuccess(
									UserRegister.this, result);
							if (code.equals("100")) {
								handler.sendEmptyMessage(SUCCESS);
							} else {
								Message msg = new Message();
								msg.what = FAIL_TIP;
								msg.obj = code;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// A parse error posts a blank FAIL_TIP, the SMS-failure toast.
							// CLOSE_DIALOG still follows from finally.
							handler.sendMessage(handler.obtainMessage(FAIL_TIP, ""));
							e.printStackTrace();
						} finally {
							handler.sendEmptyMessage(CLOSE_DIALOG);
						}
					}
				}).start();
			}
		}
	}

	// 按钮倒计时
	private TimeCount countDownTimer;

	/**
	 * Runs on the UI thread; the workers in register and requestSmsCode and the SMS receiver all
	 * post here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DIALOG:
				// A new dialog is built for every request and replaces the one held in the field.
				myProgressDialog = new MyProgressDialog(UserRegister.this,
						R.style.CustomProgressDialog, "正在提交...", false);
				try {
					if (myProgressDialog != null) {
						myProgressDialog.show();
					}
				} catch (Exception e) {

				}
				break;
			case CLOSE_DIALOG:
				// Dismisses only a dialog that is showing; exceptions are swallowed.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					try {
						myProgressDialog.dismiss();
					} catch (Exception e) {

					}
				}
				break;
			case SUCCESS:
				Utils.showToast(UserRegister.this, "信息发送", "成功", "", Toast.LENGTH_SHORT);
				countDownTimer.start();
				break;
			case FAIL:
				Utils.showToast(UserRegister.this, "注册", "失败", "", Toast.LENGTH_SHORT);
				break;
			case FAIL_TIP:
				String result = (String) msg.obj;
				// FAIL_TIP carries a String in obj. Blank text gives the generic SMS-failure
				// toast; any other text is shown directly.
				if (result.trim().length() == 0) {
					Utils.showToast(UserRegister.this, "短信发送", "失败", "", Toast.LENGTH_SHORT);
				} else {
					Toast.makeText(UserRegister.this, result, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// 注册成功
			case SUCCESS_REGISTER:
				final UserInfo userInfo = (UserInfo) msg.obj;
				Utils.showToast(UserRegister.this, "注册", "成功", "", Toast.LENGTH_SHORT);
				Log.e("qqqqq", "userInfo    " + userInfo.getIsPrize() + "   "
						+ userInfo.getPrizeStr());
				// An IsPrize of 1 copies the prize text into the shared Constant.prizeStr; other
				// values leave it unchanged.
				if (userInfo.getIsPrize() == 1) {
					Constant.prizeStr = userInfo.getPrizeStr();
				}
				// Navigates to TableActivity without finishing this activity.
				Utils.goOtherPage(UserRegister.this, TableActivity.class);
				break;
			// 短信验证码
			case SMSCODE:
				// Fills the code field with the code captured by the receiver; the user can still
				// edit it.
				user_verification_code.setText(smsCode);
				break;
			}
		}
	};

	// 按钮倒计时
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * After the full 90 s the button is clickable again and shows the resend label.
		 */
		public void onFinish() {
			send_user_verification_code.setText("重新验证");
			send_user_verification_code.setClickable(true);
		}

		/**
		 * Each tick keeps the button disabled and shows whole seconds left, so 45300 ms remaining
		 * shows 45 seconds.
		 */
		public void onTick(long millisUntilFinished) {
			send_user_verification_code.setClickable(false);
			send_user_verification_code.setText(millisUntilFinished / 1000
					+ "秒");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the right-side transition. super.onKeyDown is never called and every
		// key returns false, so back is handled only by the finish here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
		return false;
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
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initPage.
		unregisterReceiver(smsReceiver);
		// Cancelling stops any remaining ticks, so none runs after the activity is destroyed.
		countDownTimer.cancel();
	}

}
