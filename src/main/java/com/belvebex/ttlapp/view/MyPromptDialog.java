/*
 * Shows a modal prompt with a title, a description and a single button, all with texts the caller
 * supplies. init runs from onCreate, fills the inflated layout and installs it as the content
 * view. The button gets only the caller's listener. Because the back key and outside taps are
 * disabled, the dialog stays open until that listener or other code dismisses it.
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
 * 自定义提示 dialog
 */
public class MyPromptDialog extends Dialog {

	private Context context;
	private String title, description, textname;
	private TextView dialog_prompt_title, dialog_prompt_description;
	private Button dialog_prompt_submit;
	private View.OnClickListener listener;

	public MyPromptDialog(Context context) {
		super(context);
	}

	public MyPromptDialog(Context context, String title, String description,
			String text, View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.listener = listener;
        // The button label is kept in textname and applied only in init.
        this.textname = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	};

	private void init() {
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		View contentView = (LayoutInflater.from(context)).inflate(
				R.layout.dialog_prompt, null);
		dialog_prompt_title = (TextView) contentView
				.findViewById(R.id.dialog_prompt_title);
		dialog_prompt_description = (TextView) contentView
				.findViewById(R.id.dialog_prompt_description);

		dialog_prompt_submit = (Button) contentView
				.findViewById(R.id.dialog_prompt_submit);

		dialog_prompt_title.setText(title);
		dialog_prompt_description.setText(description);
		dialog_prompt_submit.setText(textname);
		// No dismiss is added here, so closing the dialog is the listener's job.
		dialog_prompt_submit.setOnClickListener(listener);
		setContentView(contentView);
	}

}
