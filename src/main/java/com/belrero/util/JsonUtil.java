/*
 * Null-tolerant readers for the API response wrapper: each method catches errors and returns a
 * default instead, which is "" for strings, null for objects and arrays, and false for flags.
 */
package com.belrero.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取接口返回的JSON：{"status":"ok","msg":"...","data":...}
 */
public class JsonUtil {

	/**
	 * status为"ok"(不分大小写)时返回true；json为null时返回false
	 */
	public static boolean GetJsonStatu(JSONObject json) {
		return json != null && "ok".equalsIgnoreCase(json.optString("status"));
	}

	/**
	 * 取json中Key的值，没有该值时返回""
	 */
	public static String GetString(JSONObject json, String Key) {
		try {
			// A JSON null reaches here as the text "null", which GetJsonString maps to "", so
			// callers see "" for both missing and null values.
			return GetJsonString(json.getString(Key));
		} catch (Exception e) {
			return "";
		}
	}

	public static JSONObject GetJsonObject(JSONObject json, String Key) {
		try {
			return json.getJSONObject(Key);
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONArray GetArr(JSONObject json, String Key) {
		try {
			return json.getJSONArray(Key);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean GetBoolean(JSONObject json, String Key) {
		try {
			return json.getBoolean(Key);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 把"null"(不分大小写)换成""
	 */
	public static String GetJsonString(String val) {
		if (val == null || val.equalsIgnoreCase("null"))
			return "";
		return val;
	}
}
