/*
 * Lets the signed-in user change their password. initPage loads the current user and wires the
 * header buttons, and the right "send" button calls changePassword when a network is available.
 * changePassword checks the fields locally, then a worker thread calls
 * DataService.userResetPassword and reports back through handler messages: SHOW_DIALOG first, then
 * SUBMIT_SUCCESS or FAIL_TIP, and CLOSE_DIALOG last from the finally block. The handler owns the
 * progress and prompt dialogs. The prompt's button listener dismisses the prompt and closes the
 * screen.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyProgressDialog;
import com.belvebex.ttlapp.view.MyPromptDialog;

import org.json.JSONArray;

public class ChangePassword extends Activity implements View.OnClickListener {

	private ImageView top_back_btn_CP;
	private TextView top_title_CP;
	private TextView top_right_btn_CP;
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText enter_new_pwd;
	private TextView user_name_cp;

	private UserInfo userInfo;
	private MyProgressDialog myProgressDialog;
	
	
	private MyPromptDialog myPromptDialog;

	/**
	 * Message codes for handler, each value distinct; FAIL_TIP is an instance field but is used
	 * the same way.
	 */
	private static final int SHOW_DIALOG = 0;
	private static final int CLOSE_DIALOG = 4;
	private static final int SUBMIT_SUCCESS = 1;
	private static final int SUBMIT_FAIL = 2;
	private final int FAIL_TIP = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		initPage();
	}

	private void initPage() {
		top_back_btn_CP = (ImageView) findViewById(R.id.top_back_btn);
		top_title_CP = (TextView) findViewById(R.id.top_title);
		top_right_btn_CP = (TextView) findViewById(R.id.top_right_btn);
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		enter_new_pwd = (EditText) findViewById(R.id.enter_new_pwd);

		// Supplies the user name shown under the title.
		userInfo = UserService.getUsedUser(this);

		user_name_cp = (TextView) findViewById(R.id.username_cp);

		top_title_CP.setText("修改密码");

		top_right_btn_CP.setText("| 发送");
		user_name_cp.setText("当前用户:" + userInfo.getUserName());

		top_back_btn_CP.setOnClickListener(this);
		top_right_btn_CP.setOnClickListener(this);

	}

	/**
	 * Created without a Looper, so it binds to the thread that builds the activity, the main
	 * thread, which lets the worker thread's messages update views safely.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DIALOG:
				myProgressDialog = new MyProgressDialog(ChangePassword.this,
						R.style.CustomProgressDialog, "正在提交...", false);
				// A failure to show is swallowed so the handler keeps processing the messages that
				// follow.
				try {
					if(myProgressDialog != null){
					myProgressDialog.show();
					}
				} catch (Exception e) {
				}
				break;
			case SUBMIT_SUCCESS:
				myPromptDialog = new MyPromptDialog(ChangePassword.this, "密码修改成功!",
						"新的密码已生效,请牢记!", "确定", listener);
				try {
					if(myPromptDialog != null){
					myPromptDialog.show();
					}
				} catch (Exception e) {
				}
				break;
			case FAIL_TIP: {
				String result = (String) msg.obj;
				// A non-blank server description is shown first as a long toast, then the generic
				// failure toast follows; a blank one gets only the generic toast.
				if (result.trim().length() != 0) {
					Toast.makeText(ChangePassword.this, result, Toast.LENGTH_LONG)
							.show();
				}
				Utils.showToast(ChangePassword.this, "提交", "失败", "", 0);
				break;
			}
			default:
				break;
			// Switch order does not matter, so CLOSE_DIALOG after default still matches its code.
			case CLOSE_DIALOG:
				try {
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};
	// 取消对话框的处理
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
     
				try {
					if(myPromptDialog != null){
						myPromptDialog.dismiss();
					}
				} catch (Exception e) {
				}
				// Closes the screen only after the user acknowledges success.
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);

		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish();
			break;
		case R.id.top_right_btn:
			// No network means no request and no dialogs, only a toast.
			if (Utils.checkNetwork(this)) {
				changePassword();
			} else {
				Utils.showToast(this, "", "暂无网络", "数据提交失败", 0);
			}
			break;
		default:
			break;
		}
	}

	public void changePassword() {
		Utils.hideKeyboard(this, old_pwd);
		// Final so the worker thread below can capture them.
		final String oldpwd = old_pwd.getText().toString();
		final String newpwd = new_pwd.getText().toString();
		String enterpwd = enter_new_pwd.getText().toString();

		// Checks run in order, and the first failure shows one toast. Length checks use trimmed
		// text, so "  12345 " counts as 5 and is rejected. The last check compares untrimmed text,
		// so "abc123 " against "abc123" fails as a mismatch.
		if (oldpwd.trim().length() < 6) {
			Utils.showToast(this, "旧密码不能少于", "6位", "", 0);
		} else if (newpwd.trim().length() < 6) {
			Utils.showToast(this, "新密码不能少于", "6位", "", 0);
		} else if (oldpwd.trim().equals(newpwd.trim())) {
			Utils.showToast(this, "新密码不能与旧密码", "相同", "", 0);
		} else if (enterpwd.trim().length() < 6) {
			Utils.showToast(this, "确认密码不能少于", "6位", "", 0);
		} else if (!enterpwd.equals(newpwd)) {
			Utils.showToast(this, "新密码两次输入", "不一致", "", 0);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sent before the request so the progress dialog appears while the network
					// call runs.
					handler.sendEmptyMessage(SHOW_DIALOG);
					try {
						JSONArray result = DataService.userResetPassword(ChangePassword.this, oldpwd, newpwd);
						String reCode = DataAnalysis.checkIsSuccess(ChangePassword.this, result);

						// Only the code "100" counts as success; a null code falls to the failure
						// branch.
						if (reCode != null && reCode.equals("100")) {
							handler.sendEmptyMessage(SUBMIT_SUCCESS);
						} else {
							String desc = DataAnalysis.json2getErrorTip(result);
							// A blank error description (no answer at all, for one) shows only
							// "提交失败".
							if(desc.trim().length() != 0){
								Message message = new Message();
								message.what = FAIL_TIP;
								message.obj = desc;
								handler.sendMessage(message);
							} else {
								// Passes an empty string rather than null because the handler
								// calls trim() on msg.obj.
								handler.sendMessage(handler.obtainMessage(FAIL_TIP, ""));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(FAIL_TIP, ""));
					} finally {
						// Runs on success, failure and exception alike. Because messages are
						// handled in send order, the close always comes after SHOW_DIALOG.
						handler.sendEmptyMessage(CLOSE_DIALOG);
					}

				}
			}).start();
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
}
