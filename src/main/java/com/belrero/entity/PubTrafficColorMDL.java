/*
 * Serializable pair of a toll-station code and its traffic colour string, exposed through getters
 * only.
 */
package com.belrero.entity;

import java.io.Serializable;

/**
 * 收费站路况颜色
 */
public class PubTrafficColorMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pubcode;
	private String trafficcolor;

	public String getPubcode() {
		return pubcode;
	}

	public String getTrafficcolor() {
		return trafficcolor;
	}
}
