/*
 * Sends form-encoded POST requests to the data service, parses the JSON array it answers with, and
 * turns the first element's "data" into the app's model objects. Each public call goes post →
 * request → readAnswer, then getData or getDataArray, which checks the code and fills
 * Constant.error_code and Constant.error_prompt for the UI to read afterwards. Those error fields,
 * like Constant.uploadUrl, hostUrl, loadPic and maintainType, are static, so the call that
 * finishes last decides what they hold. post turns a network failure into a null result;
 * getVersion calls request directly and throws IOException instead.
 */
package com.belvebex.ttlapp.service;

import android.content.Context;

import com.belvebex.ttlapp.model.HomeMessages;
import com.belvebex.ttlapp.model.HomePrizeInfo;
import com.belvebex.ttlapp.model.ListenInfo;
import com.belvebex.ttlapp.model.ListenScoreInfo;
import com.belvebex.ttlapp.model.LoadPic;
import com.belvebex.ttlapp.model.ShakeResult;
import com.belvebex.ttlapp.model.ShareGold;
import com.belvebex.ttlapp.model.SignInfo;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.model.UserOtherInfo;
import com.belvebex.ttlapp.model.VersionInfo;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.RecomendPic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls to the data service at Constant.WEBURL. Each is a form POST of "method" and its
 * parameters, plus uid and token of the user in use; the answer is
 * [{"code":"100","desc":"","data":...}]. On failure Constant.error_code holds the code (301-309:
 * the login has expired; 0: no network) and Constant.error_prompt the text to show.
 */
public class DataService {

	/**
	 * uid and token are added only when a context is given and UserService reports a user in use;
	 * otherwise the request carries just the method and the listed parameters.
	 */
	private static JSONArray request(Context context, String method, String... params) throws IOException, JSONException {
		StringBuilder body = new StringBuilder("method=" + method);
		UserInfo user = context == null ? null : UserService.getUsedUser(context);
		if (user != null) {
			body.append("&uid=").append(URLEncoder.encode(user.getUid(), "UTF-8"));
			body.append("&token=").append(URLEncoder.encode(user.getToken(), "UTF-8"));
		}
		// Parameters come as name/value pairs. Only values are URL-encoded and a null value is
		// sent empty; a trailing name with no value is dropped by the i + 1 < params.length test.
		// For example ("mobile", "138", "code", null, "x") gives "&mobile=138&code=".
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.append('&').append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(Constant.WEBURL).openConnection();
		// Connecting may take up to 10 s and reading up to 15 s. A timeout surfaces as an
		// IOException, which post reports as error code 0.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The connection is released in finally, whether the write, the read or the JSON parse
		// fails.
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return readAnswer(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the whole body into memory in 4 KB chunks and parses it as UTF-8 text into a JSON
	 * array. A body that is not an array throws JSONException. An HTTP error status makes
	 * getInputStream throw IOException.
	 */
	private static JSONArray readAnswer(HttpURLConnection conn) throws IOException, JSONException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return new JSONArray(bos.toString("UTF-8"));
	}

	/**
	 * The answer, or null when the service could not be reached.
	 */
	private static JSONArray post(Context context, String method, String... params) throws JSONException {
		// Only IOException is caught here; a malformed answer still throws JSONException to the
		// caller.
		try {
			return request(context, method, params);
		} catch (IOException e) {
			e.printStackTrace();
			// Code 0 tells the UI that the service could not be reached, as opposed to a code sent
			// by the service.
			Constant.error_code = 0;
			Constant.error_prompt = "网络连接失败，请稍后再试";
			return null;
		}
	}

	/**
	 * The "data" of a successful answer (an empty object when it has none), else null with the
	 * error code and text kept in Constant.
	 */
	private static JSONObject getData(JSONArray ja) throws JSONException {
		if (ja == null) {
			return null;
		}
		// Only element 0 of the answer is read. error_code is set on success as well, so a
		// successful call leaves 100 there.
		JSONObject jo = ja.getJSONObject(0);
		Constant.error_code = jo.optInt("code");
		// The code is compared as text; optString also turns a numeric 100 into "100", so both
		// forms count as success.
		if (!"100".equals(jo.optString("code"))) {
			Constant.error_prompt = jo.optString("desc", "");
			return null;
		}
		// When "data" is missing or is not an object, an empty object is returned so that callers
		// can still use != null to test for success.
		JSONObject data = jo.optJSONObject("data");
		return data == null ? new JSONObject() : data;
	}

	private static JSONArray getDataArray(JSONArray ja) throws JSONException {
		// getData runs first only to check the code and set the error fields. "data" is then read
		// again from element 0 as an array; a non-array value gives an empty array, not null.
		if (getData(ja) == null) {
			return null;
		}
		JSONArray data = ja.getJSONObject(0).optJSONArray("data");
		return data == null ? new JSONArray() : data;
	}

	/**
	 * 统计启动次数与上次使用时长
	 */
	public static boolean apprunCount(Context context, Long lastRunTime, Long lastUseTime) throws JSONException {
		// Success here means only that the code was 100; any data in the answer is ignored.
		return getData(post(context, "apprunCount", "lastRunTime", String.valueOf(lastRunTime), "lastUseTime",
				String.valueOf(lastUseTime), "channel", Constant.channel, "version", Constant.VERSION_CODE, "osName",
				Constant.osName, "osVersion", Constant.osVersions, "brand", Constant.brand, "model", Constant.model)) != null;
	}

	/**
	 * 登录，失败返回null
	 */
	public static UserInfo login(Context context, String phone, String password) throws JSONException {
		JSONArray ja = post(context, "login", "mobile", phone, "password", password);
		if (getData(ja) == null) {
			return null;
		}
		// After the code check, the whole answer array, not just "data", goes to
		// DataAnalysis.json2UserInfo.
		return DataAnalysis.json2UserInfo(ja, context);
	}

	/**
	 * 注册（type "1"），code为短信验证码
	 */
	public static JSONArray register(Context context, String type, String phone, String code, String password) throws JSONException {
		JSONArray ja = post(context, "register", "type", type, "mobile", phone, "code", code, "password", password);
		// getData is called only to set Constant.error_code and error_prompt. The raw answer, or
		// null when the service is unreachable, goes back to the caller to check. The other
		// JSONArray-returning calls below follow the same pattern.
		getData(ja);
		return ja;
	}

	/**
	 * 发送短信验证码：type "1" 注册，"2" 找回密码
	 */
	public static JSONArray pushSMSCode(Context context, String type, String phone) throws JSONException {
		JSONArray ja = post(context, "pushSMSCode", "type", type, "mobile", phone);
		getData(ja);
		return ja;
	}

	/**
	 * 修改当前用户的密码
	 */
	public static JSONArray userResetPassword(Context context, String oldPassword, String newPassword) throws JSONException {
		JSONArray ja = post(context, "userResetPassword", "oldPassword", oldPassword, "newPassword", newPassword);
		getData(ja);
		return ja;
	}

	/**
	 * 找回密码：短信验证码（pushSMSCode type "2"）加新密码。ForgetPassword calls it.
	 */
	public static JSONArray findPassword(Context context, String phone, String code, String newPassword) throws JSONException {
		JSONArray ja = post(context, "findPassword", "mobile", phone, "code", code, "password", newPassword);
		getData(ja);
		return ja;
	}

	/**
	 * 当前用户的金币数，失败时返回Constant.score
	 */
	public static int refreshUserScore(Context context) throws JSONException {
		JSONObject data = getData(post(context, "refreshUserScore"));
		// A successful answer must contain "score"; otherwise getInt throws JSONException.
		return data == null ? Constant.score : data.getInt("score");
	}

	/**
	 * 个人中心：购物车、订单、收藏、足迹、奖品、未读消息、钱包及资料
	 */
	public static UserOtherInfo getUserOtherInfo(Context context) throws JSONException {
		JSONObject data = getData(post(context, "getUserOtherInfo"));
		if (data == null) {
			return null;
		}
		UserOtherInfo info = new UserOtherInfo();
		info.setCartGoodsNum(data.optInt("cartGoodsNum"));
		info.setOrderNum(data.optInt("orderNum"));
		info.setCollection(data.optInt("collection"));
		info.setActivityNum(data.optInt("activityNum"));
		info.setPrizeNum(data.optInt("prizeNum"));
		info.setMsgUnreadNum(data.optInt("msgUnreadNum"));
		info.setWallet(data.optString("wallet", "0.00"));
		info.setName(data.optString("name", ""));
		info.setGender(data.optInt("gender"));
		info.setBirthday(data.optString("birthday", ""));
		return info;
	}

	/**
	 * 最新版本
	 */
	public static VersionInfo getVersion(Context context) throws JSONException, IOException {
		// Uses request rather than post, so a network failure throws IOException here instead of
		// returning null and setting error code 0.
		JSONObject data = getData(request(context, "getVersion", "version", Constant.VERSION_CODE, "channel",
				Constant.channel));
		if (data == null) {
			return null;
		}
		VersionInfo info = new VersionInfo();
		// code and downloadUrl are required; the other fields fall back to defaults.
		info.setCode(data.getString("code"));
		info.setDownloadUrl(data.getString("downloadUrl"));
		info.setDescription(data.optString("description", ""));
		info.setForced(data.optInt("forced"));
		return info;
	}

	/**
	 * 图片上传地址，存入Constant.uploadUrl和Constant.hostUrl
	 */
	public static String getUploadUrl(Context context) throws JSONException {
		JSONObject data = getData(post(context, "getUploadUrl"));
		if (data == null) {
			return null;
		}
		// Both URLs are required. The stored uploadUrl is the address EditProfile uploads photos
		// to.
		Constant.uploadUrl = data.getString("uploadUrl");
		Constant.hostUrl = data.getString("hostUrl");
		return Constant.uploadUrl;
	}

	/**
	 * 购物车商品数，失败返回0
	 */
	public static int getCartNum(Context context) throws JSONException {
		JSONObject data = getData(post(context, "getCartNum"));
		return data == null ? 0 : data.getInt("cartNum");
	}

	/**
	 * 今日签到状态
	 */
	public static SignInfo getSignInfo(Context context) throws JSONException {
		JSONObject data = getData(post(context, "getSignInfo"));
		if (data == null) {
			return null;
		}
		SignInfo info = new SignInfo();
		// All four fields are required; any missing one throws JSONException.
		info.setSigninToday(data.getInt("signinToday"));
		info.setSigninDate(data.getInt("signinDate"));
		info.setRightScore(data.getInt("rightScore"));
		info.setMaxScore(data.getInt("maxScore"));
		return info;
	}

	/**
	 * 签到领金币
	 */
	public static boolean getIsSign(Context context, int uid) {
		try {
			// Parse errors are caught here and reported as false, the same result as a failed
			// answer.
			return getData(post(context, "signIn", "signUid", String.valueOf(uid))) != null;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 公告
	 */
	public static HomeMessages getMessages(Context context) throws JSONException {
		JSONObject data = getData(post(context, "getMessages"));
		if (data == null) {
			return null;
		}
		HomeMessages messages = new HomeMessages();
		// isNull keeps a missing or JSON-null message as Java null instead of text.
		messages.setMessage(data.isNull("message") ? null : data.getString("message"));
		messages.setYyNotice(data.optString("yyNotice", ""));
		return messages;
	}

	/**
	 * 摇一摇的结果，没有结果返回null（Constant.error_prompt为提示）
	 */
	public static ShakeResult getShakeResult(Context context, String cpid) throws JSONException {
		JSONObject data = getData(post(context, "getShakeResult", "cpid", cpid));
		if (data == null) {
			return null;
		}
		ShakeResult result = new ShakeResult();
		result.setPrizeCode(data.isNull("prizeCode") ? null : data.getString("prizeCode"));
		result.setPrizeExchangeId(data.optString("prizeExchangeId", ""));
		result.setSlidePic(data.isNull("slidePic") ? null : data.getString("slidePic"));
		result.setProvider(data.optString("provider", ""));
		result.setContent(data.optString("content", ""));
		result.setGoodsId(data.optString("goodsId", ""));
		result.setIsComment(data.optString("isComment", "0"));
		result.setListPic(data.optString("listPic", ""));
		result.setUrl(data.optString("url", ""));
		result.setTel(data.optString("tel", "0"));
		result.setGoodsImg(data.optString("goodsImg", ""));
		result.setGoodsName(data.optString("goodsName", ""));
		result.setPrice(data.optString("price", "0"));
		result.setMarketPrice(data.optString("marketPrice", "0"));
		result.setGoodsLeft(data.optInt("goodsLeft"));
		result.setTotal(data.optInt("total"));
		result.setXinshiPrice(data.optString("xinshiPrice", ""));
		// coinNum defaults to -1 when absent, while the other counts default to 0.
		result.setCoinNum(data.optInt("coinNum", -1));
		result.setIsXianShi(data.optInt("isXianShi"));
		return result;
	}

	/**
	 * 商品加入购物车
	 */
	public static boolean sendGoodsId(Context context, String goodsId) {
		try {
			return getData(post(context, "sendGoodsId", "goodsId", goodsId)) != null;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 栏目图片列表（"TJFX" 推荐，"JXFX" 精选），失败返回null
	 */
	public static List<RecomendPic> getListenPic(Context context, String code, int pageSize, int pageNo) throws JSONException {
		// An answer with the success code but no array gives an empty list; only a failed answer
		// or an unreachable service gives null.
		JSONArray data = getDataArray(post(context, "getListenPic", "code", code, "pageSize", String.valueOf(pageSize),
				"pageNo", String.valueOf(pageNo)));
		if (data == null) {
			return null;
		}
		List<RecomendPic> list = new ArrayList<RecomendPic>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject jo = data.getJSONObject(i);
			RecomendPic pic = new RecomendPic();
			// id is required on every item; one item without it throws, and the whole list is
			// lost.
			pic.setId(jo.getInt("id"));
			pic.setTitle(jo.optString("title", ""));
			pic.setListPic(jo.optString("listPic", ""));
			pic.setSlidePic(jo.optString("slidePic", ""));
			pic.setDetailUrl(jo.optString("detailUrl", ""));
			pic.setModel(jo.optString("model", ""));
			pic.setIsComment(jo.optString("isComment", "0"));
			pic.setVideoUrl(jo.optString("videoUrl", ""));
			pic.setClickNum(jo.optInt("clickNum"));
			pic.setIkeNum(jo.optInt("ikeNum"));
			pic.setCommnetNum(jo.optInt("commnetNum"));
			list.add(pic);
		}
		return list;
	}

	/**
	 * 听到的节目或活动（matches: [{cpid, md5, type}]），带所得奖品或金币；没有匹配返回null
	 */
	public static ListenInfo doActivity(Context context, JSONArray matches) throws JSONException {
		// The match list is serialised to JSON text and sent in a single form field.
		JSONObject data = getData(post(context, "doActivity", "matches", matches.toString()));
		if (data == null) {
			return null;
		}
		return json2ListenInfo(data);
	}

	/**
	 * 领取收听所得金币（scoreCode来自doActivity），返回新的金币数，失败返回-1。ListenInteraction calls it.
	 */
	public static int receiveScore(Context context, String scoreCode) throws JSONException {
		JSONObject data = getData(post(context, "receiveScore", "scoreCode", scoreCode));
		// -1 separates failure from a real score of 0.
		return data == null ? -1 : data.getInt("score");
	}

	private static ListenInfo json2ListenInfo(JSONObject data) throws JSONException {
		ListenInfo info = new ListenInfo();
		// id is the only required field; every other field falls back to a default.
		info.setId(data.getString("id"));
		info.setTitle(data.optString("title", ""));
		info.setModel(data.optString("model", ""));
		info.setPulishDate(data.optString("pulishDate", ""));
		info.setSlidePic(data.optString("slidePic", ""));
		info.setListPic(data.optString("listPic", ""));
		info.setDetailUrl(data.optString("detailUrl", ""));
		info.setSummary(data.optString("summary", ""));
		info.setModelName(data.optString("modelName", ""));
		info.setIsComment(data.optInt("isComment"));
		info.setVideoUrl(data.optString("videoUrl", ""));
		info.setJoinNum(data.optInt("joinNum"));
		// When the service sends no time, the current time in milliseconds is stored as text.
		info.setTime(data.optString("time", String.valueOf(System.currentTimeMillis())));
		// The prize and score parts are set only when present as objects, so either one may stay
		// unset on the result.
		JSONObject prize = data.optJSONObject("prize");
		if (prize != null) {
			HomePrizeInfo p = new HomePrizeInfo();
			p.setId(prize.optString("id", ""));
			p.setName(prize.optString("name", ""));
			p.setPrice(prize.optString("price", ""));
			p.setProvider(prize.optString("provider", ""));
			p.setPic(prize.optString("pic", ""));
			p.setPrizeCode(prize.optString("prizeCode", ""));
			p.setPrizeExchangeId(prize.optString("prizeExchangeId", ""));
			info.setHomePrizeInfo(p);
		}
		JSONObject score = data.optJSONObject("score");
		if (score != null) {
			ListenScoreInfo s = new ListenScoreInfo();
			s.setScore(score.optString("score", ""));
			s.setScoreCode(score.optString("scoreCode", ""));
			info.setScoreInfo(s);
		}
		return info;
	}

	/**
	 * 修改资料：昵称、性别（1 男, 2 女）、生日、头像（已上传图片的地址）。EditProfile calls it.
	 */
	public static JSONArray editUserInfo(Context context, String name, int gender, String birthday, String avatar)
			throws JSONException {
		// gender goes as its number; the service gets the same 0/1/2 code that EditProfile keeps.
		JSONArray ja = post(context, "editUserInfo", "name", name, "gender", String.valueOf(gender), "birthday",
				birthday, "avatar", avatar);
		getData(ja);
		return ja;
	}

	/**
	 * 意见反馈。FeedBack calls it.
	 */
	public static JSONArray feedback(Context context, String content) throws JSONException {
		// The app version goes with the feedback text.
		JSONArray ja = post(context, "feedback", "content", content, "version", Constant.VERSION_CODE);
		getData(ja);
		return ja;
	}

	/**
	 * 金币兑换礼品：数量、收件人、电话、邮寄地址。ExchangePrize calls it.
	 */
	public static JSONArray exchangePrize(Context context, String prizeId, int num, String name, String phone, String address)
			throws JSONException {
		JSONArray ja = post(context, "exchangePrize", "prizeId", prizeId, "num", String.valueOf(num), "name", name,
				"phone", phone, "address", address);
		getData(ja);
		return ja;
	}

	/**
	 * 爆料：内容、已上传图片的路径（以逗号分隔）、地址、电话。MyBaoLiao calls it.
	 */
	public static JSONArray sendBaoLiao(Context context, String content, String pics, String address, String phone)
			throws JSONException {
		JSONArray ja = post(context, "sendBaoLiao", "content", content, "pics", pics, "address", address, "phone",
				phone);
		getData(ja);
		return ja;
	}

	/**
	 * 开机加载图片与维护状态，存入Constant.loadPic和Constant.maintainType。JSLoading calls it.
	 */
	public static LoadPic getLoadPic(Context context) throws JSONException {
		JSONObject data = getData(post(context, "getLoadPic"));
		if (data == null) {
			return null;
		}
		LoadPic pic = new LoadPic();
		pic.setPic(data.optString("pic", ""));
		pic.setUpdateTime(data.optLong("updateTime"));
		// Constant.loadPic and maintainType are set only on success, so a failed call leaves their
		// earlier values.
		Constant.loadPic = pic;
		// Only a maintain value of 1 turns maintenance on; any other value or a missing one turns
		// it off.
		Constant.maintainType = data.optInt("maintain") == 1;
		return pic;
	}

	/**
	 * 分享成功后领取金币（shareId = Constant.shareId）。Utils.ShareApp calls it.
	 */
	public static ShareGold getShareGold(Context context, String shareId) throws JSONException {
		JSONObject data = getData(post(context, "shareGold", "shareId", shareId));
		if (data == null) {
			return null;
		}
		ShareGold gold = new ShareGold();
		gold.setPrize(data.optInt("prize"));
		gold.setScore(data.optInt("score"));
		return gold;
	}

	/**
	 * 热门搜索词：GET Constant.search_hot_url，应答格式同上，data为词的数组；失败返回null。WebSearchActivity calls it.
	 */
	public static List<String> getHotSearch(Context context) throws JSONException {
		// A plain GET with no form body, uid or token. The answer still goes through the code
		// check, so the error fields are set here too.
		JSONArray words;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Constant.search_hot_url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			JSONArray answer = readAnswer(conn);
			conn.disconnect();
			words = getDataArray(answer);
		} catch (IOException e) {
			e.printStackTrace();
			// Unlike post, a network failure here leaves Constant.error_code and error_prompt as
			// they were.
			return null;
		}
		if (words == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < words.length(); i++) {
			// getString turns elements that are not strings into text.
			list.add(words.getString(i));
		}
		return list;
	}
}
