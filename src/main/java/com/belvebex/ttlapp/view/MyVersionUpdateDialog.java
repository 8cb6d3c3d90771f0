/*
 * Shows a non-cancelable update prompt whose buttons depend on forced. init fills the description
 * and installs the layout. It then either hides the two-button row and shows a single submit
 * button wired to the caller's listener, or keeps the row, where cancel dismisses the dialog and
 * confirm runs the listener.
 */
package com.belvebex.ttlapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js87311111.yyl.R;

/**
 * 版本更新提示 和强制更新提示
 */
public class MyVersionUpdateDialog extends Dialog  {

	private Context context;
	private int forced;// 1：强制更新，其他：不强制更新
	private String description;
	private TextView dialog_version_update_description;
	private LinearLayout dialog_version_update_layout;
	private Button dialog_version_update_confirm, dialog_version_update_cancel,
			dialog_version_update_submit;
	private View.OnClickListener listener;

	public MyVersionUpdateDialog(Context context, int forced,
			String description, View.OnClickListener listener) {
		super(context, R.style.alertDialog);

		this.context = context;
		this.forced = forced;
		this.description = description;

		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		View contentView = (LayoutInflater.from(context)).inflate(
				R.layout.dialog_version_update_prompt, null);
		dialog_version_update_description = (TextView) contentView
				.findViewById(R.id.dialog_version_update_description);
		dialog_version_update_layout = (LinearLayout) contentView
				.findViewById(R.id.dialog_version_update_layout);
		dialog_version_update_confirm = (Button) contentView
				.findViewById(R.id.dialog_version_update_confirm);
		dialog_version_update_cancel = (Button) contentView
				.findViewById(R.id.dialog_version_update_cancel);
		dialog_version_update_submit = (Button) contentView
				.findViewById(R.id.dialog_version_update_submit);

		dialog_version_update_description.setText(description);
		// The views were found in this same layout, so visibility changes made after
		// setContentView still apply to what is shown.
		setContentView(contentView);
		// Only the exact value 1 takes the forced branch, so 0 or 2, for example, both give the
		// optional two-button form. In forced mode, the submit button is the only control that
		// stays visible and active, and the dialog cannot be cancelled.
		if (forced == 1) {
			dialog_version_update_layout.setVisibility(View.GONE);
			dialog_version_update_submit.setVisibility(View.VISIBLE);
			Log.e("qqqqq", "qqqq强制更新");
			dialog_version_update_submit.setOnClickListener(listener);
		} else {
			dialog_version_update_cancel
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MyVersionUpdateDialog.this.dismiss();

						}
					});
			Log.e("qqqqq", "qqqq点击更新！！！！！");
			dialog_version_update_confirm.setOnClickListener(listener);
		}
	}

	

}
