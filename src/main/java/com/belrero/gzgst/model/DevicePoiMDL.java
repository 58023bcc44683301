/*
 * Mutable serializable record of one device point: int ids, name, device type code, mileage,
 * direction, text coordinates, picture and video references and a remark. The raw type code is
 * stored as given and only turned into a DeviceTypeEnum when getDeviceType is called, so an
 * unmapped code is still kept. The breakcctv flag is transient and carries state that is never
 * serialized.
 */
package com.belrero.gzgst.model;

import com.belrero.gzgst.common.DeviceTypeEnum;

import java.io.Serializable;

/**
 * 设备点(DevicePoi表)：摄像头、情报板、救援点、网点、充值点
 */
public class DevicePoiMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int deviceid;
	private int roadoldid;
	private String name;
	private String devicetype;
	private String miles;
	private String direction;
	private String coor_x;
	private String coor_y;
	private String picturefile;
	private String videofile;
	private String remark;
	/**
	 * transient, so Java serialization drops it and a deserialized instance reads false until
	 * setBreakCCTV is called.
	 */
	private transient boolean breakcctv;

	public int getDeviceId() {
		return deviceid;
	}

	public void setDeviceId(int deviceid) {
		this.deviceid = deviceid;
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

	/**
	 * Returns the raw code string; getDeviceType gives the enum.
	 */
	public String getDeviceTypeCode() {
		return devicetype;
	}

	public void setDeviceTypeCode(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getMiles() {
		return miles;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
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

	public String getPicturefile() {
		return picturefile;
	}

	public void setPicturefile(String picturefile) {
		this.picturefile = picturefile;
	}

	public String getVideofile() {
		return videofile;
	}

	public void setVideofile(String videofile) {
		this.videofile = videofile;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isBreakCCTV() {
		return breakcctv;
	}

	public void setBreakCCTV(boolean breakcctv) {
		this.breakcctv = breakcctv;
	}

	/** 设备类型，未知的编码为DeviceTypeEnum.未知 */
	public DeviceTypeEnum getDeviceType() {
		return DeviceTypeEnum.getDeviceTypeEnum(devicetype);
	}
}
