/*
 * Detail page with a share button. It swaps in a handler that shows a coin toast for share
 * rewards, then reveals the share button. A tap shares the content's title, short title, picture
 * and tagged detail URL and stores the id in Constant.shareId.
 */
package com.belvebex.ttlapp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.ShareGold;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;

/**
 * 可分享的内容详情
 */
public class WebShareDetail extends WebviewDetail {
	private final int SET_share = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because WebPageActivity hands handler to the JavaScript bridge
		// during onCreate.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SET_share) {
					ShareGold gold = (ShareGold) msg.obj;
					// Toasts only when getPrize() is 1, showing the score as coins.
					if (gold.getPrize() == 1) {
						Utils.showToast(context, "", "分享获得" + gold.getScore() + "金币", "", 0);
					}
				}
			}
		};
		super.onCreate(savedInstanceState);
		// Done after super.onCreate, because top_right_btn is only found in initPage.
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
