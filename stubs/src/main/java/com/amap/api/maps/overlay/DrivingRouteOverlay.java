/* Stand-in for the AMap SDK's DrivingRouteOverlay (the real SDK can't be had here): the app only ever asks an overlay to take its route off the map, and never makes one, so there is nothing on the map to remove. */
package com.amap.api.maps.overlay;

public class DrivingRouteOverlay {
	public void removeFromMap() {
	}
}
