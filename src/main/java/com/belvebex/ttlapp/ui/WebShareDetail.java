package com.belvebex.ttlapp.ui;

import android.os.Bundle;
import android.view.View;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;

/**
 * 可分享的内容详情
 */
public class WebShareDetail extends WebviewDetail {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		top_right_btn.setVisibility(View.VISIBLE);
		top_right_btn.setBackgroundResource(R.drawable.share_btn_bg);
		top_right_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_right_btn) {
			String shortTitle = goPageInfo.getShortTitle() == null ? "" : goPageInfo.getShortTitle();
			Utils.ShareApp(context, goPageInfo.getContentTitle(), shortTitle, goPageInfo.getListPic(),
					goPageInfo.getDetailUrl() + "?id=" + Constant.com_id + "_", this);
			Constant.shareId = goPageInfo.getId();
		} else {
			super.onClick(v);
		}
	}
}
