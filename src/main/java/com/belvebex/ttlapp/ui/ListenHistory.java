/*
 * Runs a listening screen that hosts three tab fragments inside a scroll view and starts or stops
 * ListenInfoService, showing a pulsing animation while it runs. Touch listeners, two broadcast
 * receivers and MyTask all post message codes to the static ListenHandler, which does the UI work
 * on the main thread. Results arrive by broadcast and go through addNewResult, then either refresh
 * the interaction tab or raise the unread badge. Pulling down at the top of the scroll view clears
 * the current tab's pictures and schedules a timeout on the static timer. State is shared through
 * static fields here and through Constant flags such as listenServiceType, autoOpenType and time.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.adapter.FragmentTabAdapter;
import com.belvebex.ttlapp.model.ListenInfo;
import com.belvebex.ttlapp.model.PrizeInfo;
import com.belvebex.ttlapp.service.ListenInfoService;
import com.belvebex.ttlapp.service.ListenService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.MyScrollView;
import com.belvebex.ttlapp.view.MyProgressDialog;
import com.belvebex.ttlapp.view.Sentence;
import com.belvebex.ttlapp.view.VerticalScrollTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ListenHistory extends BaseActivity implements OnClickListener {
	private Context context;
	/**
	 * Action of the broadcasts this screen sends about the listening time. The "falg" extra is
	 * "open" when auto mode turns on while the service is already running, and "shuit" when auto
	 * mode turns off.
	 */
	public static final String CHANGE_LISTEN_TIME = "com.belvebex.ttlapp.service.listenservice.tiemchange";
	ImageView listen_anim_1, listen_anim_2, listen_anim_3,
			listen_anim_4, listen_anim_5, listen_anim_6;
	private ImageView listen_rl_anim11;
	/**
	 * Message codes for ListenHandler. The handler also matches the bare codes 20 and 100, and
	 * SHOW_FIRST sends 2 and TIME_OUT sends 3 to the fragments' own handlers.
	 */
	private final int SET_DATA = 1, SET_LIS = 7, REFRESH_LISTENSERVICE_NUMBER = 6,
			SHOW_DIALOG = 8, CLOSE_DIALOG = 9, SHOW_LISTENING = 10,
			SHOW_FIRST = 11, SHOW_SECOND = 12, SHOW_THIRD = 13, PIC_SUCCESS = 14,
			TIME_OUT = 15, START_ANIM = 19;

	RelativeLayout bottom_layout;
	RadioGroup radioGroup;
	/**
	 * Selected tab, shared across instances. The adapter callback writes the page position (0 to
	 * 2), while checkedChangeListener writes 1 to 3 by radio id, so the value depends on which
	 * listener ran last.
	 */
	private static int index = 0;
	/**
	 * Auto mode state: 0 is off, 1 is on. It is static, so it keeps its value when the activity is
	 * recreated.
	 */
	private static int isOpenFalg = 0;

	/**
	 * locY0 is the Y where a pull started at scroll 0, and locY is the Y on release. locY0 goes
	 * back to 0 after a refresh fires.
	 */
	private float locY0 = 0, locY = 0;

	/**
	 * Set on the first move seen at scroll 0, so that locY0 keeps the start of the pull rather
	 * than later points. It is cleared on every release.
	 */
	private boolean isTop = false;

	public static ListenHandler listenHandler;
	private LinearLayout header;

	VerticalScrollTextView scrollTextView;

	private TextView top_title;
	private ImageView top_lift_back;

	private List<ListenInfo> listenInfos = new ArrayList<ListenInfo>();
	private static int curlocY = 0;

	public List<Fragment> fragments = new ArrayList<Fragment>();

	RecommendListen recommendListen;
	ListenSelect listenSelect;
	ListenInteraction listenInteraction;

	Animation operatingAnim_1, operatingAnim_2, operatingAnim_3,
			operatingAnim_4, operatingAnim_5, operatingAnim_6;

	/**
	 * 160 dp converted to pixels in onCreate.
	 */
	private int scrollerDX = 0;

	MediaPlayer mediaPlayer;

	private myBroadCast broadCast;

	private myTimeBroadCast timebroadCast;

	// 自动识别按钮
	private ImageView isOpen;

	private Intent intentService;
	TextView tv;

	private boolean isRef = false;

	private TextView openalert;

	public String[] urls;

	public static Timer timer;
	/**
	 * A tenth of scrollerDX. For example, density 2 gives scrollerDX 320 and moveDistance 32.
	 */
	private static int moveDistance = 0;
	private static int Times = 0;

	private MyProgressDialog mDialog;

	public MyScrollView myscrollview;
	private TextView showunms;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters. The fragments list fixes the tab positions, listenHandler
		// must exist before the receivers that post to it are registered, and initPage must look
		// up the views before the touch listeners use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen);
		context = this;
		// Example of the conversion: density 1.5 gives 160 × 1.5 + 0.5 = 240.5, which truncates to
		// 240 px.
		scrollerDX = dip2px(context, 160);
		timer = new Timer();
		// index is static, so it is reset here or it would keep the last instance's tab.
		index=0;
		listenInteraction = new ListenInteraction();
		listenSelect = new ListenSelect();
		recommendListen = new RecommendListen();

		// The add order sets the page positions that OnRgsExtraCheckedChanged receives: 0 is
		// recommend, 1 is select, 2 is interaction.
		fragments.add(recommendListen);
		fragments.add(listenSelect);
		fragments.add(listenInteraction);

		
		recommendListen.getListenPicInfo();

		myscrollview = (MyScrollView) findViewById(R.id.myscrollview);
		TouchListenerImpl touchListenerImpl = new TouchListenerImpl();
		myscrollview.setOnTouchListener(touchListenerImpl);
		myscrollview.fullScroll(ScrollView.FOCUS_UP);

		openalert = (TextView) findViewById(R.id.openalert);
		intentService = new Intent(this, ListenInfoService.class);

		isOpen = (ImageView) findViewById(R.id.isopen);
		listenHandler = new ListenHandler();
		moveDistance = scrollerDX/10;
		bottom_layout = (RelativeLayout) this.findViewById(R.id.layout_bottom1);

		// 选择的那个tab
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup
				.setOnCheckedChangeListener(checkedChangeListener);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this,
				fragments, R.id.t_content, radioGroup);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int pos) {
						Message message = new Message();
						switch (pos) { 
						
						case 0:
							index = 0;
							myscrollview.scrollTo(0, 0);
							break;
						case 1:
							index = 1;
							myscrollview.scrollTo(0, 0);
							break;
						case 2:
							// Code 20 makes the handler reload the interaction tab from
							// listenInfos.
							message.what=20;
							listenHandler.sendMessage(message);
							myscrollview.scrollTo(0, 0);
							index = 2;
							// Opening the interaction tab counts as reading the new results, so
							// the badge is hidden and reset to "0". SET_LIS needs that numeric
							// text to add 1.
							if (showunms.isShown()) {
								showunms.setText("0");
								showunms.setVisibility(View.INVISIBLE);
							}
							showunms.setText("0");
							break;
						default:
							break;
						}
					}
				});

		showunms = (TextView) findViewById(R.id.showunms);
		listen_rl_anim11 = (ImageView) findViewById(R.id.listen_rl_anim11);

		Constant.number = 0;

		mediaPlayer = MediaPlayer.create(this, R.raw.listen);

		broadCast = new myBroadCast();
		IntentFilter filter = new IntentFilter(
				"com.belvebex.ttlapp.ui.ListenHistory");
		// Both receivers are unregistered in onDestroy. Each matching broadcast only posts a
		// message to listenHandler.
		context.registerReceiver(broadCast, filter);

		timebroadCast = new myTimeBroadCast();
		IntentFilter filtertime = new IntentFilter("time_out");
		context.registerReceiver(timebroadCast, filtertime);

		if (ListenService.getListenHistoryInfo(context).size() > 0) {
			listenInfos.addAll(ListenService.getListenHistoryInfo(context));
		}
		// Entries from position 100 on are deleted from storage but stay in listenInfos until the
		// next reload in onResume or onPause. For example, 105 entries lead to 5 deletions, for
		// positions 100 to 104.
		if (listenInfos.size() > 100) {
			for (int i = 100; i < listenInfos.size(); i++) {
				ListenService.deleteHistory(context, listenInfos.get(i).getId(),listenInfos.get(i).getTime());
			}
		}

		initPage();

		// 自动识别开
		isOpen.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The listener does not check the event action, so each event that reaches it
				// flips auto mode. Turning it on sets Constant.time to 600000, and turning it off
				// sets 120000. If the service is already running, turning on only sends a
				// broadcast instead of starting the service again.
				if (isOpenFalg == 0) {
					isOpen.setBackgroundResource(R.drawable.button_open);
					Constant.autoOpenType = true;
					// 启动后台
					Constant.time = 600000;
					boolean b = TableActivity
							.isServiceRunning(context,
									"com.belvebex.ttlapp.service.ListenInfoService");
					if (!b) {
						startService(intentService);

						tv.setText("正在识别听到的电视节目...");
						Constant.listenServiceType = true;
						listenHandler.sendEmptyMessage(SHOW_LISTENING);
						// listen_anim_5 has no animation. It only switches drawables in
						// SHOW_LISTENING and on stop.
						listen_anim_1.startAnimation(operatingAnim_1);
						listen_anim_2.startAnimation(operatingAnim_2);
						listen_anim_3.startAnimation(operatingAnim_3);
						listen_anim_4.startAnimation(operatingAnim_4);
						listen_anim_6.startAnimation(operatingAnim_6);

					} else {
						Intent intent = new Intent();
						intent.putExtra("falg", "open");
						intent.setAction(CHANGE_LISTEN_TIME);
						sendBroadcast(intent);
					}

					openalert.setText("自动识别:开");
					isOpenFalg = 1;
				} else if (isOpenFalg == 1) {
					Constant.time = 120000;
					Intent intent = new Intent();
					intent.putExtra("falg", "shuit");
					intent.setAction(CHANGE_LISTEN_TIME);
					sendBroadcast(intent);
					isOpen.setBackgroundResource(R.drawable.button_close);
					Constant.autoOpenType = false;
					openalert.setText("自动识别:关");
					isOpenFalg = 0;

				}
				return false;
			}
		});

		listen_rl_anim11.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches on the surrounding layout are forwarded by their place in the parent of
				// listen_anim_6 and isOpen (this view's place less the page's scroll): first to
				// listen_anim_6, else to isOpen. The isOpen hit area is widened by 20 px left and
				// right, 10 px above and 30 px below.
				int X = (int) event.getX();
				int Y = (int) event.getY() - myscrollview.getScrollY();
				if (isInside(X, Y, listen_anim_6.getLeft(),
						listen_anim_6.getRight(), listen_anim_6.getTop(),
						listen_anim_6.getBottom())) {
					listen_anim_6.dispatchTouchEvent(event);
				} else if (isInside(X, Y, isOpen.getLeft() - 20,
						isOpen.getRight() + 20, isOpen.getTop() - 10,
						isOpen.getBottom() + 30)) {
					isOpen.dispatchTouchEvent(event);
				}

				return false;
			}
		});

		listen_anim_6.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// anim_type is true while the listening state is shown. A touch then stops the
				// service and also turns auto mode off if it was on. Otherwise the touch starts
				// the service and the animations.
				if (anim_type) {
					tv.setText("请轻触Ting,开启识别");
					anim_type = false;

					listen_anim_5
							.setBackgroundResource(R.drawable.listen_anim_5_down);
					listen_anim_6
							.setBackgroundResource(R.drawable.listen_anim_6_down);

					listen_anim_1.clearAnimation();
					listen_anim_2.clearAnimation();
					listen_anim_3.clearAnimation();
					listen_anim_4.clearAnimation();
					listen_anim_6.clearAnimation();
					stopService(intentService);
					Constant.listenServiceType = false;
					if (isOpenFalg == 1) {
						Constant.time = 120000;
						Intent intent = new Intent();
						intent.putExtra("falg", "shuit");
						intent.setAction(CHANGE_LISTEN_TIME);
						sendBroadcast(intent);
						isOpen.setBackgroundResource(R.drawable.button_close);
						Constant.autoOpenType = false;
						openalert.setText("自动识别:关");
						isOpenFalg = 0;
					}

				} else {
					tv.setText("正在识别听到的电视节目...");
					Constant.listenServiceType = true;
					startService(intentService);
					listenHandler.sendEmptyMessage(SHOW_LISTENING);
					listen_anim_1.startAnimation(operatingAnim_1);
					listen_anim_2.startAnimation(operatingAnim_2);
					listen_anim_3.startAnimation(operatingAnim_3);
					listen_anim_4.startAnimation(operatingAnim_4);
					listen_anim_6.startAnimation(operatingAnim_6);

				}

				return false;

			}
		});

	}

	private void initPage() {
		// Sets the idle state: the badge is hidden at "0", the prompt is shown, and the listening
		// images use their "down" drawables. Constant.isListen is also cleared.
		scrollTextView = (VerticalScrollTextView) findViewById(R.id.scrollTextView);
		scrollTextView.setScrollY(0);
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		Constant.isListen = false;
		showunms.setVisibility(View.INVISIBLE);
		showunms.setText("0");
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("请轻触Ting，开启识别");
		tv.setVisibility(View.VISIBLE);
		listen_anim_1 = (ImageView) findViewById(R.id.listen_anim_1);
		listen_anim_2 = (ImageView) findViewById(R.id.listen_anim_2);
		listen_anim_3 = (ImageView) findViewById(R.id.listen_anim_3);
		listen_anim_4 = (ImageView) findViewById(R.id.listen_anim_4);
		listen_anim_5 = (ImageView) findViewById(R.id.listen_anim_5);
		listen_anim_6 = (ImageView) findViewById(R.id.listen_anim_6);

		operatingAnim_1 = AnimationUtils.loadAnimation(this,
				R.anim.linsten_an_1);
		// setFillAfter keeps each view at the last frame of its animation until clearAnimation is
		// called.
		operatingAnim_1.setFillAfter(true);

		operatingAnim_2 = AnimationUtils.loadAnimation(this,
				R.anim.linsten_an_2);
		operatingAnim_2.setFillAfter(true);

		operatingAnim_3 = AnimationUtils.loadAnimation(this,
				R.anim.linsten_an_3);
		operatingAnim_3.setFillAfter(true);

		operatingAnim_4 = AnimationUtils.loadAnimation(this,
				R.anim.linsten_an_4);
		operatingAnim_4.setFillAfter(true);

		operatingAnim_6 = AnimationUtils.loadAnimation(this,
				R.anim.linsten_an_6);
		operatingAnim_6.setFillAfter(true);

		// The scroll text holds two sentences, numbered 0 and 1. Case 100 shows it in place of tv
		// when listening stops.
		List<Sentence> lst = new ArrayList<Sentence>();
		Sentence sen = new Sentence(0, "未听到相匹配的互动 ");
		lst.add(0, sen);
		Sentence sen1 = new Sentence(1, "请将设备靠近声源，轻触Ting重试");
		lst.add(1, sen1);
		scrollTextView.setList(lst);
		scrollTextView.updateUI();

		// 最初的图片选中下
		listen_anim_5
				.setBackgroundResource(R.drawable.listen_anim_5_down);
		listen_anim_6
				.setBackgroundResource(R.drawable.listen_anim_6_down);
	}

	public boolean isInside(int tx, int ty, int minx, int maxx, int miny,
			int maxy) {
		// Both bounds are inclusive. For example, tx equal to minx, with ty inside, returns true.
		if (tx >= minx && tx <= maxx) {
			if (ty >= miny && ty <= maxy) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}
	
	
	
	private OnCheckedChangeListener checkedChangeListener=new OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Selecting the interaction radio sets Constant.isListen and trims listenInfos before
			// passing it to the tab.
			switch (checkedId) {
			case R.id.radio_recomment:
				index = 1;
				Constant.isListen = false;
				break;
			case R.id.radio_selectlis:
				index = 2;
				Constant.isListen = false;
				break;
			case R.id.radio_interaction:
				index = 3;
				Constant.isListen = true;
				showunms.setText("0");
				if (listenInfos.size() > 0) {
					// Because i is decremented after each removal, this always removes the head
					// until two entries remain. For example, 5 entries shrink to 4, 3, then 2, and
					// the check 2 > 2 fails, so the last two are kept. Lists of two or fewer are
					// left unchanged.
					for (int i = 0; i < listenInfos.size(); i++) {
						if (listenInfos.size() - i > 2) {
							listenInfos.remove(i--);
						} else {
							break;
						}
					}
				}
				listenInteraction.changeContent(1, listenInfos);
				break;
			}
		}
		
	};
	

	private void addNewResult() {
		// The sound plays on the handler's thread before the list update is queued.
		mediaPlayer.start();
		// The latest entry is put at the front of listenInfos on the UI thread, which also reads
		// and reloads the list. The list is then shown by posting SET_LIS. Nothing is posted when
		// the list is still empty.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (Constant.info_history != null) {
					listenInfos.add(0, Constant.info_history);
					Constant.listenFalg = true;
				}
				if (listenInfos.size() > 0) {
					listenHandler.sendEmptyMessage(SET_LIS);
				}
			}
		});

	}

	class ListenHandler extends Handler {
		/**
		 * The handler is created in onCreate without a Looper argument, so it runs on the main
		 * thread. Messages posted from timer or receiver threads are handled there.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_DATA:
				listenInteraction.changeContent(1, listenInfos);
				break;
			case REFRESH_LISTENSERVICE_NUMBER:
				addNewResult();
				break;
			case SET_LIS:

				// On tab index 2 the interaction list is refreshed. Otherwise the badge text is
				// parsed and increased, for example from "3" to "4".
				if (index == 2) {
					listenInteraction.changeContent(1, listenInfos);
				} else {
					if (!showunms.isShown()) {
						showunms.setVisibility(View.VISIBLE);
					}
					showunms.setText(String.valueOf(Integer.parseInt(showunms
							.getText().toString()) + 1));
				}

				break;
			case SHOW_DIALOG:
				// Each SHOW_DIALOG creates a new dialog, and CLOSE_DIALOG dismisses only the most
				// recent one. Exceptions from show and dismiss are ignored.
				mDialog = new MyProgressDialog(context,
						R.style.CustomProgressDialog, "正在加载...", true);
				try {
					if (mDialog != null) {
						mDialog.show();
					}
				} catch (Exception e) {
				}

				break;
			case CLOSE_DIALOG:
				if (mDialog != null && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
					}
				}
				break;
			// SHOW_LISTENING only sets the text, the drawables and anim_type. Every caller starts the
			// five animations itself right after posting it.
			case SHOW_LISTENING:
				scrollTextView.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				tv.setText("正在识别听到的电视节目...");
				anim_type = true;
				listen_anim_5
						.setBackgroundResource(R.drawable.listen_an_5);
				listen_anim_6
						.setBackgroundResource(R.drawable.listen_an_6);

				break;
			case START_ANIM:
				// Acts only when listening is not already flagged, so the service and the
				// animations are not started twice.
				if (!Constant.listenServiceType) {
					tv.setText("正在识别听到的电视节目...");
					Constant.listenServiceType = true;
					startService(intentService);
					listenHandler.sendEmptyMessage(SHOW_LISTENING);
					listen_anim_1.startAnimation(operatingAnim_1);
					listen_anim_2.startAnimation(operatingAnim_2);
					listen_anim_3.startAnimation(operatingAnim_3);
					listen_anim_4.startAnimation(operatingAnim_4);
					listen_anim_6.startAnimation(operatingAnim_6);
				}

				break;
			case SHOW_FIRST:
				// Message 2 goes to the static handler of the tab matching index. getListenPicInfo
				// is then called on a newly created fragment, not on the instance held in
				// fragments.
				Message message = new Message();
				message.what = 2;
				if (1 == index) {
					ListenSelect.lisHandler.sendMessage(message);
					ListenSelect recommendListen = new ListenSelect();
					recommendListen.getListenPicInfo();
				} else if (index == 0) {
					RecommendListen.lisHandler.sendMessage(message);
					RecommendListen recommendListen = new RecommendListen();
					recommendListen.getListenPicInfo();
				} else if (2 == index) {
					if (!myscrollview.isShown()) {
						myscrollview.setVisibility(View.VISIBLE);
					}
				}
				break;
			case SHOW_SECOND:
				myscrollview.setVisibility(View.VISIBLE);

				break;
			case SHOW_THIRD:
				myscrollview.setVisibility(View.VISIBLE);
				break;
			case PIC_SUCCESS:
				// A picture result cancels the pending timeout. Setting timer to null makes the
				// next pull gesture create a new Timer.
				if (null != timer) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				if (1 == index) {

				}
				if (index == 0) {
				}

				if (!myscrollview.isShown()) {
					myscrollview.setVisibility(View.VISIBLE);
				}

				if (!Constant.listenFirst) {
					Constant.listenFirst = true;
				}
				myscrollview.scrollTo(0, 0);
				break;
			case TIME_OUT:
				// On timeout message 3 goes to the fragment of the current tab, whose isTimeout is
				// reset. Index 2 only makes the scroll view visible again.

				Message messagetime = new Message();
				messagetime.what = 3;
				// Index 2 does not match any branch here, so only the visibility and scroll steps
				// below run.
				if (index == 0) {
					RecommendListen.lisHandler.sendMessage(messagetime);
					RecommendListen.isTimeout = false;
				} else if (1 == index) {
					ListenSelect.lisHandler.sendMessage(messagetime);
					ListenSelect.isTimeout = false;
				}
				if (!myscrollview.isShown()) {
					myscrollview.setVisibility(View.VISIBLE);
				}
				myscrollview.scrollTo(0, 0);
				break;
			case 20:
				listenInteraction.changeContent(1, listenInfos);
				break;
			case 100:
				// Code 100 comes from the "time_out" broadcast. It returns the screen to idle:
				// animations cleared, auto mode off with Constant.time at 120000, and the service
				// stopped.
				scrollTextView.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				tv.setText("请轻触Ting，开启识别");
				anim_type = false;
				listen_anim_5
						.setBackgroundResource(R.drawable.listen_anim_5_down);
				listen_anim_6
						.setBackgroundResource(R.drawable.listen_anim_6_down);
				listen_anim_1.clearAnimation();
				listen_anim_2.clearAnimation();
				listen_anim_3.clearAnimation();
				listen_anim_4.clearAnimation();
				listen_anim_6.clearAnimation();
				isOpen.setBackgroundResource(R.drawable.button_close);
				isOpenFalg = 0;

				Constant.time = 120000;
				Constant.autoOpenType = false;
				openalert.setText("自动识别:关");
				stopService(intentService);
				Constant.listenServiceType = false;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	

	private void redeemPrize(PrizeInfo pi) {

		// The prize is passed as a Serializable under the "data" key. The page opens with the
		// left_in and left_out animation pair.
		Intent intent = new Intent(context, ExchangePrize.class);
		Bundle bun = new Bundle();
		bun.putSerializable("data", pi);
		intent.putExtras(bun);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receivers must be unregistered here, because they were registered against this
		// activity's context in onCreate.
		Constant.listenFirst = true;
		unregisterReceiver(broadCast);
		unregisterReceiver(timebroadCast);
		Constant.number = 0;
		mediaPlayer.release();
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded from storage. If the service is still flagged as running, the
		// listening state and the animations that onPause cleared are shown again.
		listenInfos.clear();
		listenInfos.addAll(ListenService.getListenHistoryInfo(context));
		Log.e("sssss", "Constant.listenServiceType====" + Constant.listenServiceType);
		if(Constant.listenServiceType){
			listenHandler.sendEmptyMessage(SHOW_LISTENING);
			listen_anim_1.startAnimation(operatingAnim_1);
			listen_anim_2.startAnimation(operatingAnim_2);
			listen_anim_3.startAnimation(operatingAnim_3);
			listen_anim_4.startAnimation(operatingAnim_4);
			listen_anim_6.startAnimation(operatingAnim_6);
		}
		

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Animations and the listening prompt are reset on every pause. Only
		// Constant.listenServiceType records whether the service is still running, and onResume
		// relies on it.
		Constant.listenFirst = true;
		anim_type = false;
		tv.setText("请轻触Ting,开启识别");
		listen_anim_1.clearAnimation();
		listen_anim_2.clearAnimation();
		listen_anim_3.clearAnimation();
		listen_anim_4.clearAnimation();
		listen_anim_6.clearAnimation();
		listen_anim_5
				.setBackgroundResource(R.drawable.listen_anim_5_down);
		listen_anim_6
				.setBackgroundResource(R.drawable.listen_anim_6_down);
		// The list is reloaded from storage, which drops entries added in memory by addNewResult that
		// were not stored.
		listenInfos.clear();
		listenInfos.addAll(ListenService.getListenHistoryInfo(context));

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.top_lift_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 定时器类
	 */
	public class MyTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, 15000 ms after a pull refresh. It only posts TIME_OUT, so
			// all UI work happens on the handler's thread.
			Log.e("sssss", "indexindexindexindexindexindex=" + index);
			Message message = new Message();
			message.what = TIME_OUT;
			listenHandler.sendMessage(message);
		}
	}

	public class myBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this screen's action counts as one new result. The result itself
			// is read from Constant.info_history in addNewResult.
			listenHandler.sendEmptyMessage(REFRESH_LISTENSERVICE_NUMBER);
		}
	}

	public class myTimeBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			listenHandler.sendEmptyMessage(100);
		}
	}

	/**
	 * Read and written by the touch listeners, the handler and onPause. Only SHOW_LISTENING sets
	 * it to true.
	 */
	boolean anim_type = false;

	// 在顶部下拉时刷新
	private class TouchListenerImpl implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Detects a pull-down at the top. For example, a move at scroll 0 records locY0 = 50,
			// and a release at Y 200 gives 150 > 100 with locY0 > 1, so the refresh fires.
			// Releasing without a recorded start leaves locY0 at 0, which fails the > 1 check.
			int scrollY = v.getScrollY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				curlocY=0;
				locY = event.getY();
				Log.e("sssss", "    locY====" + locY + "      locY0=" + locY0);
				if (scrollY == 0 && ((int) locY - (int) locY0) > 100 && ((int)locY0)>1) {
					locY0 = 0;
					if (timer == null) {
						timer = new Timer();
					}
					if (1 == index) {
						if (ListenSelect.recomendPics != null) {
							ListenSelect.recomendPics.clear();
						}

					} else if (index == 0) {
						if (RecommendListen.recomendPics != null) {
							RecommendListen.recomendPics.clear();
						}
					}

					// Tab index 2 has no refresh. The other tabs get a 15000 ms timeout task and a
					// SHOW_FIRST message after 500 ms. The timer is created again here if
					// PIC_SUCCESS set it to null.
					if (2 != index) {
						timer.schedule(new MyTask(), 15000);
						listenHandler.sendEmptyMessageDelayed(SHOW_FIRST, 500);
					}

				}
				isTop = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (scrollY == 0 && !isTop) {
					isTop = true;
					locY0 = event.getY();
				}
				curlocY=scrollY;
				break;

			}

			return false;
		}

	}

}
