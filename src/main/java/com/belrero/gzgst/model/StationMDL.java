/*
 * Serializable holder for a station row of three int numbers and two strings, read and written
 * through accessors whose camel-case names map to the lowercase fields.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 收费站(Station表)
 */
public class StationMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The numbers are primitive ints, so an unset one reads as 0, never null.
	 */
	private int areano;
	private int roadno;
	private int stationno;
	private String stationname;
	private String stationcode;

	public int getAreaNo() {
		return areano;
	}

	public void setAreaNo(int areano) {
		this.areano = areano;
	}

	public int getRoadNo() {
		return roadno;
	}

	public void setRoadNo(int roadno) {
		this.roadno = roadno;
	}

	public int getStationNo() {
		return stationno;
	}

	public void setStationNo(int stationno) {
		this.stationno = stationno;
	}

	public String getStationName() {
		return stationname;
	}

	public void setStationName(String stationname) {
		this.stationname = stationname;
	}

	public String getStationCode() {
		return stationcode;
	}

	public void setStationCode(String stationcode) {
		this.stationcode = stationcode;
	}
}
