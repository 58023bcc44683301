/*
 * Fetches the phone-number list from read function c022 with a parameterless blocking POST.
 * Exceptions are not caught, so they reach the caller.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * 更多电话接口
 */
public class MorePhoneWS extends BaseWS {
	/**
	 * 获取更多电话的JSON
	 */
	public JSONObject getMorePhone() {
		JSONObject json = null;
		String url = GetMethodURLByFunCode("c022");
		SyncHttpClient http = new SyncHttpClient();
		json = http.postToJson(url);
		return json;
	}
}
