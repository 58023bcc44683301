/*
 * Read-only serializable record of eighteen string fields, one plain getter each. No setters
 * exist, so values arrive only through reflection or Java deserialization.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 城市三天天气(c050)
 */
public class NewWeatherMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String d1;
	private String d2;
	private String d3;
	private String p1;
	private String p2;
	private String p3;
	private String t1;
	/**
	 * Each getter returns its field as stored, with no formatting or checks, so absent data
	 * reaches callers as null.
	 */
	private String t11;
	private String t2;
	private String t21;
	private String t3;
	private String t31;
	private String w1;
	private String w11;
	private String w2;
	private String w21;
	private String w3;
	private String w31;

	public String getD1() {
		return d1;
	}

	public String getD2() {
		return d2;
	}

	public String getD3() {
		return d3;
	}

	public String getP1() {
		return p1;
	}

	public String getP2() {
		return p2;
	}

	public String getP3() {
		return p3;
	}

	public String getT1() {
		return t1;
	}

	public String getT11() {
		return t11;
	}

	public String getT2() {
		return t2;
	}

	public String getT21() {
		return t21;
	}

	public String getT3() {
		return t3;
	}

	public String getT31() {
		return t31;
	}

	public String getW1() {
		return w1;
	}

	public String getW11() {
		return w11;
	}

	public String getW2() {
		return w2;
	}

	public String getW21() {
		return w21;
	}

	public String getW3() {
		return w3;
	}

	public String getW31() {
		return w31;
	}
}
