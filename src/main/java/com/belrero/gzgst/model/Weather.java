/*
 * Serializable read-only holder of four strings with getters only; the fields stay null unless
 * filled through deserialization or reflection, and the field name tempalte is used as spelled.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 天气
 */
public class Weather implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cityname;
	private String tempalte;
	private String des;
	private String weatherpic;

	public String getCityName() {
		return cityname;
	}

	public String getTempalte() {
		return tempalte;
	}

	public String getDes() {
		return des;
	}

	public String getWeatherPic() {
		return weatherpic;
	}
}
