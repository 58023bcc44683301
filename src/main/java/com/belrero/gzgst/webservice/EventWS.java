/*
 * Reads and submits traffic-event data. List, nearby, detail, count and ID queries go to the read
 * URL, while user reports (m009) and their images (m011) go to the write URL. Every method except
 * one blocks on a SyncHttpClient and returns the parsed JSONObject, or null when anything in the
 * try block throws. The GetEvent overload that takes a handler instead posts through
 * AsyncHttpClient and returns at once, and the response goes to that handler. A report's image is
 * sent separately with SendImages, keyed by an eventid.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.AsyncHttpClient;
import com.belrero.net.AsyncHttpResponseHandler;
import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * 事件接口
 */
public class EventWS extends BaseWS{
	
	/*
	 * 异步获取事件详情(c020)
	 */	
	public void  GetEvent(String eventid,AsyncHttpResponseHandler asyncHttpResponseHandler){
		String url=GetMethodURLByFunCode("c020");
		try {
			// A fresh AsyncHttpClient is created per call and the method does not wait. Exceptions
			// raised while starting the request are caught here, and this method passes nothing to
			// the handler for them.
			AsyncHttpClient asynClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();//默认返回数据方式

			params.put("eventid", eventid);
			asynClient.post(url, params, asyncHttpResponseHandler);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取指定位置周围的所有事件
	 *  @param x x坐标
	 * @param y y坐标
	 * @return
	 */
	public JSONObject getNearEvent(String x, String y) {
		JSONObject events = null;
		String url = GetMethodURLByFunCode("c036");
		try {
			SyncHttpClient http = new SyncHttpClient();
			// Starts from the inherited getBaseParams(), unlike the other synchronous methods in
			// this class, which start from an empty RequestParams.
			RequestParams params = getBaseParams();// 默认返回数据方式
			params.put("x", x);
			params.put("y", y);
			events = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return events;
	}

	
	/**
	 * 根据路线获取事件信息(c007)
	 * 
	 * @param roadlineid
	 *            高速路线id
	 * @param eventtype
	 *            事件类型
	 * @param pageid
	 *            起始页数
	 * @return 事件json
	 */
	public JSONObject GetTrafficEventsByByLines(int roadlineid,
			String eventtype, int pageid) {
		JSONObject result = null;
		String url = GetMethodURLByFunCode("c007");
		try {
			// 组装参数
			RequestParams params = new RequestParams();
			// Appending "" turns the int arguments into decimal text, e.g. roadlineid 5 and pageid
			// 1 are sent as "5" and "1". A null eventtype is sent as the text "null".
			params.put("roadlineid", roadlineid + "");
			params.put("eventtype", eventtype + "");
			params.put("pageid", pageid + "");
			SyncHttpClient http = new SyncHttpClient();
			result = http.postToJson(url, params);
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Blocking counterpart of the asynchronous GetEvent above: it uses the same c020 URL and
	 * eventid parameter, but it waits and returns the JSONObject itself.
	 */
	public JSONObject GetEvent(String eventid) {
		JSONObject events = null;
		String url = GetMethodURLByFunCode("c020");

		try {
			RequestParams params = new RequestParams();
			params.put("eventid", eventid);
			SyncHttpClient http = new SyncHttpClient();
			events = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return events;
	}
	
	/**
	 * 获取高速老版本事件
	 * 
	 * @return
	 */
	public JSONObject GetRoadOldEvent() {
		JSONObject result = null;
		String url = GetMethodURLByFunCode("c025");
		try {
			// 组装参数
			RequestParams params = new RequestParams();
			// Like EventCount, AreaEventCount and GetEventIDs, this request sends only the fixed
			// sn value and no caller input.
			params.put("sn", "belrero");
			SyncHttpClient http = new SyncHttpClient();
			result = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 获取周围路况事件(c011)
	 * 
	 * @param coor_x
	 *            经度
	 * @param coor_y
	 *            纬度
	 * @param page
	 *            起始页码
	 * @return 事件json
	 */
	public JSONObject GetRoundEvent(String coor_x, String coor_y, int page) {
		JSONObject result = null;
		String url = GetMethodURLByFunCode("c011");

		try {
			// 组装参数
			RequestParams params = new RequestParams();
			params.put("coor_x", coor_x + "");
			params.put("coor_y", coor_y + "");
			// The page argument is sent under the key pageid, not page.
			params.put("pageid", page + "");
			SyncHttpClient http = new SyncHttpClient();
			result = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 提交报料信息(m009)
	 * 
	 * @param userid
	 *            提交用户
	 * @param coor_x
	 *            地图坐标x
	 * @param coor_y
	 *            地图坐标y
	 * @param OccPlace
	 *            事件地点
	 * @param EventType
	 *            事件类型编码
	 * @param Remark
	 *            备注
	 * @param direction
	 *            方向
	 * @return 结果json
	 */
	public JSONObject UploadRoundEvent(int userid, String coor_x, String coor_y,
			String OccPlace, String EventType, String Remark, String direction) {
		JSONObject result = null;
		String url = GetMethodURLByFunCode_Whrite("m009");

		try {
			// 组装参数
			RequestParams params = new RequestParams();
			// Every value is concatenated with "", so a null string argument reaches the server as
			// the text "null" and userid is converted from int to decimal text.
			params.put("coor_x", coor_x + "");
			params.put("coor_y", coor_y + "");
			params.put("userid", userid + "");
			params.put("occplace", OccPlace + "");
			params.put("eventtype", EventType + "");
			params.put("remark", Remark + "");
			params.put("direction", direction + "");

			SyncHttpClient http = new SyncHttpClient();
			result = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 发送图片(m011)
	 * 
	 * @param eventid
	 *            事件ID
	 * @param filetype
	 *            图片格式
	 * @param filedata
	 *            图片数据
	 * @return 结果json
	 */
	public JSONObject SendImages(String eventid, String filetype, String filedata) {
		JSONObject result = null;
		String url = GetMethodURLByFunCode_Whrite("m011");

		try {

			// 组装参数
			RequestParams params = new RequestParams();
			params.put("eventid", eventid + "");
			// filedata is a String, so the caller supplies the image already converted to text.
			params.put("filetype", filetype);
			params.put("filedata", filedata);
			SyncHttpClient http = new SyncHttpClient();
			result = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return result;
	}
	
	/*
	 * 事件总量（c035）
	 */
	public JSONObject EventCount() {
		JSONObject result = null;
		String url = GetMethodURLByFunCode("c035");
		try {

			// 组装参数
			RequestParams params = new RequestParams();
			params.put("sn", "belrero");
			SyncHttpClient http = new SyncHttpClient();
			result = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return result;
	}
	
	/*
	 * 事件总量，分地区（c041）
	 */
	public JSONObject AreaEventCount() {
		JSONObject events = null;
		// AreaEventCount uses function code c041, the same code PoiSiteWS.getPoiSite posts to with
		// different parameters.
		String url = GetMethodURLByFunCode("c041");
		try {
			RequestParams params = new RequestParams();
			params.put("sn", "belrero");
			SyncHttpClient http = new SyncHttpClient();
			events = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return events;
	}
	
	/**
	 * 获取事件ID
	 * 
	 * @return 事件json
	 */
	public JSONObject GetEventIDs() {
		JSONObject events = null;
		String url = GetMethodURLByFunCode("c047");
		try {
			RequestParams params = new RequestParams();
			params.put("sn", "belrero");
			SyncHttpClient http = new SyncHttpClient();
			events = http.postToJson(url, params);
		} catch (Exception e) {

		}
		return events;
	}
}
