/*
 * Covers notices, home images, user reports, sign-board messages and highway news, each as a
 * blocking POST through a new SyncHttpClient. Most methods build params from the inherited
 * getBaseParams() and catch exceptions, returning null. The report-related and VMS calls also log
 * to Logcat, while the news methods swallow exceptions silently. getNotice and getMainPic have no
 * try block, so their exceptions reach the caller. A report is submitted with sendReport to write
 * code m009, and any attachment goes through sendReportFile to m011 under an eventid.
 */
package com.belrero.gzgst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * 公告信息接口
 */
public class NoticeWS extends BaseWS {

	/**
	 * 获取公告信息
	 * 
	 * @return 公告信息json
	 */
	public JSONObject getNotice() {
		JSONObject json = null;
		String url = GetMethodURLByFunCode("c012");
		SyncHttpClient http = new SyncHttpClient();
		// Uses the parameterless postToJson overload, so not even the base params are sent.
		json = http.postToJson(url);
		return json;
	}

	// c030--获取首页图片
	public JSONObject getMainPic() {
		JSONObject json = null;
		String url = GetMethodURLByFunCode("c030");
		SyncHttpClient http = new SyncHttpClient();
		RequestParams params = getBaseParams();
		// A fixed sn value is added on top of the base params.
		params.put("sn", "belrero");
		json = http.postToJson(url, params);
		return json;
	}

	// c038--获取附近报料
	public JSONObject getNearBroadcast(String x, String y) {
		JSONObject json = null;
		try {
			String url = GetMethodURLByFunCode("c038");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("x", x);
			params.put("y", y);
			json = http.postToJson(url, params);

		} catch (Exception ex) {
			// String.valueOf turns a null exception message into the text "null" before logging.
			Log.e("获取用户报料异常", String.valueOf(ex.getMessage()));
		}
		return json;
	}

	// c011--获取全部报料
	public JSONObject getAllBroadcast(String pageid) {
		JSONObject json = null;
		try {
			// Same c011 read code as EventWS.GetRoundEvent, but only pageid is sent here, without
			// coordinates.
			String url = GetMethodURLByFunCode("c011");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("pageid", pageid);
			json = http.postToJson(url, params);

		} catch (Exception ex) {
			Log.e("获取全部用户报料异常", String.valueOf(ex.getMessage()));
		}
		return json;
	}

	// c043--获取相应线路的报料量
	public JSONObject getBroadcastNumByLine(String roadoldid) {
		JSONObject json = null;
		try {
			// Keyed by roadoldid, the same identifier getBroadcastByLine pages through with
			// pageid.
			String url = GetMethodURLByFunCode("c043");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("roadoldid", roadoldid);
			json = http.postToJson(url, params);

		} catch (Exception ex) {
			Log.e("获取高速路线的车友报料异常", String.valueOf(ex.getMessage()));
		}
		return json;
	}

	// c042--获取相应线路的报料
	public JSONObject getBroadcastByLine(String roadoldid, String pageid) {
		JSONObject json = null;
		try {
			String url = GetMethodURLByFunCode("c042");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("roadoldid", roadoldid);
			params.put("pageid", pageid);
			json = http.postToJson(url, params);

		} catch (Exception ex) {
			Log.e("获取高速路线的车友报料异常", String.valueOf(ex.getMessage()));
		}
		return json;
	}
	
	/**
	 * Extends the m009 fields of EventWS.UploadRoundEvent with roadoldid, directionname and the
	 * start and end station numbers, and takes userid as a string. Values are passed without ""
	 * concatenation, so nulls go straight to put.
	 */
	public JSONObject sendReport(String userid, String coor_x, String coor_y,
			String occplace,String eventtype,String remark,String direction,String roadoldid,String directionname,String startstationno,String endstationno) {
		JSONObject json = null;
		try {
			String url = GetMethodURLByFunCode_Whrite("m009");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("userid", userid);
			params.put("coor_x", coor_x);
			params.put("coor_y", coor_y);
			params.put("occplace", occplace);
			params.put("eventtype", eventtype);
			params.put("remark", remark);
			params.put("direction", direction);
			params.put("roadoldid", roadoldid);
			params.put("directionname", directionname);
			params.put("startstationno", startstationno);
			params.put("endstationno", endstationno);
			
			json = http.postToJson(url, params);

		} catch (Exception ex) {
			Log.e("发送用户报料异常", String.valueOf(ex.getMessage()));
		}
		return json;
	}

	/**
	 * Posts one attachment to write code m011 under the given eventid. filedata is a String, so
	 * the caller supplies the content already converted to text.
	 */
	public JSONObject sendReportFile(String eventid, String filetype,
			String filedata) {
		JSONObject json = null;
		try {
			String url = GetMethodURLByFunCode_Whrite("m011");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("eventid", eventid);
			params.put("filetype", filetype);
			params.put("filedata", filedata);
			json = http.postToJson(url, params);

		} catch (Exception ex) {
			Log.e("提交报料语音异常", String.valueOf(ex.getMessage()));
		}
		return json;
	}

	public JSONObject getVMS(String vmsid) {
		JSONObject json = null;
		try {
			String url = GetMethodURLByFunCode("c018");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("vmsid", vmsid);
			json = http.postToJson(url, params);

		} catch (Exception e) {
			// Unlike the other handlers here, this one passes the exception itself to Log.e, so
			// the stack trace is logged too.
			Log.e("NoticeWS", "获取情报板信息异常", e);
		}
		return json;
	}
	
	public JSONObject getNewsTip() {
		JSONObject json = null;
		try {
			// The four news methods use name-based paths under the shared base instead of function
			// codes. Any exception leaves the result null, with nothing logged.
			String url = GetMethodURLByName("/news/gethighwaynewstip");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			json = http.postToJson(url, params);

		} catch (Exception e) {

		}
		return json;
	}
	
	public JSONObject getNewsList() {
		JSONObject json = null;
		try {
			String url = GetMethodURLByName("/news/gethighwaynewslist");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			json = http.postToJson(url, params);

		} catch (Exception e) {

		}
		return json;
	}
	
	public JSONObject getMainNewsList(String type) {
		JSONObject json = null;
		try {
			String url = GetMethodURLByName("/news/getnewslist");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("type", type);
			json = http.postToJson(url, params);

		} catch (Exception e) {

		}
		return json;
	}

	public JSONObject getNewsDetail(String newsid) {
		JSONObject json = null;
		try {
			String url = GetMethodURLByName("/news/gethighwaynewsdetail");
			SyncHttpClient http = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("newsid", newsid);
			json = http.postToJson(url, params);

		} catch (Exception e) {

		}
		return json;
	}
	
}
