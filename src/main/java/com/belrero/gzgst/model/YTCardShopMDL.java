package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * ETC网点
 */
public class YTCardShopMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String areaname;
	private String areatype;
	private String arealat;
	private String arealon;

	public String getAreaname() {
		return areaname;
	}

	public String getAreatype() {
		return areatype;
	}

	public String getArealat() {
		return arealat;
	}

	public String getArealon() {
		return arealon;
	}
}
