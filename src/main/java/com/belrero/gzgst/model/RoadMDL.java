/*
 * Mutable serializable road record linking an int road number to an int area number, with a name
 * and a code.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 路段(Road表)
 */
public class RoadMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Int ids default to 0 when never set, so 0 cannot be told apart from unset.
	 */
	private int roadno;
	private int areano;
	private String roadname;
	private String roadcode;

	public int getRoadNo() {
		return roadno;
	}

	public void setRoadNo(int roadno) {
		this.roadno = roadno;
	}

	public int getAreaNo() {
		return areano;
	}

	public void setAreaNo(int areano) {
		this.areano = areano;
	}

	public String getRoadName() {
		return roadname;
	}

	public void setRoadName(String roadname) {
		this.roadname = roadname;
	}

	public String getRoadCode() {
		return roadcode;
	}

	public void setRoadCode(String roadcode) {
		this.roadcode = roadcode;
	}
}
