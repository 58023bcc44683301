package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 景点和特产
 */
public class NewSiteOrSpecialMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String url;
	private String jpgurl;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getJpgurl() {
		return jpgurl;
	}
}
