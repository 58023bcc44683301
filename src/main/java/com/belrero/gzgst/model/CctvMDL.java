/*
 * Serializable camera record holding an id, picture file, picture time and a favourite flag.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 收藏的摄像头
 */
public class CctvMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cctvid;
	private String picturefile;
	private String picturetime;
	/**
	 * Kept as a string, not a boolean, so whatever text is set is stored unchanged.
	 */
	private String isfavorite;

	public String getCctvid() {
		return cctvid;
	}

	public void setCctvid(String cctvid) {
		this.cctvid = cctvid;
	}

	public String getPicturefile() {
		return picturefile;
	}

	public void setPicturefile(String picturefile) {
		this.picturefile = picturefile;
	}

	public String getPicturetime() {
		return picturetime;
	}

	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}
}
