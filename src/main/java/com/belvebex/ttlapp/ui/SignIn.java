/*
 * Shows a sign-in reward popup filled from the SignInfo passed in the intent, then on a button
 * press asks DataService on a worker thread whether the sign-in succeeded. The result returns
 * through the handler to the main thread. On success the icon is swapped for the claimed label,
 * and one second later the new gold total is shown in TableActivity and the popup closes. On
 * failure the popup closes with a toast, and error codes 301 to 309 also send the user to the
 * login page.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.SignInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;

public class SignIn extends Activity {

	private Context context;

	private TextView sign_in_day;
	private RelativeLayout sign_in_layout;
	private ImageView sign_in_M;
	private TextView sign_in_number;
	private TextView yilingqu;
	private TextView sign_in_word1;
	private TextView sign_in_word2;
	private boolean isSigned;
	private Button get_rewards;

	private SignInfo signInfo;

	public final int SIGN_SUCCESS = 1;
	public final int SIGN_DEFAULT = 2;
	public final int DELAY = 3;

	/**
	 * Created with the activity on the main thread, so messages sent from the worker thread in
	 * getIsSign are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SIGN_SUCCESS:
				sign_in_M.setVisibility(View.GONE);
				yilingqu.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(DELAY, 1000);
				break;
			case SIGN_DEFAULT:
				// Both bounds are exclusive, so codes 300 and 310 take the out-of-coins branch.
				if (Constant.error_code > 300
						&& Constant.error_code < 310) {
					finish();
					Utils.showToast(context, "", Constant.error_prompt, "",
							0);
					Utils.goOtherPage(context, UserLogin.class);
				}else{
					Utils.showToast(context, "", "亲，今天的金币被抢光了，请明天赶早哦！", "",
							0);
					finish();
				}
				break;
			case DELAY:
				// Only the label changes: for example, score 120 and right score 10 display 130
				// while Constant.score stays 120.
				TableActivity.home_top_gold.setText((Constant.score+signInfo.getRightScore())+"");
				finish();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_popupwindow);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		context = this;
		signInfo = (SignInfo) getIntent().getSerializableExtra("signInfo");
		initPage();

	}

	private void initPage() {
		sign_in_day = (TextView) findViewById(R.id.sign_in_day);
		sign_in_layout = (RelativeLayout) findViewById(R.id.sign_in_layout);
		sign_in_M = (ImageView) findViewById(R.id.sign_in_M);
		sign_in_number = (TextView) findViewById(R.id.sign_in_number);
		yilingqu = (TextView) findViewById(R.id.yilingqu);
		sign_in_word1 = (TextView) findViewById(R.id.sign_in_word1);
		sign_in_word2 = (TextView) findViewById(R.id.sign_in_word2);
		get_rewards = (Button) findViewById(R.id.get_rewards);
		// The label shows one more than getSigninDate, so a value of 2 shows day 3.
		sign_in_day.setText("签到第"+(signInfo.getSigninDate()+1)+"天");
		sign_in_number.setText("+" + signInfo.getRightScore());
		sign_in_word1.setText("今日签到已获得" + signInfo.getRightScore()+"金币");
		sign_in_word2.setText("坚持签到超过7天将每天获得" + signInfo.getMaxScore()+"金币");
		SpannableStringBuilder builder=new SpannableStringBuilder(sign_in_word1.getText().toString());
		SpannableStringBuilder builder1=new SpannableStringBuilder(sign_in_word2.getText().toString());
		
		ForegroundColorSpan redSpan=new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan redSpan1=new ForegroundColorSpan(Color.RED);
		// Index 7 is the length of the fixed prefix of sign_in_word1, so the score and the coin
		// word after it turn red.
		builder.setSpan(redSpan, 7, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// In sign_in_word2 the prefix is 13 characters long, so the maximum score turns red;
		// indices 6 to 8 cover the seven-day figure.
		builder1.setSpan(redSpan, 13, builder1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder1.setSpan(redSpan1, 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sign_in_word1.setText(builder);
		sign_in_word2.setText(builder1);
		get_rewards.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button before the thread starts stops repeated taps from sending
				// several sign-in requests.
				get_rewards.setEnabled(false);
				get_rewards.setTextColor(Color.GRAY);
				getIsSign();
			}
		});

	}

	public void getIsSign() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				isSigned = DataService
						.getIsSign(
								context,
								Integer.parseInt(UserService.getUsedUser(
										SignIn.this).getUid()));
				if (isSigned) {
					handler.sendEmptyMessage(SIGN_SUCCESS);
				} else {
					handler.sendEmptyMessage(SIGN_DEFAULT);
				}
			}
		}).start();
	}

}
