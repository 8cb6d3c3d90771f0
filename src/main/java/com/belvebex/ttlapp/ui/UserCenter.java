/*
 * Shows the signed-in user's account screen: a name that falls back to the mobile number, an
 * avatar read from a per-user jpg on external storage, the gold score, and count badges for cart,
 * orders, wallet, collection, activity, prizes and unread messages. Worker threads fetch the score
 * and the extra user info through DataService and post the results to the main-thread handler,
 * which makes every view change those fetches cause. onResume starts both fetches each time the
 * screen becomes visible. When the device is online and info has loaded, tapping an entry copies
 * its latest count into Constant and shared preferences, and setTextview later compares fresh
 * counts against those stored values to pick a text color. A receiver for the "EditName"
 * broadcast, registered in onCreate and unregistered in onDestroy, refreshes the displayed name.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.UserOtherInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyProgressDialog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;

/**
 * 用户个人中心
 * 
 **/
@SuppressLint({ "ResourceAsColor" })
public class UserCenter extends Activity implements View.OnClickListener {

	// Top-bar buttons: the left one navigates back, the right one opens UserSettings.
	private ImageView top_lift_back_usercenter, top_right_btn_usercenter;

	private ImageView user_img;

	private Context context;

	// Message codes for handler. SET_DATAS runs only after userOtherInfo was loaded as non-null;
	// SET_AVATAR reloads the stored logo file; SET_NAME re-reads the user's display name.
	private static final int SHOW_GOLDS=1,SET_DATA=2,NO_DATA=3,SHOW_DIALOG=4,CLOSE_DIALOG=5,SET_DATAS=6,SET_AVATAR=7,SET_NAME=8;
	
	private MyProgressDialog dialog;
	
	private LinearLayout grid_item_layout;

	// Used by getGolds to lower its worker thread's priority after the score message is posted.
	android.os.Process process = new android.os.Process();

	// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	private myBroadCast broadCast;

	// The "detail" extra; when non-null, back navigation opens TableActivity instead of finishing
	// this screen.
	private String webview;

	// Built as the user's uid plus "_logo.jpg", so each account has its own avatar file.
	private String mFileName;

	private String mFilePath;

	// Assigned on the getUserOtherInfo worker thread and read by the handler and onClick; it stays
	// null until a fetch returns data.
	private UserOtherInfo userOtherInfo;
	
	private TextView user_name, user_golds,user_center_my_message_number,user_login_center,user_register_center,user_center_shopping_cart_number,
	uset_conter_my_order_number,user_center_my_wallet_number,user_center_my_collect_number,user_center_my_history_number,user_center_my_prize_number;
	
	private RelativeLayout user_center_shopping_cart_layout,uset_conter_my_order_layout,user_center_my_wallet_layout,user_center_my_address_layout,
	user_center_my_collect_layout,user_center_my_history_layout,user_center_my_message_layout,user_center_my_prize_layout,user_center_my_baoliao_layout,
	user_center_my_scan_layout,user_center_my_opinion_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
   
		// Must be set before initPage, because initPage calls setImageLogo, which opens mFilePath
		// + mFileName.
		mFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/TTLAPP/imgs/";
		mFileName = UserService.getUsedUser(this).getUid() + "_logo.jpg";
		context = this;
		webview = getIntent().getStringExtra("detail");
		initPage();
		
		// The first score fetch; onResume runs right after onCreate and starts another, so a fresh
		// launch fetches twice.
		getGolds();

		broadCast = new myBroadCast();
		IntentFilter filter = new IntentFilter(
				"EditName");
		// Receives the "EditName" action and refreshes the name through the SET_NAME message.
		context.registerReceiver(broadCast, filter);

		

		Utils.addActivity(this);
	}

	/**
	 * 初始化页面
	 */
	public void initPage() {

		top_lift_back_usercenter = (ImageView) findViewById(R.id.top_lift_back_usercenter);
		top_right_btn_usercenter = (ImageView) findViewById(R.id.top_right_btn_usercenter);
		user_img=(ImageView) findViewById(R.id.user_img1);
		user_name=(TextView) findViewById(R.id.user_name);
		user_golds=(TextView) findViewById(R.id.user_golds);
		// Shows the cached Constant.score until the SHOW_GOLDS message replaces it with the
		// fetched value.
		user_golds.setText(Constant.score+"金币");
		// An empty user name falls back to the mobile number; the same rule is repeated in
		// onRestart and SET_NAME.
		if (!UserService.getUsedUser(context).getUserName().equals("")) {
			user_name.setText(UserService.getUsedUser(this)
					.getUserName());
		} else {
			user_name.setText(UserService.getUsedUser(this)
					.getMobile());
		}
		user_center_shopping_cart_layout=(RelativeLayout) findViewById(R.id.user_center_shopping_cart_layout);
		user_center_shopping_cart_number=(TextView) findViewById(R.id.user_center_shopping_cart_number);
		uset_conter_my_order_layout=(RelativeLayout) findViewById(R.id.uset_conter_my_order_layout);
		uset_conter_my_order_number=(TextView) findViewById(R.id.uset_conter_my_order_number);
		user_center_my_wallet_layout=(RelativeLayout) findViewById(R.id.user_center_my_wallet_layout);
		user_center_my_wallet_number=(TextView) findViewById(R.id.user_center_my_wallet_number);
		user_center_my_address_layout=(RelativeLayout) findViewById(R.id.user_center_my_address_layout);
		user_center_my_collect_layout=(RelativeLayout) findViewById(R.id.user_center_my_collect_layout);
		user_center_my_collect_number=(TextView) findViewById(R.id.user_center_my_collect_number);
		user_center_my_history_layout=(RelativeLayout) findViewById(R.id.user_center_my_history_layout);
		user_center_my_history_number=(TextView) findViewById(R.id.user_center_my_history_number);
		user_center_my_message_layout=(RelativeLayout) findViewById(R.id.user_center_my_message_layout);
		user_center_my_message_number=(TextView) findViewById(R.id.user_center_my_message_number);
		user_center_my_prize_layout=(RelativeLayout) findViewById(R.id.user_center_my_prize_layout);
		user_center_my_prize_number=(TextView) findViewById(R.id.user_center_my_prize_number);
		user_center_my_baoliao_layout=(RelativeLayout) findViewById(R.id.user_center_my_baoliao_layout);
		user_center_my_scan_layout=(RelativeLayout) findViewById(R.id.user_center_my_scan_layout);
		user_center_my_opinion_layout=(RelativeLayout) findViewById(R.id.user_center_my_opinion_layout);
		
	    user_center_shopping_cart_layout.setOnClickListener(this);
	    uset_conter_my_order_layout.setOnClickListener(this);
	    user_center_my_wallet_layout.setOnClickListener(this);
	    user_center_my_address_layout.setOnClickListener(this);
	    user_center_my_collect_layout.setOnClickListener(this);
	    user_center_my_history_layout.setOnClickListener(this);
	    user_center_my_message_layout.setOnClickListener(this);
	    user_center_my_prize_layout.setOnClickListener(this);
	    user_center_my_baoliao_layout.setOnClickListener(this);
	    user_center_my_scan_layout.setOnClickListener(this);
	    user_center_my_opinion_layout.setOnClickListener(this);
	    
	 
		// Runs after user_img is looked up, since it sets the bitmap on that view.
		setImageLogo();
		top_lift_back_usercenter.setOnClickListener(this);
		top_right_btn_usercenter.setOnClickListener(this);
		user_img.setOnClickListener(this);
		user_golds.setText(Constant.score+"金币");
		handler.sendEmptyMessage(SET_DATA);
	}
	

    /**
     * 设置logo
     */
	public void setImageLogo() {

		FileInputStream f;
		try {
			// With no avatar file yet, this throws FileNotFoundException, an IOException caught
			// below, so the image view keeps its layout image.
			f = new FileInputStream(mFilePath + mFileName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A value of 1 decodes the file at full resolution, with no downscaling.
			options.inSampleSize = 1;
			Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(f),
					null, options);
			f.close();
			user_img.setImageBitmap(bm);

		} catch (IOException e1) {

			e1.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the name, which may have changed while another screen was on top.
		if (!UserService.getUsedUser(context).getUserName().equals("")) {
			user_name.setText(UserService.getUsedUser(this)
					.getUserName());
		} else {
			user_name.setText(UserService.getUsedUser(this)
					.getMobile());
		}
		// Reloads the avatar file so a logo saved while the screen was hidden appears on return.
		handler.sendEmptyMessage(SET_AVATAR);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_btn_usercenter:// 跳转到设置页面
			Utils.goOtherPage(context, UserSettings.class);
			break;
		case R.id.top_lift_back_usercenter:// 返回主页面
			// Same back behaviour as onKeyDown: return to TableActivity when opened with "detail",
			// otherwise finish with a slide animation.
			if (webview != null) {
				Utils.goOtherPage(context, TableActivity.class);
			} else {

				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
			}
			break;
		case R.id.user_img1:// 头像跳转到个人修改界面(编辑资料)
			Intent intent = new Intent(this, EditProfile.class);
			Bundle bundle = new Bundle();
			// Passes userOtherInfo as a Serializable extra; it is still null if no fetch has
			// returned data yet.
			bundle.putSerializable("goPageInfo", userOtherInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.user_center_shopping_cart_layout://购物车
			Utils.goOtherPage(context,WebShoppingCart.class);
            //判断是否联网,并赋值SharePreferences
			if(Utils.checkNetwork(context) && userOtherInfo != null){
				Constant.CartGoodsNum = userOtherInfo.getCartGoodsNum();
				SharedPreferencesUtil.setParameter(context, "CartGoodsNum",Constant.CartGoodsNum);
			}       
			break;
		case R.id.uset_conter_my_order_layout://我的订单
			Utils.goOtherPage(context,WebOrderList.class);
			//判断是否联网,并赋值SharePreferences
			if(Utils.checkNetwork(context) && userOtherInfo != null){
				Constant.OrderNum = userOtherInfo.getOrderNum();
				SharedPreferencesUtil.setParameter(context, "OrderNum",Constant.OrderNum);
			}    
			break;
		case R.id.user_center_my_address_layout://地址管理
			Utils.goOtherPage(context,WebAddressEdit.class);
			break;
		case R.id.user_center_my_collect_layout://我的收藏
			Utils.goOtherPage(context,WebMyCollect.class);
			//判断是否联网,并赋值SharePreferences
			if(Utils.checkNetwork(context) && userOtherInfo != null){
				Constant.Collection = userOtherInfo.getCollection();
				SharedPreferencesUtil.setParameter(context, "Collection",Constant.Collection);
			}    
			break;
		case R.id.user_center_my_history_layout://我的活动记录
			Utils.goOtherPage(context,InteractiveHistorys.class);
			//判断是否联网,并赋值SharePreferences
			 if(Utils.checkNetwork(context) && userOtherInfo != null){
				Constant.ActivityNum = userOtherInfo.getActivityNum();
				SharedPreferencesUtil.setParameter(context, "ActivityNum",Constant.ActivityNum);
			}  
			 
			break;
		case R.id.user_center_my_message_layout://我的消息
			Utils.goOtherPage(context,WebMessage.class);
			break;
		case R.id.user_center_my_prize_layout://我的奖品
			//判断是否联网,并赋值SharePreferences
			if(Utils.checkNetwork(context) && userOtherInfo != null){
				Constant.PrizeNum = userOtherInfo.getPrizeNum();
				SharedPreferencesUtil.setParameter(context, "PrizeNum",Constant.PrizeNum);
			}  
			Utils.goOtherPage(context, WebMyPrizeList.class);
			break;
		case R.id.user_center_my_baoliao_layout://我的爆料
			Utils.goOtherPage(context, MyBaoLiao.class);
			break;
		case R.id.user_center_my_scan_layout://扫描二维码
			Utils.goOtherPage(context, MipcaActivityCapture.class);
			break;
		case R.id.user_center_my_opinion_layout://意见反馈
			Utils.goOtherPage(context, FeedBack.class);
			break;
		}
	}

	/**
	 *获取积分
	 */
	public void getGolds() {
		// Each call starts a new thread, so the network call stays off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int golds = DataService.refreshUserScore(UserCenter.this);
					Message message = new Message();
					// The score travels boxed in obj, and SHOW_GOLDS turns it into text with "金币"
					// appended.
					message.obj=golds;
					message.what = SHOW_GOLDS;
					handler.sendMessage(message);	
					process.setThreadPriority(process.THREAD_PRIORITY_BACKGROUND);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	// Created as a field while the activity is built on the main thread, so every message here
	// runs on that thread and may touch views.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			
			case SHOW_GOLDS:
			    // The fetched score is shown only if the network is available when the message is
			    // handled; otherwise the cached text stays.
			    boolean isnet= Utils.checkNetwork(context);
				if(isnet){
				  user_golds.setText(msg.obj+"金币");
				}
				break;
			case SET_DATA:
				break;
			case NO_DATA:
				// Only codes 301 to 309 count as an expired login: error_code 305 opens UserLogin,
				// finishes this screen and shows a toast, while 310 does nothing.
				if (Constant.error_code > 300 && Constant.error_code < 310) {
					Utils.goOtherPage(context, UserLogin.class);
					finish();
					Utils.showToast(context, "登录失效", "请重新登录", "",
							0);
				}
				break;
			case SHOW_DIALOG:
				// A new dialog is built for each SHOW_DIALOG, and showing it is wrapped in try so
				// an exception there is ignored.
				dialog=new MyProgressDialog(context, R.style.CustomProgressDialog, "正在加载...", false);
				try {
					if (dialog != null) {
						dialog.show();
					}
				} catch (Exception e) {
				}
				break;
			case CLOSE_DIALOG:
				// Dismisses only a dialog that is showing; the try swallows any exception from
				// dismiss.
				if (dialog != null && dialog.isShowing()) {
					try {
						dialog.dismiss();
						
					} catch (Exception e) {

					}
				}
				break;
			case SET_DATAS:
				//获取购物车、订单、钱包、收藏、足迹、奖品、消息数量
				setTextview(user_center_shopping_cart_number,Constant.CartGoodsNum,userOtherInfo.getCartGoodsNum());
				setTextview(uset_conter_my_order_number,Constant.OrderNum,userOtherInfo.getOrderNum());
				// Unlike the count badges, the wallet always stays visible, with a "¥ " prefix.
				user_center_my_wallet_number.setText("¥ "+userOtherInfo.getWallet());
				setTextview(user_center_my_collect_number,Constant.Collection,userOtherInfo.getCollection());
				setTextview(user_center_my_history_number,Constant.ActivityNum,userOtherInfo.getActivityNum());
				setTextview(user_center_my_prize_number,Constant.PrizeNum,userOtherInfo.getPrizeNum());
				
				//消息未读
				if(userOtherInfo!=null&&userOtherInfo.getMsgUnreadNum()!=0){
					user_center_my_message_number.setVisibility(View.VISIBLE);
					user_center_my_message_number.setText(String.valueOf(userOtherInfo.getMsgUnreadNum()));
				}else{
					user_center_my_message_number.setVisibility(View.GONE);
				}
				
				//保存钱包
				Constant.wallet = userOtherInfo.getWallet();
				SharedPreferencesUtil.setParameter(context, "wallet",Constant.wallet);
				
				break;
			case SET_AVATAR:
				// Repeats setImageLogo's decoding on the handler thread.
				FileInputStream f;
				try {
					f = new FileInputStream(mFilePath
							+ mFileName);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					Bitmap bm = BitmapFactory.decodeStream(
							new BufferedInputStream(f), null, options);
					f.close();
					user_img.setImageBitmap(bm);

				} catch (IOException e1) {

					e1.printStackTrace();
				}
				break;
			case SET_NAME:
				// The name re-read after an "EditName" broadcast, using the same mobile-number
				// fallback as initPage.
				if (!UserService.getUsedUser(context).getUserName().equals("")) {
					user_name.setText(UserService.getUsedUser(UserCenter.this)
							.getUserName());
				} else {
					user_name.setText(UserService.getUsedUser(UserCenter.this)
							.getMobile());
				}
				break;
			}
		}

	};
	
	// With oldNum 2, newNum 5 gives a visible "5" in top_layout_bg; newNum 2 gives "2" in
	// user_conter_num; newNum 0 hides the view.
	private void setTextview(TextView textView,int oldNum,int newNum){
		Log.e("qqqq", "  gouwcwn      "+oldNum+"   "+newNum);
		if(newNum != 0){
			textView.setText(String.valueOf(newNum));
			textView.setVisibility(View.VISIBLE);
			if(newNum > oldNum){
				textView.setTextColor(getResources().getColor(R.color.top_layout_bg));
			}else{
				textView.setTextColor(getResources().getColor(R.color.user_conter_num));
			}
		}else{
			textView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 获取用户信息(钱包、购物车、足迹等)
	 */
	public void getUserOtherInfo() {
		// SHOW_DIALOG is queued before the fetch and CLOSE_DIALOG in finally, so the dialog closes
		// even after a JSONException; the queue keeps them in that order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(SHOW_DIALOG);
					// Blocking call on the worker thread; the field is written here before
					// SET_DATAS is posted, so the handler sees the new value.
					userOtherInfo = DataService.getUserOtherInfo(context);
					// A null result posts NO_DATA, which decides from Constant.error_code whether
					// the login expired.
					if (userOtherInfo == null) {
						handler.sendEmptyMessage(NO_DATA);
					} else {
						handler.sendEmptyMessage(SET_DATAS);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					handler.sendEmptyMessage(CLOSE_DIALOG);
				}
			}
		}).start();

	}

	/**
	 * 广播接收者
	 */
	public class myBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only posts SET_NAME; the handler reads the name again from UserService.
			handler.sendEmptyMessage(SET_NAME);
		}
	}
	
	/**
 	 * 重新使用按键监听方法，屏蔽原来的退出
 	 * @return 是否退出
 	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, which stops the default finish; any other key
		// returns false.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview != null) {
				Utils.goOtherPage(context, TableActivity.class);
			} else {

				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
			}
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
	
	@Override
	protected void onResume() {
		// Runs after onCreate and after each onRestart, so counts and score are fetched again on
		// every return to this screen.
		super.onResume();
		//从新获取最新的用户中心数据
		getUserOtherInfo();
		//从新刷新用户金币
		getGolds();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(broadCast);
		dialog = null;
	}

}
