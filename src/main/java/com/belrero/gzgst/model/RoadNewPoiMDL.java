/*
 * Mutable serializable link row tying a route id to a point id at a sequence position.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 新路线经过的点(RoadNewPoi表)
 */
public class RoadNewPoiMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int roadnewid;
	private int poiid;
	/**
	 * seq is an int, so ordering by it is numeric; it is 0 if never set.
	 */
	private int seq;

	public int getRoadNewId() {
		return roadnewid;
	}

	public void setRoadNewId(int roadnewid) {
		this.roadnewid = roadnewid;
	}

	public int getPoiId() {
		return poiid;
	}

	public void setPoiId(int poiid) {
		this.poiid = poiid;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
