/*
 * Wraps the camera endpoints as blocking calls. Each method picks a read or write URL by function
 * code, fills a RequestParams, posts it with a new SyncHttpClient and returns the parsed
 * JSONObject. Any exception inside the try block is swallowed, so callers get null and must treat
 * it as failure.
 */
package com.belrero.gzgst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * 视频监控接口
 */
public class CctvWS extends BaseWS{
	/**
	 * 获取附近cctv数据
	 * @param x x坐标
	 * @param y y坐标
	 * @return
	 */
	public JSONObject getNearCCTV(String x,String y){
		JSONObject cctvs=null;
		String url=GetMethodURLByFunCode("c037");
		try {
			SyncHttpClient http=new SyncHttpClient();
			// This is the only method in this class that starts from the inherited
			// getBaseParams(); the others start from an empty RequestParams.
			RequestParams params = getBaseParams();//默认返回数据方式
			params.put("x", x);
			params.put("y", y);
			cctvs=http.postToJson(url, params);
		} catch (Exception e) {
		}
		return cctvs;
	}
	
	//获取收藏摄像头
	public JSONObject getFavouriteCCTV(String userid){
		JSONObject cctvs=null;
		String url=GetMethodURLByFunCode("c009");
		try {
			SyncHttpClient http=new SyncHttpClient();
			RequestParams params = new RequestParams();//默认返回数据方式
			params.put("userid", userid);
			cctvs=http.postToJson(url, params);
		} catch (Exception e) {
		}
		return cctvs;	
	}
	
	//添加收藏摄像头
	public JSONObject addFavouriteCCTV(String userId,String cctvId){
		JSONObject cctvs=null;
		String url=GetMethodURLByFunCode_Whrite("m005");
		try {
			SyncHttpClient http=new SyncHttpClient();
			RequestParams params = new RequestParams();//默认返回数据方式
			// Concatenating with an empty string turns a null userId into the text "null" instead
			// of passing null to put.
			params.put("userid", ""+userId);
			params.put("cctvid", ""+cctvId);
			cctvs=http.postToJson(url, params);
		} catch (Exception e) {
		}
		return cctvs;	
	}	
	
	/**
	 * 获取最新摄像头图片地址
	 * @param cctvid 摄像头编号
	 * @param userId 用户标识
	 * @return
	 */
	public JSONObject GetCCTVPictureURL(String cctvid, int userId){
		JSONObject cctvs=null;
		String url=GetMethodURLByFunCode("c006");
		try {
			SyncHttpClient http=new SyncHttpClient();
			RequestParams params = new RequestParams();//默认返回数据方式
			// userId is an int here, so the empty-string concatenation converts it to decimal
			// text, e.g. 42 becomes "42".
			params.put("userid", ""+userId);
			params.put("cctvid", ""+cctvid);
			cctvs=http.postToJson(url, params);
		} catch (Exception e) {
		}
		return cctvs;	
	}
	
	/**
	 * 获取不在线的视频监控Id
	 * @return
	 */
	public JSONObject GetBreakCCTV(){
		JSONObject breakIds=null;
		String url=GetMethodURLByFunCode("c027");
			try {
				SyncHttpClient http=new SyncHttpClient();
				RequestParams params = new RequestParams();//默认返回数据方式
				// This request carries only a fixed sn value and no caller input.
				params.put("sn", "belrero");
				breakIds=http.postToJson(url, params);
			} catch (Exception e) {
			}
			return breakIds;	
	}
	
	//删除收藏摄像头
		public JSONObject deleteFavouriteCCTV(String userId,String cctvId){
			JSONObject cctvs=null;
			String url=GetMethodURLByFunCode_Whrite("m006");
			try {
				SyncHttpClient http=new SyncHttpClient();
				RequestParams params = new RequestParams();//默认返回数据方式
				params.put("userid", userId);
				params.put("cctvid", cctvId);
				cctvs=http.postToJson(url, params);
			} catch (Exception e) {
			}
			return cctvs;	
		}	
}
