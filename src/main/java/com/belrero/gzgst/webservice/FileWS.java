/*
 * Downloads server-side JSON: getFileVersion posts with no parameters to read function c001, and
 * GetJsonData posts a single filename parameter to c002. Neither method catches exceptions, so
 * anything the client throws reaches the caller instead of becoming null.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * 文件类接口
 */
public class FileWS extends BaseWS{
	/**
	 * 获取服务器json更改信息(c001)
	 * 
	 * @return 更改内容json
	 */
	public JSONObject getFileVersion() {
		JSONObject json = null;
		String url = GetMethodURLByFunCode("c001");
		SyncHttpClient http = new SyncHttpClient();
		json=http.postToJson(url);
		return json;
	}
	
	/**
	 * 获取服务器json对象(c002)
	 * 
	 * @param jsonName
	 *            json文件名
	 * @return json
	 */
	public JSONObject GetJsonData(String jsonName) {
		JSONObject json = null;
		String url = GetMethodURLByFunCode("c002");
		RequestParams params=new RequestParams("filename", jsonName);		
		SyncHttpClient http = new SyncHttpClient();
		json=http.postToJson(url,params);
		return json;
	}
}
