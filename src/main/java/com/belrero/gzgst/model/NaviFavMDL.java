/*
 * Mutable serializable navigation favourite or history entry with an id, name, type, text
 * coordinates and a sequence value.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 导航收藏和历史(NaviFav表)
 */
public class NaviFavMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;
	private String coor_x;
	private String coor_y;
	/**
	 * seq is a string, so sorting by it compares text: "10" sorts before "9".
	 */
	private String seq;

	/**
	 * The poi id accessors read and write the field named id.
	 */
	public String getPoiid() {
		return id;
	}

	public void setPoiid(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCoor_x() {
		return coor_x;
	}

	public void setCoor_x(String coor_x) {
		this.coor_x = coor_x;
	}

	public String getCoor_y() {
		return coor_y;
	}

	public void setCoor_y(String coor_y) {
		this.coor_y = coor_y;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}
}
