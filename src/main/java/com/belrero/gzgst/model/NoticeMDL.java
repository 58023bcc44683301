/*
 * Serializable notice record filled mainly through setters. Event id, type code, occurrence time,
 * road id and short name can only be written here, while the remark can also be read back.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 发布消息
 */
public class NoticeMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String eventid;
	private String eventtypecode;
	private String occtime;
	private String remark;
	/**
	 * roadoldid is a string here, while the other road models keep it as an int.
	 */
	private String roadoldid;
	private String shortname;

	public void setEventId(String eventid) {
		this.eventid = eventid;
	}

	public void setEventTypeCode(String eventtypecode) {
		this.eventtypecode = eventtypecode;
	}

	public void setOccTime(String occtime) {
		this.occtime = occtime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRoadOldId(String roadoldid) {
		this.roadoldid = roadoldid;
	}

	public void setShortName(String shortname) {
		this.shortname = shortname;
	}
}
