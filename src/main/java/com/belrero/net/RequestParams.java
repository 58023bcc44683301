/*
 * Collects form fields in insertion order and encodes them, through toString, as one UTF-8 form
 * body that SyncHttpClient sends.
 */
package com.belrero.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，以表单(application/x-www-form-urlencoded)方式提交
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public RequestParams(String key, String value) {
		put(key, value);
	}

	public void put(String key, String value) {
		// A null key or value is silently skipped. A repeated key replaces the value but keeps its
		// first position.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/**
	 * 编码后的表单内容，UTF-8
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// URLEncoder turns spaces into '+', so the fields "name"="a b" then "id"="1" give
				// "name=a+b&id=1".
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}
}
