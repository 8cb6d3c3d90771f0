/*
 * Splash screen that shows a cached loading picture, refreshes it from the server in the
 * background, then moves on. onCreate shows the cached file at once and starts getLoadPic.
 * getLoadPic stores the server info in Constant.loadPic and downloads and saves the picture when
 * it is newer or the cached file is missing. It then persists the update time and asks the handler
 * to show the picture again. Whether or not that succeeds, GO_NEXT is posted 1500 ms later and
 * opens MaintainActivity or TableActivity, depending on Constant.maintainType.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.LoadPic;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.belvebex.ttlapp.util.Utils;

import java.io.File;

import org.json.JSONException;

/**
 * 开机加载界面：显示缓存的加载图，有新图时下载，然后进入维护页或首页
 */
public class JSLoading extends Activity {
	private final int SET_PIC = 1;
	private final int GO_NEXT = 2;
	private ImageView loading_img;
	private String mFilePath;
	private loadingHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_loading);
		handler = new loadingHandler();
		loading_img = (ImageView) findViewById(R.id.loading_img);
		// The path ends with a slash, so Constant.img_name can be appended directly.
		mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTLAPP/imgs/";
		showPic();
		getLoadPic();
	}

	/** 显示缓存的加载图 */
	private void showPic() {
		File f = new File(mFilePath + Constant.img_name);
		// A missing or undecodable file leaves the layout's own image in place.
		if (f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bitmap != null) {
				loading_img.setImageBitmap(bitmap);
			}
		}
	}

	private void getLoadPic() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LoadPic loadPic = DataService.getLoadPic(JSLoading.this);
					// Stored even when the result is null.
					Constant.loadPic = loadPic;
					// 服务器的图更新过，或缓存的图已被清理时重新下载
					if (loadPic != null && loadPic.getPic() != null && loadPic.getPic().length() > 0
							&& (loadPic.getUpdateTime() > Constant.loading_updateTime
							|| !new File(mFilePath + Constant.img_name).exists())) {
						Bitmap bitmap = AsyncImageLoader.getInstance().loadBitmapFromUrl(loadPic.getPic());
						// The update time is recorded only when the download and the save both
						// succeed, so after a failure the time comparison still passes and the
						// next launch tries again.
						if (bitmap != null && AsyncImageLoader.getInstance().BitmapToFile(mFilePath,
								Constant.img_name.replace(".jpg", ""), bitmap)) {
							Constant.loading_updateTime = loadPic.getUpdateTime();
							// Persisted under "loading_update_time" so the comparison survives
							// restarts.
							SharedPreferencesUtil.setParameter(JSLoading.this, "loading_update_time",
									Constant.loading_updateTime);
							handler.sendEmptyMessage(SET_PIC);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed outside the try, so it also runs after a JSONException; the 1500 ms is
				// counted from the end of the fetch, not from the start of the activity.
				handler.sendEmptyMessageDelayed(GO_NEXT, 1500);
			}
		}).start();
	}

	class loadingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PIC:
				showPic();
				break;
			case GO_NEXT:
				if (Constant.maintainType) {
					Utils.goOtherPage(JSLoading.this, MaintainActivity.class);
				} else {
					Utils.goOtherPage(JSLoading.this, TableActivity.class);
				}
				// Finishing removes the splash screen, so back does not return to it.
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
