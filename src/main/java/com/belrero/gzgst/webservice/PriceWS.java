/*
 * Sends synchronous POST requests for fare and road reference data, and returns the parsed JSON
 * reply, or null when anything inside the try throws. Each method resolves its endpoint through
 * the inherited GetMethodURLByFunCode, fills a fresh RequestParams and posts it with a new
 * SyncHttpClient, so calls share no state. The two fare lookups use one function code and differ
 * only in whether a vehicle type is sent. The three reference lookups share another code and pick
 * their data set only through the filename parameter.
 */
package com.belrero.gzgst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class PriceWS extends BaseWS {
    /**
     * The URL lookup sits inside the try, so a failure there is logged and turned into a null
     * return instead of reaching the caller.
     */
    public JSONObject getPrice(String instationcode, String outstationcode) {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c004");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("instationcode", instationcode);
            params.put("outstationcode", outstationcode);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null", so the log call
            // always gets a non-null string.
            Log.e("获取费率出错", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }
    
    /**
     * Uses the same function code and keys as getPrice, but sends the id arguments under
     * instationcode and outstationcode and adds a vehtype key.
     */
    public JSONObject getPriceByPOIID(String instationid, String outstationid, String typecode) {
        JSONObject jsonResult = null;
        try {
        	String requestUrl = GetMethodURLByFunCode("c004");
        	SyncHttpClient wb = new SyncHttpClient();// 固定写法
        	RequestParams params = new RequestParams();
        	params.put("instationcode", instationid);
        	params.put("outstationcode", outstationid);
        	params.put("vehtype", typecode);
        	wb.postToJson(requestUrl, params);
        	jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("获取费率出错", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    /**
     * getArea, getRoad and getStation differ only in the filename value they send ("area", "road",
     * "station") and in their log text.
     */
    public JSONObject getArea() {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c002");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("filename", "area");
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("获取区域异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    public JSONObject getRoad() {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c002");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("filename", "road");
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("获取路段异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    public JSONObject getStation() {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c002");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("filename", "station");
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("获取收费站异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }
    
}
