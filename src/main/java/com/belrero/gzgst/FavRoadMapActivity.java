/*
 * Shows one highway, chosen by the "roadoldid" intent extra or later by
 * GlobalData.Highway_SelectedRaod, on an AMap map with layers the user switches on from a popup
 * menu: toll stations, service areas, major events, planned construction and CCTV cameras. Each
 * layer is loaded once, in the background, the first time its toggle is checked. After that the
 * same toggle only shows or hides the markers. Each marker list is kept index-aligned with a data
 * list, so the info-window adapter and the click listener find a marker's data with indexOf. Most
 * loaders need the first location fix, and that fix also starts the toll-station load, which then
 * draws the road's route line.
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
import android.widget.LinearLayout;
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
import com.amap.api.maps.model.LatLngBounds;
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
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.common.Navi;
import com.belrero.gzgst.common.PoiTypeEnum;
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

public class FavRoadMapActivity extends BaseMapActivity implements View.OnClickListener {

	Button btnMenu, btnLocation, btnQiZhong;
	ToggleButton btnService, btnToll, btnEvent, btnConstruction, btnCCTV, btnWeather, btnCarFriend;
	ProgressBar pbServer, pbToll, pbEvent, pbCon, pbCCTV, pbWeather, pbCarFriend;
	TextView roadname;
	PopupWindow popMenu;
	AlertDialog dialog;

	Navi navi;

	AMapLocation mLocation;

	MapView mapView;
	AMap aMap;
	/**
	 * Created in init. The pairs are tollMarkers/tollStations, eventMarkers/roadLineEvent,
	 * conMarkers/construction, serverMarkers/serviceArea and cctvMarkers/dataList, and each pair
	 * shares the same index order. Marker i belongs to data item i, so any code that adds a marker
	 * must add its data item at the same time.
	 */
	List<Marker> tollMarkers,conMarkers,eventMarkers,serverMarkers,cctvMarkers;
	List<EventMDL> construction, roadLineEvent;
	List<RoadPoiMDL> serviceArea , roadLineServiceArea;
	CctvMDL cctv;
	public static List<StationMDL> roadLineStation;
	View servicedetail;
	RoadPoiMDL startStation, endStation;

	Polyline line;
	Polyline polyline;
	DrivingRouteOverlay drivingRouteOverlay;
	/**
	 * Zoom applied once in init. addTollToMap and animTo move the camera again later.
	 */
	private int initMapZoom=12;
	String poiid;		

	/**
	 * 监听Marker被点击事件
	 * */
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
		
		// Returning false keeps the map's default marker handling, which shows the info window
		// built by infoWindowAdapter.
		@Override
		public boolean onMarkerClick(Marker marker) {
			if(tollMarkers.contains(marker)){				
				
			}
			return false;
		}
	};

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 * */
	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		// Picks the info-window view by checking which layer list holds the marker; the last int
		// passed to MapHelper.showInfoWindow tells that helper which layer it is. A CCTV marker
		// gets a hidden TextView, and its real UI is a dialog opened when loadCCTVUrlTask
		// finishes. The view is also kept in pouView so a map click can hide it. A marker found in
		// no list returns whatever pouView still holds from an earlier call, or null before any.
		@Override
		public View getInfoWindow(Marker marker) {
			if(tollMarkers.contains(marker)){
				pouView = MapHelper.showInfoWindow(FavRoadMapActivity.this, mapView, marker, 0);
			}else if(eventMarkers.contains(marker)){
				pouView = MapHelper.showInfoWindow(FavRoadMapActivity.this, mapView, marker, 1);
			}else if(conMarkers.contains(marker)){
				pouView = MapHelper.showInfoWindow(FavRoadMapActivity.this, mapView, marker, 2);
			}else if(serverMarkers.contains(marker)){
				pouView = MapHelper.showInfoWindow(FavRoadMapActivity.this, mapView, marker, 3);
			}else if(cctvMarkers.contains(marker)){			
				pouView = new TextView(FavRoadMapActivity.this);
				pouView.setVisibility(View.GONE);
				// loadCCTVUrlTask reads tempcctv rather than a parameter, so the field has to be
				// set before execute.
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

	/**
	 * 监听自定义infowindow窗口的在点击事件
	 * */
	AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {

		// A toll marker opens the toll dialog with two callbacks: one draws a driving route from
		// the first location fix to the station, the other starts navigation. Event, construction
		// and service-area markers open detail dialogs, and each finds its data item by the
		// marker's index in its own list.
		@Override
		public void onInfoWindowClick(Marker marker) {
			
			if(tollMarkers.contains(marker)){
				final RoadPoiMDL eventMDL = tollStations.get(tollMarkers.indexOf(marker));
				DialogHelper.showTollDialog(FavRoadMapActivity.this,eventMDL,true,
						new ITollOverlayBtnClick() {
							// Only one route line is kept; the earlier one is removed before the
							// new search starts.
							public void onBtnClick(LatLng point) {
								//设置线路
								if(line!=null)
									line.remove();
								DialogHelper.showProgressDialog(FavRoadMapActivity.this, "正在生成路径");
								RouteSearch search=new RouteSearch(FavRoadMapActivity.this);
								search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
									
									@Override public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {}
									
									@Override public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
										DialogHelper.closeProgressDialog();
										// Only rCode 0 is handled. Any other code closes the
										// progress dialog and draws nothing, with no message.
										if (rCode==0) {
											if(result != null && result.getPaths() != null&& result.getPaths().size()>0){
												List<LatLonPoint> latlonList;
												List<DrivePath> drivePath=result.getPaths();
												PolylineOptions pLineOptions = new PolylineOptions();
												pLineOptions.color(Color.BLUE);
												pLineOptions.width(15);
												// The points of every step of every returned path
												// are joined into a single blue polyline. For
												// example, one path with steps of 3 and 4 points
												// gives a 7-point line.
												for (int i = 0; i < drivePath.size(); i++) {
													for (int j = 0; j < drivePath.get(i).getSteps().size(); j++) {
														latlonList=drivePath.get(i).getSteps().get(j).getPolyline();
														for (int k = 0; k < latlonList.size(); k++) {															
															pLineOptions.add(new LatLng(latlonList.get(k).getLatitude(),latlonList.get(k).getLongitude()));
														}
													}
												}
												line = aMap.addPolyline (pLineOptions);
											}else{
												DialogHelper.showTost(FavRoadMapActivity.this, "网络出错...");
											}
										}
									}
									
									@Override public void onBusRouteSearched(BusRouteResult arg0, int arg1) {}
								});								
								// mGeoPoint holds microdegrees, so dividing by 1E6 gives degrees
								// again, e.g. 23130000 becomes 23.13. It is set in afterLocation
								// from the first fix.
								LatLonPoint start=new LatLonPoint(mGeoPoint.getLatitudeE6()/1E6,mGeoPoint.getLongitudeE6()/1E6);
								LatLonPoint end=new LatLonPoint(point.latitude, point.longitude);
								RouteSearch.FromAndTo fromAndTo=new RouteSearch.FromAndTo(start, end);
								RouteSearch.DriveRouteQuery query=new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null,"");
								search.calculateDriveRouteAsyn(query);
							}
						}, new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// coor_y is read as latitude and coor_x as longitude. Navigation
								// starts only when a fix exists and both values are positive.
								double lat = ObjectHelper.Convert2Double(eventMDL.getCoor_y());
								double lon = ObjectHelper.Convert2Double(eventMDL.getCoor_x());
								if (mLocation != null && lat > 0 && lon > 0) {
									LatLng end = new LatLng(lat, lon);
									navi.launchNavigator(true,mLocation,end);
									
								}
							}
						});
			}else if(eventMarkers.contains(marker)){
				// Relies on loadEventTask having stored only the marked events, in marker order.
				DialogHelper.ShowEventDialog(FavRoadMapActivity.this, roadLineEvent.get(eventMarkers.indexOf(marker)));
			}else if(conMarkers.contains(marker)){
				DialogHelper.ShowEventDialog(FavRoadMapActivity.this, construction.get(conMarkers.indexOf(marker)));
			}else if(serverMarkers.contains(marker)){
				DialogHelper.showServerDialog(FavRoadMapActivity.this, serviceArea.get(serverMarkers.indexOf(marker)));
			}
		}
		
	};

	List<GeoPoint> points;
	GeoPoint[] points2;
	View pouView,eventdetail;

	List<RoadPoiMDL> stations;
	List<RoadPoiMDL> tollStations = new ArrayList<RoadPoiMDL>();// tollMarkers中同一位置的标记所属的收费站
	GeoPoint mGeoPoint;
	List<DevicePoiMDL> cctvDevicePois, cctvList;

	int index = 0;


	/**
	 * Sent with every station and CCTV query for this road.
	 */
	String direction = "1";
	/**
	 * Lets the first loadData call after creation load the road even when GlobalData has not
	 * changed it.
	 */
	boolean isFirst = true;

	List<CCTV> dataList;
	String roadOldid;
	String teamid;
	String ShortName,StartEnd;
	Map<String, String> map;

	CCTV tempcctv;
	CompoundButton tempButton;
	/**
	 * Handles the CCTV dialog buttons. The right button refreshes the pictures in place. The left
	 * button toggles the camera as a favourite; tempButton is kept so CCTVLikeOrUnLikeTask can
	 * undo the check if the server call fails.
	 */
	CCTVDialog.ICCTVDialogInfaterface cctvDialogInfaterface = new CCTVDialog.ICCTVDialogInfaterface() {

		@Override
		public void onRightClick(CCTV data, int index) {
			new refreshCCTVTask(data, index).execute("");

		}

		@Override
		public void onLeftClick(CCTV data, CompoundButton button,			
				boolean isCheck) {
			UserMDL userMDL = getCurrApplication().getUserLoginer(FavRoadMapActivity.this);
			tempButton= button;
			if (userMDL == null) {
				showShortToast("请先登录");
				// Puts the check back to its state before the tap, because a user who is not
				// logged in can't change favourites.
				button.setChecked(isCheck ? false : true);
			}else{
				String userid = userMDL.getUserid();
				String cctvid = data.getPoiId();
				new CCTVLikeOrUnLikeTask().execute(userid, cctvid,isCheck ? "like" : "unlike");
			}
		}

		@Override
		public void delFav(String cctvId) {

		}
	};

	/**
	 * Each img source must be a decimal resource id. A non-numeric source makes parseInt throw
	 * NumberFormatException. Setting the bounds to the intrinsic size makes Html draw the image at
	 * its natural size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			// 根据id从资源文件中获取图片对象
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
	

	/**
	 * init runs before mapView.onCreate because init is what finds the MapView. The map's
	 * lifecycle calls are forwarded here and in onPause, onResume and onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseHighwayContentView(R.layout.activity_amapcommon);
		
		init();

		mapView.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		closePopMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Only tasks still running are cancelled. cancel(true) stops onPostExecute from being
		// called, so a finished request no longer adds markers to a destroyed map.
		if (drawlineTask != null&&drawlineTask.getStatus()==AsyncTask.Status.RUNNING) {
			drawlineTask.cancel(true);
		}
		if (loadStationtask != null&&loadStationtask.getStatus()==AsyncTask.Status.RUNNING) {
			loadStationtask.cancel(true);
			closeIOSProgressDialog();
		}
		if (loadEventtask != null&&loadEventtask.getStatus()==AsyncTask.Status.RUNNING)
			loadEventtask.cancel(true);
		if (loadConstructTask != null&&loadConstructTask.getStatus()==AsyncTask.Status.RUNNING)
			loadConstructTask.cancel(true);
		if (loadServiceAreatask != null&&loadServiceAreatask.getStatus()==AsyncTask.Status.RUNNING)  
			loadServiceAreatask.cancel(true);
		if (loadCCTVtask != null&&loadCCTVtask.getStatus()==AsyncTask.Status.RUNNING)
			loadCCTVtask.cancel(true);
	}

	/**
	 * The intent must carry extras, because bundle is used without a null check. The title is the
	 * road's new code plus its short name from the local RoadOldDAL table; if no row is found,
	 * ShortName stays null.
	 */
	private void init() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		roadOldid = bundle.getString("roadoldid");
		isFav = bundle.getBoolean("isFav");		
		RoadOldMDL road = new RoadOldDAL(this)
				.Select(ObjectHelper.Convert2Int(roadOldid));
		if (road != null) {
			ShortName = road.getNewCode() + road.getShortName();
		}
		setTitle(ShortName);
		loadData( roadOldid, isFav);
		loadFav(roadOldid, isFav);
		// The map, marker lists and listeners are set up only after the base loadData and loadFav
		// calls have been made.
		mapView = (MapView) findViewById(R.id.mapView);
		aMap = mapView.getMap();

		
		btnMenu = (Button) findViewById(R.id.btnMenu);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnQiZhong = (Button) findViewById(R.id.btnQiZhong);		
		btnLocation.setVisibility(View.GONE);
		btnQiZhong.setVisibility(View.GONE);

		initBaseMapView(mapView,true);
		// Starting zoom only; addTollToMap fits the camera to the toll stations once they load.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));
		
		// The lists must exist before the listeners below are registered, since every listener
		// calls contains on them.
		tollMarkers = new ArrayList<Marker>();
		conMarkers = new ArrayList<Marker>();
		eventMarkers = new ArrayList<Marker>();
		serverMarkers = new ArrayList<Marker>();
		cctvMarkers = new ArrayList<Marker>();

		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		aMap.setOnInfoWindowClickListener(infoWindowClickListener);
		// A map tap hides the most recent info view, if any.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				if(pouView!= null){
					pouView.setVisibility(View.GONE);
				}
				
			}
		});
		// Must run before onResume, because loadData and clearData use the toggle buttons created
		// here.
		initPopWindow();
		btnMenu.setOnClickListener(this);
		navi=new Navi(this);
		
	}

	/**
	 * Called when the selected road changes. Unchecking the toggles runs changeListener for each
	 * one that was checked. The markers are hidden and their lists emptied, so the next check of a
	 * toggle loads the new road's data. tollStations is cleared together with tollMarkers to keep
	 * the two aligned.
	 */
	private void clearData() {
		btnToll.setChecked(false);
		btnConstruction.setChecked(false);
		btnEvent.setChecked(false);
		btnCCTV.setChecked(false);
		btnService.setChecked(false);
		
		for (Marker marker : tollMarkers) {
			marker.setVisible(false);
		}
		for (Marker marker : conMarkers) {
			marker.setVisible(false);
		}
		for (Marker marker : eventMarkers) {
			marker.setVisible(false);
		}
		for (Marker marker : serverMarkers) {
			marker.setVisible(false);
		}
		for (Marker marker : cctvMarkers) {
			marker.setVisible(false);
		}
		
		tollMarkers.clear();
		tollStations.clear();
		conMarkers.clear();
		eventMarkers.clear();
		serverMarkers.clear();
		cctvMarkers.clear();
		
		if (drivingRouteOverlay != null) {
			drivingRouteOverlay.removeFromMap();
		}
	}

	///////////////////////////////////////////////////// 收费站///////////////////////////////////////////////////////////////////


	loadStationTask loadStationtask = null;

	/**
	 * Does nothing before the first fix; afterLocation calls this again once a location arrives.
	 */
	private void loadStation(){
		if (mLocation != null) {
			loadStationtask = new loadStationTask();
			loadStationtask.execute(roadOldid, direction);
		}
	}

	/**
	 * doInBackground fills the stations field from the server's station list. onPostExecute then
	 * adds the toll markers and starts the route-line download, even when the request failed.
	 */
	private class loadStationTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			closeIOSProgressDialog();
			pbToll.setVisibility(View.GONE);
			btnToll.setVisibility(View.VISIBLE);
			// If stations is null after a failed request, the loop in addTollToMap throws and the
			// error is ignored; drawLine does its own null check.
			try {
				addTollToMap();
			} catch (Exception e) {
			}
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
			try {
				String roadlineid = params[0];
				String direction = params[1];

				LineWS lineWS = new LineWS();
				JSONObject jsonObject = lineWS.getStationByLines(
						ObjectHelper.Convert2Int(roadlineid), direction);
				stations = GetStations(jsonObject);
				// Exceptions are swallowed and null is always returned, so onPostExecute adds the
				// toll markers and draws the line regardless.
			} catch (Exception e) {
			}
			return null;

		}

	}
	
	/////////////////////////////////////////////////////道路事件///////////////////////////////////////////////////////////////////

	private void loadEvent(){
		// Major events and planned construction share loadEventTask; the event type code decides
		// which list and which icon are used. Page index "0" is always requested.
		if (mLocation != null) {
			pbEvent.setVisibility(View.VISIBLE);
			btnEvent.setVisibility(View.GONE);
			loadEventtask = new loadEventTask();
			loadEventtask.execute(roadOldid, EventTypeEnum.重大事件.getCode(), "0");
		}
	}

	/**
	 * Kept in its own field so onDestroy can cancel it separately from the event load.
	 */
	private  void loadConstruction(){
		if (mLocation != null) {
			pbCon.setVisibility(View.VISIBLE);
			btnConstruction.setVisibility(View.GONE);
			loadConstructTask = new loadEventTask();
			loadConstructTask.execute(roadOldid, EventTypeEnum.计划施工.getCode(), "0");
		}
	}
	loadEventTask loadEventtask = null;
	loadEventTask loadConstructTask = null;
	/**
	 * doInBackground stores the request parameters in fields so onPostExecute knows which layer it
	 * is filling. It returns null when the server status check fails or anything throws.
	 */
	private class loadEventTask extends
			AsyncTask<String, Integer, List<EventMDL>> {
		String roadlineid, eventtype, pageindex;

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			// shown is null exactly when the request failed, so that layer's data list also
			// becomes null.
			List<EventMDL> shown = result == null ? null : new ArrayList<EventMDL>();
			if (result != null) {
				for (EventMDL eventMDL : result) {
					if (eventMDL.getCoor_x() != null
							&& eventMDL.getCoor_y() != null) {
						double lng = ObjectHelper.Convert2Double(eventMDL
								.getCoor_x());
						double lat = ObjectHelper.Convert2Double(eventMDL
								.getCoor_y());
						// Only items with positive coordinates get a marker. The distance is
						// measured from the first fix, which loadEvent and loadConstruction
						// require before they start.
						if (lng > 0 && lat > 0) {
							shown.add(eventMDL);
							LatLng end = new LatLng(lat, lng);
							LatLng start = new LatLng(mLocation.getLatitude(),
									mLocation.getLongitude());
							// calculateLineDistance gives metres, so 12345 m becomes 12.345 before
							// NumberUtil.round(…, 2).
							String disString = "离我直线距离："
									+ NumberUtil.round(AMapUtils
											.calculateLineDistance(start, end)/1000, 2)
									+ "公里";
							if (EventTypeEnum.重大事件.getCode().equals(eventtype)) {
								MarkerOptions markerOption = new MarkerOptions();
								markerOption.position(end);
								markerOption
										.title(eventMDL.getEventCauseName())
										.snippet(disString);
								markerOption.perspective(true);
								markerOption.draggable(true);
								markerOption.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_mapevent));
								eventMarkers.add(aMap.addMarker(markerOption));
							} else {
								MarkerOptions markerOption = new MarkerOptions();
								markerOption.position(end);
								markerOption
										.title(eventMDL.getEventCauseName())
										.snippet(disString);
								markerOption.perspective(true);
								markerOption.draggable(true);
								markerOption.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_mapcon));
								conMarkers.add(aMap.addMarker(markerOption));
							}
						}
					}
				}
			}

			// Only the items with a marker are stored, in marker order. A null result is stored
			// too, so the list for this event type becomes null when the request fails.
			if (EventTypeEnum.重大事件.getCode().equals(eventtype)) {
				roadLineEvent = shown;
				pbEvent.setVisibility(View.GONE);
				btnEvent.setVisibility(View.VISIBLE);
			} else {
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
			try {
					
					roadlineid = params[0];
					eventtype = params[1];
					pageindex = params[2];
					LineWS lineWS = new LineWS();
					JSONObject jsonObject = lineWS.GetTrafficEventsByByLines(
							roadlineid, eventtype, pageindex);
					if (JsonUtil.GetJsonStatu(jsonObject)) {

						return (List<EventMDL>) JsonTransfer.fromJson(jsonObject,
								new TypeToken<List<EventMDL>>() {
								}.getType());
					}
			} catch (Exception e) {
			}
			return null;
		}

	}

	/**
	 * The route runs from the first to the last entry of stations, in the order the server listed
	 * them. If fewer than two stations came back, the endpoints from an earlier load are reused.
	 * If there were none, no line is drawn.
	 */
	private void drawLine() {
		if (stations != null && stations.size() >= 2) {
			startStation = stations.get(0);
			endStation = stations.get(stations.size()-1);
		}
		if (startStation != null && endStation != null) {
			Log.e("startStation--endStation", "("+startStation.getCoor_x()+","+startStation.getCoor_y()+")("+endStation.getCoor_x()+","+endStation.getCoor_y()+")");
			String googleURL = MapHelper.getRouteApiURL(startStation.getCoor(),
					endStation.getCoor());
			drawMyLine(googleURL);
		}
	}

	private void drawMyLine(String url) {
		drawlineTask = new drawRouteLineTask();
		drawlineTask.execute(url);
	}

	drawRouteLineTask drawlineTask = null;

	/**
	 * Downloads the route response as UTF-8 text. The builder is created before the download, so a
	 * failed download gives an empty builder, not null, and onPostExecute then finds no OK status
	 * and draws nothing.
	 */
	private class drawRouteLineTask extends
			AsyncTask<String, Integer, StringBuilder> {

		@Override
		protected void onPostExecute(StringBuilder result) {
			if (result != null) {
				if (-1 != result.indexOf("<status>OK</status>")) {

					// Looks for the first "<points>" after "<overview_polyline>". If that tag is
					// missing, indexOf returns -1, the search starts at 0, and the first
					// "<points>" in the whole response is used.
					int pos = result.indexOf("<points>", result.indexOf(
							"<overview_polyline>") + 1);
					int poiPos2 = result.indexOf("</points>", pos);
					String encodedPoints = result.substring(pos + "<points>".length() ,
							poiPos2).toString();
					// MapHelper.decodePoly turns the points text into coordinates. get(0) throws
					// if it returns an empty list.
					List<LatLng> points2=MapHelper.decodePoly(encodedPoints);
					// Keeps a point only when its longitude differs from the point before it, so
					// the first point is always dropped. For longitudes 113.1, 113.1, 113.2 only
					// the third point is kept. latLng ends as the last decoded point.
					LatLng latLng = points2.get(0);
					List<LatLng> listlatLngs=new ArrayList<LatLng>();
					for(LatLng point2 : points2){
					    if(point2.longitude != latLng.longitude)
					        listlatLngs.add(point2);
					    latLng = point2;
					} 
					// One red polyline is created and then reused; later loads only replace its
					// points.
					if (polyline == null) {
						polyline = aMap
								.addPolyline(new PolylineOptions()
										.addAll(listlatLngs).width(10)
										// 宽度
										.geodesic(true) // 设置折线为大地曲线显示
										.color(Color.RED)); // 颜色
					} else {
						polyline.setPoints(listlatLngs);
					}
					// Runs after addTollToMap has fitted the toll bounds, so the final view is a
					// close-up of the route's last point.
					animTo(latLng);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected StringBuilder doInBackground(String... params){
			StringBuilder stringBuilder = null;
			try {
				String url = params[0];
				stringBuilder = new StringBuilder();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				if (new SimpleHttpDownloader().downloadToLocalStreamByUrl(url, reply))
					stringBuilder.append(reply.toString("UTF-8"));
			} catch (Exception e) {
			}
			return stringBuilder;
		}
	}

	////////////////////////////////////////////////////////服务区///////////////////////////////////////////////////////////////////
	
	loadServiceAreaTask loadServiceAreatask = null;
	/**
	 * Unlike the other layers, this needs no location fix and shows no progress bar. The four
	 * lists are read from the local RoadPoiDAL table, so the first list returned by SelectPois
	 * must accept addAll.
	 */
	private void loadServer(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Service areas of four POI types are joined in this order on a plain thread.
				// addServerToMap runs on the UI thread.
				final List<RoadPoiMDL> pois = new RoadPoiDAL(FavRoadMapActivity.this).SelectPois(PoiTypeEnum.停车服务区.getCode(), roadOldid);
				pois.addAll(new RoadPoiDAL(FavRoadMapActivity.this).SelectPois(PoiTypeEnum.全部服务区.getCode(), roadOldid));
				pois.addAll(new RoadPoiDAL(FavRoadMapActivity.this).SelectPois(PoiTypeEnum.只有加油站服务区.getCode(), roadOldid));
				pois.addAll(new RoadPoiDAL(FavRoadMapActivity.this).SelectPois(PoiTypeEnum.只有吃饭服务区.getCode(), roadOldid));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						serviceArea = pois;
						addServerToMap();
					}
				});
				
			}
		}).start();
	}
	/**
	 * Rebuilds serviceArea so it holds only the areas that got a marker, in marker order. Without
	 * a fix every snippet stays empty.
	 */
	private void addServerToMap(){
		String disString = "";
		List<RoadPoiMDL> shown = new ArrayList<RoadPoiMDL>();
		for (RoadPoiMDL roadPoiMDL : serviceArea) {
			double lng = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
			double lat = ObjectHelper.Convert2Double(roadPoiMDL
					.getCoor_y());
			if (lng > 0 && lat > 0) {
				shown.add(roadPoiMDL);
				LatLng end = new LatLng(lat, lng);
				if(mLocation!= null){
					LatLng start = new LatLng(mLocation.getLatitude(),
							mLocation.getLongitude());
						disString = "离我直线距离："
								+ NumberUtil.round(AMapUtils
										.calculateLineDistance(start, end)/1000, 2)
								+ "公里";
				}
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(end);
				markerOption.title(roadPoiMDL.getName()).snippet(disString);
				markerOption.perspective(true);
				markerOption.draggable(true);
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapservice));
				serverMarkers.add(aMap.addMarker(markerOption));
			}
		}
		serviceArea = shown;
	}
	
	/**
	 * Builds service areas from the comma-separated "servicepoiids" of each station on the road,
	 * looks each id up locally, and adds markers for those with positive coordinates.
	 */
	private class loadServiceAreaTask extends
	AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPostExecute(JSONObject result) {	
			super.onPostExecute(result);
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
			try {
				int roadlineid = ObjectHelper.Convert2Int(params[0]);
				String direction = params[1];
				LineWS lineWS = new LineWS();
				JSONObject jsonObject = lineWS
						.getStationByLines(roadlineid, direction);
				
				boolean isTrue = JsonUtil.GetJsonStatu(jsonObject);
				if(isTrue){
					List<String> servicePoiid = new ArrayList<String>();
					serviceArea = new ArrayList<RoadPoiMDL>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						if(jsonObject2.opt("servicepoiids") != null){
							String strings = jsonObject2.getString("servicepoiids");
							// The separator is passed as a regex-escaped comma, so "12,15" yields
							// two ids.
							servicePoiid.addAll(ObjectHelper.Convert2ListString(strings,"\\,"));
						}
					}
					for (String poiid : servicePoiid) {
						RoadPoiMDL roadPoiMDL = new RoadPoiDAL(FavRoadMapActivity.this).Select(ObjectHelper
								.Convert2Int(poiid));
						serviceArea.add(roadPoiMDL);
					}
					
					for (RoadPoiMDL roadPoiMDL : serviceArea) {
						double lng = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
						double lat = ObjectHelper.Convert2Double(roadPoiMDL
								.getCoor_y());
						if (lng > 0 && lat > 0) {
							LatLng start = new LatLng(mLocation.getLatitude(),
									mLocation.getLongitude());
							LatLng end = new LatLng(lat, lng);
							String disString = "离我直线距离："
									+ NumberUtil.round(AMapUtils
											.calculateLineDistance(start, end)/1000, 2)
									+ "公里";
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(roadPoiMDL.getName()).snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_mapservice));
							serverMarkers.add(aMap.addMarker(markerOption));
						}
					}

					return null;
				}
				
				
				
			} catch (Exception e) {
				return null;
			}
			return null;

		}
	}
	
	//////////////////////////////////////////////////monitor//////////////////////////////////////////////
	
	loadCCTVTask loadCCTVtask = null;

	
	/**
	 * Like the other road queries, this waits for the first fix.
	 */
	private void loadCCTV(){
		if (mLocation != null) {
			loadCCTVtask = new loadCCTVTask();
			loadCCTVtask.execute(roadOldid, direction);
		}
	}
	
	/**
	 * doInBackground collects the "cctvids" of every station on the road, looks each device up in
	 * the local DevicePoiDAL table into cctvList, and also fetches the list of broken cameras. It
	 * returns that broken list, or null if any step throws. onPostExecute then builds one CCTV
	 * item and one marker per device with positive coordinates.
	 */
	private class loadCCTVTask extends
	AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPostExecute(JSONObject result) {	
			super.onPostExecute(result);
			pbCCTV.setVisibility(View.GONE);
			btnCCTV.setVisibility(View.VISIBLE);
			if(result != null ){
				try {
					boolean isTrue = JsonUtil.GetJsonStatu(result);
					if(isTrue){
						JSONArray breakArray = result.getJSONArray("data");
						// dataList gets an entry only for devices with positive coordinates, in
						// the same order as their markers.
						dataList = new ArrayList<CCTV>();
						for (int i = 0; i < cctvList.size(); i++) {
							DevicePoiMDL poiMDL = cctvList.get(i);
							CCTV data = new CCTV();
							// Each device is checked against the whole broken list, so n devices
							// and m broken entries take n × m string comparisons.
							data.setIsbeak(isBreakCCTV(poiMDL.getDeviceId()+"", breakArray));
							data.setPoiId(poiMDL.getDeviceId()+"");
							data.setLat(ObjectHelper.Convert2Double(poiMDL.getCoor_y()));
							data.setLon(ObjectHelper.Convert2Double(poiMDL.getCoor_x()));
							data.setPoiName(poiMDL.getName());
							data.setRoadId(poiMDL.getRoadOldId()+"");
							
							double lng = ObjectHelper.Convert2Double(poiMDL.getCoor_x());
							double lat = ObjectHelper.Convert2Double(poiMDL
									.getCoor_y());
							
							if (lng > 0 && lat > 0) {
								LatLng end = new LatLng(lat, lng);
								MarkerOptions markerOption = new MarkerOptions();
								markerOption.position(end);
								// Left empty because the info window for a camera is a hidden
								// view; the picture dialog is the real UI.
								markerOption.title("").snippet("");
								markerOption.perspective(true);
								markerOption.draggable(true);
								if(data.getIsbeak()){
									markerOption.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_mapcamera_break));
								}else{
									markerOption.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_mapcamera));
								}
								cctvMarkers.add(aMap.addMarker(markerOption));
								dataList.add(data);
							}
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			int roadlineid = ObjectHelper.Convert2Int(params[0]);
			String direction = params[1];
			LineWS lineWS = new LineWS();
			JSONObject jsonObject = lineWS
					.getStationByLines(roadlineid, direction);
			
			CctvWS cctvWS = new CctvWS();
			JSONObject breakJsonObject = cctvWS.GetBreakCCTV();
			List<String> cctvPoiid = new ArrayList<String>();
			cctvList = new ArrayList<DevicePoiMDL>();
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					if(jsonObject2.opt("cctvids") != null){
						String strings = jsonObject2.getString("cctvids");
						cctvPoiid.addAll(ObjectHelper.Convert2ListString(strings,"\\,"));
					}
				}
				for (String cctv : cctvPoiid) {
					DevicePoiMDL poiMDL = new DevicePoiDAL(FavRoadMapActivity.this).Select(ObjectHelper
							.Convert2Int(cctv));
					cctvList.add(poiMDL);
				}

				// The broken list is returned only after the station parse succeeded; on null,
				// onPostExecute just restores the toggle.
				return breakJsonObject;
			} catch (Exception e) {
				return null;
			}

		}
	}

	/**
	 * Fetches the latest picture details for tempcctv, copies the picture URLs, favourite flag,
	 * time and name onto it, then opens the CCTV dialog with cctvDialogInfaterface.
	 */
	class loadCCTVUrlTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			com.belrero.util.DialogHelper.showIOSProgressDialog("正在加载...", FavRoadMapActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			com.belrero.util.DialogHelper.closeIOSProgressDialog();
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					JSONObject pictureInfo = (JSONObject) result
							.getJSONArray("data").opt(0);
					tempcctv.setImageurl3(JsonUtil.GetString(pictureInfo, "picturefile3"));
					tempcctv.setImageurl2(JsonUtil.GetString(pictureInfo, "picturefile2"));
					tempcctv.setImageurl(JsonUtil.GetString(pictureInfo, "picturefile"));
					// "0" means not a favourite; any other value, whatever its case, means
					// favourite.
					if (JsonUtil.GetString(pictureInfo, "isfavorite").equalsIgnoreCase("0"))
						tempcctv.setIsfav(false);
					else
						tempcctv.setIsfav(true);
					tempcctv.setModified(JsonUtil.GetString(pictureInfo, "picturetime"));
					tempcctv.setPoiName(JsonUtil.GetString(pictureInfo, "name"));
					DialogHelper.showCCTVDialog(FavRoadMapActivity.this, tempcctv,
							cctvDialogInfaterface);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// When no one is logged in the empty string goes through Convert2Int, so the picture
			// query carries no user.
			String userId = "";
			if (getCurrApplication().isLogin()) {
				userId = getCurrApplication().getUserLoginer(FavRoadMapActivity.this).getUserid();
			}
			CctvWS cctvWS = new CctvWS();
			return cctvWS.GetCCTVPictureURL(tempcctv.getPoiId(),
					ObjectHelper.Convert2Int(userId));
		}
	}
	

	/**
	 * Returns true when any entry's "deviceid" text equals deviceId. The ids are compared as
	 * strings, so device 1024 must appear as "1024". An empty array gives false.
	 */
	private boolean isBreakCCTV(String deviceId,JSONArray jsonArray){
		boolean result = false;
		for (int i = 0; i < jsonArray.length(); i++) {
			String end = JsonUtil.GetString((JSONObject)jsonArray.opt(i), "deviceid");
			if(end.equals(deviceId)){
				result = true;
				break;
			}
		}
		return result;
	}
	

	/**
	 * Read from the "isFav" extra in init and passed on to the base class's loadData and loadFav.
	 */
	boolean isFav;
	

	/**
	 * Keeps the server's order, which drawLine depends on for its first and last station. Each
	 * "poiid" is looked up in the local RoadPoiDAL table. An entry that throws is skipped, and a
	 * response without "data" gives an empty list.
	 */
	private List<RoadPoiMDL> GetStations(JSONObject jsonObject) {
		try {
			List<RoadPoiMDL> datas;
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			datas = new ArrayList<RoadPoiMDL>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonstation = (JSONObject) jsonArray.opt(i);
					RoadPoiMDL station = new RoadPoiDAL(this).Select(jsonstation
							.getInt("poiid"));
					datas.add(station);

				} catch (Exception e) {
				}
			}

			return datas;

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<RoadPoiMDL>();
		}

	}

	private void addTollToMap() {
		// Runs in loadStationTask's onPostExecute and reads mLocation, so a location must
		// already exist. Only toll-type POIs with positive coordinates get markers.
		for (RoadPoiMDL roadPoiMDL : stations) {
			// The point type is compared with the toll code ignoring case; all other station types
			// are skipped.
			if(roadPoiMDL.getPointType().equalsIgnoreCase(PoiTypeEnum.收费站.getCode())){
				double lat = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_y());
				double lon = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
				LatLng start = new LatLng(mLocation.getLatitude(),
						mLocation.getLongitude());
				if (lat > 0 && lon > 0) {
					LatLng end = new LatLng(lat, lon);
					// Unlike the other layers the kilometre value is not rounded, so 12345 m shows
					// as 12.345.
					String disString = "离我直线距离："
						+ AMapUtils.calculateLineDistance(start, end)/1000
						+ "公里";
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(end);
					markerOption.title(roadPoiMDL.getName()).snippet(disString);
					markerOption.perspective(true);
					markerOption.draggable(true);
					markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapstation));
					tollMarkers.add(aMap.addMarker(markerOption));
					tollStations.add(roadPoiMDL);
				}
			}
		}
		// Fits the camera to the first and last toll markers with 10 px padding; with fewer than
		// two markers the camera stays where it was.
		if(tollMarkers != null && tollMarkers.size() >= 2){
			LatLngBounds bounds = new LatLngBounds.Builder()
		     .include(tollMarkers.get(0).getPosition())
		     .include(tollMarkers.get(tollMarkers.size()- 1).getPosition())
		     .build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
	}

	/**
	 * In init only btnMenu is given this listener. A tap shows the popup menu or dismisses it if
	 * it is already open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLocation:
			setLocation();
			break;
		case R.id.btnMenu:
			if (popMenu.isShowing()) {
				popMenu.dismiss();
			} else {
				openPopMenu();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by all five layer toggles. Checking a toggle loads its layer only while that layer
	 * has no markers, so a load that found nothing is retried on the next check. Otherwise it just
	 * shows the cached markers and closes the menu. Unchecking hides the markers, and for tolls it
	 * also removes the route overlay and the route line.
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.btnToll:
				if (isChecked) {
					if (tollMarkers.size() <= 0) {
						loadStation();
					}else {
						for (Marker marker : tollMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					if (drivingRouteOverlay != null) {
						drivingRouteOverlay.removeFromMap();
					}
					if (line != null)
						line.remove();
					for (Marker marker : tollMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnMapService:
				if (isChecked) {
					if (serverMarkers.size() <= 0) {
						loadServer();
					}else {
						for (Marker marker : serverMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					for (Marker marker : serverMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnEvent:
				if (isChecked) {
					if (eventMarkers.size() <= 0) {
						loadEvent();
					}else {
						for (Marker marker : eventMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					for (Marker marker : eventMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnConstruction:
				if (isChecked) {
					if (conMarkers.size() <= 0) {
						loadConstruction();
					}else {
						for (Marker marker : conMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					for (Marker marker : conMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnCCTV:
				if (isChecked) {
					if(cctvMarkers.size() <= 0){
						loadCCTV();
					}else{
						for (Marker marker :	cctvMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					for (Marker marker : cctvMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Re-fetches the picture details of the given camera and writes them onto the same CCTV
	 * object. The result only decides whether a failure toast is shown.
	 */
	class refreshCCTVTask extends AsyncTask<Object, String, Boolean> {
		CCTV curCCTV;
		int pageindex = 0;

		public refreshCCTVTask(CCTV data, int index) {
			curCCTV = data;
			pageindex = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result)
				showShortToast("刷新失败!");
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			UserMDL userMDL = getCurrApplication().getUserLoginer(FavRoadMapActivity.this);
			// not logged in: query without a user id
			String userId = userMDL != null ? userMDL.getUserid() : "";
			CctvWS cctvWS = new CctvWS();
			JSONObject Object = cctvWS.GetCCTVPictureURL(curCCTV.getPoiId(),
					ObjectHelper.Convert2Int(userId));
			// getString throws on any missing key. That lands in the catch and returns false, so
			// the object may be left partly updated.
			if (JsonUtil.GetJsonStatu(Object)) {
				try {
					JSONObject pictureInfo = (JSONObject) Object
							.getJSONArray("data").opt(0);
					curCCTV.setImageurl(pictureInfo.getString("picturefile"));
					curCCTV.setImageurl2(pictureInfo.getString("picturefile2"));
					curCCTV.setImageurl3(pictureInfo.getString("picturefile3"));
					curCCTV.setModified(pictureInfo.getString("picturetime"));
					if (pictureInfo.getString("isfavorite").equalsIgnoreCase("0")) {

						curCCTV.setIsfav(false);
					} else
						curCCTV.setIsfav(true);
					return true;
				} catch (Exception e) {

				}
			}
			return false;
		}

	}
	
	/**
	 * Builds the layer menu once. Its width is three quarters of the screen, e.g. 810 px on a 1080
	 * px screen. Five toggles are wired to changeListener, and the weather and VMS rows are
	 * hidden.
	 */
	private void initPopWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.pop_mapmenu, null);
		popMenu = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popMenu.setWidth(DensityHelper.getScreenWidth(this) * 3 / 4);
		popMenu.setHeight(getResources().getDimensionPixelSize(
				R.dimen.space_navi_popmenu_height));
		if (popMenu != null) {
			btnService = (ToggleButton) v.findViewById(R.id.btnMapService);
			btnToll = (ToggleButton) v.findViewById(R.id.btnToll);
			btnEvent = (ToggleButton) v.findViewById(R.id.btnEvent);
			btnConstruction = (ToggleButton) v
					.findViewById(R.id.btnConstruction);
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
			((LinearLayout) v.findViewById(R.id.llVMS))
					.setVisibility(View.GONE);
			((LinearLayout) v.findViewById(R.id.llWeather))
					.setVisibility(View.GONE);
			btnService.setOnCheckedChangeListener(changeListener);
			btnCCTV.setOnCheckedChangeListener(changeListener);
			btnToll.setOnCheckedChangeListener(changeListener);
			btnConstruction.setOnCheckedChangeListener(changeListener);
			btnEvent.setOnCheckedChangeListener(changeListener);
		}

	}

	/**
	 * Shows the menu directly below btnMenu using the popup animation style.
	 */
	private void openPopMenu() {
		popMenu.setAnimationStyle(R.style.popup_animation);
		popMenu.update();
		int[] location = new int[2];
		btnMenu.getLocationOnScreen(location);
		popMenu.showAsDropDown(btnMenu, 0, 0);
	}

	private void closePopMenu() {
		if (popMenu.isShowing()) {
			popMenu.dismiss();
		}
	}

	/**
	 * Moves the camera to zoom 18 with tilt 0 and bearing 30 over 1000 ms, with no callback.
	 */
	private void animTo(LatLng ll) {
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				ll,18,0,30)), 1000,
				null);
	}

	public void setLocation() {

	}

	/**
	 * Takes user id, camera id and "like" or "unlike". It calls the matching add or delete
	 * favourite request. modeString picks the success message; on failure tempButton is flipped
	 * back.
	 */
	class CCTVLikeOrUnLikeTask extends
			AsyncTask<String, String, JSONObject> {
		String modeString = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (JsonUtil.GetJsonStatu(result)) {
				if (modeString.equalsIgnoreCase("unlike")) 
					showShortToast("取消收藏成功！");
				else 
					showShortToast("收藏成功！");
				
			}else{
				showShortToast("操作失败，请稍后重试！");	
				tempButton.setChecked(!tempButton.isChecked());
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			CctvWS cctvWS = new CctvWS();
			modeString = params[2];
			JSONObject result;
			if (params[2].equalsIgnoreCase("unlike")) {
				result = cctvWS.deleteFavouriteCCTV(params[0], params[1]);
			} else {
				result = cctvWS.addFavouriteCCTV(params[0], params[1]);
			}
			return result;
		}
	}

	/**
	 * Reloads through loadData(), which compares the road in GlobalData with the current one.
	 */
	@Override
	public void listSelected(RoadOldMDL road) {
		loadData();
	}

	/**
	 * loadData runs before super.onResume, so the road check and the toll toggle are set each time
	 * the activity comes back.
	 */
	@Override
	protected void onResume() {
		loadData();
		super.onResume();
		mapView.onResume();
	}

	/**
	 * Syncs the favourite button with GlobalData.Highway_IsAlreadyFav, switches to the road in
	 * GlobalData if it differs from roadOldid, and runs the first load on the first resume.
	 */
	private void loadData() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
		if (GlobalData.Highway_SelectedRaod != null) {

			// 如果GlobalData数据不为空并且和当前数据不相等，重新加载新数据
			if (!roadOldid.equals(GlobalData.Highway_SelectedRaod.getRoadOldId()
					+ "")) {
				// Clears before roadOldid changes, so no markers of the old road stay in the
				// lists. The new title uses the short name only, without the new code that init
				// adds.
				clearData();
				roadOldid = GlobalData.Highway_SelectedRaod.getRoadOldId() + "";
				ShortName = GlobalData.Highway_SelectedRaod.getShortName();
				setTitle(ShortName);				
				loadData(roadOldid, isFav);
			}
		}
		// When the road also changed on the first resume, the base loadData runs twice.
		if (isFirst) {
			setTitle(ShortName);
			loadData(roadOldid, isFav);
			isFirst = false;
		}
		// Re-checking the toll toggle runs changeListener, which reloads stations after clearData
		// emptied tollMarkers. Before the first fix that load waits for afterLocation.
		if(!btnToll.isChecked())
			btnToll.setChecked(true);
		


	}

	/**
	 * Only the first fix is stored and starts the station load. Later fixes go only to the base
	 * class, so all distances and routes are measured from the first position.
	 */
	@Override
	protected void afterLocation(AMapLocation location) {
		closeIOSProgressDialog();
		if (mLocation == null) {
			mLocation = location;
			// Stored in microdegrees, e.g. 23.13 becomes 23130000. The route search in
			// onInfoWindowClick divides it back.
			mGeoPoint = new GeoPoint((int)(location.getLatitude()*1e6),(int)(location.getLongitude()*1e6));
			loadStation();
		}
		super.afterLocation(location);
	}

}
