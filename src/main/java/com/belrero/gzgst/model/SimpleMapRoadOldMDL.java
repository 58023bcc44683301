/*
 * Serializable holder pairing a map id and a road id with an x and y position, all stored as
 * strings through plain getters and setters.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 简图上的路线位置(SimpleMapRoadOld表)
 */
public class SimpleMapRoadOldMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mapid;
	private String roadoldid;
	/**
	 * Coordinates are kept as text; parsing them to numbers is left to callers.
	 */
	private String x;
	private String y;

	public String getMapid() {
		return mapid;
	}

	public void setMapid(String mapid) {
		this.mapid = mapid;
	}

	public String getRoadoldid() {
		return roadoldid;
	}

	public void setRoadoldid(String roadoldid) {
		this.roadoldid = roadoldid;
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
