package com.belvebex.ttlapp.util;

import android.content.Context;

import com.belvebex.ttlapp.model.PrizeInfo;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the data service's answers: a JSON array whose first object holds "code" ("100" =
 * success), "desc" (the error text) and "data".
 */
public class DataAnalysis {

	/**
	 * "100" on success, else the server's error text ("" when there is none); never null.
	 */
	public static String checkIsSuccess(Context context, JSONArray ja) throws JSONException {
		if (ja == null || ja.length() == 0) {
			return "";
		}
		JSONObject jo = ja.getJSONObject(0);
		if ("100".equals(jo.optString("code"))) {
			return "100";
		}
		return jo.optString("desc", "");
	}

	/**
	 * The server's error text, "" when there is none.
	 */
	public static String json2getErrorTip(JSONArray ja) {
		if (ja == null || ja.length() == 0) {
			return "";
		}
		JSONObject jo = ja.optJSONObject(0);
		return jo == null ? "" : jo.optString("desc", "");
	}

	/**
	 * The user of a login or registration answer, marked as the user in use; null on failure.
	 */
	public static UserInfo json2UserInfo(JSONArray ja, Context context) throws JSONException {
		if (!"100".equals(checkIsSuccess(context, ja))) {
			return null;
		}
		JSONObject data = ja.getJSONObject(0).getJSONObject("data");
		UserInfo info = new UserInfo();
		info.setUid(data.getString("uid"));
		info.setToken(data.getString("token"));
		info.setUserName(data.optString("userName", ""));
		info.setName(data.optString("name", ""));
		info.setMobile(data.optString("mobile", ""));
		info.setAvatar(data.optString("avatar", ""));
		info.setBirthday(data.optString("birthday", ""));
		info.setGender(data.optInt("gender"));
		info.setAge(data.optString("age", ""));
		info.setIsPrize(data.optInt("isPrize"));
		info.setPrizeStr(data.optString("prizeStr", ""));
		info.setIsUsed(1);
		return info;
	}

	/**
	 * The page described by the JSON after "myapp://" in a detail URL.
	 */
	public static WebGoPageInfo json2GoPage(JSONObject jo) throws JSONException {
		WebGoPageInfo info = new WebGoPageInfo();
		info.setId(jo.optString("id", ""));
		info.setTitle(jo.optString("title", ""));
		info.setContentTitle(jo.optString("contentTitle", ""));
		info.setShortTitle(jo.optString("shortTitle", ""));
		info.setModel(jo.optString("model", ""));
		info.setDetailUrl(jo.optString("detailUrl", ""));
		info.setIsComment(jo.optString("isComment", "0"));
		info.setListPic(jo.optString("listPic", ""));
		info.setSlidePic(jo.optString("slidePic", ""));
		info.setVideoUrl(jo.optString("videoUrl", ""));
		info.setPagename(jo.optString("pagename", ""));
		info.setRoomCode(jo.optString("roomCode", ""));
		info.setRoom_domain(jo.optString("room_domain", ""));
		JSONArray pics = jo.optJSONArray("chatPicInfo");
		info.setChatPicInfo(pics == null ? "[]" : pics.toString());
		info.setChatTitle(jo.optString("chatTitle", ""));
		info.setContentTitleRoom(jo.optString("contentTitleRoom", ""));
		info.setIsPush(jo.optInt("isPush"));
		info.setShowCart(jo.optInt("showCart"));
		info.setLandscape(jo.optInt("landscape"));
		info.setHideHeader(jo.optInt("hideHeader"));
		info.setLatitude(jo.optDouble("latitude", 0));
		info.setLongitude(jo.optDouble("longitude", 0));
		return info;
	}

	/**
	 * A prize as a page gives it (under "data" of its goPage JSON).
	 */
	public static PrizeInfo json2PrizeInfo(JSONObject jo) {
		PrizeInfo info = new PrizeInfo();
		info.setId(jo.optString("id", ""));
		info.setName(jo.optString("name", ""));
		info.setDescription(jo.optString("description", ""));
		info.setReceiveMode(jo.optString("receiveMode", ""));
		info.setProviderInfo(jo.optString("providerInfo", ""));
		info.setServiceTel(jo.optString("serviceTel", ""));
		info.setServiceEmail(jo.optString("serviceEmail", ""));
		info.setPic(jo.optString("pic", ""));
		info.setType(jo.optInt("type", 1));
		info.setScore(jo.optInt("score"));
		info.setSurplus(jo.optInt("surplus"));
		return info;
	}
}
