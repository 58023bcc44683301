/*
 * Shows one road, chosen by the "roadoldid" extra, on an AMap map with marker layers for toll
 * stations, major events, planned construction, service areas and cameras. A popup menu of toggle
 * buttons drives the layers. The first time a layer is checked, its marker list is empty and an
 * AsyncTask loads it; after that, checking or unchecking only shows or hides the existing markers.
 * Every loader waits for mLocation, which afterLocation sets; the first fix loads the toll
 * stations, and that load then draws a route line between the first and last station. Each marker
 * list is kept in the same order as its data list, so a tapped marker's index finds its record.
 */
package com.belrero.gzgst;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.reflect.TypeToken;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.gzgst.common.BaseMapActivity;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.map.ITollOverlayBtnClick;
import com.belrero.gzgst.model.CctvMDL;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.StationMDL;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.MapHelper;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.CctvWS;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.SimpleHttpDownloader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMapActivity extends BaseMapActivity implements View.OnClickListener{

	/**
	 * Its lifecycle calls are forwarded from onCreate, onResume, onPause and onDestroy.
	 */
	MapView mapView;
	AlertDialog dialog;
	Button btnMenu,btnLocation;
	TextView roadname;
	
	//popupwindow
	PopupWindow popMenu;
	/**
	 * These toggles live inside popMenu's inflated layout; btnWeather is hidden when the menu is
	 * built.
	 */
	ToggleButton btnService,btnToll,btnEvent,btnConstruction,btnCCTV,btnCarFriend,btnWeather;
	/**
	 * While a layer loads, its progress bar replaces its toggle, and the task swaps them back when
	 * it finishes.
	 */
	ProgressBar pbWeather,pbCarFriend,pbEvent,pbCon,pbToll,pbCCTV,pbServer;
	
	
	int index = 0;
	String teamid,ShortName,StartEnd;
	/**
	 * Zoom applied in init before any location is known; the station load later moves the camera
	 * to zoom 8.
	 */
	private int initMapZoom = 12;
	public static List<StationMDL> roadLineStation;
	/**
	 * Stays null until the first fix reaches afterLocation; every load method checks it and does
	 * nothing while it is null.
	 */
	AMapLocation mLocation ;

	List<RoadPoiMDL> roadLineServiceArea;
	/**
	 * Replaced from the background thread by loadStationTask; position i matches tollMarkers
	 * position i.
	 */
	List<RoadPoiMDL> stations;
	/**
	 * Only holds areas that have positive coordinates, in the same order as serverMarkers.
	 */
	List<RoadPoiMDL> serviceArea;
	/**
	 * Hold only records with positive coordinates, matching eventMarkers and conMarkers by index;
	 * set to null when the load fails.
	 */
	List<EventMDL> roadLineEvent,construction;
	/**
	 * cctvList holds one local device record per camera id found on the road's stations, rebuilt
	 * by each loadCCTVTask.
	 */
	List<DevicePoiMDL> cctvDevicePois,cctvList;
	List<RoadOldMDL> roads;
	Map<String, String> map;
	
	AMap aMap;
	List<GeoPoint> points;
	GeoPoint[] points2;
	/**
	 * Route drawn by drawRouteLineTask; later runs replace its points instead of adding another
	 * line.
	 */
	Polyline polyline;
	/**
	 * Driving route from the user to a tapped toll station; removed before a new route is drawn
	 * and when the toll layer is switched off.
	 */
	Polyline line;
	DrivingRouteOverlay drivingRouteOverlay;
	RoadPoiMDL startStation,endStation;
	/**
	 * An empty list means its layer was never loaded, which changeListener uses to choose between
	 * loading and showing.
	 */
	List<Marker> cctvMarkers,tollMarkers,conMarkers,eventMarkers,serverMarkers;
	/**
	 * Handles kept so onDestroy can cancel tasks that are still running; loadConstructTask is also
	 * a loadEventTask.
	 */
	drawRouteLineTask drawlineTask = null;
	loadStationTask loadStationtask = null;
	loadEventTask loadEventtask = null;
	loadEventTask loadConstructTask=null;
	loadServiceAreaTask loadServiceAreatask =null;
	loadCCTVTask loadCCTVtask = null;
	
	/**
	 * Last info-window view built by infoWindowAdapter; a plain map tap hides it.
	 */
	View pouView,eventdetail,servicedetail;
	CctvMDL cctv;
	String roadOldid;
	/**
	 * Sent unchanged to the station, service-area and camera queries; nothing in this class
	 * reassigns it.
	 */
	String direction = "1";//查询方向
	RoadOldMDL road=null;
	/**
	 * Camera record of the last tapped camera marker; loadCCTVUrlTask fills in its picture
	 * details.
	 */
	CCTV tempcctv;
	/**
	 * Rebuilt by loadCCTVTask, holding one entry for each marker in cctvMarkers.
	 */
	List<CCTV> dataList;
	
	/**
	 * Favourite toggle last pressed in the camera dialog, flipped back when the server call fails.
	 */
	CompoundButton tempButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	    setBaseContentLayout(R.layout.activity_servicemap);
	    init();
        mapView.onCreate(savedInstanceState);// 必须要写
	}
	
	boolean isFirst = true;
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// Dismissing the menu here keeps it from staying up over a paused activity.
		super.onPause();
		mapView.onPause();
		if(popMenu.isShowing()) closePopMenu();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if(drawlineTask!=null&&drawlineTask.getStatus()== AsyncTask.Status.RUNNING) drawlineTask.cancel(true);
		if(loadStationtask!=null&&loadStationtask.getStatus()== AsyncTask.Status.RUNNING) {
			loadStationtask.cancel(true);
			closeIOSProgressDialog();
		}
		if(loadEventtask!=null&&loadEventtask.getStatus()== AsyncTask.Status.RUNNING) loadEventtask.cancel(true);
		if(loadConstructTask!=null&&loadConstructTask.getStatus()== AsyncTask.Status.RUNNING) loadConstructTask.cancel(true);
		if(loadServiceAreatask!=null&&loadServiceAreatask.getStatus()== AsyncTask.Status.RUNNING) loadServiceAreatask.cancel(true);
		if(loadCCTVtask!=null&&loadCCTVtask.getStatus()== AsyncTask.Status.RUNNING) loadCCTVtask.cancel(true);
	}
	

	/**
	 * Looks up the road in the local RoadOld table to set the title, then wires the map, marker
	 * lists and menu. initPopWindow must run before btnToll.setChecked, because it creates
	 * btnToll. Checking btnToll fires changeListener, but mLocation is still null at that point,
	 * so loadStation does nothing; the toll layer actually loads when the first fix calls
	 * loadData. With no network, only a toast is shown and the base map setup is skipped.
	 */
	private void init(){
		
		Intent intent =getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			roadOldid = bundle.getString("roadoldid");
			road = new RoadOldDAL(this).Select(ObjectHelper.Convert2Int(roadOldid));
		}
		
		// Title is the road's new code followed by its short name, with no separator.
		setTitle(road.getNewCode()+road.getShortName());
		mapView = (MapView) findViewById(R.id.mapView);
		aMap = mapView.getMap();
		btnMenu = (Button) findViewById(R.id.btnMenu);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));

		
		tollMarkers = new ArrayList<Marker>();
		conMarkers = new ArrayList<Marker>();
		eventMarkers =  new ArrayList<Marker>();
		serverMarkers = new ArrayList<Marker>();
		cctvMarkers = new ArrayList<Marker>();
		
		stations=new ArrayList<RoadPoiMDL>();
		// Marker taps, bubbles and bubble taps all go through the anonymous listeners defined
		// further down.
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		aMap.setOnInfoWindowClickListener(infoWindowClickListener);
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				if(pouView!=null) pouView.setVisibility(View.GONE);
			}
		});
		
		initPopWindow();
		
		btnMenu.setOnClickListener(this);
		
		// The network check decides whether initBaseMapView runs at all.
		if(!ObjectHelper.isNetConnected(this)){
			DialogHelper.showTost(ServiceMapActivity.this, "暂无网络...");
		} else{
			initBaseMapView(mapView, true);
			btnToll.setChecked(true);
		}
	}
	
	/**
	 * Called once, on the first location fix. setChecked(true) fires no listener if the button is
	 * already checked, so this method starts the station load itself when no toll markers exist
	 * yet.
	 */
	private void loadData(){

		btnToll.setChecked(true);
		if(tollMarkers.size()<=0) loadStation();
		else{
			for(Marker marker:tollMarkers) marker.setVisible(true);
		}
		
	}
	
	/**
	 * Both arguments are passed as strings; the task converts the road id to an int.
	 */
	private void loadStation(){
		if(mLocation!=null){
			loadStationtask = new loadStationTask();
			loadStationtask.execute(roadOldid,direction);
		}
	}

	/**
	 * Uses the same task class as loadEvent, but with the construction event code and page "0";
	 * the type code later decides which marker list and toggle are used.
	 */
	private void loadConstruction(){
		if(mLocation!=null){
			pbCon.setVisibility(View.VISIBLE);
			btnConstruction.setVisibility(View.GONE);
			loadConstructTask = new loadEventTask();
			loadConstructTask.execute(roadOldid,EventTypeEnum.计划施工.getCode(),"0");
		}
	}
	
	/**
	 * Shows the progress bar here instead of in the task; loadEventTask's onPostExecute swaps it
	 * back.
	 */
	private void loadEvent(){
		if(mLocation!=null){
			pbEvent.setVisibility(View.VISIBLE);
			btnEvent.setVisibility(View.GONE);
			loadEventtask = new loadEventTask();
			loadEventtask.execute(roadOldid,EventTypeEnum.重大事件.getCode(),"0");
		}
	}
	
	/**
	 * The service-area task toggles its own progress bar in onPreExecute.
	 */
	private void loadServer(){
		if(mLocation!=null){
			loadServiceAreatask = new loadServiceAreaTask();
			loadServiceAreatask.execute(roadOldid,direction);
		}
	}
	
	/**
	 * Camera markers are built only after both the station reply and the broken-camera reply are
	 * in.
	 */
	private void loadCCTV(){
		if(mLocation!=null){
			loadCCTVtask = new loadCCTVTask();
			loadCCTVtask.execute(roadOldid,direction);
		}
	}
	
	
	/**
	 * Uses the first and last entries of the freshly loaded stations as route ends. With fewer
	 * than two stations, the previous ends are kept, and if none were set nothing is drawn.
	 * MapHelper builds the route URL and drawRouteLineTask fetches it.
	 */
	private void drawLine(){

		if(stations!=null&&stations.size()>=2){
			startStation = stations.get(0);
			endStation = stations.get(stations.size()-1);

		}
		if(startStation!=null &&endStation!=null){

			Log.e("startStation--endStation", "("+startStation.getCoor_x()+","+startStation.getCoor_y()+")"+"("+endStation.getCoor_x()+","+endStation.getCoor_y()+")");
			String googleURL = MapHelper.getRouteApiURL(startStation.getCoor(),endStation.getCoor());
			drawMyLine(googleURL);		
		}
	}
	
	/**
	 * A new task is created for every call because an AsyncTask instance can only be executed
	 * once.
	 */
	private void drawMyLine(String url){
		drawlineTask = new drawRouteLineTask();
		drawlineTask.execute(url);
	}
	
	
	/**
	 * The menu size is fixed at 200 by 160 dp, converted to pixels. Five toggles share
	 * changeListener, which switches on the view id; the weather button and its progress bar are
	 * hidden.
	 */
	private void initPopWindow(){
		View v = LayoutInflater.from(ServiceMapActivity.this).inflate(R.layout.pop_mapmenu, null);
		popMenu = new PopupWindow(v,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		popMenu.setWidth(DensityHelper.dip2px(this, 200));
		popMenu.setHeight(DensityHelper.dip2px(this, 160));
		if(popMenu!=null){
			btnService = (ToggleButton) v.findViewById(R.id.btnMapService);
			btnToll = (ToggleButton) v.findViewById(R.id.btnToll);
			btnEvent = (ToggleButton) v.findViewById(R.id.btnEvent);
			btnConstruction = (ToggleButton) v.findViewById(R.id.btnConstruction);
			btnCCTV = (ToggleButton) v.findViewById(R.id.btnCCTV);
			btnWeather = (ToggleButton) v.findViewById(R.id.btnWeather);
			
			pbWeather = (ProgressBar) v.findViewById(R.id.pbWeather);
			pbEvent = (ProgressBar) v.findViewById(R.id.pbEvent);
			pbCon = (ProgressBar) v.findViewById(R.id.pbConstruction);
			pbToll = (ProgressBar) v.findViewById(R.id.pbToll);
			pbServer = (ProgressBar) v.findViewById(R.id.pbServer);
			pbCCTV = (ProgressBar) v.findViewById(R.id.pbCCTV);
			
			btnWeather.setVisibility(View.GONE);
			pbWeather.setVisibility(View.GONE);
			
			btnService.setOnCheckedChangeListener(changeListener);
			btnCCTV.setOnCheckedChangeListener(changeListener);
			btnToll.setOnCheckedChangeListener(changeListener);
			btnConstruction.setOnCheckedChangeListener(changeListener);
			btnEvent.setOnCheckedChangeListener(changeListener);
		}
	}
	
	/**
	 * The animation style is set before update so it applies when the menu drops below btnMenu
	 * with no offset.
	 */
	private void openPopMenu(){
		popMenu.setAnimationStyle(R.style.popup_animation);
		popMenu.update();
		int[] location = new int[2];
		btnMenu.getLocationOnScreen(location);
		popMenu.showAsDropDown(btnMenu,0,0);
	}
	
	private void closePopMenu(){
		if(popMenu.isShowing()) popMenu.dismiss();
	}
	
	/**
	 * Linear scan that returns true at the first object whose "deviceid" equals deviceId. For
	 * example, "17" against [{deviceid:"5"},{deviceid:"17"}] matches on the second element. An
	 * empty array gives false.
	 */
	private boolean isBreakCCTV(String deviceId,JSONArray array){
		boolean result = false;
		for(int i=0;i<array.length();i++){
			if(JsonUtil.GetString((JSONObject)array.opt(i), "deviceid").equals(deviceId)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Maps each "poiid" in the reply's "data" array to a row of the local RoadPoi table, keeping
	 * the reply's order. An element that throws is skipped by the inner catch, so the list can be
	 * shorter than the array. A missing "data" array gives an empty list.
	 */
	private List<RoadPoiMDL> GetStations(JSONObject jsonObject) {
		List<RoadPoiMDL> datas = new ArrayList<RoadPoiMDL>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				try{
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					RoadPoiMDL data = new RoadPoiDAL(ServiceMapActivity.this).Select(jsonObject2.getInt("poiid"));
					datas.add(data);

				}catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	/**
	 * Finds the tapped marker's record through its index in the matching marker list. Toll markers
	 * open a dialog whose button plans a driving route from mLocation to the station. Event and
	 * construction markers open the event dialog, and service markers open the service dialog.
	 */
	AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
		
		@Override
		public void onInfoWindowClick(Marker marker) {
			if(tollMarkers.contains(marker)){
				// The index is valid because loadStationTask adds the toll markers in the same
				// order as stations.
				RoadPoiMDL eventMDL = stations.get(tollMarkers.indexOf(marker));
				DialogHelper.showTollDialog(ServiceMapActivity.this, eventMDL, true, new ITollOverlayBtnClick() {
					
					@Override
					public void onBtnClick(LatLng ittlocation) {
				        // Any earlier route is removed first, so at most one driving route is on
				        // the map.
				        if(line!=null) line.remove();
						DialogHelper.showProgressDialog(ServiceMapActivity.this, "正在生成路径");
						RouteSearch search = new RouteSearch(ServiceMapActivity.this);
			            search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {  
			                @Override  
			                public void onWalkRouteSearched(WalkRouteResult result, int rCode) {  
			                }
			                @Override  
			                public void onDriveRouteSearched(DriveRouteResult result,int rCode) {  
			                	DialogHelper.closeProgressDialog();
			                    // Only rCode 0 is handled; any other code just closes the progress
			                    // dialog with no message.
			                    if (rCode == 0) {  
			                        if (result != null && result.getPaths()!=null && result.getPaths().size() >0) {  
			                            List<DrivePath> drivePath = result.getPaths();
			                            PolylineOptions polylineOptions = new PolylineOptions();
			                            polylineOptions.color(Color.BLUE);
			                            polylineOptions.width(15);
				                        // The points of every step of every returned path are
				                        // appended, in order, into one blue polyline of width 15.
				                        for(int i=0;i<drivePath.size();i++){
				                        	for(int j=0;j<drivePath.get(i).getSteps().size();j++){
				                        		List<LatLonPoint> lines = drivePath.get(i).getSteps().get(j).getPolyline();
				                        		for(int n=0;n<lines.size();n++){
				                        			polylineOptions.add(new LatLng(lines.get(n).getLatitude(),lines.get(n).getLongitude()));
				                        		}
				                        	}
				                        }
				                        line = aMap.addPolyline(polylineOptions);
			                        }else {  
			                        	DialogHelper.showTost(ServiceMapActivity.this, "网络出错...");
			                        }
			                    }
			                }

							@Override
							public void onBusRouteSearched(BusRouteResult result, int rCode) {
								
							}
			            }); 
			            // Starts from the last location fix; toll markers only exist once
			            // mLocation is set.
			            LatLonPoint startPoint = new LatLonPoint(mLocation.getLatitude(),mLocation.getLongitude());
			            LatLonPoint endPoint = new LatLonPoint(ittlocation.latitude,ittlocation.longitude);
			            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);  
	                    RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,  
	                            0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路  
	                    search.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询  
					}
				}, null);
			}else if(eventMarkers.contains(marker)){
				DialogHelper.ShowEventDialog(ServiceMapActivity.this, roadLineEvent.get(eventMarkers.indexOf(marker)));
			}else if(conMarkers.contains(marker)){
				DialogHelper.ShowEventDialog(ServiceMapActivity.this, construction.get(conMarkers.indexOf(marker)));
			}else if(serverMarkers.contains(marker)){
				DialogHelper.showServerDialog(ServiceMapActivity.this, serviceArea.get(serverMarkers.indexOf(marker)));
			}
			
		}
	};
	
	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
		
		// Builds the bubble from the MapHelper layout chosen by layer: 0 toll, 1 event, 2
		// construction, 3 service area. Camera markers get a hidden empty TextView instead and
		// start loadCCTVUrlTask, which opens the camera dialog. A marker in no list gets whatever
		// pouView already held.
		@Override
		public View getInfoWindow(Marker marker) {
			
			if(tollMarkers.contains(marker)){
				pouView = MapHelper.showInfoWindow(ServiceMapActivity.this, mapView, marker, 0);
			}else if(eventMarkers.contains(marker)){
				pouView = MapHelper.showInfoWindow(ServiceMapActivity.this, mapView, marker, 1);
			}else if(conMarkers.contains(marker)){
				pouView = MapHelper.showInfoWindow(ServiceMapActivity.this, mapView, marker, 2);
			}else if(serverMarkers.contains(marker)){
				pouView = MapHelper.showInfoWindow(ServiceMapActivity.this, mapView, marker, 3);
			}else if(cctvMarkers.contains(marker)){
				pouView = new TextView(ServiceMapActivity.this);
				pouView.setVisibility(View.GONE);
				// dataList has one entry per camera marker, in the same order as cctvMarkers.
				tempcctv = dataList.get(cctvMarkers.indexOf(marker));
				new loadCCTVUrlTask().execute("");
			}
			return pouView;
		}
		
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	};
	
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
		
		// Returning false keeps AMap's default tap behaviour, which shows the marker's info
		// window.
		@Override
		public boolean onMarkerClick(Marker marker) {
			tollMarkers.contains(marker);
			return false;
		}
	};
	
	/**
	 * Builds the toll-station MarkerOptions in the background, then adds them to the map in
	 * onPostExecute on the UI thread. last holds the final station's position, used to aim the
	 * camera.
	 */
	private class loadStationTask extends AsyncTask<String, Integer, JSONObject>{
		List<MarkerOptions> options = new ArrayList<MarkerOptions>();
		LatLng last = null;

		@Override
		protected void onPostExecute(JSONObject result) {
			closeIOSProgressDialog();
			pbToll.setVisibility(View.GONE);
			btnToll.setVisibility(View.VISIBLE);
			for(MarkerOptions markerOption:options) tollMarkers.add(aMap.addMarker(markerOption));
			// CameraPosition arguments are target, zoom 8, tilt 0 and bearing 30, animated over
			// 1000 ms; this is skipped when no station was loaded.
			if(last!=null) aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(last, 8, 0, 30)), 1000, null);
			// Runs after the markers so the route uses the stations just loaded.
			drawLine();
			super.onPostExecute(result);
		}

		

		@Override
		protected void onPreExecute() {
			pbToll.setVisibility(View.VISIBLE);
			btnToll.setVisibility(View.GONE);
			super.onPreExecute();
			showIOSProgressDialog("正在绘制路线...");
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result;
			try {
				 String roadlineid = params[0];
				 String direction = params[1];
				LineWS ws = new LineWS();
				result = ws.getStationByLines(ObjectHelper.Convert2Int(roadlineid), direction);
				stations = GetStations(result);
				LatLng end = null;
				for(RoadPoiMDL cctv:stations){
					double coor_x = ObjectHelper.Convert2Double(cctv.getCoor_x());
					double coor_y = ObjectHelper.Convert2Double(cctv.getCoor_y());
					
					// calculateLineDistance gives metres, and dividing by 1000 gives kilometres;
					// for example, 12345 m becomes 12.345 before NumberUtil.round cuts it to two
					// places.
					LatLng start = new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
					// LatLng takes latitude first, so coor_y is the latitude and coor_x the
					// longitude.
					end = new LatLng(coor_y, coor_x);
					String disString = "离我直线距离："+NumberUtil.round((AMapUtils.calculateLineDistance(start, end))/1000f, 2)+"公里";
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(end);
					markerOption.title(cctv.getName()).snippet(disString);
					markerOption.perspective(true);
					markerOption.draggable(true);
					markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapstation));
					options.add(markerOption);
				}
				
				// After the loop, end is the last station's position, or null when the list is
				// empty.
				last = end;
				
			} catch (Exception e) {
				return null;
			}

			return null;
		}

	}
	
	/**
	 * One class serves both the event and the construction layers; eventtype, saved in
	 * doInBackground, decides the icon, marker list, data field and which toggle gets restored.
	 * AsyncTask makes the fields set in doInBackground visible to onPostExecute.
	 */
	private class loadEventTask extends AsyncTask<String, Integer, List<EventMDL>>{
		String roadlineid,eventtype,pageindex;
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			// A failed load leaves shown null, so the matching data field becomes null.
			List<EventMDL> shown = result==null?null:new ArrayList<EventMDL>();
			if(result!=null){
				for(EventMDL eventMDL:result){
					double coor_x = ObjectHelper.Convert2Double(eventMDL.getCoor_x());
					double coor_y = ObjectHelper.Convert2Double(eventMDL.getCoor_y());
					// A point with either coordinate zero or below gets no marker and is not
					// stored.
					if(coor_x>0&&coor_y>0){
						shown.add(eventMDL);
						LatLng end = new LatLng(coor_y, coor_x);
						LatLng start = new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
						String disString = "离我直线距离："+NumberUtil.round((AMapUtils.calculateLineDistance(start, end))/1000f, 2)+"公里";
						// The major-event code picks the event icon and eventMarkers; every other
						// code is treated as construction.
						if(EventTypeEnum.重大事件.getCode().equals(eventtype)){
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(eventMDL.getEventCauseName()).snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapevent));
							eventMarkers.add(aMap.addMarker(markerOption));
						}else{
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(eventMDL.getEventCauseName()).snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcon));
							conMarkers.add(aMap.addMarker(markerOption));
						}
					}
				}
			}

			// The toggle is swapped back even when the load failed, so the user can try again.
			if(EventTypeEnum.重大事件.getCode().equals(eventtype)) {
				roadLineEvent= shown;
				pbEvent.setVisibility(View.GONE);
				btnEvent.setVisibility(View.VISIBLE);
			}else{
				construction = shown;
				pbCon.setVisibility(View.GONE);
				btnConstruction.setVisibility(View.VISIBLE);
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected List<EventMDL> doInBackground(String... params) {
			JSONObject result;
			
			try {
				roadlineid = params[0];
				eventtype = params[1];
				pageindex = params[2];
				LineWS ws = new LineWS();
				result = ws.GetTrafficEventsByByLines(roadlineid,eventtype,pageindex);
				boolean isok = JsonUtil.GetJsonStatu(result);
				// Parses only when JsonUtil reports a good status; the TypeToken keeps the
				// List<EventMDL> element type for JsonTransfer.
				if(isok) return (List<EventMDL>) JsonTransfer.fromJson(result, new TypeToken<List<EventMDL>>() {}.getType());
			} catch (Exception e) {
				return null;
			}
			return null;
		}
	}
	
	/**
	 * In the background, collects camera ids from every station's "cctvids" list, loads each one
	 * from the local DevicePoi table, and fetches the broken-camera reply. In onPostExecute, each
	 * camera is marked broken if its id is in that reply and gets a matching icon. A camera with
	 * non-positive coordinates gets no marker and no dataList entry, which keeps dataList aligned
	 * with cctvMarkers.
	 */
	private class loadCCTVTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pbCCTV.setVisibility(View.GONE);
			btnCCTV.setVisibility(View.VISIBLE);
			if(result!=null){
				boolean isok = JsonUtil.GetJsonStatu(result);
				if(isok){
					try {
						JSONArray array = result.getJSONArray("data");
						dataList = new ArrayList<CCTV>();
						for(int i=0;i<cctvList.size();i++){
							DevicePoiMDL poiMDL = cctvList.get(i);
							CCTV cctv = new CCTV();
							// The numeric device id is joined with an empty string to compare it
							// as text with the reply's "deviceid".
							cctv.setIsbeak(isBreakCCTV(poiMDL.getDeviceId()+"", array));
							cctv.setPoiId(poiMDL.getDeviceId()+"");
							cctv.setLat(ObjectHelper.Convert2Double(poiMDL.getCoor_y()));
							cctv.setLon(ObjectHelper.Convert2Double(poiMDL.getCoor_x()));
							cctv.setPoiName(poiMDL.getName());
							cctv.setRoadId(poiMDL.getRoadOldId()+"");
							
							double coor_x = ObjectHelper.Convert2Double(poiMDL.getCoor_x());
							double coor_y = ObjectHelper.Convert2Double(poiMDL.getCoor_y());
							if(coor_x>0&&coor_y>0){
								LatLng end = new LatLng(coor_y, coor_x);
								MarkerOptions markerOption = new MarkerOptions();
								markerOption.position(end);
								// The title and snippet are blank because tapping a camera opens a
								// dialog instead of a bubble.
								markerOption.title("").snippet("");
								markerOption.perspective(true);
								markerOption.draggable(true);
								if(cctv.getIsbeak()){
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcamera_break));
								}else{
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcamera));
								}
								
								Marker marker = aMap.addMarker(markerOption);
								cctvMarkers.add(marker);
								dataList.add(cctv);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result;
			
			int roadlineid = ObjectHelper.Convert2Int(params[0]);
			String direction = params[1];
			LineWS ws = new LineWS();
			// The station reply is used only to find camera ids; the broken-camera reply is what
			// gets returned.
			result = ws.getStationByLines(roadlineid, direction);
			JSONObject result2 = new CctvWS().GetBreakCCTV();
			List<String> cctvPoiid = new ArrayList<String>();
			cctvList = new ArrayList<DevicePoiMDL>();
			try {
				JSONArray jsonArray = result.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					if(jsonObject2.opt("cctvids")!=null){
						// Each station's comma-separated "cctvids" string is split with the
						// pattern \\, and all ids are gathered into one list.
						cctvPoiid.addAll(ObjectHelper.Convert2ListString(jsonObject2.getString("cctvids"),"\\,")) ;
					}
				}
				
				for(String cctv:cctvPoiid){
					DevicePoiMDL poiMDL = new DevicePoiDAL(ServiceMapActivity.this).Select(ObjectHelper.Convert2Int(cctv));
					cctvList.add(poiMDL);
				}
				return result2;
			} catch (Exception e) {
				return null;
			}
		}
	}
	
	/**
	 * Collects service-area ids from each station's "servicepoiids" list, looks each one up in the
	 * local RoadPoi table, and keeps only those with positive coordinates. options and shown are
	 * filled together, so serverMarkers and serviceArea stay in the same order. A failed load
	 * leaves both empty.
	 */
	private class loadServiceAreaTask extends AsyncTask<String, Integer, JSONObject>{
		List<MarkerOptions> options = new ArrayList<MarkerOptions>();
		List<RoadPoiMDL> shown = new ArrayList<RoadPoiMDL>();
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			for(MarkerOptions markerOption:options) serverMarkers.add(aMap.addMarker(markerOption));
			// serviceArea is replaced even after a failure, and then holds an empty list.
			serviceArea = shown;
			pbServer.setVisibility(View.GONE);
			btnService.setVisibility(View.VISIBLE);
		}
	

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbServer.setVisibility(View.VISIBLE);
			btnService.setVisibility(View.GONE);
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result;

			try {
				int roadlineid = ObjectHelper.Convert2Int(params[0]);
				String direction = params[1];
				LineWS ws = new LineWS();
				result = ws.getStationByLines(roadlineid, direction);
				boolean isok = JsonUtil.GetJsonStatu(result);
				if(isok){
					List<String> servicePoiid = new ArrayList<String>();
					List<RoadPoiMDL> pois = new ArrayList<RoadPoiMDL>();
					JSONArray jsonArray = result.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						if(jsonObject2.opt("servicepoiids")!=null){
							servicePoiid.addAll(ObjectHelper.Convert2ListString(jsonObject2.getString("servicepoiids"),"\\,")) ;
						}
					}
					for(String poiid:servicePoiid){
						RoadPoiMDL roadPoiMDL = new RoadPoiDAL(ServiceMapActivity.this).Select(ObjectHelper.Convert2Int(poiid));
						pois.add(roadPoiMDL);
					}
					
					for(RoadPoiMDL roadPoiMDL:pois){
						LatLng start = new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
						double coor_x = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
						double coor_y = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_y());
						if(coor_x>0&&coor_y>0){
							LatLng end = new LatLng(coor_y, coor_x);
							String disString = "离我直线距离："+NumberUtil.round((AMapUtils.calculateLineDistance(start, end))/1000f, 2)+"公里";
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(roadPoiMDL.getName()).snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapservice));
							options.add(markerOption);
							shown.add(roadPoiMDL);
						}
					}
				}
			} catch (Exception e) {
				return null;
			}
			return null;
		}
	}
	
	
	
	
	
	/**
	 * Downloads the route reply as UTF-8 text and reads it as XML by string search. Only a reply
	 * containing <status>OK</status> is used. The encoded text between the first <points> after
	 * <overview_polyline> and the next </points> is decoded by MapHelper.decodePoly1.
	 */
	private class drawRouteLineTask extends AsyncTask<String, Integer, StringBuilder>{
		@Override
		protected void onPostExecute(StringBuilder result) {
			if(result!=null&&-1 != result.indexOf("<status>OK</status>")){  
				int pos2 = result.indexOf("<overview_polyline>");
				int pos = result.indexOf("<points>",pos2+1); 

				int pos1_OverviewPolyline_points_end = result.indexOf("</points>",pos); 
				// Adding 8 skips the eight characters of the "<points>" tag itself.
				String str = result.substring(pos+8,pos1_OverviewPolyline_points_end).toString();
				List<LatLng> points = MapHelper.decodePoly1(str);
				// A point is kept only if its longitude differs from the point before it; the
				// first point is compared with itself and always dropped. For longitudes 106.1,
				// 106.1, 106.2, only the third point is kept.
				LatLng lastpoint=points.get(0);
				List<LatLng> listlatLngs = new ArrayList<LatLng>();		
				for(LatLng ll: points){
					if(ll.longitude!=lastpoint.longitude){
						listlatLngs.add(ll);
					}	
					lastpoint=ll;
				}
				if(polyline==null){
					polyline=aMap.addPolyline(new PolylineOptions().addAll(listlatLngs).
							width(10).geodesic(true).color(0xffff0000));
				}
				else
				{
					polyline.setPoints(listlatLngs);
				}
			}	
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected StringBuilder doInBackground(String... params) {
			try{
				String url = params[0];
				StringBuilder outputBuffer = new StringBuilder();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				// If the download fails, the empty builder is returned, which then fails the
				// status check.
				if (new SimpleHttpDownloader().downloadToLocalStreamByUrl(url, reply))
					outputBuffer.append(reply.toString("UTF-8"));
				return outputBuffer;
				
			}catch(Exception e){
				
			}
			return null;
		}
	}
	
	/**
	 * Callbacks from the camera dialog: the right button refreshes the picture, and the left
	 * toggle adds or removes the camera from favourites.
	 */
	CCTVDialog.ICCTVDialogInfaterface cctvDialogInfaterface = new CCTVDialog.ICCTVDialogInfaterface() {
		
		@Override
		public void onRightClick(CCTV data, int index) {
			new refreshCCTVTask(data, index).execute("");
		}
		
		@Override
		public void onLeftClick(CCTV data, CompoundButton buttonView,
				boolean isCheck) {
			UserMDL userMDL = getCurrApplication().getUserLoginer(ServiceMapActivity.this);
			tempButton = buttonView;
			// getUserLoginer hands an empty user (no userid) when nobody is logged in.
			if(userMDL.getUserid()==null){
				showShortToast("请先登录");
				// The toggle is flipped back to its previous state because the user is not logged
				// in.
				buttonView.setChecked(isCheck?false:true);
			}else{
				String userid = userMDL.getUserid();
				String cctvid = data.getPoiId();
				CCTVLikeOrUnLikeTask task = new CCTVLikeOrUnLikeTask();
				// Parameters are userid, camera id and a mode of "like" or "unlike".
				task.execute(userid,cctvid,isCheck?"like":"unlike");
			}
		}
		
		@Override
		public void delFav(String cctvId) {
			
		}
	};
	
	/**
	 * Calls the add or delete favourite service according to the mode in params[2]. The mode is
	 * saved in modeString so onPostExecute can choose the toast. On a bad status, tempButton is
	 * flipped back to match the server.
	 */
	class CCTVLikeOrUnLikeTask extends AsyncTask<String, String, JSONObject> {
		String modeString = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			if (JsonUtil.GetJsonStatu(result)) {
				if(modeString.equalsIgnoreCase("unlike")){
					showShortToast("取消收藏成功！");
				}else
					showShortToast("收藏成功！");
			} else {
				showShortToast("操作失败，请稍后重试！");
				tempButton.setChecked(tempButton.isChecked() ? false : true);
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			CctvWS cctvWS = new CctvWS();
			modeString = params[2];
			if(params[2].equalsIgnoreCase("unlike")){
				object = cctvWS.deleteFavouriteCCTV(params[0], params[1]);
			}else {
				object = cctvWS.addFavouriteCCTV(params[0], params[1]);
			}
			return object;
		}
	}
	
	/**
	 * Fetches fresh picture URLs, time and favourite flag for curCCTV and writes them into that
	 * same object. Any bad status or parse error returns false, which shows a failure toast.
	 */
	class refreshCCTVTask extends AsyncTask<Object, String, Boolean>{
		CCTV curCCTV;
		int pageindex = 0;
		
		public refreshCCTVTask(CCTV data,int index) {
			this.curCCTV = data;
			this.pageindex = index;
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			String userId = "";
			JSONObject Object = new CctvWS().GetCCTVPictureURL(curCCTV.getPoiId(), ObjectHelper.Convert2Int(userId));
			if(JsonUtil.GetJsonStatu(Object)){
				try {
					// Only the first element of the "data" array is read.
					JSONObject object = (JSONObject)Object.getJSONArray("data").opt(0);
					curCCTV.setImageurl(object.getString("picturefile"));
					curCCTV.setImageurl2(object.getString("picturefile2"));
					curCCTV.setImageurl3(object.getString("picturefile3"));
					curCCTV.setModified(object.getString("picturetime"));
					// "0" means not a favourite; any other value sets the flag.
					if(object.getString("isfavorite").equalsIgnoreCase("0")){
						curCCTV.setIsfav(false);
					}else curCCTV.setIsfav(true);
					return true;
				} catch (Exception e) {
				}
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!result) showShortToast("刷新失败!");
		}
	}
	
	/**
	 * The source string must be a decimal drawable resource id; parseInt throws on anything else.
	 * Bounds are set to the drawable's intrinsic size so Html can lay it out.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			
			int id = Integer.parseInt(source);
			drawable = getResources().getDrawable(id);
			
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLocation:{
			setLocation();
		}break;
		case R.id.btnMenu:{
			if(popMenu.isShowing()) popMenu.dismiss();
			else openPopMenu();
		}break;
		default:break;
		}
		
	}
	public void setLocation() {
	}
	
	@Override
	protected void afterLocation(AMapLocation location) {
		// The progress dialog is closed on every fix, not only the first.
		closeIOSProgressDialog();
		// This location feeds every loader and every distance snippet. The first one also loads
		// the checked toll layer, which could not load before it.
		boolean first = mLocation == null;
		mLocation=location;
		if (first) loadData();
		// Coordinates are logged multiplied by 1E6.
		Log.e("mGeoPoint", "("+location.getLatitude()*1E6+","+location.getLongitude()*1E6+")");
		super.afterLocation(location);
	}
	
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.btnEvent:{
				if(isChecked){
					if(eventMarkers.size()<=0) loadEvent();
					else {
						for(Marker marker:eventMarkers) marker.setVisible(true);
					}
					closePopMenu();
				}
				else{
					for(Marker marker:eventMarkers) marker.setVisible(false);
				}
			}break;
			case R.id.btnConstruction:{
				if(isChecked){
					if(conMarkers.size()<=0)loadConstruction();
					else {
						for(Marker marker:conMarkers) marker.setVisible(true);
					}
					closePopMenu();
				}
				else{
					for(Marker marker:conMarkers) marker.setVisible(false);
				}
			}break;
			case R.id.btnToll:{
				if(isChecked) {
					if(tollMarkers.size()<=0) loadStation();
					else {
						for(Marker marker:tollMarkers) marker.setVisible(true);
					}
					closePopMenu();
				}
				else{
					// Switching off the toll layer also removes any driving route drawn from a
					// toll-station bubble.
					if(drivingRouteOverlay!=null) drivingRouteOverlay.removeFromMap();
					if(line!=null) line.remove();
					for(Marker marker:tollMarkers) marker.setVisible(false);
				}
			}break;
			case R.id.btnMapService:{
				if(isChecked){
					if(serverMarkers.size()<=0) loadServer();
					else {
						for(Marker marker:serverMarkers) marker.setVisible(true);
					}
					closePopMenu();
				}
				else{
					for(Marker marker:serverMarkers) marker.setVisible(false);
				}
			}break;
			case R.id.btnCCTV:{
				if(isChecked) {
					if(cctvMarkers.size()<=0) loadCCTV();
					else {
						for(Marker marker:cctvMarkers) marker.setVisible(true);
					}
					closePopMenu();
				}
				else{
					for(Marker marker:cctvMarkers) marker.setVisible(false);
				}
			}break;
			default:break;
			}
		}
	};
	
	/**
	 * Loads picture details for tempcctv, the camera picked in infoWindowAdapter, and on success
	 * opens the camera dialog with cctvDialogInfaterface. The progress dialog comes from
	 * com.belrero.util.DialogHelper, named in full because the imported DialogHelper is a
	 * different class.
	 */
	class loadCCTVUrlTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			com.belrero.util.DialogHelper
					.showIOSProgressDialog("正在加载...", ServiceMapActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			com.belrero.util.DialogHelper.closeIOSProgressDialog();
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					// Only the first element of the "data" array is read; the reply's name
					// replaces the name taken from the local record.
					JSONObject object = (JSONObject)result.getJSONArray("data").opt(0);
					tempcctv.setImageurl3(JsonUtil.GetString(object, "picturefile3"));
					tempcctv.setImageurl2(JsonUtil.GetString(object, "picturefile2"));
					tempcctv.setImageurl(JsonUtil.GetString(object, "picturefile"));
					if(JsonUtil.GetString(object, "isfavorite").equalsIgnoreCase("0")){
						tempcctv.setIsfav(false);
					}else tempcctv.setIsfav(true);
					tempcctv.setModified(JsonUtil.GetString(object, "picturetime"));
					tempcctv.setPoiName(JsonUtil.GetString(object, "name"));
					
					com.belrero.gzgst.util.DialogHelper.showCCTVDialog(ServiceMapActivity.this, tempcctv,cctvDialogInfaterface);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userId = "";
			UserMDL user = null;
			if (user != null)
				userId = user.getUserid();
			// The user id is sent as an int converted from the userId string.
			return new CctvWS().GetCCTVPictureURL(tempcctv.getPoiId(),
					ObjectHelper.Convert2Int(userId));
		}

	}
}
