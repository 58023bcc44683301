/*
 * Reads string values from JSON objects, turning missing keys and the literal null into empty
 * strings.
 */
package com.belrero.gzgst.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JUtil {
	public static String GetString(JSONObject jsonObject, String Key) {
		String rString = "";
		try {
			// The key is read inside the nested data object; a missing object or key returns an
			// empty string.
			JSONObject jo = jsonObject.getJSONObject("data");
			rString = GetJsonString(jo.getString(Key));
		} catch (JSONException e) {
		}
		return rString;
	}
	
	public static String GetErrorString(JSONObject jsonObject, String Key) {
		String rString = "";
		try {
			rString = jsonObject.getString(Key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rString;
	}
	
	public static String GetJsonString(String val) {
		String reString = "";
		// Comparison ignores case, so NULL also yields an empty string.
		if (!val.toLowerCase().equals("null"))
			reString = val;
		return reString;
	}
}
