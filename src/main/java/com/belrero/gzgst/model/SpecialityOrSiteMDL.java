/*
 * Serializable holder of four strings with getters only; with no setters or constructor, the
 * fields get values only through deserialization or reflection and are otherwise null.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 服务区特产或景点
 */
public class SpecialityOrSiteMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String poiid;
	private String title;
	private String jpgurl;

	public String getId() {
		return id;
	}

	public String getPoiid() {
		return poiid;
	}

	public String getTitle() {
		return title;
	}

	public String getJpgurl() {
		return jpgurl;
	}
}
