package com.belvebex.ttlapp.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Multipart upload of one file to the upload service, which answers like the data service:
 * [{"code":"100","desc":"","data":{"path":"/FileUploadService/files/..","url":"http://.."}}].
 */
public class HttpUpload {
	private static final String BOUNDARY = "----ttlappUploadBoundary";

	/**
	 * Uploads the file under formFieldName; returns its path on the server (the page puts
	 * Constant.hostUrl before it), or null when the server refused it.
	 */
	public static String uploadFile(String localPath, String uploadUrl, String formFieldName) throws IOException {
		JSONObject data = upload(localPath, uploadUrl, formFieldName);
		return data == null ? null : data.optString("path", null);
	}

	/**
	 * Uploads the file under formFieldName; returns the full URL of the stored file, or "" on
	 * failure (Constant.error_code and error_prompt then tell why).
	 */
	public static String uploadFile1(String localPath, String uploadUrl, String formFieldName) throws IOException {
		JSONObject data;
		try {
			data = upload(localPath, uploadUrl, formFieldName);
		} catch (IOException e) {
			Constant.error_code = 0;
			Constant.error_prompt = "上传失败";
			return "";
		}
		return data == null ? "" : data.optString("url", "");
	}

	private static JSONObject upload(String localPath, String uploadUrl, String formFieldName) throws IOException {
		File file = new File(localPath);
		HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + formFieldName
				+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes("UTF-8"));
		FileInputStream in = new FileInputStream(file);
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		is.close();
		conn.disconnect();
		try {
			JSONObject jo = new JSONArray(bos.toString("UTF-8")).getJSONObject(0);
			if ("100".equals(jo.optString("code"))) {
				return jo.getJSONObject("data");
			}
			Constant.error_code = jo.optInt("code");
			Constant.error_prompt = jo.optString("desc", "");
			return null;
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}
}
