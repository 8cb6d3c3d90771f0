/*
 * Lets the user choose how many of the prize passed as "data" to exchange, enter name, phone and
 * address, confirm in a dialog, then submits on a worker thread. num holds the quantity: setNum
 * updates it together with the displayed total, and submit reads it when the request is sent. The
 * result comes back through the handler, which shows success and closes the screen, or shows the
 * service's error text.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.PrizeInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyExchangeConfirmDialog;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * 金币兑换奖品: 数量、姓名、电话、邮寄地址，确认后提交
 */
public class ExchangePrize extends Activity implements View.OnClickListener {
	private final int SUBMIT_SUCCESS = 1;
	private final int FAIL_TIP = 2;
	private PrizeInfo mPrize;
	private TextView redeem_num_txt, redeem_total_score;
	private EditText redeem_input_name, redeem_input_phone, redeem_input_idcard;
	private MyExchangeConfirmDialog confirmDialog;
	/**
	 * Starts at 1 and the buttons never take it below 1.
	 */
	private int num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_prizes);
		mPrize = (PrizeInfo) getIntent().getSerializableExtra("data");
		((TextView) findViewById(R.id.redeem_title)).setText(mPrize.getName());
		((TextView) findViewById(R.id.redeem_unit_price)).setText("单价：" + mPrize.getScore() + "金币");
		redeem_num_txt = (TextView) findViewById(R.id.redeem_num_txt);
		redeem_total_score = (TextView) findViewById(R.id.redeem_total_score);
		redeem_input_name = (EditText) findViewById(R.id.redeem_input_name);
		redeem_input_phone = (EditText) findViewById(R.id.redeem_input_phone);
		redeem_input_idcard = (EditText) findViewById(R.id.redeem_input_idcard);
		findViewById(R.id.redeem_num_add).setOnClickListener(this);
		findViewById(R.id.redeem_num_subtract).setOnClickListener(this);
		((Button) findViewById(R.id.redeem_submit)).setOnClickListener(this);
		setNum(1);
	}

	private void setNum(int n) {
		num = n;
		redeem_num_txt.setText(String.valueOf(num));
		// Total cost is quantity times unit price, e.g. 3 × 200 = 600 coins, shown beside the
		// user's current Constant.score.
		redeem_total_score.setText("共需：" + num * mPrize.getScore() + "金币（我的金币：" + Constant.score + "）");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.redeem_num_add:
			// 不超过剩余数量
			if (mPrize.getSurplus() <= 0 || num < mPrize.getSurplus()) {
				setNum(num + 1);
			}
			break;
		case R.id.redeem_num_subtract:
			if (num > 1) {
				setNum(num - 1);
			}
			break;
		case R.id.redeem_submit:
			final String name = redeem_input_name.getText().toString().trim();
			final String phone = redeem_input_phone.getText().toString().trim();
			final String address = redeem_input_idcard.getText().toString().trim();
			// Name and phone must be filled in; the address may be empty.
			if (name.length() == 0) {
				Utils.showToast(this, "请填写", "姓名", "", 0);
			} else if (phone.length() == 0) {
				Utils.showToast(this, "请填写", "手机号码", "", 0);
			} else {
				confirmDialog = new MyExchangeConfirmDialog(this, "兑换" + mPrize.getName(), String.valueOf(num),
						String.valueOf(num * mPrize.getScore()), URLEncoder.encode(name), phone, address,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The request is sent only from the confirm button, after the
								// dialog closes.
								confirmDialog.dismiss();
								submit(name, phone, address);
							}
						});
				confirmDialog.show();
			}
			break;
		}
	}

	private void submit(final String name, final String phone, final String address) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray result = DataService.exchangePrize(ExchangePrize.this, mPrize.getId(), num, name, phone,
							address);
					// Only code "100" counts as success. Any other result shows the error text
					// that DataService left in Constant.error_prompt.
					if ("100".equals(DataAnalysis.checkIsSuccess(ExchangePrize.this, result))) {
						handler.sendEmptyMessage(SUBMIT_SUCCESS);
					} else {
						handler.sendEmptyMessage(FAIL_TIP);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL_TIP);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_SUCCESS:
				Utils.showToast(ExchangePrize.this, "", "兑换成功", "", 0);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;
			case FAIL_TIP:
				// Shows whatever Constant.error_prompt holds; DataService sets it on a failed
				// answer or when the service cannot be reached.
				Utils.showToast(ExchangePrize.this, "", Constant.error_prompt, "", 0);
				break;
			}
		}
	};
}
