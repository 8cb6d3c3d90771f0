/*
 * Shows a loading layout with the message given at construction; the caller chooses the theme and
 * whether back cancels it, and an outside touch never does. The message is applied when onCreate
 * builds the view.
 */
package com.belvebex.ttlapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.js87311111.yyl.R;

/**
 * 自定义等待 dialog
 */
public class MyProgressDialog extends Dialog {

	private Context context;
	private String message;

	public MyProgressDialog(Context context, int theme, String message, boolean cancelable) {
		super(context, theme);
		this.context = context;
		this.message = message;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = (LayoutInflater.from(context)).inflate(
				R.layout.progress_load, null);
		((TextView) contentView.findViewById(R.id.dialog_message)).setText(message);
		setContentView(contentView);
	}

}
