/*
 * Read-only serializable road event record: event id, int road id, short name, type, status,
 * cause, start and end node names and stakes, mileage, place, occurrence, over and create times,
 * coordinates and a remark. Every field except roadoldid is a string, so times and coordinates
 * reach callers unparsed.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 路况事件
 */
public class EventMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String eventid;
	private int roadoldid;
	private String shortname;
	private String eventtype;
	private String eventstatus;
	private String eventcausename;
	private String startnodename;
	private String endnodename;
	private String startstake;
	private String endstake;
	private String miles;
	private String occplace;
	private String occtime;
	private String overtime;
	private String createtime;
	/**
	 * Coordinates stay text; parsing and null handling fall to callers.
	 */
	private String coor_x;
	private String coor_y;
	private String remark;

	public String getEventId() {
		return eventid;
	}

	public int getRoadOldId() {
		return roadoldid;
	}

	public String getShortName() {
		return shortname;
	}

	public String getEventtype() {
		return eventtype;
	}

	public String getEventstatus() {
		return eventstatus;
	}

	public String getEventCauseName() {
		return eventcausename;
	}

	public String getStartNodeName() {
		return startnodename;
	}

	/**
	 * Reads the same startnodename field as getStartNodeName, so both spellings return one value.
	 */
	public String getStartnodename() {
		return startnodename;
	}

	public String getEndNodeName() {
		return endnodename;
	}

	public String getStartStake() {
		return startstake;
	}

	public String getEndStake() {
		return endstake;
	}

	public String getMiles() {
		return miles;
	}

	public String getOccPlace() {
		return occplace;
	}

	public String getOccTime() {
		return occtime;
	}

	public String getOverTime() {
		return overtime;
	}

	public String getCreateTime() {
		return createtime;
	}

	public String getCoor_x() {
		return coor_x;
	}

	public String getCoor_y() {
		return coor_y;
	}

	public String getRemark() {
		return remark;
	}
}
