/*
 * Read-only serializable team member record holding a user name, phone and icon reference as
 * strings.
 */
package com.belrero.gzgst.model;

/**
 * 车队成员
 */
public class CarTeamMateMDL implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String phone;
	private String icon;

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return phone;
	}

	public String getIcon() {
		return icon;
	}
}
