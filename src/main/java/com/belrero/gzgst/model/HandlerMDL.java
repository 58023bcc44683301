/*
 * Read-only serializable guide entry holding only an id and a title, both strings.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 办理指南
 */
public class HandlerMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
