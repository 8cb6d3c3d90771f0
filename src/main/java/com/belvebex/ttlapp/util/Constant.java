/*
 * Holds app-wide values in static fields. Fixed endpoints, a chat host and port, broadcast action
 * strings and numeric room and user error codes are final constants. Beside them sit many public
 * non-final fields that act as shared mutable state. These start at their declared defaults, or at
 * null, false or 0, each time the class is loaded, and any code can overwrite them.
 */
package com.belvebex.ttlapp.util;

import com.belvebex.ttlapp.model.HomeMessages;
import com.belvebex.ttlapp.model.ListenInfo;
import com.belvebex.ttlapp.model.LoadPic;
import com.belvebex.ttlapp.model.VersionInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;

import java.util.ArrayList;
import java.util.List;

public class Constant {
	public static int W;
	public static int H;
	public static String audioVersion;
	public static final String WEBURL = "http://live.example/interface/dataService";
	public static final String HOST = "chat.example";
	public static final int PORT = 5222;

	/**
	 * CONNECT_ALLXMPP (2015) and CONNECT_MUTILCHAT (2014) are distinct ints, so one check can tell
	 * them apart.
	 */
	public static final int CONNECT_ALLXMPP = 2015;
	public static final String appid = "YOUR_APP_ID";
	public static final String appkey = "YOUR_APP_KEY";

	public static final String home_url = "http://live.example/html/wap/index_2014_12_04.html";
	public static final String games_url = "http://live.example/html/wap/game.html";
	// 我的热点-newslist
	public static final String hot_url = "http://live.example/html/wap/news.html?parentCode=00";

	public static final String address_url = "http://shop.example/wap/tmpl/member/address_list.html";
	public static final String cart_url = "https://shop.example/wap/tmpl/cart_list.html";
	// 收藏界面
	public static final String collect_url = "https://shop.example/wap/tmpl/member/favorites.html";
	// 我的电视-newslist
	public static final String kan_url = "http://live.example/html/wap/news.html?parentCode=000";
	// 排行榜
	public static final String top_url = "https://live.example/html/wap/ranking.html";
	// 搜索
	public static final String search_hot_url = "http://shop.example/mobile/interface.php?act=hotsearch";
	public static final String search_url = "https://shop.example/wap/tmpl/product_list.html?keyword=";
	// 我的Prize
	public static final String Myprize_url = "https://live.example/html/wap/member/prizeList.html";
	// 商城
	public static final String sholist_url = "http://shop.example/wap/index.html";
	// 订单
	public static final String orderList_url = "http://shop.example/wap/tmpl/member/order_list.html";
	// Message
	public static final String message_url = "https://live.example/html/wap/userMsg.html";
	// Prize
	public static final String prize_url = "http://live.example/html/wap/prize/list.html";
	public static final String prize_exchange_url = "https://live.example/html/wap/prize/msgExchange.html?peId=";
	public static final String UploadVoiceUrl = "http://upload.example:80/FileUploadService/upload";

	/**
	 * The four action strings are all different from each other and share one suffix.
	 */
	public static final String XMPPSERVICE_ACTION = "com.xmppservicebroadcast.tingbefm";
	public static final String XMPPSERVICE_SEND_MESSAGE = "com.xmppservicebroadcastsendmessage.tingbefm";
	public static final String XMPPSERVICE_CONNECT_STATE = "com.xmppservicebroadcastconnectstate.tingbefm";
	public static final String XMPP_ACTION = "com.xmppbroadcast.tingbefm";

	public static int CartGoodsNum = 0;
	public static int OrderNum = 0; // 订单数目
	public static int ActivityNum = 0; // 活动数目
	public static int PrizeNum = 0; // 礼品数目
	public static String wallet; // 钱包数目
	public static int Collection = 0;
	public static WebGoPageInfo push_goPageInfo = null;
	public static String Skip;

	public static boolean isPush = false;
	public static boolean isPlayMusic = false;
	public static boolean isAtPeple = false;
	public static boolean isFirst;
	public static boolean isHomeType;// 首页为列表
	public static boolean home_lucency_type;// 首页透明度
	public static boolean shake_lucency_type;// 摇听透明度
	public static boolean listen_lucency_type;// Listen透明度
	/**
	 * A boxed Boolean, unlike most flags here; if it were ever set to null, testing it as a plain
	 * boolean would throw NullPointerException on unboxing, and the same holds for isShakeType,
	 * isLotteryPay, isPayOk, listenServiceType and autoOpenType.
	 */
	public static Boolean homePromptType = false;// 判断Home底部控制按钮是否出现
	public static String _sdcard_tvapp_download_;
	public static String img_name = "ttloading.jpg";
	public static String _sdcard_tTLapp_imgs_;
	public static String _sdcard_tTLapp_mRecorder_;
	public static String SharedPreference = "belvebex_ttl_4.0.2_data";
	public static String avatar = "";// UserImage
	public static String shareId;// share_id
	public static LoadPic loadPic = null; // 开机加载界面

	public static String shareErweiMaUrl = "http://static.example/download/IOS/qrcode.jpg";
	public static String shaerDownloadUrl = "http://radio.example/download.html";

	/**
	 * Boxed Long with no initial value, so it is null until assigned and must be checked before
	 * unboxing; lastRunTime is the same.
	 */
	public static Long lastUseTime;
	public static HomeMessages messages = null; // 接收的消息
	public static Long lastRunTime;
	public static boolean isConnection = false; // 判断网络是否链接成xmpp

	public static boolean listenFalg = false;
	public static boolean listenFirst = false;
	public static boolean isListen = true;

	/**
	 * VERSION_CODE ends with the same twelve digits as RELEASE_DATE, and its leading 4.0.2 also
	 * appears in the SharedPreference name, so these three values currently agree in their shared
	 * parts.
	 */
	public static String VERSION_CODE = "4.0.2.201505141720";
	public static String RELEASE_DATE = "201505141720";
	public static boolean deBug = false;

	public static String com_id = "76";

	public static String APP_CACAHE_DIRNAME = "/webcache";
	public static String channel = "1";
	/**
	 * Anchored by ^ and $, it matches exactly eleven digits: a 1, then either 3, 5, 7 or 8
	 * followed by any digit, or the pair 47, then eight more digits; a string starting 146 fails,
	 * because after 14 only 7 is accepted.
	 */
	public static String regPhoneNum = "^(1(([3578][0-9])|(47)))\\d{8}$";

	public static String deviceId = "";
	public static String osName = "android";
	public static String osVersions = "";
	public static String brand = "";
	public static String model = "";
	public static String operator = "";

	public static String error_prompt = "";// 错误提示信息
	public static String gameRuleUrl = "";// 游戏规则
	public static String uploadUrl = "";// 图片上传地址

	public static boolean maintainType = false; // 是否为维护状态
	public static Boolean isShakeType = true; // 摇听播放状态 true为显示摇听播放状态，false为显示播放中状态

	/**
	 * Fifteen distinct codes between 101 and 117; 112 and 113 are not taken here.
	 */
	public final static int KICK_USER = 110;
	public final static int GROUP_NOT_EXIST = 101;
	public final static int FORBIDDEN_ENTER_ROOM = 107;
	public final static int FORBIDDEN_SPEACK = 108;
	public final static int ROOM_NOT_EXIST = 104;
	public final static int ROOM_ERROR_TIME = 102;
	public final static int ROOM_NOT_START = 114;
	public final static int ROOM_END = 115;
	public final static int ROOM_ACTIVITITY = 116;
	public final static int USER_NOT_EXIST = 105;
	public final static int USER_OTHER_LOGIN = 111;
	public final static int GET_ROLE_ERROR = 106;
	public final static int MESSAGE_FORMAT_ERROR = 103;
	public static final int ROOM_USER_FULL = 109;
	public static final int LIFT_A_BAN = 117;

	public static boolean isSpeaking = false;

	public static Integer ScreenH;// 活动参考高度

	/**
	 * Both lists start empty rather than null, so code can add to them before any other
	 * assignment.
	 */
	public static List<List<String>> redList = new ArrayList<List<String>>();
	public static List<List<String>> blueList = new ArrayList<List<String>>();
	public static Boolean isLotteryPay = false;// 判断购买奖券的
	public static Boolean isPayOk = false;// 支付成功

	public static final int CONNECT_MUTILCHAT = 2014;

	public static boolean isNew = false; // 活跃分数提示
	public static int score = 0;
	public static String prizeStr;// 成功兑换的物品
	public static String TVname = "";// 门户

	public static VersionInfo versionInfo;
	public static ListenInfo info_history;
	public static long loading_updateTime;

	public static String cpid = "YOUR_CP_ID";

	public static Boolean listenServiceType = false;
	public static Boolean autoOpenType = false;
	public static int time = 120000;

	public static int number = 0;

	public static int error_code;

	public static int web_outTime = 15000;

	public static boolean isOrderPay = false;

	public static String hostUrl = "";

	public static String photo_selector = "";

	public static String AtPeople;

	public static boolean isHistory = false;

	public static boolean isSign = true;

	public static String pageNameDetail = "";
	
	public static boolean appRun = false;

	/**
	 * Null until set, unlike most String fields here, which start as "".
	 */
	public static String ROOM_TO_ENTER_ID=null;
	
	public static boolean IS_CHATING=false;
	
	public static boolean isActivity=false;

}
