/*
 * Queries service-area and nearby point data with synchronous POSTs. Endpoints come either from a
 * function code through GetMethodURLByFunCode or from a path through GetMethodURLByName. All
 * methods but fetchServicepis start from getBaseParams. Each method resolves its URL before the
 * try, so a lookup failure reaches the caller, while a failure while building or sending the
 * request yields null.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class ServiceWS extends BaseWS {
	/**
	 * GetServiceDetail and servicedetail send the same poiid to different endpoints; only this one
	 * prints a stack trace on failure, the other returns null silently.
	 */
	public JSONObject GetServiceDetail(String poiid) {
		String requestURL = GetMethodURLByFunCode("c051");
		JSONObject jsonResult = null;
		try {
			SyncHttpClient wb = new SyncHttpClient();// 固定写法
			RequestParams params = getBaseParams();
			params.put("poiid", poiid);
			jsonResult = wb.postToJson(requestURL, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
	
	public JSONObject servicedetail(String poiid) {
		String requestURL = GetMethodURLByName("/servicearea/servicedetail");
		JSONObject jsonResult = null;
		try {
			SyncHttpClient wb = new SyncHttpClient();// 固定写法
			RequestParams params = getBaseParams();
			params.put("poiid", poiid);
			jsonResult = wb.postToJson(requestURL, params);
		} catch (Exception e) {
		}
		return jsonResult;
	}
	
	/**
	 * Starts from an empty RequestParams rather than getBaseParams, so only serviceid and type are
	 * sent.
	 */
	public JSONObject fetchServicepis(String type, String serviceid) {
		String requestURL = GetMethodURLByFunCode("c920");
		JSONObject jsonResult = null;
		try {
			SyncHttpClient wb = new SyncHttpClient();// 固定写法
			RequestParams params = new RequestParams();
			params.put("serviceid", serviceid);
			params.put("type", type);
			jsonResult = wb.postToJson(requestURL, params);
		} catch (Exception e) {
		}
		return jsonResult;
	}
	
	/**
	 * latitude, longitude, roadoldid and keyword are passed through unchanged; nothing here checks
	 * them for null or empty values.
	 */
	public JSONObject GetService(String latitude, String longitude, String roadoldid, String keyword) {
		String requestURL = GetMethodURLByName("/servicearea/servicelist");
		JSONObject jsonResult = null;
		try {
			SyncHttpClient wb = new SyncHttpClient();// 固定写法
			RequestParams params = getBaseParams();
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			params.put("roadoldid", roadoldid);
			params.put("keyword", keyword);
			jsonResult = wb.postToJson(requestURL, params);
		} catch (Exception e) {
		}
		return jsonResult;
	}
	
	/**
	 * GetNearService and GetNearSave send identical latitude and longitude parameters and differ
	 * only in the named path.
	 */
	public JSONObject GetNearService(String latitude, String longitude) {
		String requestURL = GetMethodURLByName("/poi/getnearservicearea");
		JSONObject jsonResult = null;
		try {
			SyncHttpClient wb = new SyncHttpClient();// 固定写法
			RequestParams params = getBaseParams();
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			jsonResult = wb.postToJson(requestURL, params);
		} catch (Exception e) {
		}
		return jsonResult;
	}
	
	public JSONObject GetNearSave(String latitude, String longitude) {
		String requestURL = GetMethodURLByName("/poi/getnearsavepoi");
		JSONObject jsonResult = null;
		try {
			SyncHttpClient wb = new SyncHttpClient();// 固定写法
			RequestParams params = getBaseParams();
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			jsonResult = wb.postToJson(requestURL, params);
		} catch (Exception e) {
		}
		return jsonResult;
	}
	
}
