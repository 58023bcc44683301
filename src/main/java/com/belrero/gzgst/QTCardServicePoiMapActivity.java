/*
 * Shows one service point on an AMap map, with its name, address and phone in text views and a
 * marker that opens a custom popup. The point is loaded from DevicePoiDAL when the intent's
 * "deviceid" selects a record; otherwise it is built from a string map under "object". onCreate
 * must run init before loadDeviceData, because loading uses the views, the map and the marker list
 * that init creates. The parsed coordinates x and y and the located position myLocation are shared
 * state read by the popup's phone and route icons and by the navigation button. The route icon
 * starts a driving route search, and onDriveRouteSearched draws its result as a blue polyline.
 */
package com.belrero.gzgst;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.belrero.gzgst.common.BaseMapActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.DeviceTypeEnum;
import com.belrero.gzgst.common.Navi;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QTCardServicePoiMapActivity extends BaseMapActivity implements RouteSearch.OnRouteSearchListener{
	/**
	 * Zoom level used for every camera move except the zoom-out before a route search.
	 */
	int initMapZoom=14;
	MapView mMapView;
	AMap aMap;
	Button btnNavi;
	TextView tvName,tvAddress,tvPhone;
	/**
	 * Coor_x holds the longitude and Coor_y the latitude, since loadDeviceData builds LatLng(y,
	 * x).
	 */
	String Coor_x="";
	String Coor_y="";
	DriveRouteResult driveRouteResult=null;
	RouteSearch routeSearch;
	View popView;
	/**
	 * Lets only the first drive route result after each route request draw; it is reset to false
	 * just before each search.
	 */
	boolean isShow=false;
	/**
	 * Holds the device marker first when its coordinates are non-zero, because loadDeviceData runs
	 * before openLocation; afterLocation appends location markers after it. The popup adapter
	 * builds its view only for markers in this list.
	 */
	List<Marker> markers;
	Navi navi;
	/**
	 * Set only when the record lookup gives nothing; showInfoWindow tests it to choose which field
	 * to show as the label.
	 */
	HashMap<String, String> map; 
	String deviceid="";
	DevicePoiMDL device=null;
	/**
	 * Parsed coordinates; a zero in either one means there is no usable position, which hides the
	 * navigation button and the route icon.
	 */
	double x=0,y=0;
	/**
	 * Stays null until the first location fix, so route and navigation clicks do nothing before
	 * then.
	 */
	LatLng myLocation=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_qtcard_servicepoimap);
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			deviceid=bundle.getString("deviceid");
		}
		// The id is converted to an int for the lookup; if the key is missing or no record
		// matches, the map fallback below is tried.
		if(!TextUtils.isEmpty(deviceid)){
			device=new DevicePoiDAL(this).Select(ObjectHelper.Convert2Int(deviceid));
		}
		if(device==null&&bundle!=null){
			map=(HashMap<String, String>) bundle.get("object");
			if(map!=null){ 
				device=new DevicePoiMDL();
				device.setCoor_x(map.get("x"));
				device.setCoor_y(map.get("y"));
				// The fields are stored crosswise: remark gets "name", name gets "address" and
				// picturefile gets "phone". With the type set to 网点, loadDeviceData reads the name
				// from remark and the address from name, so each value still lands in its own
				// view.
				device.setDeviceTypeCode(DeviceTypeEnum.网点.getCode());
				device.setRemark(map.get("name"));
				device.setName(map.get("address"));
				device.setPicturefile(map.get("phone"));
			} 
		}
		init();
		if(device!=null){
			loadDeviceData(device);
		}
		// Location starts only after the device marker is added, which keeps that marker at index
		// 0 of markers.
		openLocation(true);
		mMapView.onCreate(savedInstanceState);
	}
	
	private void init(){
		tvPhone=(TextView)findViewById(R.id.tvPhone);
		tvAddress=(TextView)findViewById(R.id.tvAddress);
		mMapView=(MapView)findViewById(R.id.mapView);
		tvName=(TextView)findViewById(R.id.tvName);
		btnNavi=(Button)findViewById(R.id.btnNavi);
		
		aMap = mMapView.getMap();
		navi=new Navi(this);
		markers=new ArrayList<Marker>();
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setOnInfoWindowClickListener(infoWindowClickListener);
		btnNavi.setOnClickListener(clickListener);
	}
	
	/**
	 * For DeviceTypeEnum.救援点 the title and name come from getName and the address from getRemark;
	 * for every other type the two are swapped. Picturefile fills the phone view, and each empty
	 * value hides its view.
	 */
	private void loadDeviceData(DevicePoiMDL device){
		
		if(device.getDeviceTypeCode().equalsIgnoreCase(DeviceTypeEnum.救援点.getCode())){
			setTitle(device.getName());
		}else{
			setTitle(device.getRemark());
		}
		Coor_x=device.getCoor_x();
		Coor_y=device.getCoor_y();
		String name="";
		if(device.getDeviceTypeCode().equalsIgnoreCase(DeviceTypeEnum.救援点.getCode())){
			name=device.getName();
		}else{
			name=device.getRemark();
		}
		String address="";
		if(device.getDeviceTypeCode().equalsIgnoreCase(DeviceTypeEnum.救援点.getCode())){
			address=device.getRemark();
		}else{
			address=device.getName();
		}
		if(!TextUtils.isEmpty(device.getPicturefile())){
			tvPhone.setText(device.getPicturefile());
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
		
		
		x=ObjectHelper.Convert2Double(Coor_x);
		y=ObjectHelper.Convert2Double(Coor_y);
		// Example: Coor_x "106.7" and Coor_y "26.5" place the marker at latitude 26.5, longitude
		// 106.7.
		if(x!=0&&y!=0){
			
			LatLng poi = new LatLng(y,x);
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(poi);
			markerOption.perspective(true);
			markerOption.draggable(true);
			markerOption.title(device.getName()).snippet(device.getPicturefile());
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_marker));
			markers.add(aMap.addMarker(markerOption));
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(poi,initMapZoom, 0, 30)), 1000, null);
			// Opens the device marker's popup right away, so the name and icons show without a
			// tap.
			markers.get(0).showInfoWindow();
		}else{
			
			// With no valid coordinates there is nothing to navigate to, so the button is hidden
			// and the camera centres on a fixed fallback position.
			btnNavi.setVisibility(View.GONE);
			aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));
			LatLng poi = new LatLng(26.609654,106.643010);
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(poi,initMapZoom, 0, 30)), 1000, null);
		}
		// Tapping the map hides the last popup view, if one was built.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				if(popView!=null){
					popView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	protected void afterLocation(AMapLocation aLocation) {
		super.afterLocation(aLocation);
		// Adds a marker at the fix and then calls disableMyLocation after it.
		myLocation=new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(myLocation);
		markerOption.perspective(true);
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		markers.add(aMap.addMarker(markerOption));
		disableMyLocation();
	}
	
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// The progress dialog is closed before any check, so it also goes away on errors and on
		// ignored repeat results.
		DialogHelper.closeProgressDialog();
		
		if (isShow) {
			return;
		}
		isShow = true;
		// An rCode of 0 is taken as success; any other code shows the network error toast.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;

				List<DrivePath> drivePath = driveRouteResult.getPaths();
				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.color(Color.BLUE);
				polylineOptions.width(15f);
				// The points of every step of every path are joined into one polyline, so several
				// paths are drawn end to end as one line.
				for(int i=0;i<drivePath.size();i++){
					for(int j=0;j<drivePath.get(i).getSteps().size();j++){
						List<LatLonPoint> lines=drivePath.get(i).getSteps().get(j).getPolyline();
						for(int n=0;n<lines.size();n++){
							polylineOptions.add(new LatLng(lines.get(n).getLatitude(),lines.get(n).getLongitude()));
						}
					}
				}
				aMap.addPolyline(polylineOptions);
				DialogHelper.closeProgressDialog();
			} else {
				DialogHelper.showTost(this, "网络出错...");
			}
		} else {
			DialogHelper.showTost(this, "网络出错...");
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
		
	}
	
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener(){

		@Override
		public boolean onMarkerClick(Marker arg0) {
			Log.e("onMarkerClick","onMarkerClick");
			arg0.showInfoWindow(); 
			// Returning false also lets the map run its default marker click handling.
			return false;
		}};

	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker arg0) {
			Log.e("infoWindowAdapter","infoWindowAdapter");
			// For a marker outside the list, the previously built popView is returned unchanged,
			// and it may still be null.
			if(markers.contains(arg0)){
				popView= showInfoWindow();
			}
			return popView;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};
	
	/**
	 * Inflates a new popup on each call; the phone and route icons share clickListener with the
	 * navigation button.
	 */
	public View showInfoWindow(){
		
		LayoutInflater inflater= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v=inflater.inflate(R.layout.pop_mapview_qtcard, null);
		ImageView ivPhone = (ImageView) v.findViewById(R.id.ivPhone);
		ImageView ivRoute = (ImageView) v.findViewById(R.id.ivRoute);
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		// When the map fallback was used, remark holds the name; for a record from the database,
		// name is shown.
		tvName.setText(map!=null?device.getRemark():device.getName());
		if(x==0||y==0){
			ivRoute.setVisibility(View.GONE);
		}
		ivPhone.setOnClickListener(clickListener);
		ivRoute.setOnClickListener(clickListener);
		return v;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ivPhone) {
				popView.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(device.getPicturefile())){
					// Only the first of a comma-separated list is dialled, e.g. "123,456" dials
					// "123".
					String[] phones=device.getPicturefile().split(",");
					CommonMethod.CallPhone(QTCardServicePoiMapActivity.this, phones[0]);
				}
			}
			else if(v.getId()==R.id.ivRoute){
				popView.setVisibility(View.GONE);
				if(myLocation!=null){
					// Zooms out to level 7 before the search starts.
					aMap.animateCamera(CameraUpdateFactory.zoomTo(7f));
					DialogHelper.showProgressDialog(QTCardServicePoiMapActivity.this, "正在生成路径");
					LatLonPoint myLocpoi = new LatLonPoint(myLocation.latitude,myLocation.longitude );
					LatLonPoint toPoi = new LatLonPoint(y, x);
					routeSearch = new RouteSearch(QTCardServicePoiMapActivity.this);
					routeSearch.setRouteSearchListener(QTCardServicePoiMapActivity.this);
					RouteSearch.FromAndTo ft=new RouteSearch.FromAndTo(myLocpoi, toPoi); 
					// Drive query with mode value 2 and no via-points, avoid areas or avoid road.
					RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(ft, 2, null, null, "");
					// Cleared so that the coming result is drawn by onDriveRouteSearched.
					isShow = false;
					routeSearch.calculateDriveRouteAsyn(query);
				}
			}else if(v.getId()==R.id.btnNavi){
				if(myLocation!=null){
					// The end point uses (y, x), the same order as the device marker.
					LatLng end = new LatLng(y, x);
					navi.launchNavigator(true, myLocation, end);
				}
			}
		}
	};
	
	private AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker arg0) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs these lifecycle calls passed on to it from the activity.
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
