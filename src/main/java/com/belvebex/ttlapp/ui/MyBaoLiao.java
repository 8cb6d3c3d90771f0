/*
 * Composes a report with text, up to three photos, an address and a phone number. Each of the
 * three slots (add button or preview) opens an image picker, using the slot index as the request
 * code. onActivityResult saves the picked image, fetches the upload URL when none is known,
 * uploads on a worker thread, records the local and server paths at that index, then posts
 * SET_IMAGE to show the preview. send() joins the uploaded server paths with commas and posts the
 * report on a worker thread; the handler finishes the screen on success or shows an error toast.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.util.CSFileUtil;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.HttpUpload;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;

/**
 * 我的爆料：内容、最多三张照片、地址、电话
 */
public class MyBaoLiao extends Activity implements View.OnClickListener {
	private final int SET_IMAGE = 1;
	private final int UPLOAD_FAILED = 2;
	private final int SEND_SUCCESS = 3;
	private final int SEND_FAILED = 4;
	private Context context;
	private EditText baoliao_content, baoliao_address, baoliao_phone;
	/**
	 * Three parallel arrays, indexed by slot 0 to 2: the preview view, the saved local file, and
	 * the uploaded server path.
	 */
	private ImageView[] img_detail = new ImageView[3];
	private String[] localPics = new String[3];
	/**
	 * A null entry means the slot has no uploaded photo; picking again for a slot overwrites it.
	 */
	private String[] pics = new String[3];
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_IMAGE:
				// The preview is decoded from the locally saved file, not from the server copy.
				img_detail[msg.arg1].setImageBitmap(BitmapFactory.decodeFile(localPics[msg.arg1]));
				img_detail[msg.arg1].setVisibility(View.VISIBLE);
				break;
			case UPLOAD_FAILED:
				Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
				break;
			case SEND_SUCCESS:
				Toast.makeText(context, "爆料成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SEND_FAILED:
				Toast.makeText(context, Constant.error_prompt, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybaoliao);
		context = this;
		((TextView) findViewById(R.id.top_title)).setText("我的爆料");
		findViewById(R.id.top_lift_back).setOnClickListener(this);
		findViewById(R.id.top_right_btn).setOnClickListener(this);
		baoliao_content = (EditText) findViewById(R.id.baoliao_content);
		baoliao_address = (EditText) findViewById(R.id.baoliao_address);
		baoliao_phone = (EditText) findViewById(R.id.baoliao_phone);
		// adds[i] and details[i] both map to slot i in onClick.
		int[] adds = { R.id.img_add_1, R.id.img_add_2, R.id.img_add_3 };
		int[] details = { R.id.img_detail_1, R.id.img_detail_2, R.id.img_detail_3 };
		for (int i = 0; i < 3; i++) {
			findViewById(adds[i]).setOnClickListener(this);
			img_detail[i] = (ImageView) findViewById(details[i]);
			img_detail[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back:
			finish();
			break;
		case R.id.top_right_btn:
			send();
			break;
		case R.id.img_add_1:
		case R.id.img_detail_1:
			selectPhoto(0);
			break;
		case R.id.img_add_2:
		case R.id.img_detail_2:
			selectPhoto(1);
			break;
		case R.id.img_add_3:
		case R.id.img_detail_3:
			selectPhoto(2);
			break;
		}
	}

	private void selectPhoto(int index) {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.setType("image/*");
		// The slot index is the request code and comes back as requestCode in onActivityResult.
		startActivityForResult(Intent.createChooser(getImage, "选择图片"), index);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or empty data does nothing, and the slot keeps its previous photo.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = CSFileUtil.savePicked(context, data);
					// With an empty Constant.uploadUrl, getUploadUrl is called first; the upload
					// then reads Constant.uploadUrl again.
					if (Constant.uploadUrl.length() == 0) {
						DataService.getUploadUrl(context);
					}
					String path = HttpUpload.uploadFile(file.getPath(), Constant.uploadUrl, "filedata");
					// A null path counts as a failure; the arrays are untouched, so the slot keeps
					// any earlier photo.
					if (path == null) {
						handler.sendEmptyMessage(UPLOAD_FAILED);
						return;
					}
					// Both arrays are written only after the upload succeeds, so a slot's local
					// preview and server path stay paired.
					localPics[requestCode] = file.getPath();
					pics[requestCode] = path;
					handler.obtainMessage(SET_IMAGE, requestCode, 0).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a failure to save the picked file, shows the same
					// upload-failed toast.
					handler.sendEmptyMessage(UPLOAD_FAILED);
				}
			}
		}).start();
	}

	private void send() {
		final String content = baoliao_content.getText().toString().trim();
		// Only the trimmed content is required; photos, address and phone may be empty.
		if (content.length() == 0) {
			Toast.makeText(context, "请输入爆料内容", Toast.LENGTH_SHORT).show();
			return;
		}
		final StringBuilder sb = new StringBuilder();
		// Null slots are skipped: with server paths "a" in slot 0 and "c" in slot 2, the list is
		// "a,c"; with no photos it is an empty string.
		for (String pic : pics) {
			if (pic != null) {
				sb.append(sb.length() > 0 ? "," : "").append(pic);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray ja = DataService.sendBaoLiao(context, content, sb.toString(), baoliao_address.getText()
							.toString().trim(), baoliao_phone.getText().toString().trim());
					// Success needs a non-null array whose first object has code "100"; any other
					// code, a null array or a JSONException falls through to SEND_FAILED.
					if (ja != null && "100".equals(ja.getJSONObject(0).optString("code"))) {
						handler.sendEmptyMessage(SEND_SUCCESS);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(SEND_FAILED);
			}
		}).start();
	}
}
