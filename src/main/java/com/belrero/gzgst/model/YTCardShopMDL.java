/*
 * Serializable holder of four location strings read through getters, plus a distance string that
 * is only set from outside.
 */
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
	// 离我的距离，定位后算出
	private transient String dis;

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

	/**
	 * dis is transient, so Java serialization drops it and a deserialized copy holds null until
	 * this runs again.
	 */
	public void setDis(String dis) {
		this.dis = dis;
	}
}
