/*
 * Runs a shake-to-win screen. A ShakeListener callback (Shake) dismisses any open result popup,
 * plays a sound when enabled, then starts a server fetch on a worker thread and a spin animation
 * of the rotate image at the same time. The fetch thread and the spin-end callback coordinate
 * through isSpinning and isFetching under the activity's lock, and whichever finishes second posts
 * SET_DATA to myHandler on the main thread. The handler picks one of five popups from the fields
 * of shakeResult. Each popup dims the window and restores it on dismissal. onResume rebuilds the
 * listener, media player and spin animation on every visit, and onPause stops and detaches them.
 */
package com.belvebex.ttlapp.ui;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.HomeMessages;
import com.belvebex.ttlapp.model.PrizeInfo;
import com.belvebex.ttlapp.model.SignInfo;
import com.belvebex.ttlapp.model.VersionInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.AsyncImageLoader.ImageCallback_bitmap;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.ShakeListener;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.CircleArcView;
import com.belvebex.ttlapp.view.CircularImage;
import com.belvebex.ttlapp.view.MyConfirmDialog;
import com.belvebex.ttlapp.view.MyProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;

/****************************************************************
 *摇一摇页面
 */
public class ShakeActivity extends BaseActivity {
	/**
	 * Recreated in each onResume and detached in onPause. Shake.onShake stops it so one shake runs
	 * one spin, and the popup and error paths start it again so the next shake can be detected.
	 */
	private ShakeListener  mShakeListener ;
	/**
	 * Created once in onCreate, acquired in onResume and released in onPause, so the screen stays
	 * bright only while the activity is in front; the acquire and release calls are paired across
	 * those two callbacks.
	 */
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager; 
	
	private AnimationDrawable animationDrawable;
	/**
	 * Holds the shake sound. It is replaced on each onResume and played in onShake only when
	 * Constant.isShakeType is true.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Spin animation loaded from R.anim.tip in onResume; startRotate does nothing while it is
	 * still null.
	 */
	private Animation operatingAnim;
	private Timer mTimer = new Timer();
	private int count = 1;
	/**
	 * True only between onResume and onPause or onStop. SET_DATA and NO_GOODS_DATA are ignored
	 * while it is false, so a result arriving after the screen is left opens no popup and shows no
	 * toast.
	 */
	private boolean isInForeground = false;
    /**
     * isSpinning and isFetching are the two halves of the spin/fetch race; the worker thread and
     * the spin-end runnable read and write them under the activity's monitor. isDialogShown
     * records that the spin end showed the loading dialog. isCoinPopupOpen holds detection off and
     * suppresses the exit dialog while the coin popup is up. isCoinPanelExpanded guards the
     * one-time panel expansion.
     */
    private boolean isSpinning=false,isFetching=false,isDialogShown=false,
    		isCoinPopupOpen=false,isCoinPanelExpanded=false,isShakeType=false;
	/**
	 * Message codes for myHandler. Worker threads post them so that all view work happens on the
	 * main thread.
	 */
	private final static int GOODS_SUCCESS = 1; // 商品添加成功
	private final static int GOODS_DEFAULT = 2; // 商品添加失败
	private final static int SET_DATA = 3; // 数据正确
	private final static int NO_GOODS_DATA = 4; // 没有商品数据
	private final static int SHOW_DIALOG = 5; // 显示提示框
	private final static int CLOSE_DIALOG = 6; // 关闭提示框
	private final static int MESSAGE_SUCCESS = 7; // 获得消息成功
	private final static int MESSAGE_DEFAULT = 8; // 获得消息失败
	private final static int NO_NETWORK = 9; // 无网络
	private final static int SIGN_DATA = 10;
	private final static int SIGN_NO_DATA = 11;
	private final static int SET_SCORE=12;
	
	private TextView crazily_channel_text;
	private static int score = 0;
	private MyConfirmDialog confirmDialog;
	/**
	 * Each popup field is reassigned whenever its popup is built. onShake dismisses the price,
	 * goods, coin and activity popups before a new spin starts.
	 */
	private PopupWindow popup_goods,popup_gold,popup_price,popup_shake_gift,
	                    popup_activity,popup_mer_gold;
	private ImageView rotate,light_ring_bg,hands_bg,words_discteption;
	
	private MyProgressDialog dialog;
	private VersionInfo versionInfo;
	/**
	 * Last shake result. The fetch thread writes it and the popup builders read it on the main
	 * thread; it is null after a fetch that returns nothing or fails to parse.
	 */
	com.belvebex.ttlapp.model.ShakeResult shakeResult;
	TableActivity tab;
	private SignInfo signInfo;
	
	private HomeMessages message;
	View popup_goods_view,popup_gift_view,popup_golds_view,popup_activity_view,popup_price_view;

	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surprise_activity);
		// Views are bound and laid out before anything else, because the later steps use them.
		initPage();
		signInfo =new SignInfo();
		context=this;
		this.getIntent().getStringExtra("detail");
		
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		// Only the lock object is made here; taking and dropping it is left to onResume and
		// onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright"); 
		
		// This player is never played: onResume releases and replaces it before any shake can
		// reach onShake.
		mediaPlayer = MediaPlayer.create(this, R.raw.shakes);

		
	}

	/**
	 * Binds the four images, positions them, and copies the shared version info when it has
	 * already been loaded.
	 */
	public void initPage() {
		crazily_channel_text=(TextView) findViewById(R.id.crazily_channel_text);
		
		light_ring_bg=(ImageView) findViewById(R.id.light_ring_bg);
		hands_bg=(ImageView) findViewById(R.id.hands_bg);
		rotate=(ImageView) findViewById(R.id.rotate);
		words_discteption=(ImageView) findViewById(R.id.words_discteption);
		initView();
		
		if (Constant.versionInfo != null) {
			versionInfo = Constant.versionInfo;
		}
		
		
	}
	
	/**
	 * Positions the four images using fractions of the screen width W and height H. With W=1080
	 * and H=1920, the values passed for rotate are 324, 540, 378 and 460, and those for
	 * light_ring_bg are 864, 864, 108 and 172.
	 */
	public void initView(){
		Utils.initView4Relative(rotate, Constant.W * 3 / 10,
				Constant.W * 100 / 200, Constant.W * 7 / 20,
				Constant.H * 25 / 100 - 20, 0, 0);
		Utils.initView4Relative(light_ring_bg, Constant.W * 4 / 5,
				Constant.W * 4 / 5, Constant.W / 10,
				Constant.H / 10 - 20, 0, 0);
		Utils.initView4Relative(hands_bg, Constant.W * 3 / 4,
				Constant.W * 3 / 4, Constant.W / 8,
				Constant.H / 8 - 20, 0, 0);
		// The second size keeps 118/639 of the 95% width, using integer steps: with W=1080 this is
		// 1026*118/639 = 189. The last offset then comes to 1920 - 189 - 80 = 1651. onResume
		// recomputes it with a different formula.
		Utils.initView4Relative(words_discteption, Constant.W * 95 / 100,
				Constant.W * 95 / 100*118/639,Constant.W*1/40, Constant.H -
				Constant.W * 95 / 100*118/639-80, 0, 0);
	}


	/**
	 * Loads the home messages on a worker thread, stores them in Constant.messages, and posts
	 * MESSAGE_SUCCESS or MESSAGE_DEFAULT. A JSONException is printed and posts nothing.
	 */
	public void getMessageWin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					message = DataService.getMessages(ShakeActivity.this);
					if (message != null) {
						Constant.messages = message;
						myHandler.sendEmptyMessage(MESSAGE_SUCCESS);
					} else {
						myHandler.sendEmptyMessage(MESSAGE_DEFAULT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	 
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// If the spin had been started, it is cleared and started again on the same view after the
		// configuration change.
		if (operatingAnim != null && rotate != null) {
			if (operatingAnim.hasStarted()) {
				rotate.clearAnimation();
				rotate.startAnimation(operatingAnim);
			}
		}
	}

	/**
	 * Starts the spin on the rotate image and attaches the end listener that settles the race with
	 * getDataShake. The listener is attached right after the start call; the end event arrives
	 * only later.
	 */
	public void startRotate() {
		if (operatingAnim != null) {
			rotate.startAnimation(operatingAnim);
			operatingAnim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				// The spin end and the fetch race each other, and whichever finishes second
				// delivers the result. 200 ms after the spin ends, isSpinning is cleared. If the
				// fetch has already finished (isFetching false) with a result, SET_DATA is posted
				// here. If the fetch is still running, only the loading dialog is shown, and the
				// fetch posts SET_DATA itself because isSpinning is now false. If it finished with no
				// result, it is fetched again.
				@Override
				public void onAnimationEnd(Animation arg0) {
					myHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							synchronized (ShakeActivity.this) {
								isSpinning=false;
								if(!isFetching&&shakeResult!=null){
									myHandler.sendEmptyMessage(SET_DATA);
								}else{
									if(!isFetching){
										getDataShake();
									}
									isDialogShown=true;
									myHandler.sendEmptyMessage(SHOW_DIALOG);
									
								}
							}
							// The transition is overridden after the outcome is posted. This runs
							// on the main thread because the runnable goes through myHandler.
							ShakeActivity.this.overridePendingTransition(
									R.anim.up, R.anim.down);
						}
					
					}, 200);

				}
			});
		}
	}

	/**
	 * Builds the full-screen focusable popup used when SET_DATA finds a slide picture. The big
	 * image and the bottom bar both open WebviewDetail with the provider, goods id, comment flag,
	 * list picture and url, and then dismiss the popup.
	 */
	public void initActivityPopup(){


		popup_activity_view = LayoutInflater.from(this).inflate(R.layout.shake_activity, null);
		RelativeLayout shake_panic_buy_relayout=(RelativeLayout) popup_activity_view.findViewById(R.id.shake_panic_buy_relayout);
		// The root layout is given the full screen size and the status bar height from
		// Utils.getStatusBar. Each popup builder does the same for its own root.
		Utils.initView(shake_panic_buy_relayout, Constant.W,
				Constant.H, 0, Utils.getStatusBar(context), 0, 0);
		ImageView close_btn=(ImageView) popup_activity_view.findViewById(R.id.shake_close_btn_img);
		ImageView shake_activity_bigimg=(ImageView) popup_activity_view.findViewById(R.id.shake_activity_bigimg);
		initImage(shakeResult.getSlidePic(), shake_activity_bigimg);
		
		RelativeLayout shake_activity_bottom_layout=(RelativeLayout) popup_activity_view.findViewById(R.id.shake_activity_bottom_layout);
		TextView shake_activity_title=(TextView) popup_activity_view.findViewById(R.id.shake_activity_title);
		TextView shake_activity_shortTitle=(TextView) popup_activity_view.findViewById(R.id.shake_activity_shortTitle);
		// The provider name is wrapped in 【】 brackets for the title line.
		shake_activity_title.setText("【"+shakeResult.getProvider()+"】");
		shake_activity_shortTitle.setText(shakeResult.getContent());
	
		shake_activity_bigimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setContentTitle(shakeResult.getProvider());
				goPageInfo.setId(shakeResult.getGoodsId()+"");
				goPageInfo.setIsComment(shakeResult.getIsComment());
				goPageInfo.setListPic(shakeResult.getListPic());
				goPageInfo.setDetailUrl(shakeResult.getUrl());
				
				Intent intent = new Intent(ShakeActivity.this,
						WebviewDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goPageInfo", goPageInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				
				popup_activity.dismiss();
				
				
			}
		});
		shake_activity_bottom_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setContentTitle(shakeResult.getProvider());
				goPageInfo.setId(shakeResult.getGoodsId()+"");
				goPageInfo.setIsComment(shakeResult.getIsComment());
				goPageInfo.setListPic(shakeResult.getListPic());
				goPageInfo.setDetailUrl(shakeResult.getUrl());
				
				Intent intent = new Intent(ShakeActivity.this,
						WebviewDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goPageInfo", goPageInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				popup_activity.dismiss();
				
			}
		});
		
		close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popup_activity.dismiss();
				
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// ----------设置蒙版-----------------
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window behind the popup. Dismissing the popup sets the alpha back to 1.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		

		// Created with the display's pixel size and focusable set to true, so the popup takes key
		// input while shown.
		popup_activity = new PopupWindow(popup_activity_view,
				dm.widthPixels, dm.heightPixels, true);
		popup_activity.setBackgroundDrawable(new BitmapDrawable());
		popup_activity.setAnimationStyle(R.style.pop);
		
		popup_activity.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				
				// This popup, the coin popup and the gift popup restart detection when dismissed.
				// The goods and seckilling popups instead restart it right after being shown.
				mShakeListener.start();

				
			}
		});
		popup_activity.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
	
	
	}
	
	
	/**
	 * Builds the plain goods popup, used when getCoinNum is -1 and getIsXianShi is 0. The image
	 * and the buy button open WebGoodsDetail with only the url. The cart button adds the goods for
	 * a logged-in user or goes to login. The phone button dials unless getTel is "0".
	 */
	public void initGoodsPopup() {

		popup_goods_view = LayoutInflater.from(this).inflate(R.layout.shake_panic_buying, null);
		RelativeLayout shake_panic_buy_relayout=(RelativeLayout) popup_goods_view.findViewById(R.id.shake_panic_buy_relayout);
		Utils.initView(shake_panic_buy_relayout, Constant.W,
				Constant.H, 0, Utils.getStatusBar(context), 0, 0);
		ImageView close_btn=(ImageView) popup_goods_view.findViewById(R.id.shake_close_btn_img);
		ImageView shake_panic_buy_img=(ImageView) popup_goods_view.findViewById(R.id.shake_panic_buy_img);
		TextView product_description=(TextView) popup_goods_view.findViewById(R.id.product_description);
		TextView yy_price_panic=(TextView) popup_goods_view.findViewById(R.id.yy_price_panic);
		TextView discount_panic=(TextView) popup_goods_view.findViewById(R.id.discount_panic);
		TextView market_price_panic=(TextView) popup_goods_view.findViewById(R.id.market_price_panic);
		ImageView shake_join_cart=(ImageView) popup_goods_view.findViewById(R.id.shake_join_cart);
		ImageView shake_painc_buy=(ImageView) popup_goods_view.findViewById(R.id.shake_painc_buy);
		ImageView shake_tel=(ImageView) popup_goods_view.findViewById(R.id.shake_tel);
		// A tel value of "0" is treated as no number. The button gets the no-call background, and
		// its click does nothing.
		if(shakeResult.getTel().equals("0")){
			shake_tel.setBackgroundResource(R.drawable.shake_panic_no_tall_bg);
		}
		
		shake_panic_buy_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ShakeActivity.this,
						WebGoodsDetail.class);
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setDetailUrl(shakeResult.getUrl());
				Bundle bundle = new Bundle();
				bundle.putSerializable("goPageInfo", goPageInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				popup_goods.dismiss();
			}
		});
		shake_tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!shakeResult.getTel().equals("0")){
					Utils.go2Tel(context,shakeResult.getTel());
				}
				
			}
		});
		shake_join_cart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(UserService.getUsedUser(ShakeActivity.this)!=null){
					addGoodsToCart();
				}else{
					// Detection is stopped before leaving for login; onResume builds a new
					// listener on return.
					mShakeListener.stop();
					Utils.goOtherPage(ShakeActivity.this, UserLogin.class);
				}
				
				
			}
		});
		shake_painc_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ShakeActivity.this,
						WebGoodsDetail.class);
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setDetailUrl(shakeResult.getUrl());

				Bundle bundle = new Bundle();
				bundle.putSerializable("goPageInfo", goPageInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				
				popup_goods.dismiss();
			}
		});
		close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popup_goods.dismiss();
				
			}
		});
		
		initImage(shakeResult.getGoodsImg(), shake_panic_buy_img);
		
		product_description.setText(shakeResult.getGoodsName());
		yy_price_panic.setText(shakeResult.getPrice()+"元");
		market_price_panic.setText("市场价："+shakeResult.getMarketPrice()
				+"元");
		market_price_panic.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		   
		
		// The discount is shown in tenths for 折. Price 59 against market price 99 gives 10*59/99 =
		// 5.9596, which ###.0 formats as 6.0. A ratio below 1, such as 0.5, prints as .5 because
		// the pattern needs no leading digit. A non-numeric price string makes parseDouble throw
		// NumberFormatException.
		double price =Double.parseDouble(shakeResult.getPrice());
		double marketPrice= Double.parseDouble(shakeResult.getMarketPrice());
		  
		double discountRatio=10*price/marketPrice;
		DecimalFormat   discountFormat=new   DecimalFormat("###.0");   
		discount_panic.setText(discountFormat.format(discountRatio)+"折");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// ----------设置蒙版-----------------
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		

		popup_goods = new PopupWindow(popup_goods_view,
				dm.widthPixels, dm.heightPixels, true);
		popup_goods.setBackgroundDrawable(new BitmapDrawable());
		popup_goods.setAnimationStyle(R.style.pop);
		
		popup_goods.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popup_goods.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
			// Detection restarts as soon as the popup is shown, so a new shake can replace it;
			// onShake dismisses the popup first.
			mShakeListener.start();
	}
	/**
	 * Fetches a result for Constant.cpid on a new thread for each call. The spin end may call it a
	 * second time when the first fetch returned nothing while the spin was still running.
	 */
	public void getDataShake() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					shakeResult = DataService.getShakeResult(ShakeActivity.this, Constant.cpid);
					// Clearing isFetching tells the spin-end callback that this fetch has finished.
					// While the spin is still running (isSpinning true), no message is sent from
					// here, so the callback in startRotate delivers the result instead. Both sides
					// clear their flag and read the other's under the same lock, so exactly one
					// of them delivers.
					synchronized (ShakeActivity.this) {
						isFetching=false;
						if (!isSpinning) {
							if (shakeResult != null) {
								myHandler.sendEmptyMessage(SET_DATA);
							} else {
								// With no result, the network check picks the message: NO_NETWORK
								// when offline, NO_GOODS_DATA otherwise. Both handlers restart
								// detection.
								if(!Utils.checkNetwork(context)){
									myHandler.sendEmptyMessage(NO_NETWORK);
									
									
								}else{
									myHandler.sendEmptyMessage(NO_GOODS_DATA);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An answer that does not parse counts as no result: during the spin the
					// spin end fetches again, after it the error is shown and detection restarts.
					synchronized (ShakeActivity.this) {
						shakeResult = null;
						isFetching=false;
						if (!isSpinning) {
							myHandler.sendEmptyMessage(NO_GOODS_DATA);
						}
					}
				} finally {
					// CLOSE_DIALOG is posted on every path, including a JSONException. The handler
					// only dismisses when isDialogShown was set by the spin-end callback, so a fetch
					// that beat the spin leaves nothing to close.
					myHandler.sendEmptyMessage(CLOSE_DIALOG);
				}
			}
		}).start();
	}
	
	
	  /**
	   * Builds the limited-time popup, used when getCoinNum is -1 and getIsXianShi is 1. It shows
	   * a ring built from the goods left and the total count, the flash price, strike-through
	   * prices, and a buy button that is disabled once getGoodsLeft reaches 0.
	   */
	  public void initSeckilling() {    
		 
		popup_price_view = LayoutInflater.from(this).inflate(R.layout.price_spike, null);
		RelativeLayout price_spike=(RelativeLayout) popup_price_view.findViewById(R.id.price_spike);
		Utils.initView(price_spike, Constant.W,
				Constant.H, 0, Utils.getStatusBar(context), 0, 0);
		ImageView price_spike_img=(ImageView) popup_price_view.findViewById(R.id.price_spike_img);
		
		Utils.initView4Relative(price_spike_img, Constant.W,
				Constant.W, 0, 0, 0, 0);
		RelativeLayout sack_layout=(RelativeLayout) popup_price_view.findViewById(R.id.sack_layout);
		ImageView sackWords=(ImageView) popup_price_view.findViewById(R.id.sack_words);
		TextView goods_describe=(TextView) popup_price_view.findViewById(R.id.goods_describe);
	
		LinearLayout residue_numbers=(LinearLayout) popup_price_view.findViewById(R.id.residue_numbers);	
		residue_numbers.setGravity(Gravity.CENTER);
		residue_numbers.addView(new CircleArcView(this,shakeResult.getGoodsLeft(),shakeResult.getTotal()));
		residue_numbers.setGravity(Gravity.CENTER);    
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// ----------设置蒙版-----------------
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		

		// Constructed before the price fields are filled. They are set on the same inflated view
		// before showAtLocation, so the popup shows them from the start.
		popup_price = new PopupWindow(popup_price_view,
				dm.widthPixels, dm.heightPixels, true);
		popup_price.setBackgroundDrawable(new BitmapDrawable());
		popup_price.setAnimationStyle(R.style.pop);
		
		ImageView close_btn=(ImageView) popup_price_view.findViewById(R.id.close_btn);
		TextView xianshi_price=(TextView) popup_price_view.findViewById(R.id.xianshi_price);
		TextView xianshi_price_number=(TextView) popup_price_view.findViewById(R.id.xianshi_price_number);
		TextView yy_prices=(TextView) popup_price_view.findViewById(R.id.yy_prices);
		TextView discount_price=(TextView) popup_price_view.findViewById(R.id.discount_price);
		TextView shichang_prices=(TextView) popup_price_view.findViewById(R.id.shichang_prices);
		TextView lijiqianggou=(TextView) popup_price_view.findViewById(R.id.lijiqianggou);
		
		// Zero stock shows the sold-out layer and greys the button. The click handler also ignores
		// clicks while the count is 0.
		if(shakeResult.getGoodsLeft()==0){
			sack_layout.setVisibility(View.VISIBLE);
			lijiqianggou.setClickable(false);
			lijiqianggou.setBackgroundResource(R.drawable.lijiqianggou_no);
		}
		lijiqianggou.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(shakeResult.getGoodsLeft()!=0){
					Intent intent = new Intent(ShakeActivity.this,
					WebGoodsDetail.class);
					WebGoPageInfo goPageInfo = new WebGoPageInfo();
					goPageInfo.setDetailUrl(shakeResult.getUrl());
					Bundle bundle = new Bundle();
					bundle.putSerializable("goPageInfo", goPageInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					popup_price.dismiss();
				}
				
				
				
				
			}
		});
		initImage(shakeResult.getGoodsImg(), price_spike_img);
		
		close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popup_price.dismiss();
				
			}
		});
		xianshi_price.setText(shakeResult.getXinshiPrice()+"元");
		goods_describe.setText(shakeResult.getGoodsName());
		xianshi_price_number.setText("限时秒杀"+shakeResult.getTotal()+"套");
		yy_prices.setText(shakeResult.getMarketPrice()+"元");
		yy_prices.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		  
		
		// Rounded to one decimal by hand. Price 59 and market price 99 give 5.9596; times 10 is
		// 59.596, Math.round makes 60, and dividing by 10.0 gives 6.0, shown as 6.0折. Unlike the
		// goods popup, a ratio of 0.5 prints as 0.5.
		double price =Double.parseDouble(shakeResult.getPrice());
		double marketPrice= Double.parseDouble(shakeResult.getMarketPrice());
		  
		double discountRatio=10*price/marketPrice;
		discountRatio=Math.round(discountRatio*10)/10.0;
	  
		
		discount_price.setText(discountRatio+"折");
		discount_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		shichang_prices.setText("摇摇价："+shakeResult.getPrice()+"元");
		shichang_prices.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		
		popup_price.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// --------设置在屏幕中显示-------------
		popup_price.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
		mShakeListener.start();
		
	}  
	
	
	/**
	 * Animates the target's layout height from startValue to endValue over one second. The
	 * animator counts from 1 to 100, and each value becomes the fraction value/100. IntEvaluator
	 * turns that into startValue + fraction*(endValue-startValue). For 300 to 1536 at step 50,
	 * that is 300 + 0.5*1236 = 918. requestLayout then applies each height.
	 */
	private void startPropertyAnimation(final View target,final int startValue,final int endValue){
		final IntEvaluator intEvaluator=new IntEvaluator();
		ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer currentAnimatedValue =(Integer) valueAnimator.getAnimatedValue();
			    float fraction=currentAnimatedValue/100f;
			    System.out.println("currentAnimatedValue=" +currentAnimatedValue+",fraction="+fraction);
				target.getLayoutParams().height = intEvaluator.evaluate(fraction, startValue, endValue);
				target.requestLayout();
			}
		});
		valueAnimator.start();
	}
	
	/**
	 * Builds the coin popup, chosen when there is no prize code or slide picture and getCoinNum is
	 * not -1. With non-empty content, the big image shows, and the open button goes to the content
	 * url with a coin toast. Without content, the open button expands the panel to reveal the coin
	 * count and avatar. A coin number of 0 sends the open button to login instead.
	 */
	public void initCoinPopup(){
		
		// Local file under external storage that is passed to Utils.inputImage once the popup is
		// up.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/TTLAPP/imgs/"
				+ "icon.jpg";
	
		// Detection stops while the popup opens. The expansion step or the dismissal starts it
		// again.
		mShakeListener.stop();
		isCoinPanelExpanded=false;
		
		popup_golds_view=LayoutInflater.from(context).inflate(R.layout.merchant_glods, null);
		RelativeLayout relativeLayout=(RelativeLayout) popup_golds_view.findViewById(R.id.merchant_relative);
		Utils.initView(relativeLayout, Constant.W,
				Constant.H, 0, Utils.getStatusBar(context), 0, 0);
		final ImageView merch_close_btn=(ImageView) popup_golds_view.findViewById(R.id.close_btn);
		final ImageView merch_glods_bottom_opean_bt=(ImageView) popup_golds_view.findViewById(R.id.merch_glods_bottom_opean_btn);
		final ImageView merch_glods_bottom_opean_logo_bt=(ImageView) popup_golds_view.findViewById(R.id.merch_glods_bottom_opean_logo_btn);
		
		ImageView shake_golds_prompt_bg=(ImageView) popup_golds_view.findViewById(R.id.shake_golds_prompt_bg);
		final RelativeLayout layout=(RelativeLayout) popup_golds_view.findViewById(R.id.merchant_opean_layout);
		final TextView merchant_join_glods_number=(TextView) popup_golds_view.findViewById(R.id.merchant_join_glods_number);
		ImageView merchant_glods_big_img_bg=(ImageView) popup_golds_view.findViewById(R.id.merchant_glods_big_img_bg);
		final TextView merchant_join_glods_text=(TextView) popup_golds_view.findViewById(R.id.merchant_join_glods_text);
		final TextView congratulation_text=(TextView) popup_golds_view.findViewById(R.id.congratulation_text);
		final CircularImage circularImage=(CircularImage) popup_golds_view.findViewById(R.id.merch_glods_bottom_opean_logo_avatar);
		
		
		
		// With a coin number of 0, neither branch runs, so the prompt and images stay as inflated.
		if(shakeResult.getCoinNum()!=0){
			if(shakeResult.getContent()!=null&&shakeResult.getContent().length()>0){
				shake_golds_prompt_bg.setVisibility(View.GONE);
			
				initImage(shakeResult.getGoodsImg(), merchant_glods_big_img_bg);
			}else{
				merchant_join_glods_number.setText("+"+shakeResult.getCoinNum());
				// The circular image shows the current user's avatar next to the coin count.
				initImage(UserService.getUsedUser(context).getAvatar(),circularImage);
				shake_golds_prompt_bg.setVisibility(View.VISIBLE);
			}
		}

		merch_close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup_mer_gold.dismiss();
				isCoinPopupOpen=false;
			}
		});
		merch_glods_bottom_opean_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(shakeResult.getCoinNum()==0){
					
					Utils.showToast(context, "", "登陆后才能领取金币哦！",
							"", 0);
					
					Utils.goOtherPage(context, UserLogin.class);
					popup_mer_gold.dismiss();
					isCoinPopupOpen=false;
					
				}else{
					if(shakeResult.getContent()!=null&&shakeResult.getContent().length()>0){
						
						WebGoPageInfo goPageInfo = new WebGoPageInfo();
						goPageInfo.setDetailUrl(shakeResult.getUrl());
						Intent intent = new Intent(context,
								WebCommon.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent.putExtras(bundle);
						startActivity(intent);
						View view = LayoutInflater.from(context).inflate(
								R.layout.share_toast, null);
						TextView textscore = (TextView) view.findViewById(R.id.share_gold_text);
						TextView share_text=(TextView) view.findViewById(R.id.share_text);
						share_text.setText("获得金币");
						textscore.setText("  "+shakeResult.getCoinNum()+"金币");
						Toast toast = new Toast(getApplicationContext());
						toast.setGravity(Gravity.CENTER, 12, 40);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(view);
						toast.show();
						TableActivity.getScore();
						popup_mer_gold.dismiss();
						
					}else{
						// isCoinPanelExpanded limits the expansion to once per popup. initCoinPopup resets
						// it to false each time the popup is built.
						if(!isCoinPanelExpanded){
							isCoinPanelExpanded=true;
							merch_glods_bottom_opean_bt.setVisibility(View.GONE);
							merch_glods_bottom_opean_logo_bt.setVisibility(View.VISIBLE);
							// Grows the panel from its current laid-out height to 4/5 of the
							// screen height, which is 1536 on a 1920-pixel screen.
							startPropertyAnimation(layout, layout.getHeight(), Constant.H*4/5);
							congratulation_text.setVisibility(View.GONE);
							merchant_join_glods_number.setVisibility(View.VISIBLE);
							merchant_join_glods_text.setVisibility(View.VISIBLE);
							circularImage.setVisibility(View.VISIBLE);
							merch_close_btn.setVisibility(View.VISIBLE);
							alphaAnimation(merchant_join_glods_number);
							alphaAnimation(merchant_join_glods_text);
							TableActivity.getScore();
							// Detection restarts after expansion while the popup stays open, but
							// isCoinPopupOpen stays true until the popup is dismissed.
							mShakeListener.start();
							
							
						}
						
					}
				}
				
			}
		});
		
		
		
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// ----------设置蒙版-----------------
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);

			

		
			// Unlike the goods popups this one is not focusable, so key events still reach
			// onKeyDown, where isCoinPopupOpen suppresses the exit dialog.
			popup_mer_gold = new PopupWindow(popup_golds_view,
					dm.widthPixels, dm.heightPixels, false);
			popup_mer_gold.setBackgroundDrawable(new BitmapDrawable());
			popup_mer_gold.setAnimationStyle(R.style.pop);
			// The dismiss listener is attached after showing; dismissal can only happen later, so
			// the listener is always in place by then.
			popup_mer_gold.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
		
			
			popup_mer_gold.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					mShakeListener.start();
					isCoinPopupOpen=false;
					

				}
			});
			Utils.inputImage(context, path);
		}
	
	private void alphaAnimation(View view){
		Animation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
		alphaAnim.setDuration(1500);
		view.startAnimation(alphaAnim);
	}
	/**
	 * Builds the prize popup, used when getPrizeCode is non-null. Opening it also sets the home
	 * prompt flag in preferences, in Constant, and on TableActivity's static badge view.
	 */
	private void initShakeGift(){
		popup_gift_view=LayoutInflater.from(context).inflate(R.layout.shake_gift, null);
		RelativeLayout shake_gift=(RelativeLayout) popup_gift_view.findViewById(R.id.shake_gift);
		Utils.initView(shake_gift, Constant.W,
				Constant.H, 0, Utils.getStatusBar(context), 0,0);
		ImageView shake_gift_img=(ImageView) popup_gift_view.findViewById(R.id.shake_gift_img);
		Utils.initView4Relative(shake_gift_img, Constant.W,
				Constant.W, 0, 0, 0,0);
		TextView shake_gift_describe=(TextView) popup_gift_view.findViewById(R.id.shake_gift_describe);
		TextView shake_gift_win=(TextView) popup_gift_view.findViewById(R.id.shake_gift_win);
		ImageView shake_gift_close_btn=(ImageView) popup_gift_view.findViewById(R.id.shake_gift_close_btn);
		TextView shake_gift_get_btn=(TextView) popup_gift_view.findViewById(R.id.shake_gift_get_btn);
		int[] location=new int[2];
		shake_gift_win.getLocationOnScreen(location);
		initImage(shakeResult.getGoodsImg(), shake_gift_img);
		shake_gift_describe.setText(shakeResult.getGoodsName()+"\n"+"该奖品由【"+shakeResult.getProvider()+"】提供！");
		shake_gift_win.setText("市场价："+shakeResult.getPrice()+"元");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// ----------设置蒙版-----------------
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		

			popup_shake_gift = new PopupWindow(popup_gift_view,
					dm.widthPixels, dm.heightPixels, false);
			popup_shake_gift.setBackgroundDrawable(new BitmapDrawable());
			popup_shake_gift.setAnimationStyle(R.style.pop);
			popup_shake_gift.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
			
			// The flag is stored when the popup opens, so it stays set whether or not the user
			// claims the prize.
			SharedPreferencesUtil.setParameter(context, "homePromptType", true);
			Constant.homePromptType=true;
			TableActivity.home_prompt_type.setVisibility(View.VISIBLE);
			
		
		
		popup_shake_gift.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mShakeListener.start();
				
			}
		});
		
		shake_gift_close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popup_shake_gift.dismiss();
				mShakeListener.start();
				
			}
		});
		
		shake_gift_get_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The get button closes the popup and opens the exchange page in WebCommon, with
				// getPrizeExchangeId appended as the peId query value.
				popup_shake_gift.dismiss();
				
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setTitle("礼品兑换");
			    goPageInfo.setDetailUrl("http://app.example/html/wap/prize/msgExchange.html?peId="+shakeResult.getPrizeExchangeId());
				
				Intent intent = new Intent(context,
						WebCommon.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goPageInfo", goPageInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				
				
				
			}
		});
		
		
	}
	
	/**
	 * Single-method callback that receives a boolean shake type.
	 */
	public interface ShakeCallback {

		void callback(boolean shakeType);
		
	}  
	
	
	/**
	 * Listener handed to each new ShakeListener in onResume. One shake clears the current result
	 * popup and starts the next round.
	 */
	class Shake implements ShakeListener.OnShakeListener {
		@Override
		public void onShake() {
			
			
			if(popup_price!=null){
				popup_price.dismiss();
			}
			if(popup_goods!=null){
				popup_goods.dismiss();
			}
			if(popup_mer_gold!=null){
				popup_mer_gold.dismiss();
			}
			if(popup_activity!=null){
				popup_activity.dismiss();
			}
			if(Constant.isShakeType){
				mediaPlayer.start();
			}
			
			
			
			// isSpinning and isFetching are both raised before the fetch and spin start, so neither side
			// can deliver a result before the other has begun.
			isSpinning=true;
			isFetching=true;	
			getDataShake();
			startRotate();
			
			// Detection stays stopped until a popup or an error path starts it again, so shakes
			// during the spin are ignored.
			mShakeListener.stop();	
		}
	}

	/**
	 * Opens ExchangePrize with the prize in the "data" extra and a left slide transition.
	 */
	private void redeemPrize(PrizeInfo pi){
		Intent intent=new Intent(context,ExchangePrize.class);
		Bundle bun=new Bundle();
		bun.putSerializable("data", pi);
		intent.putExtras(bun);
		startActivity(intent);
		ShakeActivity.this.overridePendingTransition(
				R.anim.left_in, R.anim.left_out);
	}
	/**
	 * Created as a field of the activity on the main thread, so every message runs there. All view
	 * changes triggered by worker threads go through it.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes without a case here, such as MESSAGE_DEFAULT and SIGN_NO_DATA, fall through
			// the switch and do nothing.
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				// The check reads the message field, but the text comes from Constant.messages;
				// getMessageWin sets both to the same object.
				if (message.getMessage() != null) {
					crazily_channel_text.setText(Constant.messages.getYyNotice());
				} else {
					crazily_channel_text.setText("暂无公告");
				}
				break;
			case GOODS_SUCCESS:
				// Cart badge: the current text is parsed and incremented, so "3" becomes 4, while
				// an empty badge starts at 1. TableActivity.carNumber is kept equal to the shown
				// number.
				String sNum = (String) TableActivity.listen_num.getText();
				if (sNum != null && sNum.length() > 0) {
					TableActivity.carNumber = Integer.parseInt(sNum) + 1;
					TableActivity.listen_num.setText(String.valueOf(Integer.parseInt(sNum) + 1));
				} else {
					TableActivity.carNumber = 1;
					TableActivity.listen_num.setText("1");
				}
				TableActivity.listen_num.setVisibility(View.VISIBLE);
				Utils.showToast(ShakeActivity.this, "", "加入购物车", "成功", 1);
				popup_goods.dismiss();
				break;
			case GOODS_DEFAULT:
				Utils.showToast(ShakeActivity.this, "", Constant.error_prompt, "",
						1);
				break;
			case SET_DATA:

				if (isInForeground) {
					// Branch order sets priority: prize code first, then slide picture, then coin
					// number -1, which getIsXianShi splits into seckill (1) or plain goods (0).
					// Any other coin number opens the coin popup. For coin number -1, a
					// getIsXianShi outside 0 and 1 opens no popup.
					if(shakeResult.getPrizeCode()!=null){
						initShakeGift();
					}else if(shakeResult.getSlidePic()!=null){
						
						initActivityPopup();
					}
					else if(shakeResult.getCoinNum()==-1){
						if(shakeResult.getIsXianShi()==1){
							initSeckilling();
						}else if(shakeResult.getIsXianShi()==0){
							initGoodsPopup();
						}
						
						
					
					}else{
						// isCoinPopupOpen must be set before initCoinPopup. While it is true, onResume
						// and getSignInfo do not restart shake detection, and the back key shows
						// no exit dialog.
						isCoinPopupOpen=true;
						initCoinPopup();
						
					}
				}
				break;
			case NO_GOODS_DATA:
				if (isInForeground) {
					Utils.showToast(ShakeActivity.this, "", Constant.error_prompt, "",
							1);
					mShakeListener.start();
				}
				break;
			case NO_NETWORK:
				Utils.showToast(ShakeActivity.this, "", " 亲，无网络","查看网络是否畅通", 0);

				mShakeListener.start();
				break;
			 
			case CLOSE_DIALOG:
				// The flag is cleared before dismissing, so a second CLOSE_DIALOG does nothing.
				// Exceptions from dismiss are swallowed.
				if(isDialogShown){
					isDialogShown = false;
					try {
						if(dialog!=null){
						dialog.dismiss();
						}
					} catch (Exception e) {
					}
				}
				
				break;

			case SHOW_DIALOG:
				// A new dialog is created for each SHOW_DIALOG, and only the latest one is kept
				// for CLOSE_DIALOG.
				dialog = new MyProgressDialog(ShakeActivity.this,
						R.style.CustomProgressDialog,"正在加载...",true);
			try {
				if(dialog!=null){
			
				dialog.show();
				}
			} catch (Exception e) {
		    }
				break;
			// Refreshes TableActivity's score, clears the coin flag, dismisses popup_gold and
			// restarts detection.
			case SET_SCORE:
				TableActivity.getScore();
				isCoinPopupOpen=false;
				popup_gold.dismiss();
				mShakeListener.start();
				break;
			case SIGN_DATA:
				// Opens SignIn with the loaded signInfo. getSignInfo posts this only when
				// getSigninToday is 0.
				Intent intent=new Intent(context,SignIn.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("signInfo", signInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		
			}
		}

	};

	/**
	 * Confirm action of the exit dialog: it finishes the activity and ends the process.
	 */
	private OnClickListener exitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			System.gc();
			System.runFinalization();
			System.exit(0);
			confirmDialog.dismiss();
		}
	};

	/**
	 * Sends the goods id to the cart on a worker thread and reports back through GOODS_SUCCESS or
	 * GOODS_DEFAULT. The success case bumps the badge and closes the goods popup.
	 */
	public void addGoodsToCart() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String goodsid = String.valueOf(shakeResult.getGoodsId());
				boolean isSuccess = DataService.sendGoodsId(ShakeActivity.this,
						goodsid);
				if (isSuccess) {
					myHandler.sendEmptyMessage(GOODS_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GOODS_DEFAULT);
				}
			}
		}).start();
	}
	

	/**
	 * Shows an image by url. A cached bitmap is set at once; otherwise AsyncImageLoader fetches
	 * the image, and the callback sets it and stores it in imgcache under the url it reports.
	 * Nothing happens before context is set in onCreate.
	 */
	private void initImage(String imgUrl, final ImageView img) {
		if(context==null){
			return;
		}
		// A url for which Utils.getFileName yields null gets the default icon. This test runs
		// before the blank-url check.
		final String fileName = Utils.getFileName(imgUrl);
		if (fileName==null) {
			img.setBackgroundResource(R.drawable.default_icon);
			return;
		}
		if (imgUrl == null || imgUrl.trim().equals("")) {
			return;
		}
		Bitmap cacheBitmap = imgcache.get(imgUrl);
		if (cacheBitmap != null) {
			img.setImageBitmap(cacheBitmap);
		} else {
			asyncImageLoader.loadDrawable_ToBitmap(imgUrl, context,
					new ImageCallback_bitmap() {
						@Override
						public void imageLoaded(Bitmap bitmap,
								String imageUrl) {
							if (bitmap != null && img != null) {
								img.setImageBitmap(bitmap);
								imgcache.put(imageUrl, bitmap);							
							}

						}
					});
		}
		// A cache hit is then replaced by the result of Utils.toRoundCorner with 3, so images
		// taken from the cache end up rounded while freshly loaded ones do not.
		if (cacheBitmap != null) {

			img.setImageBitmap(Utils.toRoundCorner(cacheBitmap, 3));
		}
	}
	private AsyncImageLoader asyncImageLoader=new AsyncImageLoader(); 
	
	/**
	 * 初始化缓存
	 */
	List<Bitmap> bitmapCache = new ArrayList<Bitmap>();
	/**
	 * The cache budget is in kilobytes: one eighth of the heap limit. A 256 MB heap gives 262144
	 * KB and a cache of 32768 KB.
	 */
	int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	int cacheSize = maxMemory / 8;
	// 给LruCache分配1/8
	private LruCache<String, Bitmap> imgcache = new LruCache<String, Bitmap>(
			cacheSize) {
		// 必须重写此方法，来测量Bitmap的大小
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Measured in kilobytes to match cacheSize. A 500x400 ARGB_8888 bitmap has 2000 bytes
			// per row and 800000 bytes in all, counted as 781.
			return value.getRowBytes() * value.getHeight() / 1024;
		}
	};
	
	/**
	 * Stops detection and loads sign-in info on a worker thread, posting SIGN_DATA only when
	 * getSigninToday is 0. The finally block restarts detection on every path unless the coin
	 * popup is open.
	 */
	public void getSignInfo() {
		if(mShakeListener!=null){ 
			mShakeListener.stop();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					signInfo = DataService.getSignInfo(context);
					if (signInfo != null) {
						if(signInfo.getSigninToday()==0){
							myHandler.sendEmptyMessage(SIGN_DATA);
						}
					} else {
						myHandler.sendEmptyMessage(SIGN_NO_DATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					if(!isCoinPopupOpen){
						mShakeListener.start();
					}
					
				}
			}
		}).start();
	}
	

	
	@Override
	protected void onPause() {
		// Undoes onResume. It stops and detaches the listener, stops the sound, clears the spin
		// and releases the wake lock, then marks the screen as not in the foreground.
		super.onPause();
		mShakeListener.stop();
		isInForeground = false;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if(operatingAnim.isInitialized()){
			rotate.clearAnimation();
		}
		wakeLock.release(); 
		mShakeListener.setOnShakeListener(null);
		
		
	}
	
	@Override
	protected void onResume() {
		// Rebuilds per-visit state: a fresh ShakeListener bound to Shake, a new player and a fresh
		// spin animation. It then lays out the views again and may start the sign-in check.
		super.onResume();
		// 申请设备电源锁 
		wakeLock.acquire(); 
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new Shake());
		// While the coin popup is open, the new listener is left stopped; dismissing that popup
		// starts it.
		if(!isCoinPopupOpen){
			mShakeListener.start();
		}
		// The player made in onCreate or at the last resume is released before it is replaced.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.shakes);
		
		
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		operatingAnim.setInterpolator(interpolator);
		
		isInForeground = true;
		// Screen size is measured here if it is still zero, before the layout below uses it.
		if (Constant.W == 0 || Constant.H == 0) {
			Utils.getPhoneResolution(this);
		}
		Utils.initView4Relative(rotate, Constant.W * 3 / 10,
				Constant.W * 100 / 200,
				Constant.W * 7 / 20,
				Constant.H * 25 / 100 - 20, 0, 0);
		Utils.initView4Relative(
				light_ring_bg,Constant.W * 4 / 5,
				Constant.W * 4 / 5, Constant.W / 10,
				Constant.H / 10 - 20, 0, 0);
		Utils.initView4Relative(
				hands_bg,Constant.W * 3 / 4,Constant.W * 3 / 4,
				Constant.W / 8,Constant.H / 8 - 20,0, 0);
		// Unlike initView, the last offset here uses H*11/40. With W=1080 and H=1920, it is 1920 -
		// 528 - 189 = 1203.
		Utils.initView4Relative(words_discteption,
		 Constant.W*95/100,
				Constant.W*95/100*118/639,Constant.W*1/40,
				Constant.H -
				Constant.H*11/40-Constant.W * 95/100*118/639,
				0, 0);
		// Constant.isSign is used once: it is cleared before the checks, so a later resume does
		// not repeat them. Only a connected, logged-in user triggers getSignInfo.
		if(Constant.isSign){
			Constant.isSign=false;
			if(Utils.checkNetwork(context)){
				if(UserService.getUsedUser(context)!=null){
					getSignInfo();
				}
				
			}
		}
		bitmapCache.clear();
	}  

	@Override
	protected void onStop()  
	{	 
		super.onStop(); 
		// Stops detection and sound again when the activity is no longer visible, and marks it as
		// not in the foreground.
		if(mShakeListener!=null){
			mShakeListener.stop(); 
		}
		isInForeground = false;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		} 
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player created at the last onResume.
		mediaPlayer.release();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isCoinPopupOpen){
				String description="您确定要退出程序吗?";
				confirmDialog = new MyConfirmDialog(
						ShakeActivity.this.getParent(), "温馨提示",
						description, exitListener);
				confirmDialog.show();
			}
			
		} else
			result = false;
		return result;
	}
	
}
