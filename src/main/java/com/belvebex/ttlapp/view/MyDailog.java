/*
 * Shows a modal confirmation dialog with a title, a description and two buttons whose labels the
 * caller supplies. The six-argument constructor only stores these values. onCreate calls init,
 * which inflates the layout, fills the views and installs it as the content view, so the views
 * exist only once the dialog has first been created. The cancel button dismisses the dialog, while
 * the confirm button runs the caller's listener, so that listener has to dismiss the dialog if it
 * should close.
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

public class MyDailog extends Dialog {

	private Context context;
	private String title, description,confirm_cancel_text, confirm_confirm_text;
	private TextView dialog_confirm_title, dialog_confirm_description;
	private Button dialog_confirm_cancel, dialog_confirm_confirm;
	private View.OnClickListener listener;

	public MyDailog(Context context) {
		super(context);
	}

	public MyDailog(Context context, String title, String description,
			View.OnClickListener listener,String confirm_cancel_text, String confirm_confirm_text) {
		// Uses the alertDialog style from the app's resources instead of the default dialog theme.
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.listener = listener;
		this.confirm_cancel_text = confirm_cancel_text;
		this.confirm_confirm_text = confirm_confirm_text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	};

	private void init() {
		// Together with setCancelable(false), this ignores outside taps and the back key, so the
		// buttons are the user's only way to close the dialog.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		View contentView = (LayoutInflater.from(context)).inflate(
				R.layout.my_dailog, null);
		dialog_confirm_title = (TextView) contentView
				.findViewById(R.id.dialog_confirm_title);
		dialog_confirm_description = (TextView) contentView
				.findViewById(R.id.dialog_confirm_description);

		dialog_confirm_cancel = (Button) contentView
				.findViewById(R.id.dialog_confirm_cancel);
		dialog_confirm_confirm = (Button) contentView
				.findViewById(R.id.dialog_confirm_confirm);

		dialog_confirm_title.setText(title);
		dialog_confirm_description.setText(description);
		dialog_confirm_cancel.setText(confirm_cancel_text);
		dialog_confirm_confirm.setText(confirm_confirm_text);
		dialog_confirm_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDailog.this.dismiss();

			}
		});
		// The listener is installed as given, with no dismiss wrapped around it.
		dialog_confirm_confirm.setOnClickListener(listener);
		setContentView(contentView);
	}

}
