/*
 * Joins the first candidate word of every "ws" segment of a dictation result into one string.
 */
package com.belrero.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析语音听写的结果JSON
 */
public class JsonParser {

	/**
	 * 听写结果：{"ws":[{"cw":[{"w":"词"}]},...]}，取每段的第一个候选词连成一句
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
		}
		// On malformed input, the words gathered before the failure are still returned.
		return ret.toString();
	}
}
