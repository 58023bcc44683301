/*
 * Read-only serializable route entry pairing a start-end text with the URL of its road line.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 热点路线
 */
public class HotLineMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String startend;
	private String roadlineurl;

	public String getStartend() {
		return startend;
	}

	public String getRoadlineurl() {
		return roadlineurl;
	}
}
