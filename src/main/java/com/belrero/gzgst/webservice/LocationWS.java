/*
 * Makes two blocking POSTs on BaseWebService directly, so neither uses the BaseWS URL helpers;
 * each posts to its own hard-coded absolute URL. getMyHighwayLoc sends one coordinates string,
 * getSockets sends appkey and deviceid, and both return the parsed JSONObject, or null if the try
 * block throws.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;
import com.belrero.webserverce.BaseWebService;

import org.json.JSONObject;

public class LocationWS extends BaseWebService {
	
	/**
	 * 根据坐标查询当前坐标的路段信息
	 * @param coordinates 输入坐标（x，y）
	 * @return
	 */
	public JSONObject getMyHighwayLoc(String coordinates) {
		JSONObject location=null;
		String url = "http://203.0.113.2:8008/GSTAPIServer/index.php?/geoinfo/locate";
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = new RequestParams();// 默认返回数据方式
			// coordinates is a single string that holds both values, in the (x, y) form the
			// Javadoc gives; no splitting happens here.
			params.put("coordinates", coordinates);
			location=http.postToJson(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return location;
	}
	
	/**
	 * 获取插座状态
	 * @param appkey 应用密钥
	 * @param deviceid 设备id
	 * @return
	 */
	public JSONObject getSockets(String appkey,String deviceid) {
		JSONObject location=null;
		String url = "http://device.example/UDogAPIServer/index.php?/device/getSockets";
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = new RequestParams();// 默认返回数据方式
			params.put("appkey", appkey);
			params.put("deviceid", deviceid);
			location=http.postToJson(url, params);
		} catch (Exception e) {
		}
		
		return location;
	}

}
