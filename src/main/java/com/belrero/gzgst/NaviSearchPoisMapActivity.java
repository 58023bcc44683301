/*
 * Shows a list of search results on a map. onCreate reads the serialized rows ("object") and the
 * tapped row ("map") from the extras and adds one marker per row with its name and address. It
 * then centres the camera on the tapped row at zoom 14 and opens that row's info window. Rows
 * carry coor_x and coor_y strings, and toLatLng turns them into map positions.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.util.ObjectHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索结果地图：标出"object"中所有结果，以"map"(点中的一条)为中心并显示其信息窗，标题为"pointtype"
 */
public class NaviSearchPoisMapActivity extends BaseActivity {

	MapView mMapView;
	AMap aMap;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_navisearch_poismap);
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present; the unchecked casts rely on the sender putting a list of
		// string maps and a single string map.
		List<HashMap<String, String>> pois = (List<HashMap<String, String>>) bundle
				.getSerializable("object");
		HashMap<String, String> selected = (HashMap<String, String>) bundle
				.getSerializable("map");
		setTitle(bundle.getString("pointtype"));

		mMapView = (MapView) findViewById(R.id.mapView);
		aMap = mMapView.getMap();
		Marker selectedMarker = null;
		for (HashMap<String, String> poi : pois) {
			Marker marker = aMap.addMarker(new MarkerOptions()
					.position(toLatLng(poi))
					.title(poi.get("name"))
					.snippet(poi.get("address"))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_map_navisearch_other_f1)));
			// 序列化后不是同一对象，按id找点中的一条
			if (TextUtils.equals(poi.get("id"), selected.get("id")))
				selectedMarker = marker;
		}
		// The camera centres on the selected row even when no marker matched its id.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				toLatLng(selected), 14, 0, 0)));
		mMapView.onCreate(savedInstanceState);
		// If no row shares the selected id, no info window is opened.
		if (selectedMarker != null)
			selectedMarker.showInfoWindow();
	}

	/**
	 * coor_y为纬度，coor_x为经度
	 */
	private LatLng toLatLng(HashMap<String, String> poi) {
		// Convert2Double parses the stored text; for example, coor_y "26.57" and coor_x "106.71"
		// give LatLng(26.57, 106.71).
		return new LatLng(ObjectHelper.Convert2Double(poi.get("coor_y")),
				ObjectHelper.Convert2Double(poi.get("coor_x")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
}
