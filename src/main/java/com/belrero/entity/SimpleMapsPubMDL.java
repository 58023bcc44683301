/*
 * Serializable row that places a toll station, by pubcode, on the simplified map given by mapid. x
 * and y are kept as strings, so callers must parse them before using them as coordinates.
 */
package com.belrero.entity;

import java.io.Serializable;

/**
 * 简图上的收费站位置(SimpleMapPub表)
 */
public class SimpleMapsPubMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String mapid;
	private String pubcode;
	private String x;
	private String y;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMapid() {
		return mapid;
	}

	public void setMapid(String mapid) {
		this.mapid = mapid;
	}

	public String getPubcode() {
		return pubcode;
	}

	public void setPubcode(String pubcode) {
		this.pubcode = pubcode;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}
}
