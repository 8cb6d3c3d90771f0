/*
 * Feeds a Gallery with ImageViews for a list of chat pictures and wraps positions so the strip
 * seems endless. getView reuses or builds a full-size, centre-cropped view and shows the
 * placeholder logo. It then asks AsyncImageLoader for the picture and sets the image only if the
 * view still carries that picture's address as its tag.
 */
package com.belvebex.ttlapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belvebex.ttlapp.model.ChatPicInfo;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.js87311111.yyl.R;

import java.util.List;

/**
 * The chat topic's pictures for FocusGallery, repeated without end: position p shows picture p % size.
 */
public class ChatFocusAdapter extends BaseAdapter {
	private List<ChatPicInfo> list;
	private Context context;

	public ChatFocusAdapter(List<ChatPicInfo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		// An empty list reports 0 items, so the gallery never asks getItem or getView for an
		// index. Otherwise Integer.MAX_VALUE lets it scroll almost without end.
		return list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// Wraps the position: with 3 pictures, position 7 gives 7 % 3 = 1, the second picture.
		return list.get(position % list.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		final ChatPicInfo info = list.get(position % list.size());
		imageView.setTag(info.getPic());
		imageView.setContentDescription(info.getDesc());
		imageView.setImageResource(R.drawable.leting_logo2);
		AsyncImageLoader.getInstance().loadDrawable(info.getPic(), context, new AsyncImageLoader.ImageCallbacks() {
			public void imageLoaded(Drawable drawable, String imageUrl) {
				// The view may have been reused for another picture before this load finished, and
				// comparing the tag drops the stale image.
				if (drawable != null && imageUrl.equals(imageView.getTag())) {
					imageView.setImageDrawable(drawable);
				}
			}
		});
		return imageView;
	}
}
