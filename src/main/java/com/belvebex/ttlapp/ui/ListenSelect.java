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
 * Fragment that lists the 精选 (JXFX) items. Rows, clicks and row count all read the static
 * recomendPicsTmp, so a list loaded earlier is still shown when the view is created again.
 */
public class ListenSelect extends Fragment implements View.OnClickListener {
	private Context context;
	private ListView listView;
	/**
	 * Static, and replaced on every onCreateView. The loading thread and changeContent post
	 * through it, so their messages reach the handler of the view created most recently.
	 */
	public static MyListenHandler lisHandler;
	/**
	 * Written by the loading thread with the raw result of DataService.getListenPic. It is null
	 * after a load that returned null.
	 */
	public static List<RecomendPic> recomendPics = new ArrayList<RecomendPic>();
	/**
	 * Changed only in handler case 1 on the UI thread, so the adapter never sees it change in the
	 * middle of a layout pass.
	 */
	public static List<RecomendPic> recomendPicsTmp = new ArrayList<RecomendPic>();
	private MyAdapter myAdapter;
	/**
	 * getListenPicInfo sets this true. Case 1 sends what=14 to ListenHistory only while it is
	 * true, and sets it true again afterwards.
	 */
	public static boolean isTimeout = true;
	MyProgressDialog dialog;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private boolean isFirst=true;
	List<Bitmap>bitmapCache=new ArrayList<Bitmap>();
	/**
	 * For example, a 256 MB heap gives 262144 KB, so cacheSize is 32768 KB.
	 */
	int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory()/1024); //按照KB计算可用的最大内存
    int cacheSize = maxMemoryKb / 8;     //取八分之一的可用内存作为缓存
    private LruCache<String, Bitmap> imgcache =new LruCache<String, Bitmap>(cacheSize){
        //必须重写此方法，来测量Bitmap的大小
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The size is measured in KB to match cacheSize. For example, a 720×140 ARGB_8888
            // bitmap has 2880 row bytes, and 2880×140/1024 gives 393.
            return bitmap.getRowBytes() * bitmap.getHeight()/1024;
        }
    };
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("sssss","sss@");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommend_listen2, container, false);
		// The handler is created before getListenPicInfo runs, so the new thread finds a non-null
		// handler to post its result to.
		lisHandler=new MyListenHandler();
		listView=(ListView) view.findViewById(R.id.recomlistenlist);
		listView.setDividerHeight(0);
		listView.setFocusable(false);
		myAdapter=new MyAdapter();
		context = this.getActivity();
		dialog = new MyProgressDialog(context, R.style.CustomProgressDialog, "正在加载...", false);
		// The dialog is shown only when no earlier list exists. With a list already loaded, the
		// rows appear at once and the reload runs without the dialog.
		if(recomendPicsTmp==null){
		   dialog.show();
		}else if(recomendPicsTmp.size()<=0){
			dialog.show();
		}
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				// The position indexes recomendPicsTmp directly, the same list that getView and
				// getCount read.
				goPageInfo.setId(String.valueOf(recomendPicsTmp.get(position).getId()));
				goPageInfo.setListPic(recomendPicsTmp.get(position).getListPic());
				goPageInfo.setDetailUrl(recomendPicsTmp.get(position).getDetailUrl());
				goPageInfo.setModel(String.valueOf(recomendPicsTmp.get(position).getModel()));
				goPageInfo.setIsComment(recomendPicsTmp.get(position).getIsComment()+ "");
				goPageInfo.setContentTitle(recomendPicsTmp.get(position).getTitle());
				
				if(goPageInfo.getDetailUrl().contains("myapp://")){
					String[] detail = URLDecoder.decode(goPageInfo.getDetailUrl()).split("myapp://");
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(detail[1]);
						WebGoPageInfo goPageInfos = DataAnalysis.json2GoPage(jsonObject);
						Constant.ROOM_TO_ENTER_ID=goPageInfos.getRoomCode();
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
				}else{
				Intent intent = new Intent();
				// Model numbers pick the screen. 1, 5, 6, 10 and 15 open WebviewDetail, and since
				// that branch comes first, 10 never reaches WebShareDetail. 3 opens
				// MPlayerActivity with plain extras. 13 opens GoodsDetailActivity with showCart=1.
				// Any other value opens WebGoodsDetail.
				String type=String.valueOf(recomendPicsTmp.get(position).getModel());
					if (type.equals("1") || type.equals("5")
						|| type.equals("6") || type.equals("10")
						|| type.equals("15")) {	
						intent.setClass(context, WebviewDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent.putExtras(bundle);
					} else if (type.equals("2") || type.equals("4")
							|| type.equals("7")||type.equals("8")
							|| type.equals("9")|| type.equals("10")
							|| type.equals("11")|| type.equals("12")
							|| type.equals("14")) {
						intent.setClass(context, WebShareDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent.putExtras(bundle);
					}else if (type.equals("3")) {
						intent.setClass(context, MPlayerActivity.class);
						intent.putExtra("videoUrl", recomendPicsTmp
								.get(position).getVideoUrl());
						intent.putExtra("title", goPageInfo.getContentTitle());
						intent.putExtra("id", goPageInfo.getId());
					}else if (type.equals("13")) {	
						goPageInfo.setShowCart(1);
							intent.setClass(context,
									GoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("goPageInfo", goPageInfo);
							intent.putExtras(bundle);
						}else {
						intent.setClass(context, WebGoodsDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent.putExtras(bundle);
					}
				startActivity(intent);
				}
				
			}
		});
		
		// At this point the list may still be empty, which gives the floor height Constant.H+20.
		// Case 1 measures again once rows exist.
		setListViewHeightBasedOnChildren(listView);
		getListenPicInfo();
		return view;
	}
	
	 /**
	  * The URL is also set as the ImageView's tag in getView. The callback finds the view by that
	  * tag, so a row already reused for another item is not given the old picture. The cache keeps
	  * the unscaled bitmap, and each display scales it to Constant.W×140.
	  */
	 private void initImage(String imgUrl, final ImageView img) {
	        if(getActivity() != null) {
	            img.setScaleType(ImageView.ScaleType.FIT_XY);
	            // A recycled row drops the picture of its earlier item until this item's is shown.
	            img.setImageDrawable(null);
	            String fileName = Utils.getFileName(imgUrl);
	            if (fileName == null) {
	                img.setBackgroundResource(R.drawable.default_icon);
	            } else if(imgUrl != null && !imgUrl.trim().equals("")) {
	                Bitmap cachedImage=imgcache.get(imgUrl);
	                if(cachedImage != null) {
	                    img.setImageBitmap(Bitmap.createScaledBitmap(cachedImage,Constant.W,140,true));
	                } else {
	                	imageLoader.loadDrawable_ToBitmap(imgUrl, context, new AsyncImageLoader.ImageCallback_bitmap() {

	    					@Override
	    					public void imageLoaded(Bitmap bitmap,
	    							String imageUrl) {
	    						if(bitmap != null && listView != null) {
	    				                ImageView imageview = (ImageView) listView.findViewWithTag(imageUrl);
	    				                if (imageview != null){
	    				                	imageview.setImageBitmap(Bitmap.createScaledBitmap(bitmap,Constant.W,140,true)); 
	    				                	imgcache.put(imageUrl, bitmap);  
						                   }
					                 }
				                }

	    				});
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
	

	@Override
	public void onClick(View view) {

	}
	/**
	 * Each row is measured with UNSPECIFIED specs and the heights are added up. The total is
	 * raised to at least Constant.H, and 20 is added. For example, 3 rows of 150 px give 450; with
	 * Constant.H=800 the height becomes 820.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {  
	      
        // 获取Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            // A null convertView makes getView inflate a new row for every index, and each call
            // also runs initImage for that row.
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();  
        }  
       if(totalHeight<Constant.H){
    	   totalHeight=Constant.H;
       }
        Log.e("aaaaa", "高度:" + totalHeight);
      Utils.initView(listView, ViewGroup.LayoutParams.WRAP_CONTENT,totalHeight+20, 0, 0, 0, 0); 
 }  
	
	  public class MyListenHandler extends Handler {  
	   	   
	        @Override  
	        public void handleMessage(Message msg) {  
	            switch (msg.what) { 
                // Data is ready: a load's message carries its list, which refills recomendPicsTmp
                // here on the UI thread. Then dismiss the dialog, notify ListenHistory with what=14
                // while isTimeout holds, and refresh the rows and recompute the height.
                case 1:
                	// changeContent sends what=1 with no obj. The list is then kept, and only the
                	// dialog, the notification and the refresh run.
                	if(msg.obj!=null){
                		recomendPicsTmp.clear();
                		recomendPicsTmp.addAll((List<RecomendPic>) msg.obj);
                	}
                	if(dialog.isShowing()){
    					dialog.dismiss();
    				}
                	if(ListenSelect.isTimeout){
    					Message message=new Message();
    					message.what=14;
    					// ListenHistory.listenHandler must already exist when this runs.
    					ListenHistory.listenHandler.sendMessage(message);
    					ListenSelect.isTimeout=true;
    				}
                     myAdapter.notifyDataSetChanged();
                     setListViewHeightBasedOnChildren(listView);
                	break;
                // Shows the loading dialog on request.
                case 2:
                	dialog.show();
                	break;
                // Sent after a null result or a JSONException, so the dialog does not stay open.
                case 3:
                	 if(dialog.isShowing()){
 						dialog.dismiss();
 					}
                	 break;
	            }
	        }
	    };  
		@Override
		public void onResume() {
			super.onResume();
		}
	
		/**
		 * Fetches page 1, 20 items of "JXFX", off the UI thread. A null or empty result keeps the
		 * previous list. Message 1 with the new list goes out 500 ms later, and only if a handler
		 * exists; a failed load sends message 3, which closes the loading dialog.
		 */
		public void  getListenPicInfo () {
			// A new load is awaited again, also after an earlier one timed out.
			isTimeout = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						Log.e("sssss", "recomendPics.size() asdfasdfselect     刷新===" + recomendPics);
						// getActivity() is read on this thread and returns null once the fragment
						// is detached.
						recomendPics = DataService.getListenPic(ListenSelect.this.getActivity(), "JXFX", 20, 1);
						Log.e("sssss", "recomendPics.size() select     刷新===" + recomendPics);
						if (recomendPics != null) {
							Log.e("sssss", "recomendPics.size() select     刷新===" + recomendPics.size());
							// Message 1 refills the same list object on the UI thread instead of
							// replacing it, so the adapter and the click listener keep their reference.
							isFirst=false;
							// An empty result sends no message at all, so the old rows stay and an
							// open dialog stays open.
							if(recomendPics.size()>0){
							if(lisHandler!=null){
				              // A copy is sent, so the list handed to the UI thread is not the
				              // object the next load reassigns. It is delivered after 500 ms.
				              lisHandler.sendMessageDelayed(lisHandler.obtainMessage(1, new ArrayList<RecomendPic>(recomendPics)), 500);
							  }
							}
						} else if(lisHandler!=null){
							lisHandler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(lisHandler!=null){
							lisHandler.sendEmptyMessage(3);
						}
					}
				}
			}).start();
		}
		/**
		 * Only index 1 does anything. It re-runs case 1 without new data. lisHandler must exist,
		 * which it does once onCreateView has run.
		 */
		public void changeContent(int index) {
			switch (index) {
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
			// Emptied whenever the fragment pauses.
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
		
	 public class MyAdapter  extends BaseAdapter{
         
		@Override
		public int getCount() {
			
			// Returns 0 for a null list, so the ListView then shows no rows.
			return recomendPicsTmp==null?0:recomendPicsTmp.size();
		}

		@Override
		public Object getItem(int arg0) {
			// These return no data; the click listener reads recomendPicsTmp itself instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.recomend_listen_item, null);
				holder.showpicImage=(ImageView) convertView.findViewById(R.id.showpicImage); 
				holder.readnum=(TextView) convertView.findViewById(R.id.readnum); 
				holder.praisenum=(TextView) convertView.findViewById(R.id.praisenum); 
				holder.commentnum=(TextView) convertView.findViewById(R.id.commentnum); 
				
				convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			// The tag is set before initImage so that the async callback can find this exact
			// ImageView by URL.
			holder.showpicImage.setTag(recomendPicsTmp.get(position).getSlidePic());
			if(recomendPicsTmp!=null&&recomendPicsTmp.size()>0){ 
			holder.readnum.setText("阅读"+recomendPicsTmp.get(position).getClickNum());	
			holder.praisenum.setText("点赞"+recomendPicsTmp.get(position).getIkeNum());
			holder.commentnum.setText("评论"+recomendPicsTmp.get(position).getCommnetNum());
			initImage(recomendPicsTmp.get(position).getSlidePic(),holder.showpicImage);
			// Both views are made visible again first, because a recycled row may still carry the
			// hidden state of its earlier item.
			holder.praisenum.setVisibility(View.VISIBLE);
			holder.commentnum.setVisibility(View.VISIBLE);
			// With isComment "0" only the read count shows. With "1" the texts shift left: readnum
			// shows likes, praisenum shows comments, and commentnum is hidden. Any other value
			// shows all three.
			if(recomendPicsTmp.get(position).getIsComment().equalsIgnoreCase("0")){
				holder.praisenum.setVisibility(View.INVISIBLE);
				holder.commentnum.setVisibility(View.INVISIBLE);
			}else if(recomendPicsTmp.get(position).getIsComment().equalsIgnoreCase("1")){
				holder.readnum.setText("点赞"+recomendPicsTmp.get(position).getIkeNum());	
				holder.praisenum.setText("评论"+recomendPicsTmp.get(position).getCommnetNum());
				holder.commentnum.setVisibility(View.INVISIBLE);
			}
			}
			return convertView;
		}
		/**
		 * Keeps the row's child views, found once when the row is inflated and reused when the row
		 * is recycled.
		 */
		private class  ViewHolder {
			ImageView showpicImage;
			TextView readnum;
			TextView praisenum;
			TextView commentnum;
			
		}
		 
		 
	 }
		
	
	}
