/*
 * Fragment that shows the recommended list in a ListView and opens a screen for the tapped item.
 * onCreateView builds the list and a loading dialog, then getListenPicInfo fetches up to 20 items
 * for "TJFX" on a worker thread. The result is handed to the static lisHandler, which refills the
 * static recomendPicsTmp on the UI thread, redraws the adapter and resizes the ListView to the
 * full height of its rows. Row images load through AsyncImageLoader, and decoded bitmaps are kept
 * in an LruCache keyed by image URL. A row is matched to its image by a view tag equal to that
 * URL.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.XMPPService;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.RecomendPic;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyProgressDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐听
 */
public class RecommendListen extends Fragment implements View.OnClickListener {
	/**
	 * Static and replaced on every onCreateView; the worker thread null-checks it before posting.
	 */
	public static MyListenHandler lisHandler;
	private ListView listView;
 	private MyAdapter myAdapter;
 	
 	/**
 	 * recomendPics is written by the worker thread; recomendPicsTmp is what the adapter and click
 	 * handler read, and is only refilled in handler case 1 on the UI thread.
 	 */
 	public static List<RecomendPic> recomendPics = new ArrayList<RecomendPic>();
	public static List<RecomendPic> recomendPicsTmp = new ArrayList<RecomendPic>();
 	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private Context context;
 	private boolean isFirst = true;
 	public static boolean isTimeout = true;
	
	List<Bitmap> bitmapCache = new ArrayList<Bitmap>();
	/**
	 * The limit is counted in KB to match sizeOf, e.g. a 64 MB heap gives 65536 KB and a cache of
	 * 8192 KB.
	 */
	int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
	int cacheSize = maxMemoryKb / 8;
	
	private LruCache<String, Bitmap> imgcache = new LruCache<String, Bitmap>(cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Size in KB, e.g. an ARGB_8888 bitmap 720 wide and 140 high is 2880 * 140 / 1024 =
			// 393 KB.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};
	MyProgressDialog dialog;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("sssss",  "sss@");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommend_listen2, container, false);
		lisHandler = new MyListenHandler();
		listView = (ListView) view.findViewById(R.id.recomlistenlist);
		listView.setDividerHeight(0);
		listView.setFocusable(false);
		myAdapter = new MyAdapter();
		context = getActivity();
		// The dialog is shown only when no items are held yet; static data left from an earlier
		// view is shown at once while the fetch runs.
		dialog=new MyProgressDialog(context, R.style.CustomProgressDialog, "正在加载...",false);
		if(recomendPicsTmp==null){
			dialog.show();
		}else{
			if(recomendPicsTmp.size()<=0){
				dialog.show();
			}	
		}
		listView.setAdapter(myAdapter);
 		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setId(String.valueOf(recomendPicsTmp.get(position).getId()));
				goPageInfo.setListPic(recomendPicsTmp.get(position).getListPic());
				goPageInfo.setDetailUrl(recomendPicsTmp.get(position)
						.getDetailUrl());
				goPageInfo.setModel(String.valueOf(recomendPicsTmp.get(position)
						.getModel()));
				goPageInfo.setIsComment(recomendPicsTmp.get(position).getIsComment()+"");
				goPageInfo.setContentTitle(recomendPicsTmp.get(position).getTitle());
				if (goPageInfo.getDetailUrl().contains("myapp://")) {
					String detail[] = URLDecoder.decode(
							goPageInfo.getDetailUrl()).split("myapp://");
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(detail[1]);
						WebGoPageInfo goPageInfos = DataAnalysis
								.json2GoPage(jsonObject);
						Constant.ROOM_TO_ENTER_ID = goPageInfos.getRoomCode();
						System.out.println("Constant.ROOM_TO_ENTER_ID"+Constant.ROOM_TO_ENTER_ID);
						Intent mutilchat_intent = new Intent(
								"com.xmppservicebroadcast.tingbefm");
						mutilchat_intent.putExtra("goPageInfo", goPageInfos);
						mutilchat_intent.putExtra("connect", true);
						mutilchat_intent.putExtra("type", 2014);
						context.startService(mutilchat_intent.setClass(context, XMPPService.class));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					Intent intent = new Intent();
					String type=String.valueOf(recomendPicsTmp.get(position).getModel());
					// The first matching branch wins, e.g. model 10 opens WebviewDetail and model
					// 7 opens WebShareDetail; model 3 opens MPlayerActivity with plain extras, 13
					// opens GoodsDetailActivity with showCart set to 1, and any other model opens
					// WebGoodsDetail.
					if(type.equals("1")||type.equals("5")||type.equals("6")||type.equals("10")||type.equals("15")){
						intent.setClass(context, WebviewDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent.putExtras(bundle);
					}else if(type.equals("2")||type.equals("4")||type.equals("7")||type.equals("8")||type.equals("9")||type.equals("10")||type.equals("11")||type.equals("12")||type.equals("14")){
						intent.setClass(context, WebShareDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent.putExtras(bundle);
					}else if(type.equals("3")){
						intent.setClass(context, MPlayerActivity.class);
						intent.putExtra("videoUrl",recomendPicsTmp.get(position).getVideoUrl());
						intent.putExtra("title",goPageInfo.getContentTitle());
						intent.putExtra("id", goPageInfo.getId());
					}else if(type.equals("13")){
						goPageInfo.setShowCart(1);
						intent.setClass(context, GoodsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent.putExtras(bundle);
					}else{
						intent.setClass(context, WebGoodsDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent.putExtras(bundle);
					}
					startActivity(intent);
				}
			}
 		});
		// The height is measured from the data held now; handler case 1 measures again after each
		// refresh.
		setListViewHeightBasedOnChildren(listView);
 		getListenPicInfo();
 		
		return view;
	}
 
 	/**
 	 * Returns early once the fragment is detached. On a cache hit the bitmap is scaled to
 	 * Constant.W by 140 straight away. On a miss, the callback finds the row by the URL tag set in
 	 * getView, so a row already reused for another item is skipped. The unscaled bitmap is cached
 	 * only when a row was found.
 	 */
 	private void initImage(final String imgUrl, final ImageView img) {
		if (getActivity() == null) {
			return;
		} else {
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// A recycled row drops the picture of its earlier item until this item's is shown.
			img.setImageDrawable(null);
			String fileName = Utils.getFileName(imgUrl);
			// A URL that Utils.getFileName cannot turn into a file name gets the default icon as
			// its background.
			if (fileName == null) {
				// 设置为默认图片
				img.setBackgroundResource(R.drawable.default_icon);
			} else {
				if (imgUrl == null || imgUrl.trim().equals("")) {

				} else {
					Bitmap cachedImage = imgcache.get(imgUrl);
					if (cachedImage != null) {

						img.setImageBitmap(Bitmap.createScaledBitmap(
								cachedImage, Constant.W, 140,
								true));

					} else {
						imageLoader.loadDrawable_ToBitmap(imgUrl, context,
								new AsyncImageLoader.ImageCallback_bitmap() {
									@Override
									public void imageLoaded(
											Bitmap bitmap,
											String imageUrl) {

										if (bitmap != null) {
											if (listView != null) {
												ImageView imageview = (ImageView) listView
														.findViewWithTag(imageUrl);
												if (imageview != null) {
													imageview
															.setImageBitmap(Bitmap
																	.createScaledBitmap(
																			bitmap,
																			Constant.W,
																			140,
																			true));
													imgcache.put(imageUrl, bitmap);
												}
											}
										}
									}
								});
					}

				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public class MyAdapter extends BaseAdapter {
		/**
		 * Counts straight from the static list, so notifyDataSetChanged after a refill picks up
		 * the new size.
		 */
		public int getCount() {
			return recomendPicsTmp == null ? 0 : recomendPicsTmp.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.recomend_listen_item, null);
				holder.showpicImage = (ImageView) convertView
						.findViewById(R.id.showpicImage);
				holder.readnum = (TextView) convertView.findViewById(R.id.readnum);
				holder.praisenum = (TextView) convertView.findViewById(R.id.praisenum);
				holder.commentnum = (TextView) convertView.findViewById(R.id.commentnum);
 				convertView.setTag(holder);
 			} else {
				holder = (ViewHolder) convertView.getTag();
			}
 			// This tag is what the image callback in initImage searches for with findViewWithTag.
 			holder.showpicImage.setTag(recomendPicsTmp.get(position).getSlidePic());
  			if (recomendPicsTmp != null && recomendPicsTmp.size() > 0) {
 				holder.readnum.setText("阅读" + recomendPicsTmp
 						.get(position).getClickNum() + "");
				holder.praisenum.setText("点赞" + recomendPicsTmp
						.get(position).getIkeNum() + "");
				holder.commentnum.setText("评论" + recomendPicsTmp
						.get(position).getCommnetNum() + "");
 				initImage(recomendPicsTmp.get(position).getSlidePic(), holder.showpicImage);
				// Visibility is reset first because rows are reused; without it a row last used
				// for an isComment "0" item would keep its counters hidden.
				holder.praisenum.setVisibility(View.VISIBLE);
				holder.commentnum.setVisibility(View.VISIBLE);
 				// With "0" only the read count shows; with "1" the first two fields show likes and
 				// comments and the third is hidden; with any other value all three counters show.
 				if(recomendPicsTmp.get(position).getIsComment().equalsIgnoreCase("0")){
					holder.praisenum.setVisibility(View.INVISIBLE);
					holder.commentnum.setVisibility(View.INVISIBLE);
				}else if(recomendPicsTmp.get(position).getIsComment().equalsIgnoreCase("1")){
					holder.readnum.setText("点赞" + recomendPicsTmp
							.get(position).getIkeNum() + "");
					holder.praisenum.setText("评论" + recomendPicsTmp
							.get(position).getCommnetNum() + "");
					holder.commentnum.setVisibility(View.INVISIBLE);
				}
			}
 			return convertView;
		}
 		private class ViewHolder {
			ImageView showpicImage;
 			TextView readnum;
			TextView praisenum;
			TextView commentnum;
		}
	}

	/**
	 * Sums the height of every row, each built through adapter.getView with no recycled view and
	 * measured unconstrained, then adds 20 and passes the result to Utils.initView. For example, 5
	 * rows of 300 px give 1520. It returns early when the list has no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		Log.e("aaaaa", "高度:"+totalHeight);
		Utils.initView(listView, ViewGroup.LayoutParams.WRAP_CONTENT, totalHeight + 20, 0, 0, 0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs the fetch on a new thread. A non-empty result is sent as a copy with what 1, 500 ms
	 * later. A null result or a JSONException sends 3, which only closes the dialog. An empty list
	 * sends nothing, so a dialog already showing stays open.
	 */
	public void getListenPicInfo() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.e("sssss", "recomendPics.size() asdfasdfselect     刷新==="+recomendPics);
					recomendPics = DataService.getListenPic(getActivity(), "TJFX",
                            20,1);
					Log.e("sssss",
							"recomendPics.size() select     刷新===" + recomendPics);
					if (recomendPics != null) {
						Log.e(
								"sssss",
								"recomendPics.size() select     刷新==="
										+ recomendPics.size());
							// Message 1 refills recomendPicsTmp on the UI thread, where the adapter is told.
							if (recomendPics.size() > 0&&lisHandler!=null) {
								// The copy means a later fetch that reassigns recomendPics cannot
								// change the list this message carries.
								lisHandler.sendMessageDelayed(lisHandler.obtainMessage(1, new ArrayList<RecomendPic>(recomendPics)), 500);
							}
						 
						} else if (lisHandler != null) {
							lisHandler.sendEmptyMessage(3);
						}
					}catch(JSONException e){
						e.printStackTrace();
						if (lisHandler != null) {
							lisHandler.sendEmptyMessage(3);
						}
					}
				
			}
		}).start();
	}

	public class MyListenHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A message without obj, as sent by changeContent, keeps the current items and
				// only redraws and resizes.
				if (msg.obj != null) {
					recomendPicsTmp.clear();
					recomendPicsTmp.addAll((List<RecomendPic>) msg.obj);
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
 				myAdapter.notifyDataSetChanged();
 				setListViewHeightBasedOnChildren(listView);
 				Message message=new Message();
 				message.what=14;
 				// Each refresh also sends what 14 to ListenHistory's static handler.
 				ListenHistory.listenHandler.sendMessage(message);
 				isTimeout = true;
				break;
			// what 2 shows the loading dialog again; what 3 only dismisses it.
			case 2:
				dialog.show();
				break;
			case 3:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			default:
				break;

			}
		}
	}
	

	/**
	 * Only 1 is acted on: it redraws from current data without fetching, and needs lisHandler to
	 * have been created by onCreateView.
	 */
	public void changeContent(int which) {
		switch (which) {
		case 1:
			Message message = new Message();
			message.what = 1;
			lisHandler.sendMessage(message);

			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		bitmapCache.clear();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {

	}

}
