/*
 * Read-only serializable camera record: device and road ids, name, coordinates, three picture file
 * references and an update time, all strings.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 摄像头(接口数据)
 */
public class CCTVNew implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deviceid;
	private String roadoldid;
	private String name;
	/**
	 * Coordinates stay text, so callers must parse them and handle null or malformed values.
	 */
	private String coor_x;
	private String coor_y;
	private String picturefile;
	private String picturefile2;
	private String picturefile3;
	private String updatetime;

	public String getDeviceid() {
		return deviceid;
	}

	public String getRoadoldid() {
		return roadoldid;
	}

	public String getName() {
		return name;
	}

	public String getCoor_x() {
		return coor_x;
	}

	public String getCoor_y() {
		return coor_y;
	}

	public String getPicturefile() {
		return picturefile;
	}

	public String getPicturefile2() {
		return picturefile2;
	}

	public String getPicturefile3() {
		return picturefile3;
	}

	public String getUpdatetime() {
		return updatetime;
	}
}
