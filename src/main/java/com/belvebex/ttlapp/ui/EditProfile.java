/*
 * Shows the current user's profile for editing and saves it both to the service and to the local
 * user table. onCreate fills the fields from the stored user, which the server copy passed as
 * "goPageInfo" overrides. Gender, the avatar URL and the uploaded photo file are kept in fields
 * until save. Picking a photo uploads it at once on a worker thread, and saving sends all the
 * fields through DataService.editUserInfo on another thread. Both threads reach the UI only
 * through handler messages, which show and close the progress dialog, set the avatar image, show
 * errors or finish.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.model.UserOtherInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.CSFileUtil;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.HttpUpload;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyProgressDialog;
import com.belvebex.ttlapp.view.SexSelectDialog;
import com.belvebex.ttlapp.view.VideoSelectDialog;

import java.io.File;
import java.util.Calendar;

import org.json.JSONArray;

/**
 * 编辑资料: 头像、昵称、性别、生日
 */
public class EditProfile extends Activity implements View.OnClickListener {

	/**
	 * The index is the gender code that is stored and sent: 0, 1 or 2.
	 */
	private static final String[] GENDERS = { "保密", "男", "女" };// gender 0/1/2

	private ImageView top_lift_back_editprofile, user_img;
	private TextView top_right_btn, user_gender, birthday_btn, phone_number;
	private EditText user_name;
	private SexSelectDialog sexSelectDialog;
	private VideoSelectDialog photoDialog;
	/**
	 * picked stays null until an upload succeeds. On a successful save it is renamed onto logo, so
	 * the cached avatar file shows the new photo.
	 */
	private File logo, picked;// 头像缓存 <uid>_logo.jpg, 已上传的新头像
	/**
	 * Starts as the stored avatar URL and changes only after a successful upload, so saving
	 * without a new photo sends the old URL again.
	 */
	private String avatar;
	private MyProgressDialog myProgressDialog;
	private UserInfo userInfo;
	private int gender;

	private final int SHOW_DIALOG = 0;
	private final int SUBMIT_SUCCESS = 1;
	private final int FAIL_TIP = 2;
	private final int CLOSE_DIALOG = 3;
	private final int SET_AVATAR = 4;
	/**
	 * Camera and album both use this request code, so onActivityResult handles them the same way.
	 */
	private final int PHOTO_REQUEST_CODE = 0x2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);
		userInfo = UserService.getUsedUser(this);
		UserOtherInfo otherInfo = (UserOtherInfo) getIntent().getSerializableExtra("goPageInfo");

		top_lift_back_editprofile = (ImageView) findViewById(R.id.top_lift_back_editprofile);
		top_right_btn = (TextView) findViewById(R.id.top_right_btn_usercenter);
		user_img = (ImageView) findViewById(R.id.user_img);
		user_name = (EditText) findViewById(R.id.user_name);
		user_gender = (TextView) findViewById(R.id.user_gender);
		birthday_btn = (TextView) findViewById(R.id.birthday_btn);
		phone_number = (TextView) findViewById(R.id.phone_number);

		String name = userInfo.getUserName();
		gender = userInfo.getGender();
		String birthday = userInfo.getBirthday();
		// When the caller passes the server's profile, its name, gender and birthday win over the
		// local copy.
		if (otherInfo != null) {// 服务器上的最新资料
			name = otherInfo.getName();
			gender = otherInfo.getGender();
			birthday = otherInfo.getBirthday();
		}
		user_name.setText(name);
		// A gender outside 0..2 shows as index 0 instead of throwing.
		user_gender.setText(GENDERS[gender >= 0 && gender < 3 ? gender : 0]);
		birthday_btn.setText(birthday);
		phone_number.setText(userInfo.getMobile());
		avatar = userInfo.getAvatar();
		// The avatar cache lives on external storage under the user's uid and is shown only if the
		// file exists.
		logo = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/TTLAPP/imgs/" + userInfo.getUid() + "_logo.jpg");
		if (logo.exists()) {
			user_img.setImageBitmap(BitmapFactory.decodeFile(logo.getPath()));
		}

		top_lift_back_editprofile.setOnClickListener(this);
		top_right_btn.setOnClickListener(this);
		user_gender.setOnClickListener(this);
		user_img.setOnClickListener(this);
		birthday_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back_editprofile:
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.user_img:// 拍摄照片或选择本地照片
			photoDialog = new VideoSelectDialog(this, R.style.MyDialog, "选择照片", new String[] { "拍摄照片", "选择本地照片" },
					new View.OnClickListener[] { photoByCamera, photoByAlbum });
			photoDialog.getWindow().setGravity(Gravity.BOTTOM);
			photoDialog.show();
			break;
		case R.id.user_gender:
			View.OnClickListener[] listeners = new View.OnClickListener[3];
			for (int i = 0; i < 3; i++) {
				// The dialog lists male, female, secret in that order, so (i + 1) % 3 maps
				// positions 0, 1, 2 to codes 1, 2, 0.
				final int g = (i + 1) % 3;// 男、女、保密
				listeners[i] = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						gender = g;
						user_gender.setText(GENDERS[g]);
						sexSelectDialog.dismiss();
					}
				};
			}
			sexSelectDialog = new SexSelectDialog(this, R.style.MyDialog, "选择性别",
					new String[] { GENDERS[1], GENDERS[2], GENDERS[0] }, listeners);
			sexSelectDialog.show();
			break;
		case R.id.birthday_btn:
			Calendar c = Calendar.getInstance();
			// The birthday text is expected as year-month-day. Only with three parts does the
			// picker open on that date; otherwise it opens on today. Calendar months start at 0,
			// hence the - 1: "1990-05-07" opens with month index 4.
			String[] ymd = birthday_btn.getText().toString().split("-");
			if (ymd.length == 3) {
				c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Writes the date back zero-padded with the month shifted up by one, e.g.
					// 1990, 4, 7 gives "1990-05-07".
					birthday_btn.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.top_right_btn_usercenter:
			final String name = user_name.getText().toString().trim();
			final String birthday = birthday_btn.getText().toString();
			if (name.length() == 0) {
				Utils.showToast(this, "昵称", "不能为空", "", Toast.LENGTH_SHORT);
			} else if (!Utils.checkNetwork(this)) {
				Utils.showToast(this, "", "暂无网络", "数据提交失败", Toast.LENGTH_SHORT);
			} else {
				Utils.hideKeyboard(this, user_name);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Dialogs must be shown on the UI thread, so the worker asks the handler
						// to do it.
						handler.sendEmptyMessage(SHOW_DIALOG);
						try {
							JSONArray result = DataService.editUserInfo(EditProfile.this, name, gender, birthday, avatar);
							if ("100".equals(DataAnalysis.checkIsSuccess(EditProfile.this, result))) {
								// 本地用户记录: 删除后按新资料重新存入
								UserService.deleteUser(EditProfile.this, userInfo.getMobile());
								userInfo.setUserName(name);
								userInfo.setGender(gender);
								userInfo.setBirthday(birthday);
								userInfo.setAvatar(avatar);
								if (picked != null) {
									// The new photo replaces the cached avatar only after the
									// service has accepted the profile.
									picked.renameTo(logo);
								}
								UserService.addUserInfo(EditProfile.this, userInfo);
								handler.sendEmptyMessage(SUBMIT_SUCCESS);
							} else {
								Message msg = new Message();
								msg.what = FAIL_TIP;
								msg.obj = DataAnalysis.json2getErrorTip(result);
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = FAIL_TIP;
							msg.obj = "";
							handler.sendMessage(msg);
						} finally {
							// Runs after the success or failure message is queued, so the dialog
							// is closed in every case.
							handler.sendEmptyMessage(CLOSE_DIALOG);
						}
					}
				}).start();
			}
			break;
		}
	}

	private View.OnClickListener photoByCamera = new View.OnClickListener() {
		public void onClick(View v) {
			photoDialog.dismiss();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST_CODE);
		}
	};

	private View.OnClickListener photoByAlbum = new View.OnClickListener() {
		public void onClick(View v) {
			photoDialog.dismiss();
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.setType("image/*");
			startActivityForResult(Intent.createChooser(getImage, "选择图片"), PHOTO_REQUEST_CODE);
		}
	};

	// 照片存入 imgs 后上传, 保存资料时成为头像
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no returned intent, changes nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SHOW_DIALOG);
				try {
					File f = CSFileUtil.savePicked(EditProfile.this, data);
					// The upload address is fetched only when none is known yet; getUploadUrl
					// stores it in Constant.uploadUrl.
					if (Constant.uploadUrl.length() == 0) {
						DataService.getUploadUrl(EditProfile.this);
					}
					String url = HttpUpload.uploadFile1(f.getPath(), Constant.uploadUrl, "filedata");
					// An empty URL means the upload failed; the service's error text is shown
					// instead.
					if (url.length() > 0) {
						avatar = url;
						picked = f;
						handler.sendEmptyMessage(SET_AVATAR);
					} else {
						handler.sendMessage(handler.obtainMessage(FAIL_TIP, Constant.error_prompt));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(FAIL_TIP, ""));
				} finally {
					handler.sendEmptyMessage(CLOSE_DIALOG);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread along with the activity, so its messages run there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DIALOG:
				// A new dialog is built for each request; a failure to show it is ignored so the
				// work can go on.
				myProgressDialog = new MyProgressDialog(EditProfile.this,
						R.style.CustomProgressDialog, "正在提交...", false);
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				break;
			case CLOSE_DIALOG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					try {
						myProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				break;
			case SET_AVATAR:
				// picked is set before SET_AVATAR is sent, so it is not null here.
				user_img.setImageBitmap(BitmapFactory.decodeFile(picked.getPath()));
				break;
			case SUBMIT_SUCCESS:
				// The "EditName" broadcast tells other screens that the profile changed.
				sendBroadcast(new Intent("EditName"));
				Utils.showToast(EditProfile.this, "资料", "保存成功", "", Toast.LENGTH_SHORT);
				finish();
				break;
			case FAIL_TIP:
				String result = (String) msg.obj;
				// With no error text a generic failure toast is shown; otherwise the service's
				// text is shown.
				if (result.trim().length() == 0) {
					Utils.showToast(EditProfile.this, "提交", "失败", "", Toast.LENGTH_SHORT);
				} else {
					Toast.makeText(EditProfile.this, result, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
