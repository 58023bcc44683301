/* Stand-in for the AMap SDK's AMapLocation (the real SDK can't be had here): an android.location.Location that also carries the address parts the SDK adds; they are read from the wrapped fix's extras (keys city, district, address, street, cityCode, poiId), null when absent. */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocation(String provider) {
		super(provider);
	}

	private String extra(String key) {
		Bundle extras = getExtras();
		return extras == null ? null : extras.getString(key);
	}

	public String getCity() {
		return extra("city");
	}

	public String getDistrict() {
		return extra("district");
	}

	public String getAddress() {
		return extra("address");
	}

	public String getStreet() {
		return extra("street");
	}

	public String getCityCode() {
		return extra("cityCode");
	}

	public String getPoiId() {
		return extra("poiId");
	}
}
