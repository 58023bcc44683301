/* Stand-in for the AMap SDK's BitmapDescriptorFactory (the real SDK can't be had here): makes marker icons from drawable resources. */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
