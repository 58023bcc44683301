/*
 * Read-only serializable news item: id, title, page URL, picture URL, insert time and view count,
 * all strings.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 新闻公告
 */
public class MainNewsMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String newsid;
	private String title;
	private String url;
	private String jpgurl;
	private String intime;
	/**
	 * The view count is text, so any numeric use needs parsing first.
	 */
	private String viewcount;

	public String getNewsid() {
		return newsid;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getJpgurl() {
		return jpgurl;
	}

	public String getIntime() {
		return intime;
	}

	public String getViewcount() {
		return viewcount;
	}
}
