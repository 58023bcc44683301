/* Stand-in for the AMap SDK's OfflineMapProvince (the real SDK can't be had here): a province and its offline map cities. */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
	private final String provinceName;
	private final ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();

	OfflineMapProvince(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public ArrayList<OfflineMapCity> getCityList() {
		return cities;
	}
}
