/*
 * Serializable member record of eight strings; every field but password is exposed through a
 * getter only, while password has only a setter, so the other values arrive through
 * deserialization or reflection.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 会员
 */
public class UserMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String ucode;
	private String password;
	private String username;
	private String phone;
	private String mail;
	private String icon;
	private String pushid;

	public String getUserid() {
		return userid;
	}

	public String getUcode() {
		return ucode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return phone;
	}

	public String getMail() {
		return mail;
	}

	public String getIcon() {
		return icon;
	}

	public String getPushid() {
		return pushid;
	}
}
