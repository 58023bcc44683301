/*
 * Queries road-line data: line lists, line popularity, stations on a line, events on a line and
 * nearby roads. Each query is one blocking POST through a new SyncHttpClient that returns the
 * parsed JSONObject. A failure inside the try block leaves the result null, and getLines and
 * getStationByLines also print the stack trace. Every method here starts from an empty
 * RequestParams.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * 线路接口
 */
public class LineWS extends BaseWS{
	
	/**
	 * 获取线路接口
	 * @param userid 用户标识
	 * @return
	 */
	public JSONObject getLines(String userid) {
		JSONObject lines=null;
		String url = GetMethodURLByFunCode("c005");
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = new RequestParams();// 默认返回数据方式
			params.put("userid", userid);
			lines=http.postToJson(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return lines;
	}
	
	/**
	 * 获取线路出行热度情况接口
	 * @return
	 */
	public JSONObject getHotLine() {
		JSONObject lines=null;
		// GetMethodURLByName prepends the shared base, so this path skips the read and write
		// function-code URLs. No parameters are added.
		String url = GetMethodURLByName("/road/getroadlinetravel");
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = new RequestParams();// 默认返回数据方式
			lines=http.postToJson(url, params);
		} catch (Exception e) {
		}
		
		return lines;
	}

	/**
	 * 获取某一具体的线路的相关站点信息
	 * @param roadlineid 高速公路ID
	 * @param direction 方向
	 * @return
	 */
	public JSONObject getStationByLines(int roadlineid, String direction) {
		JSONObject stations=null;
		
		String url = GetMethodURLByFunCode("c008");
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = new RequestParams();// 默认返回数据方式
			params.put("roadlineid", roadlineid+"");
			// The direction argument is sent under the key directionid.
			params.put("directionid", direction);
			http.postToJson(url, params);
			stations=http.postToJson(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return stations;
	}

	/**
	 * 根据线路ID获取事件信息
	 * @param roadlineid 高速公路ID
	 * @param eventtype 事件类型
	 * @param pageid 页码
	 * @return
	 */
	public JSONObject GetTrafficEventsByByLines(String roadlineid, String eventtype,
			String pageid) {
		JSONObject stations=null;
		
		// Same c007 endpoint as EventWS.GetTrafficEventsByByLines, but the caller passes
		// ready-made strings instead of ints, so no conversion happens here.
		String url = GetMethodURLByFunCode("c007");
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = new RequestParams();// 默认返回数据方式
			params.put("roadlineid", roadlineid);
			params.put("eventtype", eventtype);
			params.put("pageid", pageid);
			stations=http.postToJson(url, params);
		} catch (Exception e) {
		}
		
		return stations;
	}

	/*
	 * 获取附近路线信息
	 */
	public JSONObject getRoadNearby(String x, String y) {
		JSONObject result = null;
		String url = GetMethodURLByFunCode("c033");
		try {
			// 组装参数
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = new RequestParams();
			// Coordinates go under the keys x and y, unlike EventWS.GetRoundEvent, which uses
			// coor_x and coor_y.
			params.put("x", x);
			params.put("y", y);
			result = http.postToJson(url, params);
		} catch (Exception e) {

		}
		return result;
	}
	

}
