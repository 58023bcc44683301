/*
 * Fetches weather JSON through four function codes. Each is a single synchronous POST that starts
 * from getBaseParams and adds one field. The URL lookup is inside the try, so any failure, the
 * lookup included, is logged and returns null.
 */
package com.belrero.gzgst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class WeatherWS extends BaseWS {
    /**
     * Uses the same log text as getWeatherTitle, and getWeatherDetail uses the same text as
     * getWeatherList, so the log text alone does not say which call failed.
     */
    public JSONObject getWeatherC50(String citycode) {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c050");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = getBaseParams();
            params.put("citycode", citycode);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("获取天气标题信息异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    public JSONObject getWeatherTitle() {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c043");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = getBaseParams();
            // Unlike the other three methods, this one takes no argument and adds a fixed sn value
            // instead.
            params.put("sn", "belrero");
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("获取天气标题信息异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    /**
     * mainid and detailid are passed through as given; nothing here checks them before sending.
     */
    public JSONObject getWeatherList(String mainid) {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c044");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = getBaseParams();
            params.put("mainid", mainid);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("获取道路天气列表异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    public JSONObject getWeatherDetail(String detailid) {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c045");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = getBaseParams();
            params.put("detailid", detailid);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("获取道路天气列表异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }
}
