/*
 * Fills a ListView with gifts, one row for each PrizeInfo. Each row shows the title, the
 * description, a stock label derived from the remaining quantity, the coin price and a picture.
 * Rows are recycled through a ViewHolder kept as the row tag. Pictures come from an LRU cache
 * sized at one eighth of the heap in kilobytes. On a miss the row shows a placeholder while an
 * asynchronous load runs, and the result is set on the visible ImageView tagged with the same URL
 * before it is cached.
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

public class SuroriseGiftAdapter extends BaseAdapter {
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private Context context;
	private ListView listView;
	private List<PrizeInfo> prizeInfos;
	
	/**
	 * For example, a 128 MB heap is 131072 KB, which gives a 16384 KB cache budget.
	 */
	int maxMemory = (int) (Runtime.getRuntime().maxMemory() /1024);
	int cacheSize = maxMemory/8;
	

	private LruCache<String, Bitmap> imgcache = new LruCache<String, Bitmap>(cacheSize){
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts each entry in kilobytes to match the budget: rowBytes × height / 1024.
			return value.getRowBytes()*value.getHeight()/1024;
		}
	};
	
	public SuroriseGiftAdapter(Context context, ListView listView,
			List<PrizeInfo> prizeInfos) {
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
					R.layout.sur_gift_adapter_item, null);
			holder.sur_gift_item_img = (ImageView) convertView.findViewById(R.id.sur_gift_item_img);
			holder.sur_gift_item_title = (TextView) convertView.findViewById(R.id.sur_gift_item_title);
			holder.sur_gift_item_commemt = (TextView) convertView.findViewById(R.id.sur_gift_item_commemt);
			holder.sur_gift_item_type = (TextView) convertView.findViewById(R.id.sur_gift_item_type);
			holder.sur_gift_item_gold = (TextView) convertView.findViewById(R.id.sur_gift_item_gold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TextView sur_gift_item_title = holder.sur_gift_item_title;
		TextView sur_gift_item_commemt = holder.sur_gift_item_commemt;
		TextView sur_gift_item_type = holder.sur_gift_item_type;
		TextView sur_gift_item_gold = holder.sur_gift_item_gold;
		
		sur_gift_item_title.setText(prizeInfos.get(position).getName());
		sur_gift_item_commemt.setText(prizeInfos.get(position).getDescription());
		
		// getSurplus() is unboxed and must be non-null. A value of 0 gives the sold-out label; 1
		// to 4 gives the almost-sold-out label (a surplus of 3 lands here); 5 or more, or a
		// negative value, gives the in-stock label.
		if(prizeInfos.get(position).getSurplus().intValue() == 0){
			sur_gift_item_type.setText("已经售完");
		}else if(prizeInfos.get(position).getSurplus().intValue() > 0 && prizeInfos.get(position).getSurplus().intValue() < 5){
			sur_gift_item_type.setText("即将售罄");
		}else{
			sur_gift_item_type.setText("商品充足");
		}
		
		// The price text is the score followed by the coin word, e.g. a score of 50 shows "50金币".
		sur_gift_item_gold.setText(prizeInfos.get(position).getScore() + "金币");
		
		ImageView sur_gift_item_img = holder.sur_gift_item_img;
		// Tagging the view with the URL lets the load callback find it only while it still shows
		// this item.
		sur_gift_item_img.setTag(prizeInfos.get(position).getPic());
		Bitmap bitmap = imgcache.get(prizeInfos.get(position).getPic());
		if(bitmap != null){
			sur_gift_item_img.setImageBitmap(bitmap);
        }else{
        	sur_gift_item_img.setImageResource(R.drawable.listview_img_bg);
    		imageLoader.loadDrawable_ToBitmap(
    				prizeInfos.get(position).getPic(),
    				context,
    				new AsyncImageLoader.ImageCallback_bitmap() {
    					@Override
    					public void imageLoaded(Bitmap loaded,
    							String imageUrl) {
    						if (loaded != null && listView != null) {
    							// Finding the view by tag skips rows recycled for another item. In
    							// that case the bitmap is neither shown nor cached, and the next
    							// getView for this item starts a new load.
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
		public ImageView sur_gift_item_img;
		public TextView sur_gift_item_title;
		public TextView sur_gift_item_commemt;
		public TextView sur_gift_item_type;
		public TextView sur_gift_item_gold;
		
	}
}
