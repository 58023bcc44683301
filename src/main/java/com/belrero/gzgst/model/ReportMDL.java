/*
 * Read-only serializable user report: user name, icon file, event type, place, time, remark and an
 * attached file name, all strings. No setters exist, so the fields are filled only by reflection
 * or Java deserialization.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 车友报料
 */
public class ReportMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String iconfile;
	private String eventtype;
	private String occplace;
	private String occtime;
	private String remark;
	private String filename;

	public String getUsername() {
		return username;
	}

	public String getIconfile() {
		return iconfile;
	}

	public String getEventtype() {
		return eventtype;
	}

	public String getOccplace() {
		return occplace;
	}

	public String getOcctime() {
		return occtime;
	}

	public String getRemark() {
		return remark;
	}

	public String getFilename() {
		return filename;
	}
}
