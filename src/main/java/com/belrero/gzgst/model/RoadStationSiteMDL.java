/*
 * Read-mostly serializable station record for a road: ids, name, point type, mileage, traffic
 * colour code, and the eventids, sidecctvids and vmsids lists. servicepoiids is kept as one string
 * and passed with a comma separator to ObjectHelper.Convert2ListString on every getServicePoiIds
 * call. The other id lists are stored and returned as lists. Only connroad has a setter.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;
import java.util.List;

import com.belrero.util.ObjectHelper;

/**
 * 路段站点(c008)
 */
public class RoadStationSiteMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int poiid;
	private int roadoldid;
	private String stationname;
	private String pointtype;
	private String miles;
	private String trafficcolorcode;
	/**
	 * stationevendids is a string separate from the eventids list, and this class does nothing to
	 * keep the two in step.
	 */
	private String stationevendids;
	private List<String> eventids;
	/** 逗号分隔的服务区poiid，地图页面也按文本读取 */
	private String servicepoiids;
	private List<String> sidecctvids;
	private List<String> vmsids;
	private boolean connroad;

	public int getPoiId() {
		return poiid;
	}

	public int getRoadOldId() {
		return roadoldid;
	}

	public String getStationName() {
		return stationname;
	}

	public String getPointtype() {
		return pointtype;
	}

	public String getMiles() {
		return miles;
	}

	public String getTrafficColorCode() {
		return trafficcolorcode;
	}

	public String getStationevendids() {
		return stationevendids;
	}

	public List<String> getEventIds() {
		return eventids;
	}

	public List<String> getServicePoiIds() {
		// servicepoiids is an immutable String, so editing the returned list cannot change the
		// stored value.
		return ObjectHelper.Convert2ListString(servicepoiids, ",");
	}

	public List<String> getSideCCTVIds() {
		return sidecctvids;
	}

	public List<String> getVMSIds() {
		return vmsids;
	}

	public boolean isConnRoad() {
		return connroad;
	}

	public void setConnRoad(boolean connroad) {
		this.connroad = connroad;
	}
}
