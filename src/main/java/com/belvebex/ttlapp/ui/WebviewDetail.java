/*
 * Detail page using the webview_detail layout, titled "详情", loading the detail URL from the
 * launching intent's goPageInfo.
 */
package com.belvebex.ttlapp.ui;

import com.js87311111.yyl.R;

/**
 * 内容详情
 */
public class WebviewDetail extends WebPageActivity {

	@Override
	protected int getLayout() {
		return R.layout.webview_detail;
	}

	@Override
	protected String getPageTitle() {
		return "详情";
	}

	@Override
	protected String getPageUrl() {
		return goPageInfo.getDetailUrl();
	}
}
