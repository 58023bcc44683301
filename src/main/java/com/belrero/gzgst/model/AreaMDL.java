/*
 * Mutable serializable area record pairing an int area number with its name through plain getters
 * and setters.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 区域(Area表)
 */
public class AreaMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int areano;
	private String areaname;

	public int getAreaNo() {
		return areano;
	}

	public void setAreaNo(int areano) {
		this.areano = areano;
	}

	public String getAreaName() {
		return areaname;
	}

	public void setAreaName(String areaname) {
		this.areaname = areaname;
	}
}
