/*
 * Hosts four tab pages (home, shake, listen history, web shop) in a TabHost whose tabs are
 * switched by a RadioGroup, under a shared top bar with avatar, gold score, cart badge, search and
 * cart icons. onCreate builds the tabs, sizes the first-run hint images from Constant.W and
 * Constant.H, registers a connectivity receiver and a "hasGift" receiver, and starts background
 * threads for the upload URL, cart count and version info. Those threads, and the score and avatar
 * loads started from onResume, write results into fields and post a message code to
 * TabHomeHandler, which applies them on the UI thread. The static context, handler and view fields
 * are set in onCreate, so getScore and the receivers rely on onCreate having run first.
 */
package com.belvebex.ttlapp.ui;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.model.VersionInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.ListenInfoService;
import com.belvebex.ttlapp.service.NetReceiver;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.NetWorkUtil;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.belvebex.ttlapp.util.TipsToast;
import com.belvebex.ttlapp.util.UpdateVersionService;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyDailog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Handles clicks for the top-bar icons and the three first-run hint overlays through one onClick
 * switch on the view id.
 */
public class TableActivity extends TabActivity implements View.OnClickListener {

	// -----------------------------start
	// 点击标签切换（可设置图标，需有一个图片的容器。）----------------------------------
	private RadioGroup radioGroup;

	/**
	 * Each tag is also the tab's indicator label; the radio listener selects tabs by these tags,
	 * and SET_SHOPPING_NUM handling compares getCurrentTabTag against them.
	 */
	public static final String TAB_HOME = "活动";
	public static final String TAB_SHAKE = "摇摇抢购";
	public static final String TAB_LISTEN = "听听有礼";
	public static final String TAB_ECSHOP = "电视商城";

	/**
	 * Handler message codes are LISTEN_GIFT 1, UPDATE_VERSION 2, SET_SCORE 10, SET_USER_AVATAR 11
	 * and this 12; they must stay distinct because TabHomeHandler switches on msg.what.
	 */
	public final int SET_SHOPPING_NUM = 12;
	/**
	 * Written by the getCartNum worker thread and read on the UI thread by the radio listener and
	 * the SET_SHOPPING_NUM case.
	 */
	public static int carNumber = 0;            //  购物车数量

	/**
	 * Static so the toast built on the first showTips call is reused by later calls and instances.
	 */
	private static TipsToast tipsToast;

	private ImageView shake_1, shake_2, listen_1, listen_2, home_1, home_2,
			home_3;
	/**
	 * Public static fields set in onCreate, so they refer to the views of the most recently
	 * created instance.
	 */
	public static ImageView home_prompt_type;
	private RelativeLayout shake_lucency_layout, listen_lucency_layout,
			home_lucency_layout,tab_top;
	public static TextView home_top_gold,listen_num;
	public TabHost mTabHost;
	private RadioButton tab_btn_home, tab_btn_shake, tab_btn_listen,
			tab_btn_ecshop;
	private ImageView home_personal_center, home_personal_center_logo,
			home_surprise;
	private ImageView home_search;
	/**
	 * Set to this activity in onCreate before getCartNum runs, because the worker threads and the
	 * static getScore pass it to DataService.
	 */
	private static Context context;

	private final int UPDATE_VERSION = 2;
	private final int LISTEN_GIFT=1;
	private UserInfo userInfo;
	private Intent intentService;

	/**
	 * mFilePath is the external-storage avatar cache folder; mFileName is rebuilt per user in
	 * setImageLogo as uid plus "_logo.jpg".
	 */
	private String mFileName, mFilePath;

	// --------------------end点击标签切换（可设置图标，需有一个图片的容器。）----------------------------------

	// -----------------start处理后台消息(每次处理都会在UI线程中)---------------------------
	private static final int SET_SCORE = 10;
	private static final int SET_USER_AVATAR = 11;

	/**
	 * Static and created at the start of onCreate, before any worker thread that posts to it is
	 * started.
	 */
	private static TabHomeHandler handler;
	/**
	 * Read from the launching intent's "name" extra; null when the extra is absent.
	 */
	private String name = "";// 用于判断从哪个页面跳转过来的.
	/**
	 * Shared between the avatar download thread, which fills it, and the SET_USER_AVATAR case,
	 * which shows it.
	 */
	private Bitmap bitmap = null;
	/**
	 * Filled by the getScore thread and copied to the gold label and Constant.score by the
	 * SET_SCORE case.
	 */
	private static int score = 0;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_activity);
		
		// Must precede getCartNum, whose thread posts SET_SHOPPING_NUM to this handler.
		handler = new TabHomeHandler();

		mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/TTLAPP/imgs/";

		intentService=new Intent(TableActivity.this,ListenInfoService.class);

		// Prunes cached avatar files older than 30 days before setImageLogo looks for a cached
		// file in the same folder.
		deleteFolderFile(mFilePath);

		name = getIntent().getStringExtra("name");

		context = TableActivity.this;
		getCartNum();  // 得到购物车数量

		mTabHost = getTabHost();// 获取Tab标签对象

		// 第一个标签
		home_personal_center = (ImageView) findViewById(R.id.home_personal_center);
		home_surprise = (ImageView) findViewById(R.id.home_surprise);
		home_prompt_type = (ImageView) findViewById(R.id.home_prompt_type);
		
		tab_top = (RelativeLayout) findViewById(R.id.tab_top);
		listen_num = (TextView) findViewById(R.id.listen_num);
		listen_num.setVisibility(View.GONE);
		
		Log.e("zzzzz", "   homePromptType    "+Constant.homePromptType);
		if(Constant.homePromptType){
			home_prompt_type.setVisibility(View.VISIBLE);
		}
		
		// 第二个标签
		shake_lucency_layout = (RelativeLayout) findViewById(R.id.shake_lucency_layout);
		shake_1 = (ImageView) findViewById(R.id.shake_1);
		shake_2 = (ImageView) findViewById(R.id.shake_2);

		// 第三个标签
		listen_lucency_layout = (RelativeLayout) findViewById(R.id.listen_lucency_layout);
		listen_1 = (ImageView) findViewById(R.id.listen_1);
		listen_2 = (ImageView) findViewById(R.id.listen_2);

		// 第四个标签
		home_lucency_layout = (RelativeLayout) findViewById(R.id.home_lucency_layout);
		home_1 = (ImageView) findViewById(R.id.home_1);
		home_2 = (ImageView) findViewById(R.id.home_2);
		home_3 = (ImageView) findViewById(R.id.home_3);
		// 第一次提示只在首次运行时显示
		shake_lucency_layout.setVisibility(Constant.shake_lucency_type ? View.VISIBLE : View.GONE);
		listen_lucency_layout.setVisibility(Constant.listen_lucency_type ? View.VISIBLE : View.GONE);
		home_lucency_layout.setVisibility(Constant.home_lucency_type ? View.VISIBLE : View.GONE);

		// 第五个头像标签
		home_personal_center = (ImageView) findViewById(R.id.home_personal_center);
		home_personal_center_logo = (ImageView) findViewById(R.id.home_personal_center_logo);
		home_top_gold = (TextView) findViewById(R.id.home_top_gold);
		// Shows the cached Constant.score until a SET_SCORE message replaces it with a fresh
		// value.
		home_top_gold.setText(Constant.score+"");

		// 最后一项搜索
		home_search = (ImageView) findViewById(R.id.home_search);
		home_search.setOnClickListener(this);

		home_personal_center.setOnClickListener(this);
		home_surprise.setOnClickListener(this);

		// ---------------------------start
		// 点击标签切换（可设置图标，需有一个图片的容器。）----------------------------------------

		tab_btn_shake = (RadioButton) findViewById(R.id.tab_btn_shake);

		tab_btn_home = (RadioButton) findViewById(R.id.tab_btn_home);
		tab_btn_listen = (RadioButton) findViewById(R.id.tab_btn_listen);
		tab_btn_ecshop = (RadioButton) findViewById(R.id.tab_btn_ecshop);

		// Each tab's content is a separate activity started from an intent, hosted inside this
		// TabActivity.
		TabHost.TabSpec ts_Home = mTabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME); // 标签名字和图标
		ts_Home.setContent(new Intent(TableActivity.this, HomeActivity.class));
		mTabHost.addTab(ts_Home);

		TabHost.TabSpec ts_Shake = mTabHost.newTabSpec(TAB_SHAKE).setIndicator(
				TAB_SHAKE);
		ts_Shake.setContent(new Intent(TableActivity.this, ShakeActivity.class));
		mTabHost.addTab(ts_Shake);

		TabHost.TabSpec ts_listen = mTabHost.newTabSpec(TAB_LISTEN).setIndicator(
				TAB_LISTEN);
		ts_listen
				.setContent(new Intent(TableActivity.this, ListenHistory.class));
		mTabHost.addTab(ts_listen);

		TabHost.TabSpec ts_Ecshop = mTabHost.newTabSpec(TAB_ECSHOP).setIndicator(
				TAB_ECSHOP);
		ts_Ecshop.setContent(new Intent(TableActivity.this,
				WebShoppingList.class));
		mTabHost.addTab(ts_Ecshop);

		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		// Each case sets the top-bar state for its tab; the cart badge is shown only when
		// carNumber is above zero, so a count of 3 displays "3".
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab_btn_home:
							tab_top.setVisibility(View.VISIBLE);
							home_search.setVisibility(View.GONE);
							home_top_gold.setVisibility(View.VISIBLE);
							mTabHost.setCurrentTabByTag(TAB_HOME);
							home_surprise.setVisibility(View.GONE);
							listen_num.setVisibility(View.GONE);
							// Home, shake and shop stop the listen service only when it is flagged
							// running and not set to auto-open; the listen tab leaves it running.
							if(Constant.listenServiceType && !Constant.autoOpenType){
								stopService(intentService);
							}
							Utils.getPageName(context,"home");
							break;
						case R.id.tab_btn_shake:
							tab_top.setVisibility(View.VISIBLE);
							home_search.setVisibility(View.GONE);
							home_top_gold.setVisibility(View.VISIBLE);
							mTabHost.setCurrentTabByTag(TAB_SHAKE);
							Utils.getPageName(context,"yyl");
							home_surprise.setVisibility(View.VISIBLE);
							if(carNumber>0){
								listen_num.setVisibility(View.VISIBLE);
								listen_num.setText(carNumber+"");
							}
							if(Constant.listenServiceType && !Constant.autoOpenType){
								stopService(intentService);
							}
							break;
						case R.id.tab_btn_listen:
							tab_top.setVisibility(View.GONE);
							home_search.setVisibility(View.GONE);
							home_top_gold.setVisibility(View.VISIBLE);
							mTabHost.setCurrentTabByTag(TAB_LISTEN);
							home_surprise.setVisibility(View.GONE);
							listen_num.setVisibility(View.GONE);
							// Logs whether the listen service is found among running services,
							// matched by full class name.
							Log.e("sssss", "com.belvebex.ttlapp.service.ListenInfoService===="+isServiceRunning(context,"com.belvebex.ttlapp.service.ListenInfoService"));
							Utils.getPageName(context,"ttl");
							break;
						case R.id.tab_btn_ecshop:
							Utils.getPageName(context,"shopIndex");
							home_search.setVisibility(View.VISIBLE);
							home_top_gold.setVisibility(View.GONE);
							tab_top.setVisibility(View.VISIBLE);
							mTabHost.setCurrentTabByTag(TAB_ECSHOP);
							home_surprise.setVisibility(View.VISIBLE);
							if(carNumber>0){
								listen_num.setVisibility(View.VISIBLE);
								listen_num.setText(carNumber+"");
							}
							if(Constant.listenServiceType && !Constant.autoOpenType){
								stopService(intentService);
							}
							break;
						default:
							break;
						}
					}

				});

		// The listener is registered before this call, so selecting the home button goes through
		// it.
		radioGroup.check(R.id.tab_btn_home); // 默认选中第一个

		// "home" keeps the home tab and swaps the surprise icon. Any other non-null name checks the
		// shake radio, which opens the shake tab with its top bar, and null stays on home.
		if (null != name) {

			if (name.equals("home")) {
				mTabHost.setCurrentTabByTag(TAB_HOME);
				home_surprise.setBackgroundResource(R.drawable.home_listen_sel);
			} else {
				radioGroup.check(R.id.tab_btn_shake);
			}
		} else {
			mTabHost.setCurrentTabByTag(TAB_HOME);
		}

		// ---------------------end点击标签切换（可设置图标，需有一个图片的容器。）----------------------------------

		getUploadUrl();

		home_top_gold.setOnClickListener(this);
		shake_lucency_layout.setOnClickListener(this);
		home_lucency_layout.setOnClickListener(this);
		listen_lucency_layout.setOnClickListener(this);

		home_top_gold.setText(Constant.score+"");
		
		// Widths are fractions of Constant.W and heights keep a fixed ratio; with W = 720, shake_1
		// gets 720*7/12 = 420 and 420*225/385 = 245, and the fourth argument is H minus 245.
		Utils.initView4Relative(shake_1, Constant.W * 7 / 12,
				Constant.W * 7 / 12 * 225 / 385,
				Constant.W / 50, Constant.H
						- Constant.W * 7 / 12 * 225 / 385, 0, 0);

		Utils.initView4Relative(shake_2, Constant.W * 3 / 4,
				Constant.W * 3 / 4 * 182 / 524,
				Constant.W / 4, Constant.W / 50, 0, 0);
		Utils.initView4Relative(listen_1, Constant.W * 6 / 7,
				Constant.W * 6 / 7 * 228 / 563, Constant.W
						/ 7 - Constant.W / 50, Constant.H
						- Constant.W * 6 / 7 * 228 / 563, 0, 0);
		Utils.initView4Relative(listen_2, Constant.W * 3 / 4,
				Constant.W * 3 / 4 * 191 / 473,
				Constant.W / 4, Constant.W / 50, 0, 0);
		Utils.initView4Relative(home_1, Constant.W * 7 / 8,
				Constant.W * 7 / 8 * 280 / 550, Constant.W
						/ 16, Constant.H - Constant.W * 7
						/ 8 * 280 / 550, 0, 0);
		Utils.initView4Relative(home_2, Constant.W, Constant.W * 327 / 640, 0, 0, 0, 0);
		// The fourth argument centers home_3 vertically: with W = 720 and H = 1280, height is
		// 360*547/500 = 393 and (1280 - 393) / 2 = 443.
		Utils.initView4Relative(home_3, Constant.W/2,
				Constant.W / 2 * 547 / 500, Constant.W / 4,
				(Constant.H - Constant.W / 2 * 547 / 500) / 2, 0,
				0);

		Utils.getPageName(context,"home");
		// Without a connection, a tip is shown and NetWorkActivity is started with request code 1.
		if(!NetWorkUtil.isNetworkConnected(this)){
			showTips(R.drawable.tips_error, "网络未连接，请先连接网络...");
			Intent intent = new Intent().setClass(TableActivity.this, NetWorkActivity.class);
			startActivityForResult(intent, 1);
		}
		
		// mFilter and mReceiver are field initializers, so they already exist when onCreate
		// reaches this line.
		mFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
        mylistenGift = new MylistenGift();
		// A "hasGift" broadcast reaches MylistenGift, which posts LISTEN_GIFT so the prompt dot
		// becomes visible.
		IntentFilter filter = new IntentFilter("hasGift");
		context.registerReceiver(mylistenGift, filter);
        
        // A pending push target is opened once and then cleared, so a later onCreate does not open
        // it again.
        if(Constant.push_goPageInfo != null){
			WebGoPageInfo goPageInfo = Constant.push_goPageInfo;
			Utils.openPage(context, goPageInfo);
			Constant.push_goPageInfo = null;
		}
		
		getVersionInfo();
	}
	
	 //用来判断服务是否运行.  
    public static boolean isServiceRunning(Context mContext,String className) {  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager)  
        mContext.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);  
        if (!(serviceList.size()>0)) {  
            return false;  
        }  
         for (int i=0; i<serviceList.size(); i++) {  
            if (serviceList.get(i).service.getClassName().equals(className) == true) {  
                isRunning = true;  
                break;  
            }  
        }   
        return isRunning;  
    }  
	
	/**
	 * Registered in onCreate for connectivity changes and unregistered in onDestroy.
	 */
	NetReceiver mReceiver = new  NetReceiver();
	IntentFilter mFilter = new IntentFilter();

	/**
	 * Expects a logged-in user; onResume calls this only when getUsedUser is non-null. A missing
	 * cache file triggers a download thread, while an existing one is decoded directly on the UI
	 * thread.
	 */
	public void setImageLogo() {
		userInfo = UserService.getUsedUser(context);

		mFileName = userInfo.getUid() + "_logo.jpg";
		File f = new File(mFilePath + mFileName);

		if (!f.exists()) {

			// Downloads the avatar, saves it under uid plus "_logo" in the cache folder and posts
			// SET_USER_AVATAR only when a bitmap was returned.
			new Thread(new Runnable() {
				@Override
				public void run() {
					bitmap = AsyncImageLoader.getInstance().loadBitmapFromUrl(
							userInfo.getAvatar());

					Log.e("qqqqq", "  tupian   " + userInfo.getAvatar());

					if (null != bitmap) {
						AsyncImageLoader.getInstance().BitmapToFile(mFilePath,
								userInfo.getUid() + "_logo", bitmap);
						handler.sendEmptyMessage(SET_USER_AVATAR);
					}

				}
			}).start();
		} else {
			FileInputStream fis;
			try {
				bitmap = null;
				fis = new FileInputStream(mFilePath + mFileName);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes the cached file at full resolution.
				options.inSampleSize = 1;
				bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis),
						null, options);
				fis.close();
				home_personal_center.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_personal_center:
			Utils.stopView(home_personal_center);
			// A logged-in user goes to UserCenter and the prompt dot is cleared both in
			// preferences and in Constant; otherwise the login page opens.
			if (UserService.getUsedUser(TableActivity.this) != null) {
				Utils.goOtherPage(TableActivity.this, UserCenter.class);
				if(Constant.homePromptType){
					SharedPreferencesUtil.setParameter(context, "homePromptType", false);
					Constant.homePromptType = false;
					home_prompt_type.setVisibility(View.GONE);
				}
			} else {
				Utils.goOtherPage(TableActivity.this, UserLogin.class);
			}
			
			// Unlike the tab switches, this stops the listen service whenever it is flagged
			// running, regardless of autoOpenType.
			if(Constant.listenServiceType){
				stopService(intentService);
			}
			overridePendingTransition(R.anim.left_in, R.anim.left_out); // 左滑显示右出
			break;
		case R.id.home_top_gold:
			Utils.stopView(home_top_gold);
			Utils.goOtherPage(context, WebGoldTop.class);
			break;
		case R.id.home_search:
			Utils.stopView(home_search);
			Utils.goOtherPage(context, WebSearchActivity.class);
			break;

		case R.id.home_surprise:
			Utils.stopView(home_surprise);
			Utils.goOtherPage(TableActivity.this,WebShoppingCart.class);
			break;
		// Hiding an overlay here does not change its Constant flag.
		case R.id.shake_lucency_layout:   // 第一次提示
			shake_lucency_layout.setVisibility(View.GONE);
			break;
		case R.id.listen_lucency_layout:   // 第一次提示
			listen_lucency_layout.setVisibility(View.GONE);
			break;
		case R.id.home_lucency_layout:   // 第一次提示
			home_lucency_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Static so it can run without an instance, but it relies on the static context and handler
	 * set in onCreate.
	 */
	public static void getScore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					score = DataService.refreshUserScore(context);
					handler.sendEmptyMessage(SET_SCORE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 取图片上传地址
	 */
	private void getUploadUrl() {
		// Fire-and-forget: the result is not used here and JSON errors are only printed.
		new Thread(new Runnable() {
			public void run() {
				try {
					DataService.getUploadUrl(context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs every time the activity returns to the front, refreshing cart count, prompt dot, score
	 * and avatar.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getCartNum();
		if(Constant.homePromptType){
			home_prompt_type.setVisibility(View.VISIBLE);
		}
		
		if (UserService.getUsedUser(context) != null) {
			getScore();
		}

		// Logged out, the avatar shows the default image, the logo overlay is hidden and the gold
		// reads 0.
		if (UserService.getUsedUser(context) != null) {
			home_personal_center_logo.setVisibility(View.VISIBLE);
			home_personal_center.setVisibility(View.VISIBLE);
			setImageLogo();
		} else {
			home_personal_center_logo.setVisibility(View.GONE);
			home_personal_center.setVisibility(View.VISIBLE);
			home_personal_center
					.setImageResource(R.drawable.home_personal_center_sel);
			home_top_gold.setText("0");
		}
		if (Constant.isHistory) {
			Constant.isHistory = false;
		}
		 // Fills the screen size when onCreate ran with it unset.
		 if(Constant.W == 0||Constant.H == 0){
			 Utils.getPhoneResolution(this);
		 }
		// Calls killall whenever Utils.activityList holds any entries.
		if (Utils.activityList!= null && Utils.activityList.size()>0) {
			Utils.killall(context);
		}
		
		// Shows the registration prize dialog while Constant.prizeStr is non-empty; in this class
		// it is cleared only by goMessage.
		if(Constant.prizeStr != null && Constant.prizeStr.length()>0){
			myDailog = new MyDailog(context, "恭喜你，注册成功！",Constant.prizeStr, goMessage, "稍后领取", "立即领取");
			myDailog.show();
		}
		
	}

	private MyDailog myDailog;
	/**
	 * Dismisses the prize dialog, clears prizeStr so onResume won't show it again, and opens the
	 * message page.
	 */
	private View.OnClickListener goMessage = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			myDailog.dismiss();
			Constant.prizeStr = "";
			Utils.goOtherPage(context, WebMessage.class);
		}
		
	};
	
	/**
	 * 检查版本
	 */
	public void checkVersion() {
		// Runs on the UI thread from UPDATE_VERSION, reading the VersionInfo that getVersionInfo
		// stored in Constant.versionInfo.
		if (Utils.checkNetwork(this)) {
			VersionInfo vi = Constant.versionInfo;
			if (vi != null) {
				// The version strings are compared part by part as numbers (Utils.isNewerVersion),
				// e.g. 4.1 is newer than 4.0.12. An empty server code is skipped.
				if (vi.getCode().length()>0) {
					// The update dialog opens only when the server version is strictly newer than
					// the local one.
					if (vi != null && Utils.isNewerVersion(vi.getCode(), Constant.VERSION_CODE)) {
						final UpdateVersionService update = new UpdateVersionService(context,vi);
						update.showNoticeDialog();
					}
				}
			}
		} else {
			Utils.showToast(this, "", "当前没有网络", "", 0);
		}
	}

	/**
	 * Stores a non-null result in Constant.versionInfo before posting UPDATE_VERSION, so
	 * checkVersion sees it; a null result posts nothing.
	 */
	private void getVersionInfo() {
		new Thread(new Runnable() {
			public void run() {
				try {
					VersionInfo vi = DataService.getVersion(TableActivity.this);
					if (vi != null) {
						Constant.versionInfo = vi;
						handler.sendEmptyMessage(UPDATE_VERSION);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Deletes direct children of the folder whose age in whole days exceeds 30; a file 31 days old
	 * is deleted, one 30.9 days old is truncated to 30 and kept. Exceptions are printed and
	 * swallowed.
	 */
	public void deleteFolderFile(String filePath) {
		try {
			if (!TextUtils.isEmpty(filePath)) {

				File file = new File(filePath);
				if (file.isDirectory()) {
					File[] files = file.listFiles();

					for (int i = 0; i < files.length; i++) {

						File f = files[i];

						// 这是上次修改时间。
						Date date_file = new Date(f.lastModified());
						Date date_now = new Date(System.currentTimeMillis());

						if (getIntervalDays(date_file, date_now) > 30) {
							f.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计算两个java.sql.Date之间的天数差，结果为后面时间戳减去前面时间戳的差 只适用于java.sql.Date
	 * 
	 * @return 返回 两段时间的天数差
	 */
	public int getIntervalDays(Date fDate, Date oDate) {
		if (null == fDate || null == oDate) {
			return -1;
		}
		long intervalMilli = oDate.getTime() - fDate.getTime();
		return (int) (intervalMilli / (24 * 60 * 60 * 1000));
	}

	/**
	 * Created on the main thread in onCreate, so every case runs on the UI thread.
	 */
	class TabHomeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VERSION:
				checkVersion();
				break;
			case SET_USER_AVATAR:
				
				home_personal_center_logo.setVisibility(View.VISIBLE);
				home_personal_center.setImageBitmap(bitmap);
				break;
			case SET_SCORE:
				// The fetched score is shown and persisted only if the network check passes at
				// delivery time.
				if(Utils.checkNetwork(context)){
					home_top_gold.setText(score+"");// 获取个人总金币
					Constant.score = score;
					SharedPreferencesUtil.setParameter(context, "score", Constant.score);
				}
				break;
			case SET_SHOPPING_NUM: // 设置购物车内数量
				// The badge is updated only if the shop or shake tab is the current one when the
				// count arrives, and hidden when the count is no longer positive.
				if(mTabHost.getCurrentTabTag().equals(TAB_ECSHOP) || mTabHost.getCurrentTabTag().equals(TAB_SHAKE)){
					// With the shop or shake tab current, the badge shows the count or is hidden
					// when it drops to 0 or below.
					if(carNumber>0){
						listen_num.setVisibility(View.VISIBLE);
						listen_num.setText(carNumber+"");
					} else {
						listen_num.setVisibility(View.GONE);
					}
				}
				break; 
			case LISTEN_GIFT:
				home_prompt_type.setVisibility(View.VISIBLE);
				break; 
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The toast is created once with the first text; later calls reuse it, cancelling it first
	 * only below Ice Cream Sandwich, then set the icon and text.
	 */
	private void showTips(int iconResId, String tips) {
		if (tipsToast != null) {
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_2(getApplication().getBaseContext(),
					tips, 0);
		}
		tipsToast.show();
		tipsToast.setIcon(iconResId);
		tipsToast.setText(tips);
	}
	
	/**
	 * Unregisters both receivers registered in onCreate; mylistenGift was registered through the
	 * static context, which is this activity.
	 */
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	unregisterReceiver(mReceiver);
    	unregisterReceiver(mylistenGift);
    }
	
	/**
	 * Posts SET_SHOPPING_NUM after updating carNumber; on a JSON error nothing is posted and the
	 * old count stays.
	 */
	private void getCartNum(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					carNumber = DataService.getCartNum(context);
					handler.sendEmptyMessage(SET_SHOPPING_NUM);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private MylistenGift mylistenGift;
	
	/**
	 * Ignores the intent's contents; any "hasGift" broadcast only posts LISTEN_GIFT to the
	 * handler.
	 */
	public class MylistenGift extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(LISTEN_GIFT);
		}
	}
}
