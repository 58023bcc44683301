/*
 * Mutable serializable route record: an int id, code, short and full names, direction, remark,
 * icon file, pass point text and mileage. Only the id is numeric; every other value, miles
 * included, is kept as text.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 新路线(RoadNew表)
 */
public class RoadNewMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int roadnewid;
	private String code;
	private String shortname;
	private String name;
	private String direction;
	private String remark;
	private String iconfile;
	private String passpoint;
	/**
	 * miles as text means sums or comparisons need parsing first.
	 */
	private String miles;

	public int getRoadNewId() {
		return roadnewid;
	}

	public void setRoadNewId(int roadnewid) {
		this.roadnewid = roadnewid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getShortName() {
		return shortname;
	}

	public void setShortName(String shortname) {
		this.shortname = shortname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The IcoFile accessors read and write the field iconfile.
	 */
	public String getIcoFile() {
		return iconfile;
	}

	public void setIcoFile(String iconfile) {
		this.iconfile = iconfile;
	}

	public String getPasspoint() {
		return passpoint;
	}

	public void setPasspoint(String passpoint) {
		this.passpoint = passpoint;
	}

	public String getMiles() {
		return miles;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}
}
