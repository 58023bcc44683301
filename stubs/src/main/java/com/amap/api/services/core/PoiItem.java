/* Stand-in for the AMap SDK's PoiItem (the real SDK can't be had here): one point of interest found by PoiSearch. */
package com.amap.api.services.core;

public class PoiItem {
	private final String poiId;
	private final LatLonPoint point;
	private final String title;
	private final String adName;

	public PoiItem(String poiId, LatLonPoint point, String title, String adName) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.adName = adName;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	/** The district the POI lies in. */
	public String getAdName() {
		return adName;
	}
}
