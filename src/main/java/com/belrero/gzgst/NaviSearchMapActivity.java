/*
 * Lets the user pick a point by tapping the map. Each tap moves a single marker and shows the
 * point's coordinates. The OK button then saves the point as home or company in NaviFav and
 * closes, or, for any other type, navigates to it from the current location. The map view's
 * lifecycle calls are forwarded from the activity's own, and fixes are stored on the application
 * object so OK reads the latest one.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.Navi;
import com.belrero.gzgst.model.NaviFavMDL;
import com.belrero.gzgst.sqlservice.NaviFavDAL;

/**
 * 地图选点。"type"为家或公司时确定后保存为该地址；其他类型确定后从当前位置导航到该点
 */
public class NaviSearchMapActivity extends BaseActivity {

	MapView mMapView;
	AMap aMap;
	TextView tvPoint;
	Button btnOk;
	/**
	 * The selection type from the extras, compared with Type_Home and Type_Company when OK is
	 * pressed.
	 */
	String type;
	/**
	 * The last tapped point; null until the first tap, and OK checks for that.
	 */
	LatLng point;
	Marker marker;
	AMapLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_navisearch_map);
		setTitle("地图选点");
		type = getIntent().getExtras().getString("type");
		mMapView = (MapView) findViewById(R.id.mapView);
		tvPoint = (TextView) findViewById(R.id.tvPoint);
		btnOk = (Button) findViewById(R.id.btnOk);
		aMap = mMapView.getMap();

		// 有定位时以当前位置为中心，否则为贵阳
		mLocation = getCurrApplication().getmLocation();
		LatLng center = mLocation != null ? new LatLng(mLocation.getLatitude(),
				mLocation.getLongitude()) : new LatLng(26.5783, 106.7135);
		// CameraPosition(center, 13, 0, 0) means zoom 13 with no tilt and no bearing.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				center, 13, 0, 0)));
		mMapView.onCreate(savedInstanceState);

		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				point = arg0;
				// Removing the previous marker first keeps at most one marker on the map.
				if (marker != null)
					marker.remove();
				marker = aMap.addMarker(new MarkerOptions().position(point)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_map_marker)));
				tvPoint.setText(pointName());
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: no point yet, then saving for home or company, then
				// navigation, which also needs a location.
				if (point == null) {
					showShortToast("请在地图上点选位置");
				} else if (type.equalsIgnoreCase(NaviSearchActivity.Type_Home)
						|| type.equalsIgnoreCase(NaviSearchActivity.Type_Company)) {
					savePoi();
				} else if ((mLocation = getCurrApplication().getmLocation()) == null) {
					showShortToast("正在定位，请稍候");
				} else {
					new Navi(NaviSearchMapActivity.this).launchNavigator(true,
							mLocation, point);
				}
			}
		});
	}

	/**
	 * 选点没有名称，用坐标(纬度,经度)表示
	 */
	private String pointName() {
		// Five decimal places; for example, the point (26.578312, 106.713541) gives
		// "26.57831,106.71354".
		return String.format("%.5f,%.5f", point.latitude, point.longitude);
	}

	private void savePoi() {
		NaviFavMDL fav = new NaviFavMDL();
		// Name and seq both get the coordinate text, because a tapped point has no address.
		fav.setName(pointName());
		fav.setSeq(pointName());
		// coor_x holds longitude and coor_y latitude, the same layout the other screens read back.
		fav.setCoor_x(point.longitude + "");
		fav.setCoor_y(point.latitude + "");
		fav.setType(type);
		// The current time in milliseconds is used as the poiid, since a map point has no search
		// id.
		fav.setPoiid(System.currentTimeMillis() + "");
		// The screen closes only when Insert reports success; otherwise it stays open.
		if (new NaviFavDAL(this).Insert(fav)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		openLocation(true);
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		getCurrApplication().setmLocation(location);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before the superclass call, the reverse of the order used at
		// creation.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
}
