/*
 * Shows a two-option picker on a shared layout that holds three option rows, and initView hides
 * the third row. The title, labels and listeners come from the constructor and are applied in
 * onCreate. names[0] and listener 0 go to the record row, and index 1 goes to the native row. Both
 * arrays need at least two entries, and any further entries are ignored.
 */
package com.belvebex.ttlapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js87311111.yyl.R;

/**
 * 拍摄 / 本地选择 dialog
 */
public class VideoSelectDialog extends  Dialog{
	private String[] names = null;
	private String title = null;
	private View.OnClickListener[] mClickListenners = null;

	public VideoSelectDialog(Context context) {
		super(context);

	}

	public VideoSelectDialog(Context context, int theme, String title,
			String[] names, View.OnClickListener[] clickListenners) {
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
		View v = this.getLayoutInflater().inflate(R.layout.dialog_video_photo_select,
				null);

		LinearLayout dialog_select_record_layout = (LinearLayout) v
				.findViewById(R.id.dialog_select_record_layout);
		TextView textView_dialog_select_record = (TextView) v
				.findViewById(R.id.dialog_select_record_text);
		LinearLayout dialog_select_native_layout = (LinearLayout) v
				.findViewById(R.id.dialog_select_native_layout);
		TextView dialog_select_native_text = (TextView) v
				.findViewById(R.id.dialog_select_native_text);
		LinearLayout dialog_select_video_layout = (LinearLayout) v
				.findViewById(R.id.dialog_select_video_layout);
		TextView dialog_select_video_text = (TextView) v
				.findViewById(R.id.dialog_select_video_text);
		// GONE makes the third row take no space, and its text view is never set here.
		dialog_select_video_layout.setVisibility(View.GONE);
		
		TextView dialog_title = (TextView) v.findViewById(R.id.dialog_select_title);
		dialog_title.setText(title);
		textView_dialog_select_record.setText(names[0]);
		dialog_select_native_text.setText(names[1]);
		
		// Listeners are set on the row layouts rather than on the text views, so each whole row is
		// the tap target. Neither row dismisses the dialog on its own.
		dialog_select_record_layout.setOnClickListener(mClickListenners[0]);
		dialog_select_native_layout.setOnClickListener(mClickListenners[1]);
		setContentView(v);
	}
}
