/* Stand-in for the AMap SDK's DriveStep (the real SDK can't be had here): one leg of a driving path with the points it runs through. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
	private final List<LatLonPoint> polyline;

	DriveStep(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
