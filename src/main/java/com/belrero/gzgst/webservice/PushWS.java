/*
 * Wraps per-user push settings: reading a user's push roads, adding or removing one road, and
 * posting app and device details with a user id. The read and loginPush resolve their endpoint
 * with GetMethodURLByFunCode, and the add and delete calls use GetMethodURLByFunCode_Whrite. Each
 * method builds its own parameters and client, and returns the parsed JSON reply, or null when
 * anything in the try throws, the URL lookup included.
 */
package com.belrero.gzgst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class PushWS extends BaseWS {
    public JSONObject getPushRoad(String userid) {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c019");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("获取个人推送设置异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    /**
     * The roadid argument is sent under the roadoldid key, the same key deletePushRoad uses, so
     * both calls name the road the same way.
     */
    public JSONObject addPushRoad(String userid, String roadid) {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode_Whrite("m015");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("roadoldid", roadid);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("增加个人高速推送异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    public JSONObject deletePushRoad(String userid, String roadoldid) {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode_Whrite("m016");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("roadoldid", roadoldid);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("删除个人高速推送异常", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    /**
     * Unlike the other methods here, this one swallows failures without logging, so a null return
     * leaves no trace of its cause.
     */
    public JSONObject loginPush(String appversion, String imei, String devicemodel, String deviceversion, String userid) {
        JSONObject jsonResult = null;
        try {
            String requestUrl = GetMethodURLByFunCode("c049");
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("appversion", appversion);
            params.put("imei", imei);
            params.put("devicemodel", devicemodel);
            params.put("deviceversion", deviceversion);
            params.put("userid", userid);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
        }
        return jsonResult;
    }
}
