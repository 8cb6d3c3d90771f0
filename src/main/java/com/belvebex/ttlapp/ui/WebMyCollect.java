/*
 * Single-page screen titled "我的收藏" that loads Constant.collect_url.
 */
package com.belvebex.ttlapp.ui;

import com.belvebex.ttlapp.util.Constant;

/**
 * 我的收藏
 */
public class WebMyCollect extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "我的收藏";
	}

	@Override
	protected String getPageUrl() {
		return Constant.collect_url;
	}
}
