/* Stand-in for the AMap SDK's Polyline (the real SDK can't be had here): a line on an AMap keeping its points; the map subclasses it to hear remove(). */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	protected final List<LatLng> points = new ArrayList<LatLng>();
	protected final int color;
	protected final float width;

	protected Polyline(PolylineOptions options) {
		points.addAll(options.points);
		color = options.color;
		width = options.width;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points.clear();
		this.points.addAll(points);
	}

	/** Takes the line off its map. */
	public void remove() {
		onRemove();
	}

	protected void onRemove() {
	}
}
