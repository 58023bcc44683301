/*
 * Shows one traffic event as a marker on an AMap map. The event arrives as a HashMap in the intent
 * extras under "object"; showLocationDialog reads its coordinates and event type, places a marker
 * whose icon and text depend on the type, and animates the camera to it. The MapView is given each
 * lifecycle call (create, resume, pause, destroy) so the map view follows the activity.
 */
package com.belrero.gzgst;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventMapDetailActivity extends BaseActivity{
	AMap aMap;
	MapView mMapView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.dialog_event_locationmap);
		mMapView=(MapView)findViewById(R.id.mMapView);
		aMap=mMapView.getMap();
		// savedInstanceState is passed on so the MapView can restore its own state.
		mMapView.onCreate(savedInstanceState);
		setTitle("事件位置信息");
		
		Bundle bundle=getIntent().getExtras();
		// Without extras nothing is drawn and the map stays at its default view.
		if(bundle != null){
			map=(HashMap<String, String>) bundle.getSerializable("object");
			showLocationDialog(map);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	List<Marker> markers = new ArrayList<Marker>();
	HashMap<String, String> map;
	
	/*
	 * 地图定位 数据
	 */
	private void showLocationDialog(HashMap<String,String> map) {
		// Removing old markers first means repeated calls leave only the newest event on the map.
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
		
		// coor_y is read as latitude and coor_x as longitude.
		double lat = ObjectHelper.Convert2Double(map.get("coor_y"));
		double lon = ObjectHelper.Convert2Double(map.get("coor_x"));
		// If either value is zero or negative, no marker is added and the camera does not move.
		if (lat > 0 && lon > 0) {
			LatLng end = new LatLng(lat, lon);
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(end);
			markerOption.perspective(true);
			markerOption.draggable(true);
			// This default icon is kept for any type other than the two checked below, and such
			// markers get no title or snippet.
			int resId = R.drawable.icon_map_navisearch_other_f1;
			// 判断事件类型
			String eventtype = map.get("eventtype");
			if (eventtype.equalsIgnoreCase(EventTypeEnum.重大事件.getCode())) {
				markerOption.title(map.get("RoadName")).snippet("事故");
				resId = R.drawable.ic_mapevent;
			} else if (eventtype.equalsIgnoreCase(EventTypeEnum.计划施工.getCode())) {
				markerOption.title(map.get("RoadName")).snippet("施工");
				resId = R.drawable.ic_mapcon;
			}
			markerOption.icon(BitmapDescriptorFactory.fromResource(resId));
			markers.add(aMap.addMarker(markerOption));
			// Zoom 14 with tilt 0 and bearing 0, animated over 500 ms with no completion callback.
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(end, 14, 0, 0)), 500,
					null);
		}
	}
}
