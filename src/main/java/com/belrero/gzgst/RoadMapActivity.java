/*
 * Shows a map screen built on BaseMapActivity. onCreate lays out the map, init wires up the
 * MapView and opens a locating dialog, and the base class's location callback arrives in
 * afterLocation. That callback closes the dialog and stores the fix as an E6 GeoPoint. When a
 * poiid is set, it calls loadPOI, which reads that point from the local database and adds a marker
 * whose snippet gives the straight-line distance from the fix. mapView is shared by the lifecycle
 * methods, which each forward to it, and the popup helpers bind toggle buttons and progress bars
 * for map layers whose markers sit in per-layer lists.
 */
package com.belrero.gzgst;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.belrero.entity.CCTV;
import com.belrero.gzgst.common.BaseMapActivity;
import com.belrero.gzgst.model.CctvMDL;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.StationMDL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoadMapActivity extends BaseMapActivity {
	View pouView, eventdetail, servicedetail;
	ToggleButton btnWeather, btnService, btnToll, btnEvent, btnConstruction,
			btnCCTV, btnCarFriend;
	PopupWindow popMenu;

	TextView roadname;
	/**
	 * Static, so one list is shared by every instance of the activity and outlives any single one.
	 */
	public static List<StationMDL> roadLineStation;

	List<CCTV> dataList;
	Map<String, String> map;
	AlertDialog dialog;
	List<RoadPoiMDL> stations, roadLineServiceArea, serviceArea;
	List<EventMDL> roadLineEvent, construction;
	GeoPoint mGeoPoint;
	int index = 0;
	AMap aMap;
	CctvMDL cctv;
	List<DevicePoiMDL> cctvList;
	List<DevicePoiMDL> cctvDevicePois;
	ProgressBar pbToll, pbCon, pbEvent, pbWeather, pbServer, pbCCTV,
			pbCarFriend;
	String roadOldid;
	RoadPoiMDL startStation, endStation;
	List<RoadOldMDL> roads;
	CCTV tempcctv;
	Polyline polyline;
	GeoPoint[] points2;
	List<GeoPoint> points;
	String teamid, poiid, StartEnd, ShortName;
	CompoundButton tempButton;
	String direction = "1";
	Button btnMenu, btnLocation;
	boolean isFirst = true;
	DrivingRouteOverlay drivingRouteOverlay;
	/**
	 * One list per map layer holds the markers that layer added; loadPOI puts its station marker
	 * in tollMarkers.
	 */
	List<Marker> tollMarkers, conMarkers, eventMarkers, serverMarkers,
			cctvMarkers;
	MapView mapView;
	/**
	 * Zoom level applied once in init, before any location is known.
	 */
	private int initMapZoom = 12;
	AMapLocation mLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_amapcommon);
		// init assigns mapView, so it must run before mapView.onCreate, which hands the saved
		// state to the map.
		init();
		mapView.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		mapView = (MapView) findViewById(R.id.mapView);
		aMap = mapView.getMap();
		btnMenu = (Button) findViewById(R.id.btnMenu);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));
		initBaseMapView(mapView, true);
		// The dialog stays up until afterLocation closes it.
		DialogHelper.showProgressDialog(this, "正在定位...");
		tollMarkers = new ArrayList<Marker>();
		conMarkers = new ArrayList<Marker>();
		eventMarkers = new ArrayList<Marker>();
		serverMarkers = new ArrayList<Marker>();
		cctvMarkers = new ArrayList<Marker>();
	}

	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker arg0) {
			tollMarkers.contains(arg0);
			return false;
		}
	};

	/**
	 * 以资源ID字符串加载图片
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// The img source must be a decimal resource id such as the value of an R.drawable
			// field; non-numeric text makes parseInt throw NumberFormatException out of
			// getDrawable.
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);
			// Giving the drawable its intrinsic width and height as bounds makes Html draw it at
			// its natural pixel size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	private void loadPOI() {
		try {
			// stations is rebuilt on each call, so afterwards it holds only this one POI.
			stations = new ArrayList<RoadPoiMDL>();
			RoadPoiMDL info = new RoadPoiDAL(this).Select(ObjectHelper
					.Convert2Int(poiid));
			stations.add(info);
			GeoPoint geopoint = ObjectHelper.Convert2GeoPoint(info.getCoor_y(),
					info.getCoor_x());
			// mGeoPoint stores millionths of a degree, so dividing by 1E6 gives degrees back; for
			// example, 23125000 becomes 23.125.
			LatLng latLng1 = new LatLng(mGeoPoint.getLatitudeE6() / 1E6,
					mGeoPoint.getLongitudeE6() / 1E6);
			LatLng latLng2 = new LatLng(geopoint.getLatitudeE6() / 1E6,
					geopoint.getLongitudeE6() / 1E6);
			// calculateLineDistance returns metres, and dividing by 1000 gives kilometres, so
			// 12345 m becomes 12.345 before it is passed to NumberUtil.round with 2.
			String snippet = "离我直线距离："
					+ NumberUtil
							.round(AMapUtils.calculateLineDistance(latLng1,
									latLng2) / 1000, 2) + "公里";
			MarkerOptions createMarker = new MarkerOptions();
			createMarker.position(latLng2);
			createMarker.title(info.getName()).snippet(snippet);
			createMarker.perspective(true);
			createMarker.draggable(true);
			createMarker.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_mapstation));
			// The added marker is kept in tollMarkers so it is tracked with the toll layer.
			tollMarkers.add(aMap.addMarker(createMarker));
		} catch (Exception e) {
		}

	}

	private void loadData() {
		btnToll.setChecked(true);
	}

	private void initPopWindow() {
		View v = LayoutInflater.from(this)
				.inflate(R.layout.pop_mapmenu, null);
		popMenu = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These fixed sizes replace the WRAP_CONTENT given to the constructor; dip2px turns 200 by
		// 160 dp into pixels for this screen's density.
		popMenu.setWidth(DensityHelper.dip2px(this, 200));
		popMenu.setHeight(DensityHelper.dip2px(this, 160));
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
			// The weather toggle and its progress bar are bound but hidden, so only the other
			// layers show in the menu.
			btnWeather.setVisibility(View.GONE);
			pbWeather.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断设备ID是否在列表中
	 */
	private boolean isBreakCCTV(String deviceId, JSONArray array) {
		boolean result = false;
		// Stops at the first entry whose deviceid equals deviceId; an empty array gives false.
		for (int i = 0; i < array.length(); i++) {
			if (JsonUtil.GetString((JSONObject) array.opt(i), "deviceid")
					.equals(deviceId)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 根据JSON中的poiid获取站点
	 */
	private List<RoadPoiMDL> GetStations(JSONObject jsonObject) {
		List<RoadPoiMDL> datas;
		try {
			// If "data" is missing or not an array, the outer catch returns an empty list instead.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			datas = new ArrayList<RoadPoiMDL>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each entry is tried on its own, so an entry with no int poiid, or a failed
				// lookup, is skipped and the rest are kept; for example, [{poiid:5},{}] yields
				// only the station for 5.
				try {
					JSONObject jObject = (JSONObject) jsonArray.opt(i);
					RoadPoiMDL info = new RoadPoiDAL(RoadMapActivity.this)
							.Select(jObject.getInt("poiid"));
					datas.add(info);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			datas = new ArrayList<RoadPoiMDL>();
			e.printStackTrace();
		}
		return datas;
	}

	private void closePopMenu() {
		// Dismissing only when the popup is showing leaves a hidden popup untouched.
		if (popMenu.isShowing()) {
			popMenu.dismiss();
		}
	}

	public void setLocation() {
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		DialogHelper.closeProgressDialog();
		mLocation = location;
		// Latitude and longitude are scaled to millionths of a degree and cast to int, which drops
		// any further digits.
		mGeoPoint = new GeoPoint((int) (location.getLatitude() * 1e6),
				(int) (location.getLongitude() * 1e6));
		Log.e("mGeoPoint",
				"(" + location.getLatitude() * 1e6 + ","
						+ location.getLongitude() * 1e6 + ")");
		// loadPOI measures from mGeoPoint, so it runs only after that point is set, and only when
		// a poiid was given.
		if (poiid != null) {
			loadPOI();
		}
		// The base class handling runs last, after the fix is stored and any POI marker is added.
		super.afterLocation(location);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity lifecycle events passed to it, which is why onResume, onPause
		// and onDestroy each forward to mapView.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
