/*
 * Single-page screen titled "我的消息" that loads Constant.message_url.
 */
package com.belvebex.ttlapp.ui;

import com.belvebex.ttlapp.util.Constant;

/**
 * 我的消息
 */
public class WebMessage extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "我的消息";
	}

	@Override
	protected String getPageUrl() {
		return Constant.message_url;
	}
}
