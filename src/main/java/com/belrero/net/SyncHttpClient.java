/*
 * Sends a blocking form POST with HttpURLConnection and returns the whole response as UTF-8 text;
 * postToJson parses that text into a JSONObject. Any network error, non-200 status or unparsable
 * JSON becomes null. Callers must check for null and must call it off the main thread.
 */
package com.belrero.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步HTTP请求：POST表单，返回服务器的文本或JSON。网络或解析出错时返回null
 */
public class SyncHttpClient {
	private static final int TIMEOUT = 20 * 1000;// 连接和读取超时(毫秒)

	public JSONObject postToJson(String url) {
		return postToJson(url, null);
	}

	public JSONObject postToJson(String url, RequestParams params) {
		String text = post(url, params);
		if (text == null)
			return null;
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public String post(String url, RequestParams params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// With no params the body is empty, but a POST is still sent.
			byte[] body = (params == null ? "" : params.toString()).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buffer.write(b, 0, n);
			in.close();
			// Decoding only after every chunk is collected keeps multi-byte characters that are
			// split across 4096-byte reads intact.
			return buffer.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
