/* Stand-in for the AMap SDK's AMapLocationListener (the real SDK can't be had here): Android's LocationListener plus the AMapLocation callback. */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
