/* Stand-in for the AMap SDK's LocationSource (the real SDK can't be had here): the source of the "my location" point that AMap shows once setMyLocationEnabled(true). */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
