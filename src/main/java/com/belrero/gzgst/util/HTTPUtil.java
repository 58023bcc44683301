/*
 * Percent-encodes only spaces and non-ASCII characters of a URL, leaving every ASCII character as
 * it is.
 */
package com.belrero.gzgst.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * HTTP工具
 */
public class HTTPUtil {

	/**
	 * 地址中的中文和空格转为%编码，其余字符(含:/?&=)不变
	 */
	public static String getUrlEncode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				// Spaces become %20 here because URLEncoder would turn them into +.
				if (c == ' ') {
					sb.append("%20");
				} else if (c > 127) {
					// Each non-ASCII char is encoded on its own as UTF-8 bytes, e.g. é gives
					// %C3%A9.
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} else {
					sb.append(c);
				}
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		return sb.toString();
	}
}
