/*
 * Reads DevicePoi rows into DevicePoiMDL objects, all or filtered by id, by type, or by road and
 * type, and rewrites the table as a whole; every select reuses SELECT so convert's column indices
 * hold for each of them.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;

import com.belrero.gzgst.model.DevicePoiMDL;

import java.util.List;

/**
 * 设备点(DevicePoi表)：摄像头、情报板、救援点、网点、充值点
 */
public class DevicePoiDAL extends BaseDAL<DevicePoiMDL> {
	/**
	 * The trailing space lets where clauses be appended directly; the column order here must match
	 * convert's indices 0 to 10 and the insert list.
	 */
	private static final String SELECT = "select deviceid,roadoldid,name,devicetype,miles,direction,coor_x,coor_y,picturefile,videofile,remark from DevicePoi ";

	public DevicePoiDAL(Context c) {
		super(c);
	}

	public List<DevicePoiMDL> Select() {
		return query(SELECT);
	}

	/** 按deviceid查询，没有时返回null */
	public DevicePoiMDL Select(int id) {
		// The int id is bound as text because rawQuery takes only string arguments.
		return first(SELECT + "where deviceid=?", String.valueOf(id));
	}

	/** 某类设备，类型见DeviceTypeEnum */
	public List<DevicePoiMDL> SelectByType(String deviceType) {
		return query(SELECT + "where devicetype=?", deviceType);
	}

	/** 一条高速上的某类设备 */
	public List<DevicePoiMDL> SelectTypeByRoadid(String roadOldId, String deviceType) {
		return query(SELECT + "where roadoldid=? and devicetype=?", roadOldId, deviceType);
	}

	@Override
	DevicePoiMDL convert(Cursor cur) {
		DevicePoiMDL item = new DevicePoiMDL();
		item.setDeviceId(cur.getInt(0));
		item.setRoadOldId(cur.getInt(1));
		item.setName(cur.getString(2));
		item.setDeviceTypeCode(cur.getString(3));
		item.setMiles(cur.getString(4));
		item.setDirection(cur.getString(5));
		item.setCoor_x(cur.getString(6));
		item.setCoor_y(cur.getString(7));
		item.setPicturefile(cur.getString(8));
		item.setVideofile(cur.getString(9));
		item.setRemark(cur.getString(10));
		return item;
	}

	@Override
	Object[] values(DevicePoiMDL data) {
		// Order follows the eleven insert columns, deviceid first and remark last.
		return new Object[] { data.getDeviceId(), data.getRoadOldId(), data.getName(), data.getDeviceTypeCode(),
				data.getMiles(), data.getDirection(), data.getCoor_x(), data.getCoor_y(), data.getPicturefile(),
				data.getVideofile(), data.getRemark() };
	}

	public boolean Insert(List<DevicePoiMDL> datas) {
		// replace deletes every row before inserting, so rows absent from datas are gone after a
		// successful call.
		return replace("DevicePoi", "insert into DevicePoi (deviceid,roadoldid,name,devicetype,miles,direction,coor_x,coor_y,picturefile,videofile,remark) values (?,?,?,?,?,?,?,?,?,?,?)", datas);
	}
}
