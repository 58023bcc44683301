package com.belrero.util;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * 把接口返回JSON中的data转换成实体对象
 */
public class JsonTransfer {

	/**
	 * @param json 接口返回的JSON
	 * @param type 实体类型，如new TypeToken&lt;List&lt;EventMDL&gt;&gt;(){}.getType()
	 * @return 实体对象；json为null、没有data或格式不符时返回null
	 */
	public static <T> T fromJson(JSONObject json, Type type) {
		try {
			return new Gson().fromJson(json.get("data").toString(), type);
		} catch (Exception e) {
			return null;
		}
	}
}
