/* Stand-in for the AMap SDK's BitmapDescriptor (the real SDK can't be had here): names the drawable resource a marker icon comes from. */
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
