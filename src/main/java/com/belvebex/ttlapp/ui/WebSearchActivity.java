/*
 * Product search screen with two panels: a search panel (hot-word grid and history list) and a
 * results panel holding a WebView. Hot words are fetched from DataService on a worker thread and
 * reach the grid through handler. History is a list saved to SharedPreferences as one
 * newline-joined string. search() records the keyword, builds the encoded URL, swaps the panels
 * and loads it. Pulling down reloads that URL, and back returns from results to the search panel
 * before leaving.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 商品搜索：热门搜索、搜索历史、搜索结果页
 */
public class WebSearchActivity extends Activity implements View.OnClickListener {
	/**
	 * What value of the message that carries the fetched hot-word list.
	 */
	private final int SET_HOT = 10;
	/**
	 * Most keywords kept; beyond this the oldest drop off the end.
	 */
	private final int MAX_HISTORY = 10;
	private Context context;
	private EditText search_edit;
	private View search_linear, web_linear;
	private PullToRefreshWebView mPullWebView;
	private WebView ecommercr_webview;
	/**
	 * The adapters wrap these same lists, so changing a list and calling notifyDataSetChanged
	 * updates its view.
	 */
	private List<String> hotWords = new ArrayList<String>();
	private List<String> history = new ArrayList<String>();
	private ArrayAdapter<String> hotAdapter, historyAdapter;
	private SharedPreferences share;
	/**
	 * Last search URL; null until the first search, which pull-down refresh checks.
	 */
	private String url;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the adapter may be touched; the worker thread only
			// posts the list.
			if (msg.what == SET_HOT) {
				hotWords.clear();
				hotWords.addAll((List<String>) msg.obj);
				hotAdapter.notifyDataSetChanged();
			}
		}
	};

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_search_activity);
		context = this;
		share = getSharedPreferences(Constant.SharedPreference, Context.MODE_PRIVATE);
		String saved = share.getString("searchHistory", "");
		// Guard needed because "".split("\n") yields one empty string, which would show as a blank
		// history row.
		if (saved.length() > 0) {
			history.addAll(Arrays.asList(saved.split("\n")));
		}
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_linear = findViewById(R.id.search_linear);
		web_linear = findViewById(R.id.web_linear);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.search_cancel).setOnClickListener(this);
		findViewById(R.id.search_history_clean).setOnClickListener(this);

		hotAdapter = new ArrayAdapter<String>(context, R.layout.search_hot_adapter, R.id.hot_item_text, hotWords);
		GridView search_hot = (GridView) findViewById(R.id.search_hot);
		search_hot.setAdapter(hotAdapter);
		search_hot.setOnItemClickListener(wordClick);
		historyAdapter = new ArrayAdapter<String>(context, R.layout.search_history_adapter, R.id.history_item_text,
				history);
		ListView search_history = (ListView) findViewById(R.id.search_history);
		search_history.setAdapter(historyAdapter);
		search_history.setOnItemClickListener(wordClick);

		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Before any search there is nothing to reload, so the refresh is simply ended.
				if (url == null) {
					mPullWebView.onPullDownRefreshComplete();
				} else if (Utils.checkNetwork(context)) {
					ecommercr_webview.loadUrl(url);
				} else {
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
		});
		mPullWebView.resetAUTO();
		ecommercr_webview = mPullWebView.getRefreshableView();
		ecommercr_webview.getSettings().setJavaScriptEnabled(true);
		// The bridge gets null for the page URL, since the search URL exists only after search().
		ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context, ecommercr_webview, handler, null, this),
				"Device");
		ecommercr_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 80) {
					mPullWebView.onPullDownRefreshComplete();
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> words = DataService.getHotSearch(context);
					// A null result leaves the hot grid empty; a JSONException is only printed.
					if (words != null) {
						handler.obtainMessage(SET_HOT, words).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shared by the hot grid and the history list: it puts the tapped word in the box and searches
	 * it at once.
	 */
	private AdapterView.OnItemClickListener wordClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			search_edit.setText((String) parent.getItemAtPosition(position));
			search();
		}
	};

	private void search() {
		String keyword = search_edit.getText().toString().trim();
		if (keyword.length() == 0) {
			Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Removing first moves a repeated keyword to the top instead of listing it twice. With 10
		// entries, searching an existing word keeps 10; a new word makes 11, and the loop drops
		// the oldest.
		history.remove(keyword);
		history.add(0, keyword);
		while (history.size() > MAX_HISTORY) {
			history.remove(history.size() - 1);
		}
		saveHistory();
		try {
			// The keyword is URL-encoded as UTF-8 and appended to Constant.search_url. If encoding
			// fails, history is already saved but no page loads.
			url = Constant.search_url + URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		Utils.hideKeyboard(this, search_edit);
		search_linear.setVisibility(View.GONE);
		web_linear.setVisibility(View.VISIBLE);
		// Offline, the bundled no-network page loads instead, while url stays set so a later
		// pull-down retries the search.
		ecommercr_webview.loadUrl(Utils.checkNetwork(context) ? url : "file:///android_asset/nonetwork.html");
	}

	private void saveHistory() {
		StringBuilder sb = new StringBuilder();
		for (String word : history) {
			// The separator goes only between words, so the split in onCreate restores exactly
			// this list.
			sb.append(sb.length() > 0 ? "\n" : "").append(word);
		}
		// commit writes synchronously; the adapter refresh also redraws the list after the clean
		// button empties it.
		share.edit().putString("searchHistory", sb.toString()).commit();
		historyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			search();
			break;
		case R.id.search_cancel:
			onBackPressed();
			break;
		case R.id.search_history_clean:
			history.clear();
			saveHistory();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// On the results panel, back goes through web history, then returns to the search panel;
		// the screen finishes only from the search panel.
		if (web_linear.getVisibility() == View.VISIBLE) {
			if (ecommercr_webview.canGoBack()) {
				ecommercr_webview.goBack();
			} else {
				web_linear.setVisibility(View.GONE);
				search_linear.setVisibility(View.VISIBLE);
			}
		} else {
			finish();
		}
	}
}
