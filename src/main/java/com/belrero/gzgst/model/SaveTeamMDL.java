/*
 * Plain serializable holder for one row of nine strings, each with a getter and setter that store
 * and return the value unchanged; nothing is checked, so every field stays null until its setter
 * is called.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 救援队伍(SaveTeam表)
 */
public class SaveTeamMDL implements Serializable {
	/**
	 * Fixing serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * older serialized copies still read after fields change, with missing fields left null.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String zone;
	private String name;
	private String dutycalls;
	private String charge;
	private String chargecalls;
	private String leader;
	private String leadercalls;
	private String saverange;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDutycalls() {
		return dutycalls;
	}

	public void setDutycalls(String dutycalls) {
		this.dutycalls = dutycalls;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getChargecalls() {
		return chargecalls;
	}

	public void setChargecalls(String chargecalls) {
		this.chargecalls = chargecalls;
	}

	public String getLeader() {
		return leader;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}

	public String getLeadercalls() {
		return leadercalls;
	}

	public void setLeadercalls(String leadercalls) {
		this.leadercalls = leadercalls;
	}

	public String getSaverange() {
		return saverange;
	}

	public void setSaverange(String saverange) {
		this.saverange = saverange;
	}
}
