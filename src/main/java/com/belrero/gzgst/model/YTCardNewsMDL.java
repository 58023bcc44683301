/*
 * Serializable read-only pair of strings with getters only; values arrive through deserialization
 * or reflection.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * ETC优惠资讯
 */
public class YTCardNewsMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String intime;

	public String getTitle() {
		return title;
	}

	public String getIntime() {
		return intime;
	}
}
