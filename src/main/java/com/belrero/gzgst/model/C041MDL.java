/*
 * Read-only serializable record of area number, event type and con, all strings, with no setters.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 各区域事件统计(c041)
 */
public class C041MDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String areano;
	private String eventtype;
	private String con;

	public String getAreano() {
		return areano;
	}

	public String getEventtype() {
		return eventtype;
	}

	public String getCon() {
		return con;
	}
}
