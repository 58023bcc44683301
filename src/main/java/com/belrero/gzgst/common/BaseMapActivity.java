/*
 * Base activity for map pages that acts as the AMap location source, so location results from
 * BaseActivity are drawn as the user's position. The map calls activate with its listener, which
 * starts location; deactivate clears the listener and stops it. afterLocation forwards each fix
 * while a listener is held, and onResume restarts location when the map is still active.
 */
package com.belrero.gzgst.common;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;

/**
 * 带地图的页面的基类：定位结果交给地图显示我的位置
 */
public class BaseMapActivity extends BaseHighwayActivity implements LocationSource {
	// 地图的定位监听，定位到时把位置交给它
	protected OnLocationChangedListener mListener;

	/**
	 * @param isLocation 是否显示我的位置(开始定位)
	 */
	public void initBaseMapView(MapView mapView, boolean isLocation) {
		AMap map = mapView.getMap();
		// Without isLocation the map is returned untouched and never calls activate, so no
		// location updates start from this class.
		if (isLocation) {
			map.setLocationSource(this);
			map.setMyLocationEnabled(true);
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The listener is stored before location starts, so the first fix has a place to go.
		openLocation(true);
	}

	@Override
	public void deactivate() {
		// Clearing the listener first means a fix that arrives during shutdown is dropped in
		// afterLocation.
		mListener = null;
		disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 暂停时定位已停止，回到页面时重新开始
		if (mListener != null) {
			openLocation(true);
		}
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		if (mListener != null) {
			mListener.onLocationChanged(location);
		}
	}
}
