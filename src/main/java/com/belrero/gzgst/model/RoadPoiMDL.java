/*
 * Mutable serializable road point record. Coordinates are held twice: as coor_x and coor_y
 * strings, which serialize, and as a transient GeoPoint, which does not. After deserialization
 * getCoor returns null until setCoor is called. Four int lane counts are kept (exportlanes,
 * entralanes, exportetclanes, entraetclanes), and getNewStationNo is a second reader of
 * stationcode.
 */
package com.belrero.gzgst.model;

import com.amap.api.location.core.GeoPoint;

import java.io.Serializable;

/**
 * 路上的点(RoadPoi表)：收费站、服务区、互通...
 */
public class RoadPoiMDL implements Serializable {
	/**
	 * A fixed serialVersionUID keeps older serialized forms readable while field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int poiid;
	private int roadoldid;
	private String name;
	private String stationcode;
	/**
	 * miles is a double, unlike the text mileage in the other models, and is 0.0 when unset.
	 */
	private double miles;
	private String status;
	private String pointtype;
	private String remark;
	private String coor_x;
	private String coor_y;
	/**
	 * Nothing here keeps coor in step with coor_x and coor_y; setting one pair leaves the other as
	 * it was.
	 */
	private transient GeoPoint coor;
	/**
	 * seq is 0 when unset.
	 */
	private int seq;
	private String picx;
	private String picy;
	private String phone;
	private String address;
	/**
	 * Lane counts are 0 when unset, so an unset count and a real zero look the same.
	 */
	private int exportlanes;
	private int entralanes;
	private int exportetclanes;
	private int entraetclanes;
	/**
	 * entranames and exportnames are stored as single strings, exactly as given.
	 */
	private String entranames;
	private String exportnames;
	private String externalroad;

	public int getPoiId() {
		return poiid;
	}

	public void setPoiId(int poiid) {
		this.poiid = poiid;
	}

	public int getRoadOldId() {
		return roadoldid;
	}

	public void setRoadOldId(int roadoldid) {
		this.roadoldid = roadoldid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStationCode() {
		return stationcode;
	}

	public void setStationCode(String stationcode) {
		this.stationcode = stationcode;
	}

	public double getMiles() {
		return miles;
	}

	public void setMiles(double miles) {
		this.miles = miles;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPointType() {
		return pointtype;
	}

	public void setPointType(String pointtype) {
		this.pointtype = pointtype;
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

	public GeoPoint getCoor() {
		return coor;
	}

	public void setCoor(GeoPoint coor) {
		this.coor = coor;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getPicx() {
		return picx;
	}

	public void setPicx(String picx) {
		this.picx = picx;
	}

	public String getPicy() {
		return picy;
	}

	public void setPicy(String picy) {
		this.picy = picy;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getExportlanes() {
		return exportlanes;
	}

	public void setExportlanes(int exportlanes) {
		this.exportlanes = exportlanes;
	}

	public int getEntralanes() {
		return entralanes;
	}

	public void setEntralanes(int entralanes) {
		this.entralanes = entralanes;
	}

	public int getExportetclanes() {
		return exportetclanes;
	}

	public void setExportetclanes(int exportetclanes) {
		this.exportetclanes = exportetclanes;
	}

	public int getEntraetclanes() {
		return entraetclanes;
	}

	public void setEntraetclanes(int entraetclanes) {
		this.entraetclanes = entraetclanes;
	}

	public String getEntranames() {
		return entranames;
	}

	public void setEntranames(String entranames) {
		this.entranames = entranames;
	}

	public String getExportnames() {
		return exportnames;
	}

	public void setExportnames(String exportnames) {
		this.exportnames = exportnames;
	}

	public String getExternalroad() {
		return externalroad;
	}

	public void setExternalroad(String externalroad) {
		this.externalroad = externalroad;
	}

	/** 收费站编号，即stationcode */
	public String getNewStationNo() {
		// Reads the same field as getStationCode, so the two always agree.
		return stationcode;
	}
}
