/*
 * Collects free-text feedback and submits it without blocking the UI. onClick checks that the
 * trimmed text is non-empty and that a network is available, then starts a worker thread that only
 * talks to the main thread through the handler. The worker posts SHOW_DIALOG first, then either
 * SUBMIT_SUCCESS or FAIL_TIP, and CLOSE_DIALOG last from its finally block. myProgressDialog is
 * the state that the SHOW and CLOSE messages share.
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
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyProgressDialog;

import org.json.JSONArray;

/**
 * 意见反馈
 */
public class FeedBack extends Activity implements View.OnClickListener {

	private ImageView top_back_btn;
	private TextView top_title, top_right_btn;
	private EditText feedback;
	private MyProgressDialog myProgressDialog;

	/**
	 * Message codes sent by the worker thread and switched on in handleMessage; each value must
	 * stay distinct.
	 */
	private final int SHOW_DIALOG = 0;
	private final int SUBMIT_SUCCESS = 1;
	private final int FAIL_TIP = 2;
	private final int CLOSE_DIALOG = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		top_back_btn = (ImageView) findViewById(R.id.top_back_btn);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right_btn = (TextView) findViewById(R.id.top_right_btn);
		feedback = (EditText) findViewById(R.id.feedback);
		top_title.setText("意见反馈");
		top_right_btn.setText("| 提交");
		top_back_btn.setOnClickListener(this);
		top_right_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.top_right_btn:
			// Trimmed, so input made only of spaces counts as empty and is rejected before the
			// network check.
			final String content = feedback.getText().toString().trim();
			if (content.length() == 0) {
				Utils.showToast(this, "请输入", "反馈内容", "", Toast.LENGTH_SHORT);
			} else if (!Utils.checkNetwork(this)) {
				Utils.showToast(this, "", "暂无网络", "数据提交失败", Toast.LENGTH_SHORT);
			} else {
				Utils.hideKeyboard(this, feedback);
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(SHOW_DIALOG);
						try {
							JSONArray result = DataService.feedback(FeedBack.this, content);
							// Only the exact string "100" from checkIsSuccess counts as success;
							// any other value, including null, becomes FAIL_TIP carrying the
							// server's error tip.
							if ("100".equals(DataAnalysis.checkIsSuccess(FeedBack.this, result))) {
								handler.sendEmptyMessage(SUBMIT_SUCCESS);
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
							// An empty obj tells the FAIL_TIP case to show the generic failure
							// toast instead of server text.
							msg.obj = "";
							handler.sendMessage(msg);
						} finally {
							// Sent from finally, so the dialog is closed after every outcome; it
							// is queued after the result message, so the handler handles them in
							// that order.
							handler.sendEmptyMessage(CLOSE_DIALOG);
						}
					}
				}).start();
			}
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DIALOG:
				// A new dialog is built for each submission; any exception from show() is
				// swallowed, and the submission continues without a dialog.
				myProgressDialog = new MyProgressDialog(FeedBack.this,
						R.style.CustomProgressDialog, "正在提交...", false);
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				break;
			case CLOSE_DIALOG:
				// The null check covers a CLOSE_DIALOG that arrives when no dialog was ever
				// created.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					try {
						myProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				break;
			case SUBMIT_SUCCESS:
				Utils.showToast(FeedBack.this, "提交成功，", "感谢您的反馈", "", Toast.LENGTH_SHORT);
				finish();
				break;
			case FAIL_TIP:
				String result = (String) msg.obj;
				// An empty or blank tip falls back to the generic failure toast; otherwise the
				// server's text is shown as it is.
				if (result.trim().length() == 0) {
					Utils.showToast(FeedBack.this, "提交", "失败", "", Toast.LENGTH_SHORT);
				} else {
					Toast.makeText(FeedBack.this, result, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
