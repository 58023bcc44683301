/*
 * Wraps each server endpoint in one method that builds a URL, puts the arguments into
 * RequestParams under the server's field names, posts them with a new SyncHttpClient and returns
 * the JSONObject from postToJson. Most URLs are built from serverIp, inherited from BaseWS, on
 * port 8008 under the same index.php path, so that field must be set before any call. The three
 * ETC methods use a fixed host on port 8080 instead. Every method returns null when anything in
 * its try block throws, so callers must check the result for null. The methods share no state
 * besides serverIp and can be called in any order.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class YTCardWS extends BaseWS{

	
	
	//获取手机注册信息
	public JSONObject deviceRegister(String deviceuid,String appname,String devicetype) {
		// json starts as null, so an exception anywhere in the try block leaves null as the return
		// value.
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/device/deviceRegister";
		try {
			// A new client is created on each call, and none is kept between calls.
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("deviceuid", deviceuid);
			params.put("appname", appname);
			params.put("devicetype", devicetype);
			json = client.postToJson(url, params);
		} catch (Exception e) {
			// The failure is printed and then swallowed, so the caller only sees null.
			e.printStackTrace();
		}

		return json;
	}
	
	//新闻
	public JSONObject getNews(String cardid) {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/news/fetchUnitTollNews";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("cardid", cardid);
			// Unlike deviceRegister, this method ignores errors without printing them, but it
			// still returns null.
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}

		return json;
	}
	
	//新闻详情
	public JSONObject getNewsDetailById(String id) {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/news/fetchNewsContentById";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", id);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}

		return json;
	}
	
	//发表评论
	public JSONObject giveComment(String cardid,String newsid,String content,String score) {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/news/giveComment";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("cardid", cardid);
			params.put("newsid", newsid);
			params.put("content", content);
			params.put("score", score);
			// score is passed as the string it was given, and no range check is done here.
			json = client.postToJson(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}
	
	//申请卡片提醒
	public JSONObject applyCardRemind(String cardid,String idnumber,String phone,String deviceid) {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/cardremind/applyCardRemind";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("cardid", cardid);
			params.put("idnumber", idnumber);
			params.put("phone", phone);
			params.put("deviceid", deviceid);
			// city is always sent empty, whatever the caller passes, so the server gets the four
			// caller fields plus this fixed one.
			params.put("city", "");
			json = client.postToJson(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}
	
	//取消提醒
	public JSONObject cancleCarRemind(String cardid) {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/cardremind/cancleCarRemind";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("cardid", cardid);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}

		return json;
	}
	
	//历史提醒
	public JSONObject fetchCardRecord(String cardid) {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/cardremind/fetchCardRecord";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("cardid", cardid);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}

		return json;
	}
	
	//修改提醒状态
	public JSONObject modifySatus(String id) {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/cardremind/modifySatus";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", id);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}

		return json;
	}
	
	//获取周边网点
	public JSONObject getNearSite(String lon,String lat) {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/unittollsite/getNearSite";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			// The coordinates go out as strings in lon, lat order and are not parsed or checked
			// here.
			params.put("lon", lon);
			params.put("lat", lat);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}

		return json;
	}
	
	//获取网点列表
	public JSONObject querySite(String cityid,String areaid,String type,String keyword,String lon,String lat) {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/unittollsite/querySite";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			// All six values are put whether or not the caller set them.
			params.put("cityid", cityid);
			params.put("areaid", areaid);
			params.put("type", type);
			params.put("keyword", keyword);
			params.put("lon", lon);
			params.put("lat", lat);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}

		return json;
	}
	
	//获取区域
	public JSONObject getUnittollArea() {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/version/getUnittollArea";
		try {
			SyncHttpClient client = new SyncHttpClient();
			// This lookup endpoint takes no arguments, so null is passed in place of a
			// RequestParams object. The same holds for the other argument-free calls below.
			json = client.postToJson(url, null);
		} catch (Exception e) {
		}

		return json;
	}
	
	//获取地市（生活服务查询条件地市）
	public JSONObject getUnittollCity() {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/version/getUnittollCity";
		try {
			SyncHttpClient client = new SyncHttpClient();
			json = client.postToJson(url, null);
		} catch (Exception e) {
		}

		return json;
	}
	
	//获取地市（部品提醒地市）
	public JSONObject getUnittollRegion() {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/version/getUnittollRegion";
		try {
			SyncHttpClient client = new SyncHttpClient();
			json = client.postToJson(url, null);
		} catch (Exception e) {
		}

		return json;
	}
	
	//获取网点类型
	public JSONObject getUnittollSiteType() {
		JSONObject json = null;
		String url="http://"+serverIp+":8008/UnitTollAPI/index.php?/version/getUnittollSiteType";
		try {
			SyncHttpClient client = new SyncHttpClient();
			json = client.postToJson(url, null);
		} catch (Exception e) {
		}

		return json;
	}
	
	//获取ETC网点
	public JSONObject getETCNetWork(String zone) {
		JSONObject json = null;
		// This URL uses a fixed host on port 8080 rather than serverIp, so changing serverIp does
		// not move this request.
		String url="http://etc-service.example:8080/gaosutongguizhounew/index.php/etc/etcbranch";
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("zone", zone);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}

		return json;
	}
	
	//获取ETC网点地市
	public JSONObject getETCNetWorkZone() {
		JSONObject json = null;
		String url="http://etc-service.example:8080/gaosutongguizhounew/index.php/etc/etcbranchzone";
		try {
			SyncHttpClient client = new SyncHttpClient();
			json = client.postToJson(url, null);
		} catch (Exception e) {
		}

		return json;
	}
	
	//获取ETC办理介绍
	public JSONObject getETCIntroduce() {
		JSONObject json = null;
		String url="http://etc-service.example:8080/gaosutongguizhounew/index.php/etc/etcintroduce";
		try {
			SyncHttpClient client = new SyncHttpClient();
			json = client.postToJson(url, null);
		} catch (Exception e) {
		}

		return json;
	}
}
