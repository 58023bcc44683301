package com.belrero.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密
 */
public class SecurityUtil {

	/**
	 * SHA-1摘要，如登录密码"123456"得到"7c4a8d09ca3762af61e59520943dc26494f8941b"
	 * 
	 * @param str 原文(UTF-8)
	 * @return 40位小写十六进制
	 */
	public static String EncoderBySHA1(String str) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] digest = sha1.digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
