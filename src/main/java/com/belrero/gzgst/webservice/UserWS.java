/*
 * Handles account, profile, favourite, report and verification calls, each a single synchronous
 * POST that returns the parsed JSON reply. The m-prefixed codes resolve through
 * GetMethodURLByFunCode_Whrite, the c-prefixed ones through GetMethodURLByFunCode, and the rest
 * through GetMethodURLByName paths. Each method resolves its URL before the try, so lookup
 * failures reach the caller, while request failures return null. Nothing is kept between calls,
 * because each one builds a fresh RequestParams and client.
 */
package com.belrero.gzgst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class UserWS extends BaseWS {
    /**
     * All five fields go straight into RequestParams; none is checked or given a default here.
     * Passing the exception as the third Log.e argument records its stack trace, which the
     * two-argument form in modifyPwd, logout and feedback does not.
     */
    public JSONObject register(String deviceid, String ucode, String password, String devicename, String version) {
        String requestURL = GetMethodURLByFunCode_Whrite("m001");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("deviceid", deviceid);
            params.put("ucode", ucode);
            params.put("password", password);
            params.put("devicename", devicename);
            params.put("version", version);
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
            Log.e("注册错误", String.valueOf(e.getMessage()), e);
        }
        return jsonResult;
    }

    /**
     * Sends the credentials under ucode and password, the same keys forgetPwd uses, but to a
     * c-prefixed code through GetMethodURLByFunCode.
     */
    public JSONObject login(String ucode, String password) {
        String requestURL = GetMethodURLByFunCode("c003");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("ucode", ucode);
            params.put("password", password);
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
            Log.e("登录错误", String.valueOf(e.getMessage()), e);
        }
        return jsonResult;
    }

    /**
     * modifyNick and ModifyInfo both post to m024; this one sends only userid, username and phone,
     * while ModifyInfo also sends mail and code.
     */
    public JSONObject modifyNick(final String userid, final String username, final String phone) {
        String requestUrl = GetMethodURLByFunCode_Whrite("m024");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("username", username);
            params.put("phone", phone);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("修改用户资料错误", String.valueOf(ex.getMessage()), ex);
        }
        return jsonResult;
    }

    public JSONObject ModifyInfo(String userid, String username, String phone, String mail, String code) {
        String requestURL = GetMethodURLByFunCode_Whrite("m024");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            // A null mail becomes an empty string before sending, so that key always carries a
            // value; code gets no such default and is passed as given, null included.
            if (mail == null) {
                mail = "";
            }
            params.put("userid", userid);
            params.put("username", username);
            params.put("phone", phone);
            params.put("mail", mail);
            params.put("code", code);
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
            Log.e("修改用户资料错误", String.valueOf(e.getMessage()), e);
        }
        return jsonResult;
    }

    /**
     * The passwords go under the keys oldpsw and newpsw, which are spelled unlike the parameter
     * names; the request keys are these exact strings.
     */
    public JSONObject modifyPwd(final String userid, final String oldpwd, final String newpwd) {
        String requestUrl = GetMethodURLByFunCode_Whrite("m010");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("oldpsw", oldpwd);
            params.put("newpsw", newpwd);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("修改密码错误", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    // 退出操作
    public JSONObject logout(final String userid, String deviceid) {
        // deviceid is sent with userid, under the same device key that register uses.
        String requestUrl = GetMethodURLByFunCode_Whrite("m002");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("deviceid", deviceid);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("注销登录错误", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    /**
     * The signature takes file before userid, while the request puts userid first; callers must
     * pass the file string as the first argument.
     */
    public JSONObject ModifyPic(String file, String userid) {
        String requestURL = GetMethodURLByFunCode_Whrite("m035");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("file", file);
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
            Log.e("修改头像错误", String.valueOf(e.getMessage()), e);
        }
        return jsonResult;
    }

    public JSONObject feedback(final String userid, final String advice) {
        String requestUrl = GetMethodURLByFunCode_Whrite("m025");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("advice", advice);
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("反馈意见出错", String.valueOf(ex.getMessage()));
        }
        return jsonResult;
    }

    /**
     * Favourites are read through c010 and changed through m007 and m008, and all three name roads
     * by roadoldid as PushWS does; these three methods swallow failures without logging.
     */
    public JSONObject GetUserHighWayFav(String userid) {
        String requestURL = GetMethodURLByFunCode("c010");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
        }
        return jsonResult;
    }

    public JSONObject addUserHighWayFav(String userid, String roadoldid) {
        String requestURL = GetMethodURLByFunCode_Whrite("m007");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("roadoldid", roadoldid);
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
        }
        return jsonResult;
    }

    public JSONObject deleteUserHighWayFav(String userid, String roadoldid) {
        String requestURL = GetMethodURLByFunCode_Whrite("m008");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("roadoldid", roadoldid);
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
        }
        return jsonResult;
    }

    /**
     * All seven fields are sent as given, file included as a String value; a failure is logged
     * with its stack trace and returns null.
     */
    public JSONObject report(String eventtype, String userid, String latitude, String longitude, String occplace, String file, String content) {
        String requestURL = GetMethodURLByFunCode_Whrite("m903");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("eventtype", eventtype);
            params.put("userid", userid);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("occplace", occplace);
            params.put("file", file);
            params.put("content", content);
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
            Log.e("上报事件错误", String.valueOf(e.getMessage()), e);
        }
        return jsonResult;
    }

    /**
     * The page is chosen only by the pageid string; nothing here counts, checks or advances pages.
     */
    public JSONObject GetMyReport(String userid, String pageid) {
        String requestURL = GetMethodURLByFunCode("c923");
        JSONObject jsonResult = null;
        try {
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("pageid", pageid);
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception e) {
        }
        return jsonResult;
    }

    public JSONObject checkVipUser(String imei, String key) {
        String requestURL = GetMethodURLByFunCode("c028");
        JSONObject jsonResult = null;
        try {
            RequestParams params = new RequestParams();
            // Appending an empty string turns a null imei into the text "null", so that key is
            // never null, while a null key is passed through unchanged. For example,
            // checkVipUser(null, "k") sends imei="null" and certifykey="k".
            params.put("imei", imei + "");
            params.put("certifykey", key);
            SyncHttpClient wb = new SyncHttpClient();//固定写法
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception ex) {
        }
        return jsonResult;
    }
    
    /**
     * sendMsg and checkCode both post a phone key to named paths; checkCode adds the code, and its
     * failures return null without logging.
     */
    public JSONObject sendMsg(String phone) {
        String requestURL = GetMethodURLByName("/message/sendMsg");
        JSONObject jsonResult = null;
        try {
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            
            SyncHttpClient wb = new SyncHttpClient();//固定写法
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception ex) {
            Log.e("发送验证码错误", String.valueOf(ex.getMessage()), ex);
        }
        return jsonResult;
    }
    
    public JSONObject checkCode(String phone, String code) {
        String requestURL = GetMethodURLByName("/message/checkCode");
        JSONObject jsonResult = null;
        try {
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            params.put("code", code);
            
            SyncHttpClient wb = new SyncHttpClient();//固定写法
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception ex) {
        }
        return jsonResult;
    }
    
    /**
     * Uses the same ucode and password keys as login, but posts them to m907 through
     * GetMethodURLByFunCode_Whrite.
     */
    public JSONObject forgetPwd(String ucode, String password) {
        String requestUrl = GetMethodURLByFunCode_Whrite("m907");
        JSONObject jsonResult = null;
        try {
            RequestParams params = new RequestParams();
            params.put("ucode", ucode);
            params.put("password", password);
            
            SyncHttpClient wb = new SyncHttpClient();// 固定写法
            jsonResult = wb.postToJson(requestUrl, params);
        } catch (Exception ex) {
            Log.e("重置密码错误", String.valueOf(ex.getMessage()), ex);
        }
        return jsonResult;
    }
    
    //验证手机号是否被注册
    public JSONObject checkPhone(String phone) {
        // Posts only the phone key; a failure returns null without logging, so callers can't tell
        // a failed request from an empty reply by this method alone.
        String requestURL = GetMethodURLByName("/user/checkPhone");
        JSONObject jsonResult = null;
        try {
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            
            SyncHttpClient wb = new SyncHttpClient();//固定写法
            jsonResult = wb.postToJson(requestURL, params);
        } catch (Exception ex) {
        }
        return jsonResult;
    }
}
