/*
 * Builds the URLs the web-service subclasses post to: GetMethodURLByFunCode appends a function
 * code to the read base, GetMethodURLByFunCode_Whrite appends it to the write base, and
 * GetMethodURLByName appends a path to a shared base.
 */
package com.belrero.gzgst.webservice;

import com.belrero.webserverce.BaseWebService;

public class BaseWS extends BaseWebService {

	public static String serverIp = "203.0.113.1";
	public static String PIC_URL="http://" + serverIp + "/gde/picture/";// 图片路径
	
	public static String Method_URL = "http://" + "api.example" + "/GaoSuTongGuiZhouNew/index.php?/read/";// 读接口地址
	public static String Method_URL_Whrite = "http://" + "api.example" + "/GaoSuTongGuiZhouNew/index.php?/write/";// 写接口地址
	
	public String GetMethodURLByFunCode(String funcode) {

		return Method_URL + funcode;
	}
	
	public String GetMethodURLByFunCode_Whrite(String funcode) {

		return Method_URL_Whrite + funcode;
	}

	
	public String GetMethodURLByName(String name) {
		String url="http://api.example/GaoSuTongGuiZhouNew/index.php?/";
		return url+name;
	}
}
