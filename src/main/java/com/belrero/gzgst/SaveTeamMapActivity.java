/*
 * Shows one rescue team on the map. The team object and its coordinate strings come from the
 * launching intent. A usable position gets a team marker. Its info window, built by
 * showInfoWindow, shows the team name and, for VIP users, an icon that opens SavePhoneListActivity
 * for the team. Without a usable position the camera moves to a fixed default position instead.
 * Locating starts at the end of onCreate; afterLocation adds a marker at the device position and
 * turns locating off. markers collects both markers and decides which markers get the custom
 * popup.
 */
package com.belrero.gzgst;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.belrero.gzgst.common.BaseMapActivity;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.SaveTeamMDL;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

public class SaveTeamMapActivity extends BaseMapActivity{

	AMap aMap;
	MapView mMapView;
	
	/**
	 * Holds the team marker first, if one was added, then the device-position marker.
	 * getInfoWindow builds a popup for any marker in this list.
	 */
	List<Marker> markers;
	View popView;
	int initMapZoom = 8;
	SaveTeamMDL team;
	String Coor_x="";
	String Coor_y="";
	
	boolean isShow = false;
	
	/**
	 * These stay 0 if conversion throws, and that leads to the default-camera branch below.
	 */
	double x = 0d;
	double y = 0d;
	LatLng myLocation = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_save_spoimap);
		
		mMapView = (MapView) findViewById(R.id.mapView);
		aMap = mMapView.getMap();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			team = (SaveTeamMDL) bundle.get("team");
			Coor_x = bundle.getString("coor_x");
			Coor_y =  bundle.getString("coor_y");
		}
		setTitle(team.getName());

		// Passes the saved state to the MapView so it can restore itself.
		mMapView.onCreate(savedInstanceState); // 此方法必须重写

		markers = new ArrayList<Marker>();
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setOnInfoWindowClickListener(infoWindowClickListener);
		
		// Conversion errors are swallowed, so x and y keep their 0 defaults.
		try {
			x = ObjectHelper.Convert2Double(Coor_x);
			y = ObjectHelper.Convert2Double(Coor_y);
		}
		catch(Exception e){
		}
		
		// Either coordinate being zero counts as no position; for example, x = 106.7 with y = 0
		// takes this branch. The single | evaluates both sides but gives the same result as ||.
		if(x==0d|y==0d){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));
			// Fixed fallback position shown at zoom 8. No team marker is added in this branch.
			LatLng latLng = new LatLng(26.609654, 106.64301);
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(latLng, initMapZoom, 0, 0)), 1000, null);
		
		}else{
			// x is used as the longitude and y as the latitude.
			LatLng poi = new LatLng(y, x);
			// 绘制一个自定义的图片
			MarkerOptions markerOption = new MarkerOptions();

			markerOption.position(poi);
			markerOption.perspective(true);
			markerOption.draggable(true);
			markerOption.title(team.getName()).snippet(team.getZone());
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_map_marker));

			Marker aMarker = aMap.addMarker(markerOption);
			markers.add(aMarker);
			
			// Animates to the team over 1000 ms at zoom 8, then opens its info window. Index 0 is
			// the team marker because it was just added to an empty list.
			aMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition(
							poi, initMapZoom, 0, 0)), 1000, null);
			markers.get(0).showInfoWindow();
		}
		
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				if (popView != null) {
					popView.setVisibility(View.GONE);
				}
			}
		});

		// Starts locating; the fix is handled later in afterLocation.
		openLocation(true);
	}
	
	AMap.InfoWindowAdapter infoWindowAdapter=new AMap.InfoWindowAdapter() {
		
		@Override
		public View getInfoWindow(Marker arg0) {
			//  加载自定义视图
			Log.e("infoWindowAdapter", "infoWindowAdapter");
			
			if(markers.contains(arg0)){
					// Builds a fresh view on each call. For markers outside the list, the previous
					// popView is returned, or null if none has been built.
					popView = showInfoWindow();
					
			}
			return popView;
		}
		
		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};

	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Log.e("onMarkerClick", "onMarkerClick");
			// Opens the info window here. Returning false also lets the SDK's default click
			// handling run.
			marker.showInfoWindow();
			return false;
		}
		
	} ;

	AMap.OnInfoWindowClickListener infoWindowClickListener=new AMap.OnInfoWindowClickListener() {
		
		@Override
		public void onInfoWindowClick(Marker arg0) {
		}
	};

	@Override
	protected void afterLocation(AMapLocation aLocation) {
		super.afterLocation(aLocation);
		// The device-position marker is added to markers too, so tapping it shows the team popup
		// as well.
		myLocation = new LatLng(aLocation.getLatitude(),aLocation.getLongitude());
		// 绘制一个自定义的图片
		MarkerOptions markerOption = new MarkerOptions();

		markerOption.position(myLocation);
		markerOption.perspective(true);
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));

		Marker aMarker = aMap.addMarker(markerOption);
		markers.add(aMarker);
		// Locating is turned off once this fix has been handled.
		disableMyLocation();
	}
	
	public View showInfoWindow(){//弹出的气泡view
		View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_mapview_save, null);
		ImageView ivRoute = (ImageView) v.findViewById(R.id.ivRoute);
		TextView tvName=(TextView)v.findViewById(R.id.tvName);
		tvName.setText(team.getName());
		// The route icon, and so its click handler, can only be reached when GlobalData.isVip is
		// set. The listener is attached either way.
		if(GlobalData.isVip){
			ivRoute.setVisibility(View.VISIBLE);
		}else{
			ivRoute.setVisibility(View.GONE);
		}
			
		ivRoute.setOnClickListener(clickListener);
		return v;
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Passes the same team object under "team", the key that SavePhoneListActivity reads.
			if(v.getId()==R.id.ivRoute){
				Bundle bundle = new Bundle();
				bundle.putSerializable("team", team);
				openActivity(SavePhoneListActivity.class,bundle);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive each lifecycle call so it can manage its rendering and
		// resources.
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
