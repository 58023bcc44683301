/*
 * Fetches points of interest and news-style content: type-filtered items, item HTML, the home
 * banner, and paged scenic-spot and food lists. Every method starts from the inherited
 * getBaseParams(), posts through a new blocking SyncHttpClient and returns the parsed JSONObject,
 * or null when the try block throws.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * PoiSite接口
 */
public class PoiSiteWS extends BaseWS {

	/**
	 * PoiSite接口
	 * 
	 * @param newstype
	 *            类型
	 * @return
	 */
	public JSONObject getPoiSite(String newstype) {
		JSONObject lines = null;
		// Reuses function code c041, which EventWS.AreaEventCount posts with only sn; here the
		// request carries newstype instead.
		String url = GetMethodURLByFunCode("c041");
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();// 默认返回数据方式
			params.put("newstype", newstype);
			lines = http.postToJson(url, params);
		} catch (Exception e) {
		}

		return lines;
	}

	/**
	 * PoiHTML接口
	 * 
	 * @return
	 */
	public JSONObject getPoiHTML(String newid) {
		JSONObject lines = null;
		// c042 is also the code for NoticeWS.getBroadcastByLine, which sends roadoldid and pageid;
		// this call sends newid.
		String url = GetMethodURLByFunCode("c042");
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();// 默认返回数据方式
			params.put("newid", newid);
			lines = http.postToJson(url, params);
		} catch (Exception e) {
		}

		return lines;
	}
	
	/**
	 * 获取首页大图信息
	 * 
	 * @return
	 */
	public JSONObject gettopnews() {
		JSONObject stations = null;
		String url = GetMethodURLByName("/news/gettopnews");
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();// 默认返回数据方式
			stations = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return stations;
	}
	
	/**
	 * 获取景点列表
	 * 
	 * @return
	 */
	public JSONObject getnewssenery(String index,String size) {
		JSONObject stations = null;
		String url = GetMethodURLByName("/news/getnewssenery");
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();// 默认返回数据方式
			// Paging is by index and size, both passed through as strings, e.g. index "1" with
			// size "10". getnewsfood uses the same pair.
			params.put("index", index);
			params.put("size", size);
			stations = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return stations;
	}
	
	/**
	 * 获取美食列表
	 * 
	 * @return
	 */
	public JSONObject getnewsfood(String index,String size) {
		JSONObject stations = null;
		String url = GetMethodURLByName("/news/getnewsfood");
		try {
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();// 默认返回数据方式
			params.put("index", index);
			params.put("size", size);
			stations = http.postToJson(url, params);
		} catch (Exception e) {
		}
		return stations;
	}

}
