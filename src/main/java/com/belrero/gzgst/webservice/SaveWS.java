/*
 * Posts a roadside report to a fixed URL instead of one resolved by function code. The request
 * starts from the base parameters and adds location, road, contact, vehicle, device and image
 * fields. It returns the parsed reply, or null after printing the stack trace of any failure.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class SaveWS extends BaseWS {
	public JSONObject inputRescue(String longitude, String latitude,
			String roadno, String directionno, String directionname,
			String miles, String mobile, String message, String vehplate,
			String deviceid, String address, String imgdata) {
		String requestURL = "http://api.example:8080/JYAppServer/index.php/Third/inputRescue";
		JSONObject jsonResult = null;
		try {
			SyncHttpClient wb = new SyncHttpClient();// 固定写法
			// getBaseParams seeds the request with whatever the base class supplies, so the twelve
			// fields below are added on top of it rather than sent alone.
			RequestParams params = getBaseParams();
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			params.put("roadno", roadno);
			params.put("directionno", directionno);
			params.put("directionname", directionname);
			params.put("miles", miles);
			params.put("mobile", mobile);
			params.put("message", message);
			params.put("vehplate", vehplate);
			params.put("deviceid", deviceid);
			params.put("address", address);
			params.put("imgdata", imgdata);
			jsonResult = wb.postToJson(requestURL, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
}
