/*
 * Supplies a fixed set of 30 rows of home_listview_item with no backing data: getItem returns null
 * and every id is 0. Each view is inflated once and reused through a HomeListenView tag, whose
 * textView is never bound here.
 */
package com.belvebex.ttlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.js87311111.yyl.R;

public class HomeListenAdapter extends BaseAdapter {

	public Context context;

	public HomeListenAdapter(Context context) {
		this.context = context;

	}

	@Override
	public int getCount() {
		// The row count is fixed and ignores any data.
		return 30;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HomeListenView mHomeListenView = null;
		if (convertView == null) {
			mHomeListenView = new HomeListenView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_listview_item, null);

			convertView.setTag(mHomeListenView);
		} else {
			mHomeListenView = (HomeListenView) convertView.getTag();
		}

		return convertView;
	}

	public class HomeListenView {
		public TextView textView;
	}

}
