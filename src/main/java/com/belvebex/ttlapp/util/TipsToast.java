/*
 * Builds a toast whose view is inflated from the view_tips layout; its text and icon are changed
 * by looking up their ids in that view.
 */
package com.belvebex.ttlapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;

/**
 * 带图标的提示（布局 view_tips）
 */
public class TipsToast extends Toast {

	public TipsToast(Context context) {
		super(context);
	}

	public static TipsToast makeText_2(Context context, String text, int duration) {
		TipsToast result = new TipsToast(context);
		View v = LayoutInflater.from(context).inflate(R.layout.view_tips, null);
		TextView tv = (TextView) v.findViewById(R.id.tips_msg);
		tv.setText(text);
		result.setView(v);
		result.setDuration(duration);
		return result;
	}

	/**
	 * Only for toasts made by makeText_2, because a toast from the bare constructor has no view
	 * set to search.
	 */
	public void setIcon(int iconResId) {
		ImageView iv = (ImageView) getView().findViewById(R.id.tips_icon);
		iv.setBackgroundResource(iconResId);
	}

	public void setText(String s) {
		TextView tv = (TextView) getView().findViewById(R.id.tips_msg);
		tv.setText(s);
	}
}
