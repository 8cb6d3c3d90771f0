/*
 * Hosts a general detail page in a pull-to-refresh WebView and lets that page receive an uploaded
 * photo. The title and URL come from the goPageInfo Intent extra, which must be present because
 * its getters are called without a null check. A GET_PHOTO message on goodHandler opens a
 * camera-or-album dialog, and onActivityResult saves or resolves the image file. A background
 * thread then uploads it, and a SET_photo message back on the handler passes the server path to
 * the page's setPhoto JavaScript function. Back handling depends on the page title and clears the
 * shared Constant.pageNameDetail when leaving.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.util.CSFileUtil;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.HttpUpload;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.VideoSelectDialog;
import com.belvebex.ttlapp.view.WebViewAddMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通用页面 资讯页面
 * 
 */
public class WebCommon extends Activity implements View.OnClickListener {
	private Context context;
	// 顶部返回btn
	private ImageView top_lift_back;
	private ImageView top_right_btn;
	private TextView shopping_number;
	private TextView top_title;
	private PullToRefreshWebView mPullWebView;
	private WebView ecommercr_webview;
	public goodHandler handler;
	private WebGoPageInfo goPageInfo;
	/**
	 * Message code that goodHandler answers by opening the photo chooser dialog.
	 */
	private final int GET_PHOTO = 8;
	// 拍照选择照片常量
	private final int CAMERA_REQUEST_CODE = 0x2;
	private final int ALBUM_REQUEST_CODE = 0x3;

	// 存储图片路径相关
	private String mFileName, mFilePath, mImgPath;
	private final int SET_IMAGE = 4;
	/**
	 * Sent by the upload threads once uploadedPath is set; it is handled on the thread that
	 * created the handler in onCreate, the main thread, where touching the WebView is allowed.
	 */
	private final int SET_photo  = 5;
	String url;
	private Dialog photoDialog;// 选择照片与拍照选择
	/**
	 * Written by a background upload thread and read in the SET_photo branch after the message
	 * arrives.
	 */
	private String uploadedPath;// 上传后服务器返回的图片路径
	/**
	 * Static, so one value is shared by all instances; an empty value makes uploads fall back to
	 * Constant.uploadUrl.
	 */
	public static String uploadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecommercr_activity);
		// Folder for camera photos under external storage; it is created on demand just before the
		// first save.
		mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTLAPP/imgs/";
		handler = new goodHandler();
		context = this;

		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
		initPage();
		Utils.addActivity(this);
	}

	@SuppressLint("JavascriptInterface")
	private void initPage() {
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);

		// A null title and an empty title both fall back to the default heading 详情.
		if (goPageInfo.getTitle() != null) {
			if (goPageInfo.getTitle().length() != 0) {
				top_title.setText(goPageInfo.getTitle());
			} else {
				top_title.setText("详情");
			}
		} else {
			top_title.setText("详情");
		}

		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		shopping_number = (TextView) findViewById(R.id.shopping_number);
		
		// Only a page named orderDetail is reloaded on resume; any other or null pagename leaves
		// reloadOnResume false.
		if(goPageInfo.getPagename() != null){
			if(goPageInfo.getPagename().equals("orderDetail")){
				reloadOnResume = true;
			}
		}

		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				if (Utils.checkNetwork(context)) {

					// Unlike the other web screens, a pull-down reloads whatever page is currently
					// shown, so navigation inside the WebView is kept.
					ecommercr_webview.reload();

				} else {
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!Utils.checkNetwork(context) && urlPro < 80) {
							ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
						}
					}
				}, Constant.web_outTime);
			}

			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
		});

		mPullWebView.resetAUTO();
		ecommercr_webview = mPullWebView.getRefreshableView();
		WebSettings webSettings = ecommercr_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The detail URL only builds the bridge here; initPage itself never calls loadUrl outside
		// the refresh callback and timeout runnable.
		ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context, ecommercr_webview, handler,
				goPageInfo.getDetailUrl(),this), "Device");
		ecommercr_webview.setWebChromeClient(new ProgressClient());

		// Startup timeout check: the offline page loads only if there is no network and progress
		// is still below 80 after Constant.web_outTime.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!Utils.checkNetwork(context) && urlPro < 80) {
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
			}
		}, Constant.web_outTime);

		top_lift_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back:
			// The checkout page always leaves to the order list, ignoring WebView history, and
			// clears Constant.pageNameDetail first.
			if (goPageInfo.getTitle() != null && goPageInfo.getTitle().equals("结算中心")) {
				Constant.pageNameDetail = "";
				Utils.goOtherPage(context, WebOrderList.class, "webview");
				finish();
			} else {
				if (ecommercr_webview.canGoBack()) { // 表示按返回键时的操作
					ecommercr_webview.goBack(); // 后退
				} else {
					// With no history left, the order-list page opens the user center without
					// finishing this activity; every other page clears pageNameDetail and closes.
					if (goPageInfo.getTitle() != null && goPageInfo.getTitle().equals("我的订单")) {
						Utils.goOtherPage(context, UserCenter.class, "webview");
					} else {
						Constant.pageNameDetail = "";
						finish();
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * No EXTRA_OUTPUT is given to the camera, so the picture comes back only through the result
	 * Intent; mFileName is fixed here as the current milliseconds plus .jpg and used when saving.
	 */
	private View.OnClickListener photoByCamera = new View.OnClickListener() {

		public void onClick(View v) {
			photoDialog.dismiss();
			mFileName = System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		}
	};

	/**
	 * The album picker goes through a system chooser; mFileName is set here too but is not used by
	 * the album path below.
	 */
	private View.OnClickListener photoByAlbum = new View.OnClickListener() {

		public void onClick(View v) {
			mFileName = System.currentTimeMillis() + ".jpg";

			Intent getImage = new Intent();
			// 开启Pictures画面Type设定为image
			getImage.setType("image/*");
			getImage.setAction(Intent.ACTION_GET_CONTENT);
			Intent wrapperIntent = Intent.createChooser(getImage, "选择图片");
			startActivityForResult(wrapperIntent, ALBUM_REQUEST_CODE);
			photoDialog.dismiss();
		}
	};

	// 获取照片
	private void selectPhoto() {
		// The listener and label arrays are index-aligned: entry 0 takes a photo, entry 1 picks a
		// local image.
		View.OnClickListener[] listeners = new View.OnClickListener[] { photoByCamera, photoByAlbum };
		String[] names = new String[] { "拍摄照片", "选择本地照片", };
		// The dialog is built on the first request and reused afterwards.
		if (photoDialog == null) {
			photoDialog = new VideoSelectDialog(this, R.style.MyDialog, "选择照片", names, listeners);
			photoDialog.getWindow().setGravity(Gravity.BOTTOM);
			photoDialog.show();
		}
		photoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 拍照返回后保存图片并上传
		case CAMERA_REQUEST_CODE:

			// A null result Intent skips saving and uploading entirely.
			if (data != null) {
				Bitmap bitmap = null;
				Uri uri = data.getData();
				if (uri != null) {
					// The returned URI is tried first as a file path; if that yields no bitmap,
					// the bitmap in the data extra is used instead.
					bitmap = BitmapFactory.decodeFile(uri.getPath());
				}
				if (bitmap == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						bitmap = (Bitmap) bundle.get("data");
					} else {
						// With no image from the URI and no extras there is nothing to save, so
						// the user is told and the method returns before reaching
						// super.onActivityResult.
						Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
						return;
					}
				}
				FileOutputStream fos = null;
				File file = new File(mFilePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File f = new File(mFilePath, mFileName);
				try {
					fos = new FileOutputStream(f);
					// Written as JPEG at quality 100 to mFilePath plus mFileName, which then
					// becomes mImgPath for the upload.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
					return;
				}

				mImgPath = mFilePath + mFileName;
				// The upload runs off the main thread; on any exception the stack trace is printed
				// and no SET_photo is sent, so the page gets no callback.
				new Thread(new Runnable() {
					public void run() {
						try {
							// A non-empty uploadUrl wins; one of length 0 sends the file to
							// Constant.uploadUrl instead.
							if (uploadUrl.length() > 0) {
								uploadedPath = HttpUpload.uploadFile(mImgPath, uploadUrl, "filedata");
							} else {
								uploadedPath = HttpUpload.uploadFile(mImgPath, Constant.uploadUrl, "filedata");
							}

							
							handler.sendEmptyMessage(SET_photo);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}

			break;
		case ALBUM_REQUEST_CODE:
			// Album results need both RESULT_OK and a non-null Intent; a cancelled pick does
			// nothing.
			if (resultCode == Activity.RESULT_OK && data != null) {
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setPicToView(final Intent data) {
		// 得到图片的全路径
		 Uri uri = data.getData();
         Log.e("uri", uri.toString());
         String[] proj = {MediaStore.Images.Media.DATA};  
         // 通过媒体库查询图片文件路径
         Cursor cursor = managedQuery(uri,proj,null,null,null);   
         // Reset so a path from an earlier pick cannot be reused when the media query finds no
         // row.
         mImgPath = null;
         //将光标移至开头 ，这个很重要，不小心很容易引起越界  
         if (cursor != null && cursor.moveToFirst()) {
         // 获得用户选择的图片的路径列索引
         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
         //最后根据索引值获取图片路径  
         mImgPath = cursor.getString(column_index);   
         }
		// The path fallback and the upload both run on this thread, with the same upload-address
		// rule and failure handling as the camera path.
		new Thread(new Runnable() {
			public void run() {
				try {
					if (mImgPath == null) {// 媒体库查不到路径时，复制所选图片
						mImgPath = CSFileUtil.savePicked(WebCommon.this, data).getPath();
					}
					if (uploadUrl.length() > 0) {
						uploadedPath = HttpUpload.uploadFile(mImgPath, uploadUrl, "filedata");
					} else {
						uploadedPath = HttpUpload.uploadFile(mImgPath, Constant.uploadUrl, "filedata");
					}

					
					handler.sendEmptyMessage(SET_photo);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	class goodHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// GET_PHOTO is not sent inside this class; the handler is also given to the
			// WebViewAddMethod bridge.
			case GET_PHOTO:
				selectPhoto();
				break;

				case SET_photo:
	                // Calls the page's setPhoto with the host URL, the uploaded path and the photo
	                // selector, each as a single-quoted string argument.
	                ecommercr_webview.loadUrl("javascript:setPhoto('" + Constant.hostUrl + "','" + uploadedPath + "','"+Constant.photo_selector+"')");
	                break;
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * Latest load progress from ProgressClient, read by the timeout runnables.
	 */
	private int urlPro = 0;

	private class ProgressClient extends WebChromeClient {

		public void onProgressChanged(WebView view, int newProgress) {
			urlPro = newProgress;
			// Progress of 80 or above counts as loaded: the refresh indicator stops and the
			// WebView is shown.
			if (newProgress >= 80) {
				mPullWebView.onPullDownRefreshComplete();
				ecommercr_webview.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * The back key follows the same title rules as the top-left button and is always consumed; any
	 * other key returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (goPageInfo.getTitle() != null && goPageInfo.getTitle().equals("结算中心")) {
				Constant.pageNameDetail = "";
				Utils.goOtherPage(context, WebOrderList.class, "webview");
				finish();
			} else {
				if (ecommercr_webview.canGoBack()) { // 表示按返回键时的操作
					ecommercr_webview.goBack(); // 后退
				}else{
					if (goPageInfo.getTitle() != null && goPageInfo.getTitle().equals("我的订单")) {
						Utils.goOtherPage(context, UserCenter.class, "webview");
					} else {
						Constant.pageNameDetail = "";
						finish();
					}
				}

			}
			flag = true;
		}

		return flag;
	}

	/**
	 * Set only in initPage from pagename; it starts false, so it is never null when read in
	 * onResume.
	 */
	private Boolean reloadOnResume = false;
	@Override
	protected void onResume() {
		super.onResume();
		// When set, the page reloads on each resume, including the first one right after onCreate.
		if(reloadOnResume){
			ecommercr_webview.reload();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving clears the shared page-name marker, as the back paths do before finishing.
		Constant.pageNameDetail = "";
	}

}
