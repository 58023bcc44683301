/*
 * Serializable holder for a city point: id, name, two coordinates and a city string, each with a
 * plain getter and setter and no checks.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 天气城市(WeatherCity表)
 */
public class WeatherCityPoiMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Both coordinates are strings, so callers must parse them before doing arithmetic.
	 */
	private String coor_x;
	private String coor_y;
	private String city;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoor_x() {
		return coor_x;
	}

	public void setCoor_x(String coor_x) {
		this.coor_x = coor_x;
	}

	public String getCoor_y() {
		return coor_y;
	}

	public void setCoor_y(String coor_y) {
		this.coor_y = coor_y;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
