/*
 * Fills a ListView with one row for each PrizeInfo the user holds. Each row shows a claimed or
 * unclaimed badge, a type label, the name, the description, a time and a picture. getView reuses
 * recycled rows through a ViewHolder stored as the row's tag, then fills the row from the list
 * entry at that position. Pictures come first from an in-memory LRU cache keyed by picture URL. On
 * a miss the row shows a placeholder and an asynchronous load starts; its callback sets the bitmap
 * on whichever visible ImageView still carries that URL as its tag, and only then caches it.
 */
package com.belvebex.ttlapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.PrizeInfo;
import com.belvebex.ttlapp.util.AsyncImageLoader;

import java.util.List;

public class MyCommodityInfo extends BaseAdapter{
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	public Context context;
	private ListView listView;
	private List<PrizeInfo> prizeInfos;
	
	/**
	 * The heap limit in kilobytes. One eighth of it becomes the cache budget, e.g. a 256 MB heap
	 * gives 262144 KB and a 32768 KB cache.
	 */
	int maxMemory = (int) (Runtime.getRuntime().maxMemory() /1024);
	int cacheSize = maxMemory/8;
	

	private LruCache<String, Bitmap> imgcache = new LruCache<String, Bitmap>(cacheSize){
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Reports each entry in kilobytes so it matches the kilobyte budget above; a 200×200
			// ARGB_8888 bitmap has 800 row bytes, so it costs 800×200/1024 = 156 KB.
			return value.getRowBytes()*value.getHeight()/1024;
		}
	};
	public MyCommodityInfo(Context context, ListView listView,List<PrizeInfo> prizeInfos) {
		this.context = context;
		this.listView = listView;
		this.prizeInfos = prizeInfos;
	}
	@Override
	public int getCount() {
		return prizeInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_commodity_item, null);
			holder.my_comm_item_img = (ImageView) convertView.findViewById(R.id.my_comm_item_img);
			holder.my_comm_item_gettype = (ImageView) convertView.findViewById(R.id.my_comm_item_gettype);
			holder.my_comm_item_name = (TextView) convertView.findViewById(R.id.my_comm_item_name);
			holder.my_comm_item_dis = (TextView) convertView.findViewById(R.id.my_comm_item_dis);
			holder.my_comm_item_date = (TextView) convertView.findViewById(R.id.my_comm_item_date);
			holder.my_comm_item_type = (TextView) convertView.findViewById(R.id.my_comm_item_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageView my_comm_item_gettype = holder.my_comm_item_gettype;
		TextView my_comm_item_name = holder.my_comm_item_name;
		TextView my_comm_item_dis = holder.my_comm_item_dis;
		TextView my_comm_item_date = holder.my_comm_item_date;
		TextView my_comm_item_type = holder.my_comm_item_type;
		
		// An exchanged value of 0 shows the not-yet-claimed background; any other value shows the
		// claimed one.
		if(prizeInfos.get(position).getExchanged() == 0){
			my_comm_item_gettype.setBackgroundResource(R.drawable.prizes_no_get_bg);
		}else{
			my_comm_item_gettype.setBackgroundResource(R.drawable.prizes_ok_get_bg);
		}
		// getType() is unboxed, so it must be non-null; 1 selects the coin-exchange label and
		// every other value the interactive-prize label.
		if(prizeInfos.get(position).getType().intValue() == 1){
			my_comm_item_type.setText("金币兑换");
		}else{
			my_comm_item_type.setText("互动奖品");
		}
		
		my_comm_item_name.setText(prizeInfos.get(position).getName());
		my_comm_item_dis.setText(prizeInfos.get(position).getDescription());
		my_comm_item_date.setText(prizeInfos.get(position).getGetTime());
		
		ImageView my_comm_item_img = holder.my_comm_item_img;
		// The tag marks which URL this ImageView currently expects, so a row recycled to another
		// item no longer matches an older load.
		my_comm_item_img.setTag(prizeInfos.get(position).getPic());
		Bitmap bitmap = imgcache.get(prizeInfos.get(position).getPic());
		if(bitmap != null){
			my_comm_item_img.setImageBitmap(bitmap);
        }else{
        	// The placeholder replaces the previous item's picture while a recycled row waits for
        	// its own.
        	my_comm_item_img.setImageResource(R.drawable.listview_img_bg);
    		imageLoader.loadDrawable_ToBitmap(
    				prizeInfos.get(position).getPic(),
    				context,
    				new AsyncImageLoader.ImageCallback_bitmap() {
    					@Override
    					public void imageLoaded(Bitmap loaded,
    							String imageUrl) {
    						if (loaded != null && listView != null) {
    							// Looks the view up by URL instead of using the captured one, so
    							// the bitmap lands only on a row still showing that item; if the
    							// row has scrolled away, nothing is set or cached.
    							ImageView imageview = (ImageView) listView.findViewWithTag(imageUrl);
    							if (imageview != null) {
    								imageview.setImageBitmap(loaded);
    								imgcache.put(imageUrl, loaded);
    							}
    						}
    					}
    				});
        }
		return convertView;
	}
	public class ViewHolder {
		public ImageView my_comm_item_img;
		public ImageView my_comm_item_gettype;
		public TextView my_comm_item_name;
		public TextView my_comm_item_dis;
		public TextView my_comm_item_date;
		public TextView my_comm_item_type;
	}
}
