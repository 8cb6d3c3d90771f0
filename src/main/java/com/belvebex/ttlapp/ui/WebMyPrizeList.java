/*
 * Single-page screen titled "我的奖品" that loads Constant.Myprize_url.
 */
package com.belvebex.ttlapp.ui;

import com.belvebex.ttlapp.util.Constant;

/**
 * 我的奖品
 */
public class WebMyPrizeList extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "我的奖品";
	}

	@Override
	protected String getPageUrl() {
		return Constant.Myprize_url;
	}
}
