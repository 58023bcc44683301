/*
 * Serializable holder for one fare record: a station number, two combination strings, a distance
 * and five amounts, all stored exactly as passed with no validation or rounding.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 路费
 */
public class TrafficPriceMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int flagstationno;
	private String splitroadcomb;
	private String splitroadstationcomb;
	/**
	 * Distance and amounts are doubles, so unset values read as 0.0, and no rounding happens in
	 * this type.
	 */
	private double miles;
	/**
	 * The five amounts are independent fields; nothing here ties one to another or to miles.
	 */
	private double money1;
	private double money2;
	private double money3;
	private double money4;
	private double money5;

	public void setFlagStationNo(int flagstationno) {
		this.flagstationno = flagstationno;
	}

	public void setSplitRoadComb(String splitroadcomb) {
		this.splitroadcomb = splitroadcomb;
	}

	public String getSplitRoadStationComb() {
		return splitroadstationcomb;
	}

	public void setSplitRoadStationComb(String splitroadstationcomb) {
		this.splitroadstationcomb = splitroadstationcomb;
	}

	public double getMiles() {
		return miles;
	}

	public void setMiles(double miles) {
		this.miles = miles;
	}

	public double getMoney1() {
		return money1;
	}

	public void setMoney1(double money1) {
		this.money1 = money1;
	}

	public double getMoney2() {
		return money2;
	}

	public void setMoney2(double money2) {
		this.money2 = money2;
	}

	public double getMoney3() {
		return money3;
	}

	public void setMoney3(double money3) {
		this.money3 = money3;
	}

	public double getMoney4() {
		return money4;
	}

	public void setMoney4(double money4) {
		this.money4 = money4;
	}

	public double getMoney5() {
		return money5;
	}

	public void setMoney5(double money5) {
		this.money5 = money5;
	}
}
