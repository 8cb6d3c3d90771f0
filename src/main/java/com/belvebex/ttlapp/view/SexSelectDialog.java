/*
 * Shows a three-choice picker whose title, option labels and click listeners all come from the
 * constructor. initView runs from onCreate and binds names[i] and mClickListenners[i] to the three
 * option views in order. Both arrays therefore need at least three entries: shorter arrays throw
 * ArrayIndexOutOfBoundsException, and null arrays throw NullPointerException.
 */
package com.belvebex.ttlapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.js87311111.yyl.R;

/**
 * 性别选择 dialog
 */
public class SexSelectDialog extends  Dialog{
	private String[] names = null;
	private String title = null;
	private View.OnClickListener[] mClickListenners = null;

	public SexSelectDialog(Context context) {
		super(context);

	}

	public SexSelectDialog(Context context, int theme, String title,
			String[] names, View.OnClickListener[] clickListenners) {
		// The theme is passed through unchanged, so the caller chooses the dialog style.
		super(context, theme);
		this.title = title;
		this.names = names;
		mClickListenners = clickListenners;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	public void initView() {

		View v = this.getLayoutInflater().inflate(R.layout.dialog_sex_select,
				null);
		TextView sex_select = (TextView) v.findViewById(R.id.sex_select);
		TextView boy = (TextView) v.findViewById(R.id.boy);
		TextView girl = (TextView) v.findViewById(R.id.girl);
		TextView confidentiality = (TextView) v.findViewById(R.id.confidentiality);
		sex_select.setText(title);
		boy.setText(names[0]);
		girl.setText(names[1]);
		confidentiality.setText(names[2]);

		// None of these listeners dismiss the dialog, so each caller listener has to close it if
		// needed.
		boy.setOnClickListener(mClickListenners[0]);
		girl.setOnClickListener(mClickListenners[1]);
		confidentiality.setOnClickListener(mClickListenners[2]);

		setContentView(v);
	}
	
}
