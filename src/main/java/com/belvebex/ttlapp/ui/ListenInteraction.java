/*
 * Fragment that lists ListenInfo records through ListenAdapter, which receives this handler and
 * sends row actions. Message 3 opens WebPrizeExchange for the row's prize and marks it claimed.
 * Message 4 starts receiveScore, a worker request that posts message 5 with the score in arg1 and
 * the record in obj. Content arrives through changeContent, which replaces the shared listenInfos
 * contents and redraws when the view exists.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.adapter.ListenAdapter;
import com.belvebex.ttlapp.model.ListenInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.ListenService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动: the recognised items, newest first. A prize not yet claimed opens its exchange page and is
 * then stored as claimed; a score not yet claimed is credited by the server and then stored as claimed.
 */
@SuppressLint("HandlerLeak")
public class ListenInteraction extends Fragment {
	private ListView listView;
	private LinearLayout showlinear;
	private ListenAdapter listenAdapter;
	/**
	 * The same list instance is given to the adapter, so changeContent changes it in place instead
	 * of replacing it.
	 */
	private List<ListenInfo> listenInfos = new ArrayList<ListenInfo>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				// For messages 3 and 4, arg1 is the row position in listenInfos.
				ListenInfo info = listenInfos.get(msg.arg1);
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				// The exchange URL is Constant.prize_exchange_url followed by the prize's exchange
				// id.
				goPageInfo.setDetailUrl(Constant.prize_exchange_url + info.getHomePrizeInfo().getPrizeExchangeId());
				Intent intent = new Intent(getActivity(), WebPrizeExchange.class);
				intent.putExtra("goPageInfo", goPageInfo);
				startActivity(intent);
				// The prize is marked claimed in storage and in the in-memory record as soon as
				// the page opens, without waiting for a server reply, so the redraw shows it as
				// claimed.
				ListenService.updatePrize(getActivity(), info.getId(), 1, info.getTime());
				info.setPrizeType(1);
				listenAdapter.notifyDataSetChanged();
			} else if (msg.what == 4) {
				receiveScore(listenInfos.get(msg.arg1));
			} else if (msg.what == 5) {
				ListenInfo info = (ListenInfo) msg.obj;
				// A negative score shows the error toast and leaves the record unclaimed.
				if (msg.arg1 < 0) {
					Utils.showToast(getActivity(), "", Constant.error_prompt, "", 0);
					return;
				}
				ListenService.updateScore(getActivity(), info.getId(), 1, info.getTime());
				info.setScoreType(1);
				listenAdapter.notifyDataSetChanged();
				// After the credit is stored, TableActivity.getScore() is called so the header
				// score is refreshed.
				TableActivity.getScore();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listen_interaction, container, false);
		listView = (ListView) view.findViewById(R.id.listViewlisten);
		showlinear = (LinearLayout) view.findViewById(R.id.showlinear);
		listenAdapter = new ListenAdapter(getActivity(), listenInfos, handler, listView);
		listView.setAdapter(listenAdapter);
		show();
		return view;
	}

	/**
	 * 领取金币：成功后标记已领取并刷新顶部金币
	 */
	private void receiveScore(final ListenInfo info) {
		// Taken on the main thread, so the worker holds the application context rather than the
		// activity.
		final Context context = getActivity().getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int score = DataService.receiveScore(context, info.getScoreInfo().getScoreCode());
					// On a JSONException no message is sent, and the record stays unclaimed
					// without a toast.
					handler.sendMessage(handler.obtainMessage(5, score, 0, info));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void changeContent(int which, List<ListenInfo> items) {
		listenInfos.clear();
		listenInfos.addAll(items);
		// Before onCreateView, listView is null; the items are kept and are shown when
		// onCreateView calls show().
		if (listView != null) {
			show();
		}
	}

	private void show() {
		listenAdapter.notifyDataSetChanged();
		// The empty-state layout is visible only when there are no records.
		showlinear.setVisibility(listenInfos.size() > 0 ? View.GONE : View.VISIBLE);
		// Resizes the ListView to fit all its rows through ListenSelect's helper.
		ListenSelect.setListViewHeightBasedOnChildren(listView);
	}
}
