/*
 * Single-page screen titled "购物车" that loads Constant.cart_url.
 */
package com.belvebex.ttlapp.ui;

import com.belvebex.ttlapp.util.Constant;

/**
 * 购物车
 */
public class WebShoppingCart extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "购物车";
	}

	@Override
	protected String getPageUrl() {
		return Constant.cart_url;
	}
}
