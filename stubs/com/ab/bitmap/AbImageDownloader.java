// Stand-in for AndBase's image downloader: loads an image URL into an ImageView on a thread,
// showing the loading, error and no-image drawables, scaled to the set size unless the type is 2 (original).
package com.ab.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class AbImageDownloader {
	private int width, height, loadingImage, errorImage, noImage, type;

	public AbImageDownloader(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLoadingImage(int loadingImage) {
		this.loadingImage = loadingImage;
	}

	public void setErrorImage(int errorImage) {
		this.errorImage = errorImage;
	}

	public void setNoImage(int noImage) {
		this.noImage = noImage;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void display(final ImageView imageView, final String url) {
		imageView.setTag(url);
		if (url == null || url.trim().equals("")) {
			imageView.setImageResource(noImage);
			return;
		}
		imageView.setImageResource(loadingImage);
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null && type != 2 && width > 0 && height > 0) {
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				imageView.post(new Runnable() {
					public void run() {
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(errorImage);
						}
					}
				});
			}
		}.start();
	}
}
