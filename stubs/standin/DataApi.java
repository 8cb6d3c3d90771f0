/*
 * Stand-in for the app's data service (Constant.WEBURL): the operations that
 * com.belvebex.ttlapp.service.DataService calls, computed from stubs/catalogue.json and from the
 * requests seen so far (accounts, tokens, SMS codes, scores, sign-ins, carts, stock, history).
 * Request: form fields "method", "uid", "token" and the method's own fields.
 * Answer: [{"code":"100","desc":"","data":...}]; failures: code 200 with the text in "desc",
 * 301 token no longer valid, 302 not logged in.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the app's data-service requests from a parsed catalogue and from state kept in memory.
 * call() passes one request to run(), which picks a helper by the method name. A helper either
 * returns the data or throws Fail with a code, and call() wraps either outcome in a one-element
 * JSON array and logs it. Accounts are indexed by mobile and by uid, and auth() accepts only the
 * account's current token, so a new login or a password recovery ends older tokens. admin()
 * changes test settings between requests, and both entry points are synchronized on the instance,
 * so requests are handled one at a time.
 */
class DataApi {

	/**
	 * A coded refusal: call() sends the code as the answer's "code" and the message as its "desc".
	 * The codes are 200 for an ordinary refusal, 301 for a stale token and 302 for a missing uid.
	 */
	private static class Fail extends Exception {
		final int code;

		Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	/**
	 * Everything kept about one user. password holds only the SHA-256 hex of the password, and
	 * token is null after findPassword until the next login.
	 */
	private static class Account {
		String uid, mobile, password, token, userName = "", birthday = "";
		String avatar;// the picture's address: the one uploaded through editUserInfo, else one drawn for the uid
		/**
		 * Counters reported by getUserOtherInfo. prizes and unread rise together when a prize is
		 * won or exchanged, orders rises only in exchange, and nothing here lowers any of them.
		 */
		int gender, score, orders, prizes, collection, unread;
		/**
		 * Kept in cents and shown with two decimals, so 1234 is reported as "12.34".
		 */
		long walletCents;
		List<String> cart = new ArrayList<String>();
		/**
		 * A copy of each doActivity answer given to this user while logged in; its length is
		 * reported as activityNum.
		 */
		JSONArray history = new JSONArray();
		/**
		 * Keys of one-time rewards already given: "share"+shareId, "listen"+programme id, and
		 * "score"+id+":"+date. Because the last key holds the date, the score reward can be given
		 * once per day.
		 */
		Set<String> won = new HashSet<String>();
		/**
		 * Day of the last sign-in; streak is the run of consecutive days ending on that day, that
		 * day included.
		 */
		LocalDate signDay;
		int streak;
	}

	/**
	 * Read on every request and never modified, except through copies.
	 */
	private final JSONObject cat;
	/**
	 * Both maps hold the same Account objects; register is the only place that adds to them.
	 */
	private final Map<String, Account> byMobile = new HashMap<String, Account>();
	private final Map<String, Account> byUid = new HashMap<String, Account>();
	/**
	 * Keyed "type:mobile", with one pending code per pair. A new request overwrites the code, and
	 * a correct use removes it.
	 */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/**
	 * One counter map for four stocks, told apart by key: a shake item's id, "prize"+programme
	 * prize id, and "exchange"+prize id.
	 */
	private final Map<String, Integer> stock = new HashMap<String, Integer>();
	/**
	 * Totals across all users and never reset: "pic"+id counts listings, "join"+id counts activity
	 * calls.
	 */
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	/**
	 * Maps a score code to {owning Account, Integer score}. receiveScore removes the entry, so a
	 * code pays only once and only to its owner.
	 */
	private final Map<String, Object[]> scoreCodes = new HashMap<String, Object[]>();
	private final SecureRandom random = new SecureRandom();
	/**
	 * seq numbers both "PZ" and "SC" codes, so no two codes repeat across the two kinds.
	 * shakeCount is the round-robin position in the shake list.
	 */
	private int nextUid = 10001, seq, shakeCount, runs;
	/**
	 * An item id or goodsId forced for the next shake only; shake() clears it on use.
	 */
	private String shakeNext;
	/**
	 * dayOffset shifts today() so that sign-in streaks and daily score keys can be tested across
	 * days.
	 */
	private int maintain, forced, dayOffset;
	/** Size of the APK served (-1: the catalogue's; 0: none, answered 404); pause in ms after each 4 KB of a file. */
	volatile int apkSize = -1, fileDelay;
	private String version, notice;
	/** Method whose answers are cut in half, as by a dropped connection (setting "cut"; empty: none). */
	private String cut = "";

	/**
	 * The system properties standin.version, standin.forced and standin.maintain take precedence
	 * over the catalogue's values. A missing required catalogue key throws JSONException.
	 */
	DataApi(String catalogue) throws JSONException {
		cat = new JSONObject(catalogue);
		JSONObject v = cat.getJSONObject("version");
		version = System.getProperty("standin.version", v.getString("code"));
		forced = Integer.getInteger("standin.forced", v.optInt("forced"));
		maintain = Integer.getInteger("standin.maintain", cat.optInt("maintain"));
		notice = cat.optString("notice", "");
		JSONArray shake = cat.getJSONArray("shake");
		for (int i = 0; i < shake.length(); i++) {
			JSONObject it = shake.getJSONObject(i);
			// A shake item's "total" is preferred over "stock"; when neither is present, its stock
			// starts at 0.
			stock.put(it.getString("id"), it.has("total") ? it.getInt("total") : it.optInt("stock"));
		}
		JSONArray progs = cat.getJSONArray("programmes");
		for (int i = 0; i < progs.length(); i++) {
			JSONObject prize = progs.getJSONObject(i).optJSONObject("prize");
			if (prize != null) {
				stock.put("prize" + prize.getString("id"), prize.getInt("stock"));
			}
		}
		JSONArray prizes = cat.getJSONArray("prizes");
		for (int i = 0; i < prizes.length(); i++) {
			stock.put("exchange" + prizes.getJSONObject(i).getString("id"), prizes.getJSONObject(i).getInt("surplus"));
		}
	}

	int apkSize() throws JSONException {
		// A negative setting falls back to the catalogue's size, so -1 means the catalogue's and 0
		// means none.
		return apkSize >= 0 ? apkSize : cat.getJSONObject("version").getInt("apkSize");
	}

	/**
	 * Only the settings present in p are changed. A non-numeric value for a numeric setting throws
	 * NumberFormatException to the caller, and any settings listed above it are already applied by
	 * then. The returned state leaves out apkSize, fileDelay and cut.
	 */
	synchronized String admin(Map<String, String> p) throws JSONException {
		if (p.containsKey("maintain")) {
			maintain = Integer.parseInt(p.get("maintain"));
		}
		if (p.containsKey("version")) {
			version = p.get("version");
		}
		if (p.containsKey("forced")) {
			forced = Integer.parseInt(p.get("forced"));
		}
		if (p.containsKey("notice")) {
			notice = p.get("notice");
		}
		if (p.containsKey("shakeNext")) {
			shakeNext = p.get("shakeNext");
		}
		if (p.containsKey("dayOffset")) {
			dayOffset = Integer.parseInt(p.get("dayOffset"));
		}
		if (p.containsKey("apkSize")) {
			apkSize = Integer.parseInt(p.get("apkSize"));
		}
		if (p.containsKey("fileDelay")) {
			fileDelay = Integer.parseInt(p.get("fileDelay"));
		}
		if (p.containsKey("cut")) {
			cut = p.get("cut");
		}
		return new JSONObject().put("maintain", maintain).put("version", version).put("forced", forced)
				.put("notice", notice).put("shakeNext", shakeNext == null ? "" : shakeNext).put("dayOffset", dayOffset)
				.toString();
	}

	synchronized String call(Map<String, String> p) {
		String method = p.getOrDefault("method", "");
		JSONObject reply = new JSONObject();
		try {
			try {
				Object data = run(method, p);
				// A helper returning null still produces an object, so the client always sees a
				// "data" of {} on success.
				reply.put("code", "100").put("desc", "").put("data", data == null ? new JSONObject() : data);
			} catch (Fail f) {
				reply.put("code", String.valueOf(f.code)).put("desc", f.getMessage());
			}
			StandIn.log("standin.log", method + " uid=" + p.get("uid") + " -> " + reply.getString("code"));
		} catch (RuntimeException | JSONException e) {
			e.printStackTrace();
			return "[{\"code\":\"200\",\"desc\":\"请求有误\"}]";
		}
		String answer = new JSONArray().put(reply).toString();
		// Truncating at half the length, for example 40 characters to 20, leaves JSON that cannot
		// be parsed, as a dropped connection would.
		return method.equals(cut) ? answer.substring(0, answer.length() / 2) : answer;
	}

	private Object run(String method, Map<String, String> p) throws Fail, JSONException {
		switch (method) {
		case "apprunCount":
			return new JSONObject().put("runs", ++runs);
		case "pushSMSCode":
			return pushSMSCode(p);
		case "register":
			return register(p);
		case "login":
			return login(p);
		case "userResetPassword": {
			Account a = auth(p);
			// The old password is checked before the new one is validated, so a wrong old password
			// is reported even when the new one is too short.
			if (!a.password.equals(hash(p.get("oldPassword")))) {
				throw new Fail(200, "原密码错误");
			}
			a.password = hash(checkPassword(p.get("newPassword")));
			return null;
		}
		case "findPassword": {
			Account a = byMobile.get(p.get("mobile"));
			if (a == null) {
				throw new Fail(200, "该手机号未注册");
			}
			checkCode("2", p);
			a.password = hash(checkPassword(p.get("password")));
			// Clearing the token makes every later auth() for this account fail with 301 until the
			// next login.
			a.token = null;
			return null;
		}
		case "refreshUserScore":
			return new JSONObject().put("score", auth(p).score);
		case "getUserOtherInfo": {
			Account a = auth(p);
			return new JSONObject().put("cartGoodsNum", a.cart.size()).put("orderNum", a.orders)
					.put("collection", a.collection).put("activityNum", a.history.length()).put("prizeNum", a.prizes)
					.put("msgUnreadNum", a.unread).put("wallet", String.format("%d.%02d", a.walletCents / 100, a.walletCents % 100))
					.put("name", a.userName).put("gender", a.gender).put("birthday", a.birthday);
		}
		case "editUserInfo": {
			Account a = auth(p);
			String name = p.getOrDefault("name", "").trim();
			if (name.isEmpty()) {
				throw new Fail(200, "昵称不能为空");
			}
			a.userName = name;
			// A non-numeric gender throws NumberFormatException, which call() turns into the
			// generic 200 answer.
			a.gender = Integer.parseInt(p.getOrDefault("gender", "0"));
			a.birthday = p.getOrDefault("birthday", "");
			// An empty or missing avatar keeps the current picture address.
			if (!p.getOrDefault("avatar", "").isEmpty()) {
				a.avatar = p.get("avatar");
			}
			return new JSONObject().put("avatar", a.avatar);
		}
		case "getVersion":
			// downloadUrl is built from the current version, so a version changed through admin()
			// also changes the file asked for.
			return new JSONObject().put("code", version).put("forced", forced)
					.put("description", cat.getJSONObject("version").optString("description"))
					.put("downloadUrl", "http://static.example/files/apk/ttlapp-" + version + ".apk");
		case "getUploadUrl":
			return new JSONObject().put("uploadUrl", cat.getString("uploadUrl")).put("hostUrl", cat.getString("hostUrl"));
		case "getLoadPic":
			// The loadPic object is copied first so that adding maintain does not alter the
			// catalogue.
			return new JSONObject(cat.getJSONObject("loadPic").toString()).put("maintain", maintain);
		case "getMessages":
			// An empty notice gives a JSON null for "message" but an empty string for "yyNotice".
			return new JSONObject().put("message", notice.isEmpty() ? JSONObject.NULL : notice).put("yyNotice", notice);
		case "getCartNum":
			return new JSONObject().put("cartNum", auth(p).cart.size());
		case "getSignInfo":
			return signInfo(auth(p));
		case "signIn":
			return signIn(auth(p));
		case "getShakeResult":
			return shake(p);
		case "sendGoodsId":
			return sendGoods(auth(p), p.get("goodsId"));
		case "getListenPic":
			return listenPic(p);
		case "doActivity":
			return doActivity(p);
		case "receiveScore": {
			Account a = auth(p);
			Object[] sc = scoreCodes.get(p.get("scoreCode"));
			// The owner is compared by identity, so another user's code gets the same refusal as
			// one already claimed.
			if (sc == null || sc[0] != a) {
				throw new Fail(200, "金币已领取或不存在");
			}
			scoreCodes.remove(p.get("scoreCode"));
			a.score += (Integer) sc[1];
			return new JSONObject().put("score", a.score);
		}
		case "feedback":
			StandIn.log("feedback.log", "uid=" + p.get("uid") + " " + required(p, "content", "请输入反馈内容"));
			return null;
		case "sendBaoLiao": {
			String content = required(p, "content", "请输入爆料内容");
			StandIn.log("baoliao.log", "uid=" + p.get("uid") + " phone=" + p.get("phone") + " address="
					+ p.get("address") + " pics=" + p.get("pics") + " " + content);
			return null;
		}
		case "exchangePrize":
			return exchange(auth(p), p);
		case "hotsearch":
			return cat.getJSONArray("hotSearch");
		case "shareGold": {
			Account a = auth(p);
			int score = cat.optInt("shareScore");
			// Set.add returns false for a shareId already rewarded, which gives zero instead of a
			// second reward.
			if (!a.won.add("share" + p.get("shareId"))) {
				return new JSONObject().put("prize", 0).put("score", 0);
			}
			a.score += score;
			return new JSONObject().put("prize", 1).put("score", score);
		}
		default:
			throw new Fail(200, "未知的请求");
		}
	}

	private static String hash(String s) {
		try {
			// String.valueOf turns a null into the text "null" before hashing. Every stored
			// password has at least 6 characters, so a missing password field never matches.
			byte[] d = MessageDigest.getInstance("SHA-256").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String required(Map<String, String> p, String key, String tip) throws Fail {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail(200, tip);
		}
		// Returns the value untrimmed; trimming is used only for the emptiness test.
		return v;
	}

	private static String checkPassword(String pwd) throws Fail {
		if (pwd == null || pwd.length() < 6) {
			throw new Fail(200, "密码不能少于6位");
		}
		return pwd;
	}

	/**
	 * A missing uid is a 302 (not logged in). A uid with no account, no token or a different token
	 * is a 301.
	 */
	private Account auth(Map<String, String> p) throws Fail {
		String uid = p.get("uid");
		if (uid == null || uid.isEmpty()) {
			throw new Fail(302, "请先登录");
		}
		Account a = byUid.get(uid);
		if (a == null || a.token == null || !a.token.equals(p.get("token"))) {
			throw new Fail(301, "登录已失效，请重新登录");
		}
		return a;
	}

	/** The account of a valid uid/token, or null. */
	private Account user(Map<String, String> p) {
		try {
			return auth(p);
		} catch (Fail f) {
			return null;
		}
	}

	/**
	 * Type "1" is for registration and needs an unused mobile; type "2" is for recovery and needs
	 * a registered one. The code is zero-padded to six digits, so 42 becomes "000042". It is only
	 * written to sms.log and never returned.
	 */
	private Object pushSMSCode(Map<String, String> p) throws Fail {
		String mobile = p.getOrDefault("mobile", "");
		String type = p.getOrDefault("type", "1");
		if (!mobile.matches("^1\\d{10}$")) {
			throw new Fail(200, "手机号格式不正确");
		}
		if ("1".equals(type) && byMobile.containsKey(mobile)) {
			throw new Fail(200, "该手机号已注册");
		}
		if ("2".equals(type) && !byMobile.containsKey(mobile)) {
			throw new Fail(200, "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(type + ":" + mobile, code);
		StandIn.log("sms.log", "mobile=" + mobile + " type=" + type + " code=" + code);
		return null;
	}

	private void checkCode(String type, Map<String, String> p) throws Fail {
		String code = smsCodes.get(type + ":" + p.get("mobile"));
		// A wrong code leaves the stored one in place, so it can be tried again.
		if (code == null || !code.equals(p.get("code"))) {
			throw new Fail(200, "验证码错误");
		}
		smsCodes.remove(type + ":" + p.get("mobile"));
	}

	private JSONObject userData(Account a) throws JSONException {
		return new JSONObject().put("uid", a.uid).put("token", a.token).put("userName", a.userName)
				.put("name", a.userName).put("mobile", a.mobile).put("avatar", a.avatar).put("birthday", a.birthday)
				.put("gender", a.gender).put("age", "");
	}

	/**
	 * The mobile's format was checked by pushSMSCode when the code was issued, and checkCode needs
	 * that code for the same mobile. Because the code is used up before the password is checked, a
	 * too-short password needs a new code.
	 */
	private Object register(Map<String, String> p) throws Fail, JSONException {
		String mobile = p.getOrDefault("mobile", "");
		if (byMobile.containsKey(mobile)) {
			throw new Fail(200, "该手机号已注册");
		}
		checkCode("1", p);
		Account a = new Account();
		a.password = hash(checkPassword(p.get("password")));
		a.uid = String.valueOf(nextUid++);
		a.mobile = mobile;
		a.avatar = "http://static.example/files/pic/avatar_" + a.uid + ".png";
		a.token = UUID.randomUUID().toString();
		JSONObject reg = cat.getJSONObject("register");
		a.score = reg.optInt("score");
		byMobile.put(mobile, a);
		byUid.put(a.uid, a);
		// isPrize is 1 only when the catalogue's registration score is positive.
		return userData(a).put("isPrize", a.score > 0 ? 1 : 0).put("prizeStr", reg.optString("prizeStr"));
	}

	private Object login(Map<String, String> p) throws Fail, JSONException {
		Account a = byMobile.get(p.get("mobile"));
		if (a == null) {
			throw new Fail(200, "该手机号未注册");
		}
		if (!a.password.equals(hash(p.get("password")))) {
			throw new Fail(200, "密码错误");
		}
		a.token = UUID.randomUUID().toString();
		return userData(a);
	}

	private LocalDate today() {
		return LocalDate.now().plusDays(dayOffset);
	}

	/** Consecutive days signed before today (today's sign-in included once made). */
	private int streak(Account a) {
		if (a.signDay == null || a.signDay.isBefore(today().minusDays(1))) {
			return 0;
		}
		return a.signDay.equals(today()) ? a.streak - 1 : a.streak;
	}

	/**
	 * The reward is rewards[min(days, last index)], so with [5,10,15], 0 days gives 5 and 7 days
	 * gives 15. signinDate is the streak before today.
	 */
	private JSONObject signInfo(Account a) throws JSONException {
		JSONArray rewards = cat.getJSONArray("signRewards");
		int days = streak(a);
		return new JSONObject().put("signinToday", today().equals(a.signDay) ? 1 : 0).put("signinDate", days)
				.put("rightScore", rewards.getInt(Math.min(days, rewards.length() - 1)))
				.put("maxScore", rewards.getInt(rewards.length() - 1));
	}

	private Object signIn(Account a) throws Fail, JSONException {
		if (today().equals(a.signDay)) {
			throw new Fail(200, "今天已经签到过了");
		}
		// The reward is read before the streak is updated, so it depends on the days signed before
		// today.
		JSONObject info = signInfo(a);
		a.streak = streak(a) + 1;
		a.signDay = today();
		a.score += info.getInt("rightScore");
		return new JSONObject().put("score", a.score).put("rightScore", info.getInt("rightScore"));
	}

	private JSONObject shakeItem(String id) throws JSONException {
		JSONArray items = cat.getJSONArray("shake");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			if (it.getString("id").equals(id) || it.optString("goodsId").equals(id)) {
				return it;
			}
		}
		return null;
	}

	/**
	 * A forced shakeNext item is used first. Otherwise the items are taken round-robin for at most
	 * one pass, skipping gifts with no stock. shakeCount advances for each item looked at, skipped
	 * or not: with 3 items and a count of 4, index 1 is tried first.
	 */
	private Object shake(Map<String, String> p) throws Fail, JSONException {
		if (p.getOrDefault("cpid", "").isEmpty()) {
			throw new Fail(200, "缺少频道");
		}
		JSONArray items = cat.getJSONArray("shake");
		JSONObject it = null;
		if (shakeNext != null) {
			it = shakeItem(shakeNext);
			shakeNext = null;
		}
		for (int i = 0; it == null && i < items.length(); i++) {
			JSONObject c = items.getJSONObject(shakeCount++ % items.length());
			if (!"gift".equals(c.getString("kind")) || stock.get(c.getString("id")) > 0) {
				it = c;
			}
		}
		// A forced gift with no stock fails here; an unknown forced id gives null and falls
		// through to the round robin.
		if (it == null || ("gift".equals(it.getString("kind")) && stock.get(it.getString("id")) <= 0)) {
			throw new Fail(200, "亲，什么也没摇到，再摇一次吧");
		}
		// Anonymous shakes are allowed. Coins are then 0, but a gift still takes one from stock.
		Account a = user(p);
		String kind = it.getString("kind");
		JSONObject r = new JSONObject().put("provider", it.optString("provider")).put("content", it.optString("content"))
				.put("tel", it.optString("tel", "0")).put("url", it.optString("url"));
		if ("coins".equals(kind)) {
			int coins = a == null ? 0 : it.getInt("coinNum");
			if (a != null) {
				a.score += coins;
			}
			return r.put("coinNum", coins).put("goodsImg", it.optString("goodsImg"));
		}
		if ("gift".equals(kind)) {
			String id = it.getString("id");
			stock.put(id, stock.get(id) - 1);
			String code = "PZ" + (++seq);
			if (a != null) {
				a.prizes++;
				a.unread++;
			}
			return r.put("prizeCode", code).put("prizeExchangeId", it.getString("prizeExchangeId"))
					.put("slidePic", it.getString("slidePic")).put("goodsName", it.optString("goodsName"))
					.put("goodsImg", it.optString("goodsImg")).put("price", it.optString("price", "0"));
		}
		if ("activity".equals(kind)) {
			return r.put("slidePic", it.getString("slidePic")).put("listPic", it.optString("listPic"))
					.put("isComment", it.optString("isComment", "0")).put("goodsId", it.getString("id"));
		}
		// Every other kind is answered as goods; goodsLeft comes from stock only for "flash" items
		// and is 1 otherwise.
		boolean flash = "flash".equals(kind);
		return r.put("coinNum", -1).put("isXianShi", flash ? 1 : 0).put("goodsId", it.getString("goodsId"))
				.put("goodsName", it.getString("goodsName")).put("goodsImg", it.getString("goodsImg"))
				.put("price", it.getString("price")).put("marketPrice", it.getString("marketPrice"))
				.put("xinshiPrice", it.optString("xinshiPrice")).put("total", it.optInt("total"))
				.put("goodsLeft", flash ? stock.get(it.getString("id")) : 1);
	}

	private Object sendGoods(Account a, String goodsId) throws Fail, JSONException {
		// shakeItem matches either the item id or its goodsId, but only items that have a goodsId
		// can be added. The cart keeps duplicates.
		JSONObject it = shakeItem(goodsId);
		if (it == null || !it.has("goodsId")) {
			throw new Fail(200, "商品不存在");
		}
		if ("flash".equals(it.getString("kind"))) {
			int left = stock.get(it.getString("id"));
			if (left <= 0) {
				throw new Fail(200, "商品已售完");
			}
			stock.put(it.getString("id"), left - 1);
		}
		a.cart.add(goodsId);
		return new JSONObject().put("cartNum", a.cart.size());
	}

	private Object listenPic(Map<String, String> p) throws Fail, JSONException {
		String code = p.getOrDefault("code", "");
		JSONArray all = cat.getJSONObject("pictures").optJSONArray(code);
		JSONArray page = new JSONArray();
		if (all == null) {
			return page;
		}
		// Pages are 1-based and values below 1 become 1. For example, pageNo 2 with pageSize 20
		// lists indices 20 to 39.
		int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "20")));
		int no = Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1")));
		for (int i = (no - 1) * size; i < all.length() && i < no * size; i++) {
			JSONObject it = all.getJSONObject(i);
			int id = it.getInt("id");
			String detail = "http://live.example/html/wap/news.html?id=" + id;
			JSONObject room = it.optJSONObject("room");
			if (room != null) {
				try {
					detail = "myapp://" + URLEncoder.encode(room.toString(), "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
			// Each listing adds one view, so clickNum is the catalogue's count plus the number of
			// times the item has been listed.
			int views = counts.merge("pic" + id, 1, Integer::sum);
			page.put(new JSONObject().put("id", id).put("title", it.getString("title")).put("model", it.getString("model"))
					.put("isComment", it.getString("isComment"))
					.put("listPic", "http://static.example/files/pic/" + code + "_" + id + ".png")
					.put("slidePic", "http://static.example/files/pic/" + code + "_" + id + "_s.png")
					.put("detailUrl", detail).put("videoUrl", it.optString("videoUrl")).put("clickNum", it.optInt("clickNum") + views)
					.put("ikeNum", it.optInt("ikeNum")).put("commnetNum", it.optInt("commnetNum")));
		}
		return page;
	}

	private Object doActivity(Map<String, String> p) throws Fail, JSONException {
		JSONArray matches = new JSONArray(p.getOrDefault("matches", "[]"));
		JSONArray progs = cat.getJSONArray("programmes");
		JSONObject prog = null;
		for (int m = 0; prog == null && m < matches.length(); m++) {
			JSONObject match = matches.getJSONObject(m);
			// A type 1 match is compared with an empty md5, so it finds programmes without an md5.
			// Matches are tried in order, and the first programme found wins.
			String md5 = match.optInt("type") == 1 ? "" : match.optString("md5");
			for (int i = 0; prog == null && i < progs.length(); i++) {
				JSONObject c = progs.getJSONObject(i);
				if (c.getString("cpid").equals(match.optString("cpid")) && c.optString("md5").equals(md5)) {
					prog = c;
				}
			}
		}
		if (prog == null) {
			throw new Fail(200, "没有识别到节目");
		}
		String id = prog.getString("id");
		JSONObject r = new JSONObject();
		for (String key : new String[] { "id", "title", "model", "modelName", "summary", "pulishDate", "listPic",
				"slidePic", "detailUrl", "videoUrl" }) {
			r.put(key, prog.optString(key, ""));
		}
		// joinNum counts every call, anonymous ones included.
		r.put("isComment", prog.optInt("isComment")).put("joinNum", counts.merge("join" + id, 1, Integer::sum));
		Account a = user(p);
		if (a == null) {
			return r;
		}
		JSONObject prize = prog.optJSONObject("prize");
		// A prize comes first: once per user per programme while stock lasts. Short-circuiting
		// means the "listen" key is recorded only when stock is left. Otherwise a positive score
		// gives at most one code per day, paid out later through receiveScore.
		if (prize != null && stock.get("prize" + prize.getString("id")) > 0 && a.won.add("listen" + id)) {
			stock.put("prize" + prize.getString("id"), stock.get("prize" + prize.getString("id")) - 1);
			a.prizes++;
			a.unread++;
			// prizeExchangeId is the same number as the prize code, for example PZ7 gets "7".
			r.put("prize", new JSONObject(prize.toString()).put("prizeCode", "PZ" + (++seq)).put("prizeExchangeId",
					String.valueOf(seq)));
		} else if (prog.optInt("score") > 0 && a.won.add("score" + id + ":" + today())) {
			String code = "SC" + (++seq);
			scoreCodes.put(code, new Object[] { a, prog.getInt("score") });
			r.put("score", new JSONObject().put("score", String.valueOf(prog.getInt("score"))).put("scoreCode", code));
		}
		a.history.put(new JSONObject(r.toString()));
		return r;
	}

	/**
	 * Checks run in order: prize, recipient name, phone, address, quantity, then balance. If two
	 * prizes share an id, the last one listed is used. The cost is score times num, so 50 × 3 =
	 * 150 is deducted.
	 */
	private Object exchange(Account a, Map<String, String> p) throws Fail, JSONException {
		JSONArray prizes = cat.getJSONArray("prizes");
		JSONObject prize = null;
		for (int i = 0; i < prizes.length(); i++) {
			if (prizes.getJSONObject(i).getString("id").equals(p.get("prizeId"))) {
				prize = prizes.getJSONObject(i);
			}
		}
		if (prize == null) {
			throw new Fail(200, "礼品不存在");
		}
		int num = Integer.parseInt(p.getOrDefault("num", "0"));
		required(p, "name", "请输入收件人");
		if (!p.getOrDefault("phone", "").matches("^1\\d{10}$")) {
			throw new Fail(200, "手机号格式不正确");
		}
		required(p, "address", "请输入邮寄地址");
		int left = stock.get("exchange" + prize.getString("id"));
		if (num < 1 || num > left) {
			throw new Fail(200, "礼品数量不足");
		}
		int cost = prize.getInt("score") * num;
		if (a.score < cost) {
			throw new Fail(200, "金币不足");
		}
		a.score -= cost;
		stock.put("exchange" + prize.getString("id"), left - num);
		a.orders++;
		a.prizes++;
		a.unread++;
		return new JSONObject().put("score", a.score);
	}
}
