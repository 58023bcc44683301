/*
 * Fetches picture-related JSON with synchronous POSTs, each returning the parsed reply or null.
 * Two calls send a fixed sn value to their own function codes. getFenLiu instead uses the
 * filename-driven function code that PriceWS also uses, and asks for the roadbypasspic data set.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class SimplePicWS extends BaseWS {
    public JSONObject getPicTraffic() {
        // The URL is resolved before the try, so a lookup failure reaches the caller; only send
        // failures become a null return, and only this method prints their stack trace.
        String requestURL = GetMethodURLByFunCode("c039");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("sn", "belrero");
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    public JSONObject getSimplePic() {
        String requestURL = GetMethodURLByFunCode("c029");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("sn", "belrero");
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {

        }
        return jsonResult;
    }

    public JSONObject getFenLiu() {// 分流引导列表
        String requestURL = GetMethodURLByFunCode("c002");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("filename", "roadbypasspic");
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {

        }
        return jsonResult;
    }
}
