/*
 * Shows one point of interest from the launching intent on an AMap map, fills its name, phone and
 * address (plus entrance, exit and stack for the 收费站 type), and lets the user navigate to it from
 * their own position. onCreate reads the "object" HashMap extra, init wires the views and map
 * listeners, and loadData places the POI marker and moves the camera. The user's position arrives
 * later through afterLocation, which adds its own marker and records myLocation for the navigation
 * button. The MapView lifecycle calls are forwarded from the activity's lifecycle methods.
 */
package com.belrero.gzgst;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.Navi;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 服务区地图
 */
public class MapPoiActivity extends BaseActivity {
	
	MapView mMapView;
	TextView tvName;
	Button btnNavi;
	/**
	 * Raw coordinate strings from the intent map; Coor_x holds the longitude and Coor_y the
	 * latitude, since loadData builds LatLng(y, x).
	 */
	String	Coor_x="",Coor_y="";
	AMap aMap;
	HashMap<String, String> map;
	/**
	 * Markers this activity added: the POI marker from loadData and the position marker from
	 * afterLocation; getInfoWindow builds the custom popup only for markers in this list.
	 */
	List<Marker> markers;
	DriveRouteResult driveRouteResult=null;
	boolean isShow = false;
	/**
	 * Parsed longitude (x) and latitude (y) of the POI; a zero in either means no usable
	 * coordinates, which hides the route icon and the navigation button.
	 */
	double x = 0;
	double y = 0;
	/**
	 * Set when a location fix arrives; until then the navigation button does nothing.
	 */
	LatLng myLocation = null;
	RouteSearch routeSearch;
	/**
	 * Last popup returned by getInfoWindow, kept so a map click can hide it.
	 */
	View popView;
	TextView tvPhone;
	TextView tvAddress;
	Navi navi;
	LinearLayout llEntrance;
	TextView tvExit;
	TextView tvEntrance;
	TextView tvStack;
	/**
	 * Zoom level for both the POI camera and the fallback camera.
	 */
	int initMapZoom = 14;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setBaseContentLayout(R.layout.activity_qtcard_servicepoimap);
		// The caller passes the POI as a String-to-String HashMap under the "object" extra; keys
		// read later are name, coor_x, coor_y, address, phone, stack, type, entrance and exit.
		map = (HashMap<String, String>) getIntent().getExtras().get("object");
		init();
		if(map!=null){
			loadData(map);
		}
		openLocation(true);
		// Forwards the saved state to the MapView, which needs this call before use; onResume,
		// onPause and onDestroy below forward the rest of the lifecycle.
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
	}
	
	/**
	 * 初始化地图
	 */
	private void init() {
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		mMapView = (MapView) findViewById(R.id.mapView);
		tvName = (TextView) findViewById(R.id.tvName);
		btnNavi = (Button) findViewById(R.id.btnNavi);
		llEntrance = (LinearLayout) findViewById(R.id.llEntrance);
		tvExit = (TextView) findViewById(R.id.tvExit);
		tvEntrance  = (TextView) findViewById(R.id.tvEntrance);
		tvStack = (TextView)findViewById(R.id.tvStack);
		
		if(aMap == null)
			aMap = mMapView.getMap();
		// Created here, before loadData and before any location callback, since both add to it.
		markers = new ArrayList<Marker>();
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setOnInfoWindowClickListener(infoWindowClickListener);
		btnNavi.setOnClickListener(clickListener);
		navi = new Navi(this);
		openLocation(true);
	}
	

	/**
	 * 绑定数据
	 * 
	 * @param map
	 */
	private void loadData(HashMap<String, String> map){
		setTitle(map.get("name"));
		Coor_x = map.get("coor_x");
		Coor_y = map.get("coor_y");
		String address = map.get("address");
		String phone = map.get("phone");
		String name = map.get("name");
		String stack = map.get("stack");
		if(!TextUtils.isEmpty(phone)){
			tvPhone.setText(phone);
		}else{
			tvPhone.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(address)){
			tvAddress.setText(address);
		}else{
			tvAddress.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(name)){
			tvName.setText(name);
		}else{
			tvName.setVisibility(View.GONE);
		}
		
		String type = map.get("type");
		// The map must contain a "type" entry here; only the 收费站 code shows the entrance, exit and
		// stack rows.
		if(type.equalsIgnoreCase(PoiTypeEnum.收费站.getCode())){
			llEntrance.setVisibility(View.VISIBLE);
			tvEntrance.setText(this.map.get("entrance"));
			tvExit.setText(this.map.get("exit"));
			tvStack.setText(this.map.get("stack"));
		}else{
			llEntrance.setVisibility(View.GONE);
		}
		
		x = ObjectHelper.Convert2Double(Coor_x);
		y = ObjectHelper.Convert2Double(Coor_y);
		// Example: coor_x "106.7" and coor_y "26.5" give x=106.7, y=26.5 and a marker at
		// LatLng(26.5, 106.7); if either parses to 0, the else branch hides navigation and shows a
		// fixed default point instead.
		if(x != 0 && y != 0){
			LatLng poi = new LatLng(y, x);
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(poi);
			markerOption.perspective(true);
			markerOption.draggable(true);
			markerOption.title(name).snippet(address);
			// Default icon for types other than 收费站, 全部服务区 and "加油站".
			int resId = R.drawable.icon_map_navisearch_station_f1;
			if(type.equalsIgnoreCase(PoiTypeEnum.收费站.getCode())){
				resId = R.drawable.ic_mapstation;
			}else if(type.equalsIgnoreCase(PoiTypeEnum.全部服务区.getCode())){
				resId = R.drawable.ic_mapservice;
			}else if(type.equalsIgnoreCase("加油站")){
				resId = R.drawable.icon_map_navisearch_gas_f1;
			}
			markerOption.icon(BitmapDescriptorFactory.fromResource(resId));
			markers.add(aMap.addMarker(markerOption));
			// Animates over 1000 ms to the POI at zoom 14, tilt 0 and bearing 30, then opens the
			// info window of the first marker in the list.
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(poi, initMapZoom,0,30)), 1000, null);
			markers.get(0).showInfoWindow();
		}else{
			btnNavi.setVisibility(View.GONE);
			aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));
			LatLng poi = new LatLng(26.609654, 106.643010);
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(poi, initMapZoom,0,30)), 1000, null);
		}
		
		// Tapping the map hides the custom popup, if one has been built.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				if(popView != null){
					popView.setVisibility(View.GONE);
				}
			}
		});
	}
	

	@Override
	protected void afterLocation(AMapLocation aLocation) {
		super.afterLocation(aLocation);
		// Stores the fix as the navigation start and marks it with its own icon before calling
		// disableMyLocation.
		myLocation = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(myLocation);
		markerOption.perspective(true);
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		markers.add(aMap.addMarker(markerOption));
		disableMyLocation();
	}
	
	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
		
		@Override
		public View getInfoWindow(Marker marker) {
			Log.e("infoWindowAdapter", "infoWindowAdapter");
			// A fresh popup is inflated for markers from this activity; for any other marker the
			// previously built popView, possibly null, is returned unchanged.
			if(markers.contains(marker))
				popView = showInfoWindow();
			return popView;
		}
		
		@Override
		public View getInfoContents(Marker marker) {
			// Returning null here leaves the whole window to getInfoWindow.
			return null;
		}
	};
	
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			Log.e("onMarkerClick", "onMarkerClick");
			marker.showInfoWindow();
			// Returning false keeps the map's default marker click handling in addition to the
			// explicit showInfoWindow call.
			return false;
		}
	};
	
	AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
		
		@Override
		public void onInfoWindowClick(Marker marker) {
		}
	};
	

	
	/**
	 * Inflates a new popup on each call with the POI name; the route icon is hidden when the POI
	 * has no usable coordinates. Both icons share clickListener, which acts only on the btnNavi
	 * id.
	 */
	public View showInfoWindow() {
		View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_mapview_qtcard, null);
		ImageView ivPhone = (ImageView) v.findViewById(R.id.ivPhone);
		ImageView ivRoute = (ImageView) v.findViewById(R.id.ivRoute);
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		tvName.setText(map.get("name"));
		if(x == 0 || y == 0){
			ivRoute.setVisibility(View.GONE);
		}
		ivPhone.setOnClickListener(clickListener);
		ivRoute.setOnClickListener(clickListener);
		return v;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Navigation runs from the stored location fix to the POI at LatLng(y, x); without a
			// fix the click is ignored.
			if(v.getId() == R.id.btnNavi){
				if(myLocation == null)
					return;
				LatLng end = new LatLng(y, x);
				navi.launchNavigator(true,myLocation, end);	
			}
		}
	};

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
		super.onDestroy();
		mMapView.onDestroy();
	}
}
