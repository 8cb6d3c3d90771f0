/*
 * Shows a title and description with cancel and confirm buttons. Cancel dismisses the dialog,
 * while confirm runs the caller's listener directly, so the dialog stays open unless that listener
 * dismisses it. The back key and outside touches do not close it.
 */
package com.belvebex.ttlapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.js87311111.yyl.R;

/**
 * 自定义确认 dialog：取消只关闭，确定执行调用者的监听
 */
public class MyConfirmDialog extends Dialog {

	private Context context;
	private String title, description;
	private View.OnClickListener listener;

	public MyConfirmDialog(Context context, String title, String description,
			View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		// The view is built in onCreate, on first show, so the texts given to the constructor are
		// the ones that appear.
		View contentView = (LayoutInflater.from(context)).inflate(
				R.layout.dialog_confirm, null);
		((TextView) contentView.findViewById(R.id.dialog_confirm_title)).setText(title);
		((TextView) contentView.findViewById(R.id.dialog_confirm_description)).setText(description);
		((Button) contentView.findViewById(R.id.dialog_confirm_cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyConfirmDialog.this.dismiss();
					}
				});
		((Button) contentView.findViewById(R.id.dialog_confirm_confirm)).setOnClickListener(listener);
		setContentView(contentView);
	}

}
