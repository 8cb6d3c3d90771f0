/*
 * Shows the agreement layout under the title "用户协议"; tapping the back image closes the screen.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.js87311111.yyl.R;

/**
 * 用户协议
 */
public class UserAgreement extends Activity implements View.OnClickListener {

	private ImageView top_back_btn_agreement;
	private TextView top_title1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		top_back_btn_agreement = (ImageView) findViewById(R.id.top_back_btn_agreement);
		top_title1 = (TextView) findViewById(R.id.top_title1);
		top_title1.setText("用户协议");
		top_back_btn_agreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_back_btn_agreement) {
			finish();
			// Called right after finish so the left_in/left_out animations replace the default
			// exit transition.
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}
}
