/*
 * Resets a forgotten password in two steps that share one request path. The code button asks the
 * server to send an SMS code to the phone number, and the submit button sends the phone, code and
 * new password. Both pass the network check, then call submit(reset), which validates on the main
 * thread and runs the request on a worker thread. The worker reports to the handler in the order
 * SHOW, result or FAIL_TIP, then CLOSE. A successful SMS send starts TimeCount, which keeps the
 * code button unclickable for 90 seconds; onDestroy cancels it.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyProgressDialog;

import org.json.JSONArray;

/**
 * 找回密码: 手机号、短信验证码、新密码
 */
public class ForgetPassword extends Activity implements View.OnClickListener {

	private ImageView top_back_btn;
	private TextView top_title, top_right_btn;
	private EditText phone_numbers, user_verification_code_forget, new_pwd_forget;
	private TextView user_verification_code_forget_btn, show_password;
	/**
	 * True means the password field shows plain text; it starts false, so the field is masked.
	 */
	private boolean passwordType = false;
	private MyProgressDialog myProgressDialog;
	/**
	 * Created once in onCreate and started on each successful SMS send.
	 */
	private TimeCount countDownTimer;

	private final int SHOW_DIALOG = 0;
	private final int SMS_SUCCESS = 1;
	private final int FAIL_TIP = 2;
	private final int CLOSE_DIALOG = 3;
	private final int RESET_SUCCESS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		// 90000 ms total with 1000 ms ticks gives a 90-second lock with one label update per
		// second.
		countDownTimer = new TimeCount(90000, 1000);
		top_back_btn = (ImageView) findViewById(R.id.top_back_btn);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right_btn = (TextView) findViewById(R.id.top_right_btn);
		phone_numbers = (EditText) findViewById(R.id.phone_numbers);
		user_verification_code_forget = (EditText) findViewById(R.id.user_verification_code_forget);
		user_verification_code_forget_btn = (TextView) findViewById(R.id.user_verification_code_forget_btn);
		new_pwd_forget = (EditText) findViewById(R.id.new_pwd_forget);
		show_password = (TextView) findViewById(R.id.show_password);

		top_title.setText("找回密码");
		top_right_btn.setText("| 提交");
		top_back_btn.setOnClickListener(this);
		top_right_btn.setOnClickListener(this);
		user_verification_code_forget_btn.setOnClickListener(this);
		show_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.show_password:
			// The toggle only works when the field has text; with an empty field the click changes
			// neither the label nor the masking.
			if (new_pwd_forget.getText().length() > 0) {
				passwordType = !passwordType;
				show_password.setText(passwordType ? "隐藏密码" : "显示密码");
				new_pwd_forget.setTransformationMethod(passwordType ? HideReturnsTransformationMethod
						.getInstance() : PasswordTransformationMethod.getInstance());
			}
			break;
		// Both buttons share one path; the clicked view's id picks the mode: top_right_btn gives
		// reset=true, the code button gives reset=false.
		case R.id.user_verification_code_forget_btn:
		case R.id.top_right_btn:
			if (!Utils.checkNetwork(this)) {
				Utils.showToast(this, "", "暂无网络", "数据提交失败", Toast.LENGTH_SHORT);
			} else {
				Utils.hideKeyboard(this, phone_numbers);
				submit(v.getId() == R.id.top_right_btn);
			}
			break;
		}
	}

	/** 发送验证码 (reset=false) 或重置密码 (reset=true) */
	private void submit(final boolean reset) {
		final String phone = phone_numbers.getText().toString().trim();
		final String code = user_verification_code_forget.getText().toString().trim();
		// The password is not trimmed, so it is sent as typed, but the length check below uses its
		// trimmed length.
		final String password = new_pwd_forget.getText().toString();
		// Checks run in order: empty phone, then Constant.regPhoneNum, then, in reset mode only,
		// the code and the password length. The first failing check shows a toast and nothing is
		// sent. For example, a password of "  12345  " trims to 5 characters and is rejected.
		if (phone.equals("")) {
			Utils.showToast(this, "手机号码", "不能为空", "", Toast.LENGTH_SHORT);
		} else if (!phone.matches(Constant.regPhoneNum)) {
			Utils.showToast(this, "手机", "格式不正确", "", Toast.LENGTH_SHORT);
		} else if (reset && code.length() < 1) {
			Utils.showToast(this, "请输入", "短信验证码", "", Toast.LENGTH_SHORT);
		} else if (reset && password.trim().length() < 6) {
			Utils.showToast(this, "密码不能少于", "6位", "", Toast.LENGTH_SHORT);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(SHOW_DIALOG);
					try {
						JSONArray result = reset ? DataService.findPassword(ForgetPassword.this, phone, code,
								password) : DataService.pushSMSCode(ForgetPassword.this, "2", phone);
						if ("100".equals(DataAnalysis.checkIsSuccess(ForgetPassword.this, result))) {
							// The success message depends on the mode: RESET_SUCCESS finishes the
							// screen, and SMS_SUCCESS starts the countdown.
							handler.sendEmptyMessage(reset ? RESET_SUCCESS : SMS_SUCCESS);
						} else {
							Message msg = new Message();
							msg.what = FAIL_TIP;
							msg.obj = DataAnalysis.json2getErrorTip(result);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = FAIL_TIP;
						// An empty obj makes FAIL_TIP show the generic failure toast.
						msg.obj = "";
						handler.sendMessage(msg);
					} finally {
						// Sent from finally, so the dialog closes whether the request succeeded,
						// failed or threw.
						handler.sendEmptyMessage(CLOSE_DIALOG);
					}
				}
			}).start();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DIALOG:
				myProgressDialog = new MyProgressDialog(ForgetPassword.this,
						R.style.CustomProgressDialog, "正在提交...", false);
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				break;
			case CLOSE_DIALOG:
				// The null check covers a CLOSE_DIALOG with no dialog created before it.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					try {
						myProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				break;
			case SMS_SUCCESS:
				Utils.showToast(ForgetPassword.this, "信息发送", "成功", "", Toast.LENGTH_SHORT);
				// The countdown starts only after the server confirms, so a failed send leaves the
				// button clickable.
				countDownTimer.start();
				break;
			case RESET_SUCCESS:
				Utils.showToast(ForgetPassword.this, "密码", "重置成功", "，请登录", Toast.LENGTH_SHORT);
				finish();
				break;
			case FAIL_TIP:
				String result = (String) msg.obj;
				// A blank server tip falls back to the generic failure toast.
				if (result.trim().length() == 0) {
					Utils.showToast(ForgetPassword.this, "提交", "失败", "", Toast.LENGTH_SHORT);
				} else {
					Toast.makeText(ForgetPassword.this, result, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	// 按钮倒计时
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			// When the countdown ends, the button is enabled again with a retry label.
			user_verification_code_forget_btn.setText("重新验证");
			user_verification_code_forget_btn.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and shows the whole seconds left by integer
			// division; for example, 89500 ms shows 89.
			user_verification_code_forget_btn.setClickable(false);
			user_verification_code_forget_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops any further ticks from touching the button after the screen is
		// destroyed.
		countDownTimer.cancel();
	}
}
