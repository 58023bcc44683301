/* Stand-in for the AMap SDK's OfflineMapCity (the real SDK can't be had here): one city's offline map package with its size, download state and percentage. */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private final String city;
	private final long size;
	private int state = OfflineMapManager.NOT_DOWNLOADED;
	private int completeCode;

	OfflineMapCity(String city, long size) {
		this.city = city;
		this.size = size;
	}

	public String getCity() {
		return city;
	}

	/** Package size in bytes. */
	public long getSize() {
		return size;
	}

	/** 0 downloading, 1 unzipping, 2 waiting, 3 paused, 4 installed, 5 stopped, 6 not downloaded. */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Percentage downloaded, 100 once installed. */
	public int getcompleteCode() {
		return completeCode;
	}

	void setCompleteCode(int completeCode) {
		this.completeCode = completeCode;
	}
}
