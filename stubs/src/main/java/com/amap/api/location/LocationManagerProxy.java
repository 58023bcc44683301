/* Stand-in for the AMap SDK's LocationManagerProxy (the real SDK can't be had here): registers with Android's own LocationManager and hands each fix on as an AMapLocation. The SDK's "lbs" provider (its network positioning) maps to Android's network provider; it is the SDK's own, so Android's provider switching on or off is not reported for it. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> registered = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Starts updates for listener; the last known fix of the provider, if any, is delivered first. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		final boolean own = !manager.getAllProviders().contains(provider);
		String p = own ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				if (!own)
					listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				if (!own)
					listener.onProviderDisabled(provider);
			}
		};
		registered.put(listener, relay);
		manager.requestLocationUpdates(p, minTime, minDistance, relay, Looper.getMainLooper());
		final Location last = manager.getLastKnownLocation(p);
		if (last != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (registered.containsKey(listener))
						listener.onLocationChanged(new AMapLocation(last));
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = registered.remove(listener);
		if (relay != null)
			manager.removeUpdates(relay);
	}

	/** Stops every update this proxy started. */
	public void destory() {
		for (LocationListener relay : registered.values())
			manager.removeUpdates(relay);
		registered.clear();
	}
}
