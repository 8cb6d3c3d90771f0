/*
 * Binds ListenInfo entries to rows that show a picture, title, summary, module name, a join count
 * for some modules, and a coin or gift button. Pictures come from a memory LruCache keyed by URL,
 * or else from AsyncImageLoader, whose callback finds the row through the URL tag set on its
 * ImageView. Button taps do not act here: a tap by a logged-in user posts a Message to the
 * supplied handler, with what 4 for coins or 3 for prizes and the position in arg1, and a tap
 * without a user opens the login page.
 */
package com.belvebex.ttlapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.ListenInfo;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.ui.UserLogin;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;

import java.util.List;

public class ListenAdapter extends BaseAdapter {
	public Context context;
	private List<ListenInfo> listenInfos;
	/**
	 * One loader per adapter; its callback runs outside getView, so results are matched to rows by
	 * tag.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private ListView listView;
	/**
	 * Receives the messages posted by the coin and gift buttons.
	 */
	private Handler handler;

	public ListenAdapter(Context context, List<ListenInfo> listenInfos,
			Handler handler, ListView listView) {
		this.context = context;
		this.listView = listView;
		this.listenInfos = listenInfos;
		this.handler = handler;
		// cacheSize is already computed here because field initializers run before the constructor
		// body.
		initCache();
	}

	@Override
	public int getCount() {
		return listenInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the ListenInfo entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewhold = null;
		if (convertView == null) {
			viewhold = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listen_adapter, null);
			viewhold.item_img = (ImageView) convertView
					.findViewById(R.id.item_img);
			viewhold.item_title = (TextView) convertView
					.findViewById(R.id.item_title);
			viewhold.item_ds = (TextView) convertView.findViewById(R.id.item_ds);
			viewhold.item_join_number = (TextView) convertView
					.findViewById(R.id.item_join_number);
			viewhold.item_activity_type = (TextView) convertView
					.findViewById(R.id.item_activity_type);
			viewhold.item_gold_btn = (TextView) convertView
					.findViewById(R.id.item_gold_btn);
			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHolder) convertView.getTag();

		}

		TextView item_title = viewhold.item_title;
		TextView item_ds = viewhold.item_ds;
		TextView item_join_number = viewhold.item_join_number;
		TextView item_activity_type = viewhold.item_activity_type;
		TextView item_gold_btn = viewhold.item_gold_btn;

		ImageView item_img = viewhold.item_img;
		// 节目图片
		item_img.setTag(listenInfos.get(position).getListPic());
		// 节目标题
		item_title.setText(listenInfos.get(position).getTitle());
		// 节目摘要
		item_ds.setText(listenInfos.get(position).getSummary());
		// 模块
		final String modelType = listenInfos.get(position).getModel();

		// 节目图片
		initImage(listenInfos.get(position).getListPic(), item_img);

		// Only modules 5, 11 and 10 show a join count; for other modules it is set INVISIBLE,
		// which keeps its space in the row.
		if (listenInfos.get(position).getModel().equals("5")
				|| listenInfos.get(position).getModel().equals("11")
				|| listenInfos.get(position).getModel().equals("10")) {// 显示参与人数
			// Html.fromHtml renders the count in red inside the sentence.
			String peopleNumByModel = "已有<font color=#f64c59>"
					+ listenInfos.get(position).getJoinNum() + "</font>人参与";

			item_join_number.setText(Html.fromHtml(peopleNumByModel));
			item_join_number.setVisibility(View.VISIBLE);
		} else {
			item_join_number.setVisibility(View.INVISIBLE);
		}

		item_activity_type.setText(listenInfos.get(position).getModelName());

		// 金币图片的显示隐藏控制
		if (listenInfos.get(position).getHomePrizeInfo().getPrizeCode()
				.equals("")
				&& listenInfos.get(position).getScoreInfo().getScoreCode()
						.equals("")) {
			// Hidden only when both the prize code and the score code are empty strings; either
			// code alone makes it visible, and both codes must be non-null.
			item_gold_btn.setVisibility(View.INVISIBLE);

		} else {
			item_gold_btn.setVisibility(View.VISIBLE);
		}
		// 抽奖
		if (listenInfos.get(position).getHomePrizeInfo().getPrizeCode()
				.equals("")) {

			// With no prize code the button offers coins: a non-empty score with score type 0
			// shows the amount on the coin background, and any other case shows the empty coin
			// background with no listener.
			if (!listenInfos.get(position).getScoreInfo().getScore()
					.equals("") && listenInfos.get(position).getScoreType() == 0) {
				item_gold_btn.setText(listenInfos.get(position).getScoreInfo()
						.getScore());
				item_gold_btn
						.setBackgroundResource(R.drawable.listen_adapter_item_get_gold_bg);
				item_gold_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 发消息给handler领取金币
						if (UserService.getUsedUser(context) != null) {
							// A logged-in tap posts what 4 with the row position in arg1; without
							// a used user, the login page opens.
							Message message = new Message();
							message.what = 4;
							message.arg1 = position;
							handler.sendMessage(message);
						} else {
							Utils.goOtherPage(context, UserLogin.class);
						}
					}
				});
			} else {
				item_gold_btn.setText("");
				item_gold_btn
						.setBackgroundResource(R.drawable.listen_adapter_item_get_gold_no_bg);
				// The listener is removed explicitly because a recycled row may still hold one
				// from an earlier coin row.
				item_gold_btn.setOnClickListener(null);
				item_gold_btn.setClickable(false);
			}

		} else {
			if (!listenInfos.get(position).getHomePrizeInfo().getPrizeCode()
					.equals("")) {
				item_gold_btn.setText("");
				Log.e("zzzzz", "getPrizeType     "+listenInfos.get(position).getPrizeType());
				// Prize type 0 makes the gift button active; any other type shows the inactive
				// gift background and drops the listener.
				if (listenInfos.get(position).getPrizeType() == 0) {
					item_gold_btn
							.setBackgroundResource(R.drawable.listen_adapter_item_get_gift_bg);
					item_gold_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 发消息给handler处理
							if (UserService.getUsedUser(context) != null) {
								// A tap on the first row also sets Constant.isHistory;
								// Constant.listenFalg is set after what 3 is posted.
								if (position == 0) {
									Constant.isHistory = true;
								}
								Message message = new Message();
								message.what = 3;
								message.arg1 = position;
								handler.sendMessage(message);
								Constant.listenFalg = true;

							} else {
								Utils.goOtherPage(context, UserLogin.class);

							}

						}
					});

				} else {
					item_gold_btn
							.setBackgroundResource(R.drawable.listen_adapter_item_get_gift_no_bg);
					item_gold_btn.setOnClickListener(null);
				}

			}

		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView item_img;
		public TextView item_title;
		public TextView item_ds;
		public TextView item_join_number;
		public TextView item_activity_type;
		public TextView item_gold_btn;
	}

	/**
	 * 加载图片
	 * 
	 * @param imgUrl
	 * @param img
	 */
	private void initImage(String imgUrl, ImageView img) {
		if (context == null) {
			return;
		}
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// A recycled row drops the picture of its earlier item until this item's is shown.
		img.setImageDrawable(null);
		// A null file name from Utils.getFileName shows the default icon, a blank URL leaves the
		// image empty, and any other URL tries the cache before downloading.
		String fileName = Utils.getFileName(imgUrl);
		if (fileName == null) {
			img.setBackgroundResource(R.drawable.default_icon);
		} else if (imgUrl != null && !imgUrl.trim().equals("")) {
			Bitmap cachedImage = imgcache.get(imgUrl);
			if (cachedImage != null) {
				img.setImageBitmap(cachedImage);
			} else {
				imageLoader.loadDrawable_ToBitmap(imgUrl, context,
						new AsyncImageLoader.ImageCallback_bitmap() {

							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								// A bitmap is shown and cached only while its tagged view is still
								// in the list, so pictures for rows already reused for another URL
								// are neither shown nor kept.
								if (bitmap != null && listView != null) {
									ImageView imageview = (ImageView) listView
											.findViewWithTag(imageUrl);
									if (imageview != null) {
										imageview
												.setImageBitmap(bitmap);
										imgcache.put(imageUrl, bitmap);
									}
								}
							}
						});
			}
		}
	}

	private LruCache<String, Bitmap> imgcache;

	/**
	 * Both values are in kilobytes: a 64 MB heap limit gives 65536 KB and a cache of 8192 KB.
	 */
	int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
	int cacheSize = maxMemoryKb / 8;

	/**
	 * 对LRU 图片缓存的初始化
	 */
	private void initCache() {
		imgcache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are weighed in KB to match cacheSize: a 100 by 100 bitmap with 400-byte
				// rows weighs 40000 / 1024 = 39.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

}
