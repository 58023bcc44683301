/*
 * Mutable serializable highway record with id, codes, names, mileage, status, icon, coordinates,
 * camera count, sequence, area number, two direction labels and a picture URL. The event and con
 * counts are transient: Java serialization skips them, so they read 0 after deserialization until
 * set again. The IcoFile accessors read and write the field iconfile.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 高速公路(RoadOld表)
 */
public class RoadOldMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int roadoldid;
	private String roadoldcode;
	private String shortname;
	private String startend;
	/**
	 * miles is text here, while RoadPoiMDL keeps it as a double, so values from the two need
	 * conversion before they are compared.
	 */
	private String miles;
	private String status;
	private String iconfile;
	private String newcode;
	private String remark;
	private String coor_x;
	private String coor_y;
	/**
	 * Stored as given; nothing here ties it to an actual list of cameras.
	 */
	private int cctvnumber;
	/**
	 * seq is numeric and is 0 when unset.
	 */
	private int seq;
	private int areano;
	/**
	 * direction1 and direction2 are independent labels, each set and read on its own.
	 */
	private String direction1;
	private String direction2;
	private String picurl;
	private transient int eventcount;
	private transient int concount;

	public int getRoadOldId() {
		return roadoldid;
	}

	public void setRoadOldId(int roadoldid) {
		this.roadoldid = roadoldid;
	}

	public String getRoadOldCode() {
		return roadoldcode;
	}

	public void setRoadOldCode(String roadoldcode) {
		this.roadoldcode = roadoldcode;
	}

	public String getShortName() {
		return shortname;
	}

	public void setShortName(String shortname) {
		this.shortname = shortname;
	}

	public String getStartEnd() {
		return startend;
	}

	public void setStartEnd(String startend) {
		this.startend = startend;
	}

	public String getMiles() {
		return miles;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIcoFile() {
		return iconfile;
	}

	public void setIcoFile(String iconfile) {
		this.iconfile = iconfile;
	}

	public String getNewCode() {
		return newcode;
	}

	public void setNewCode(String newcode) {
		this.newcode = newcode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public int getCctvNumber() {
		return cctvnumber;
	}

	public void setCctvNumber(int cctvnumber) {
		this.cctvnumber = cctvnumber;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getAreaNo() {
		return areano;
	}

	public void setAreaNo(int areano) {
		this.areano = areano;
	}

	public String getDirection1() {
		return direction1;
	}

	public void setDirection1(String direction1) {
		this.direction1 = direction1;
	}

	public String getDirection2() {
		return direction2;
	}

	public void setDirection2(String direction2) {
		this.direction2 = direction2;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public int getEventCount() {
		return eventcount;
	}

	/**
	 * There is no range check, so a negative count is stored as given.
	 */
	public void setEventCount(int eventcount) {
		this.eventcount = eventcount;
	}

	public int getConCount() {
		return concount;
	}

	public void setConCount(int concount) {
		this.concount = concount;
	}
}
