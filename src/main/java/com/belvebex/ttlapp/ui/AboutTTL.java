/*
 * Shows an about screen. onCreate reads the service phone number from resources, then initpage
 * binds the views, sets the title and release-date text, hides the right header button and
 * registers this activity as the click listener for the back, phone and agreement views. onClick
 * routes by view id: back closes the screen with a slide animation, phone places a call to the
 * stored number, and agreement opens UserAgreement.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;

public class AboutTTL extends Activity implements View.OnClickListener {

	private ImageView top_back_btn_aboutttl;
	private TextView top_title_aboutttl;
	private TextView top_right_btn_aboutttl;
	private TextView banben;
	private TextView phone;
	private TextView agreement;
	/**
	 * Filled in onCreate before initpage registers the phone listener, so it is set before any
	 * click can use it in the tel: URI.
	 */
	private String phone_number;
	private TextView about_time ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_ttl);

		phone_number = getString(R.string.about_setviceTel);

		initpage();
	}

	private void initpage() {
		top_back_btn_aboutttl = (ImageView) findViewById(R.id.top_back_btn);
		top_title_aboutttl = (TextView) findViewById(R.id.top_title);
		top_right_btn_aboutttl = (TextView) findViewById(R.id.top_right_btn);

		banben = (TextView) findViewById(R.id.banben);
		phone = (TextView) findViewById(R.id.phone);

		agreement = (TextView) findViewById(R.id.agreement);

		top_title_aboutttl.setText(getString(R.string.about_ttl_text));
		
		about_time = (TextView) findViewById(R.id.about_time);
		about_time.setText(Constant.RELEASE_DATE);

		// Hidden because this screen has no action for the shared header's right button.
		top_right_btn_aboutttl.setVisibility(View.GONE);

		top_back_btn_aboutttl.setOnClickListener(this);
		phone.setOnClickListener(this);
		agreement.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish();
			break;
		case R.id.phone:
			// ACTION_CALL dials straight away instead of opening the dialer, which Android allows
			// only with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone_number));
			startActivity(intent);
			break;
		case R.id.agreement:
			Utils.goOtherPage(this, UserAgreement.class);
			break;
		default:
			break;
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
