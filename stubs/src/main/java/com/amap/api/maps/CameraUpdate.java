/* Stand-in for the AMap SDK's CameraUpdate (the real SDK can't be had here): a described camera move that AMap.moveCamera/animateCamera apply. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
	static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

	private final CameraPosition position;
	private final Float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, Float zoom, LatLngBounds bounds, int padding) {
		this.position = position;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera after this move, for a map view of width x height pixels whose 256-unit tiles are tileSize pixels. */
	CameraPosition applyTo(CameraPosition cur, int width, int height, float tileSize) {
		if (position != null)
			return new CameraPosition(position.target, clamp(position.zoom), position.tilt, position.bearing);
		if (zoom != null)
			return new CameraPosition(cur.target, clamp(zoom), cur.tilt, cur.bearing);
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		float z = cur.zoom;
		int w = width - 2 * padding, h = height - 2 * padding;
		if (w > 0 && h > 0) {
			double dx = (ne.longitude - sw.longitude) / 360;
			double dy = Math.abs(mercatorY(ne.latitude) - mercatorY(sw.latitude));
			double zx = dx > 0 ? log2(w / (dx * tileSize)) : MAX_ZOOM;
			double zy = dy > 0 ? log2(h / (dy * tileSize)) : MAX_ZOOM;
			z = (float) Math.min(zx, zy);
		}
		return new CameraPosition(centre, clamp(z), cur.tilt, cur.bearing);
	}

	/** Web Mercator y of a latitude as a fraction of the world height, 0 at the top. */
	static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	private static float clamp(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}
}
