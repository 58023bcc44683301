/*
 * Runs a live traffic map screen that follows the device's location and exchanges data with a
 * server over a TCP socket. Each fix goes from afterLocation into handleLocation, which keeps the
 * pois track, moves the camera and, every few seconds, calls searchPoi to write recent positions
 * to the socket. Server replies arrive in tcpcallbak and are dispatched by handleCommand into the
 * highway station list, broadcast text, pop-up pages and map markers, often by posting typed
 * messages to mHandler. Toggles in the pop-up menu load layers of POI and device markers on worker
 * threads into parallel model and marker lists, which the info-window adapter indexes by position.
 * A test toggle plans a drive route and replays its points through TestRun as simulated fixes;
 * while isMoniFlag is set, real fixes no longer drive the map.
 */
package com.belrero.gzgst;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.reflect.TypeToken;
import com.belrero.entity.CCTV;
import com.belrero.gst.sockets.TCPSocketCallback;
import com.belrero.gst.sockets.TCPSocketConnect;
import com.belrero.gzgst.adapter.CustomViewPagerAdapter;
import com.belrero.gzgst.adapter.RoadPicAdapter;
import com.belrero.gzgst.common.BaseMapActivity;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.common.DeviceTypeEnum;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.common.Navi;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.dialog.ShowCCTVsDialog;
import com.belrero.gzgst.map.ITollOverlayBtnClick;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.RoadStationSiteMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.MapHelper;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.CctvWS;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.gzgst.webservice.LocationWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaviActivity extends BaseMapActivity {
	/**
	 * Seconds of accumulated fix time (subTime) after which handleLocation calls searchPoi.
	 */
	private static int time = 5;// 定位间隔控制，轨迹
	/**
	 * Number of track points searchPoi tries to collect and send together; when fewer are found,
	 * only the newest point is sent.
	 */
	private final int Stop_Location_Count = 3;
	/**
	 * Message codes for mHandler's what field, sent from handleCommand, the loaders and
	 * drawHighway so that UI work runs on the handler's thread.
	 */
	private static final int Type_Broadcast = 1;
	private static final int Type_Event = 2;
	private static final int Type_CCTV = 3;

	private static final int Type_Highway_Show = 4;
	private static final int Type_Highway_Hide = 5;
	private static final int Type_Highway_Hide_2 = 6;
	private static final int Type_Highway_Adapter = 7;

	/**
	 * Sent by the marker loaders when they finish, so that the progress dialog they opened is
	 * closed.
	 */
	private static final int Type_Marker = 10;

	Button btnLocation, btnzup, btnzdown, btnBack, btnReport, btnNavi,
			btnSetting, btnClose;
	ImageView ivtest;
	ImageView imgOnMap;
	ViewPager pager;
	RelativeLayout rlPopContent;
	TextView tvBottomSpace, tvBroadcast;
	ToggleButton tgTraffic, tgHighway, btnTest;

	AMap aMap;
	MapView mMapView = null;
	List<View> popViews = new ArrayList<View>();

	private AMapLocation mLocation = null;
	float initMapZoom = 16;
	/**
	 * When true, each fix re-centres the camera. Touching imgOnMap clears it, and it is set again
	 * after enough further fixes (see mapcount).
	 */
	boolean isMoveTo = true;
	/**
	 * Counts fixes since the user touched the map. handleLocation sets isMoveTo again once the
	 * count reaches 3.
	 */
	int mapcount = 0;

	/**
	 * Track of positions used for bearing and for the socket report. handleLocation appends a fix
	 * only when it is more than 20 m from the last kept point, except while the list holds fewer
	 * than two points.
	 */
	List<AMapLocation> pois = new ArrayList<AMapLocation>();

	Navi navi;

	String navi_key;
	Polyline line = null;
	Polyline driveline = null;
	SharedPreferences sp;

	TCPSocketConnect tcp = null;
	Thread tcpThread = null;
	/**
	 * Highway state last accepted from a "801" command: the road id, its start and end stations
	 * and the direction. 0 and -1 mean no road is shown.
	 */
	int roadold = 0, s1 = 0, s2 = 0, dir = -1;
	/**
	 * Session index given by the server in a "500" command and reset to -1 by "499". It is sent
	 * with every position report.
	 */
	int session = -1;
	boolean startLoad = false;
	/**
	 * lastMills is the time of the previous fix. subTime holds whole seconds accumulated since the
	 * last report.
	 */
	long lastMills = System.currentTimeMillis(), subTime = 0;

	/**
	 * bearing comes from the last two track points and is normalised to 0 to 360. tilt is set by
	 * initSetting from GlobalData.isTilt.
	 */
	float bearing = 0, tilt = 0;

	/**
	 * Points of the planned test route, replayed by TestRun one per second.
	 */
	List<LatLonPoint> testroute = new ArrayList<LatLonPoint>();
	int testIndex = 0;
	/**
	 * True while a simulated route is playing. afterLocation then ignores real fixes apart from
	 * the first one.
	 */
	boolean isMoniFlag = false;
	Thread moniThread;

	RoadPicAdapter highwayAdapter;
	ListView lvHighway;
	/**
	 * Rows for the highway ListView, built in reverse order of roadstations. RoadPicAdapter reads
	 * them, so they must be changed on the UI thread and followed by notifyDataSetChanged.
	 */
	List<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	List<RoadStationSiteMDL> roadstations;

	/**
	 * Queue of broadcast texts from "802" and "804" commands. broadcastIndex points at the entry
	 * currently shown in tvBroadcast.
	 */
	List<HashMap<String, String>> broadcastContents = new ArrayList<HashMap<String, String>>();
	int broadcastIndex = -1;

	CustomViewPagerAdapter adapter;

	/**
	 * Markers added for broadcasts. popMarkers grows in step with popViews, so marker i belongs to
	 * pager page i.
	 */
	List<Marker> broadcastMarkers = new ArrayList<Marker>();
	List<Marker> popMarkers = new ArrayList<Marker>();

	/**
	 * Incremented after each position report. Once it reaches 8, every later fix or simulated step
	 * calls removeBroadcast; nothing shown here resets it.
	 */
	int clearMarkersFlag = 0;
	private final int clearMin = 2;

	/**
	 * Runs on the activity's main looper. It turns the message codes above into view changes, so
	 * background threads and socket callbacks use it instead of touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.what;
			// Advances to the next queued broadcast only when one exists. For example, with 3
			// entries and broadcastIndex 2, nothing changes.
			if (type == Type_Broadcast) {
				if ((broadcastContents.size() > 0)
						&& (broadcastIndex < (broadcastContents.size() - 1))) {
					HashMap<String, String> map = broadcastContents
							.get(++broadcastIndex);
					String title = map.get("content");
					tvBroadcast.setText(title);
				}
			} else if (type == Type_CCTV) {
				// The broadcast entry's JSON is passed as a string and parsed again here. A parse
				// failure is dropped silently.
				String jsonStr = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(jsonStr);
					showCCTVPop(object);
					closeHighwayList();
				} catch (Exception e) {
				}
			} else if (type == Type_Event) {
				// handleCommand puts a JSONObject in msg.obj. It is turned into text and parsed
				// again so that this branch does not depend on the object's type.
				String jsonStr = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(jsonStr);
					showEventPop(object);
				} catch (Exception e) {
				}
			} else if (type == Type_Marker) {
				DialogHelper.closeProgressDialog();
			} else if (type == Type_Highway_Hide) {
				closeHighwayList();
			} else if (type == Type_Highway_Hide_2) {
				closeHighwayList();
				tgHighway.setVisibility(View.GONE);
			} else if (type == Type_Highway_Show) {
				if (tgHighway.getVisibility() != View.VISIBLE) {
					tgHighway.setVisibility(View.VISIBLE);
				}
				if (tgHighway.isChecked()) {
					openHighwayList();
				}
			} else if (type == Type_Highway_Adapter) {
				highwayAdapter.notifyDataSetChanged();
			}
		};
	};

	/**
	 * The map view must receive onCreate after init has found it and set up the camera, overlays
	 * and listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWidthOutTitle(R.layout.activity_navi);

		init();
		initPopWindow();
		mMapView.onCreate(savedInstanceState);
	}

	/**
	 * Finds the views, sets the start camera, restores the first-run guide state, creates the
	 * marker and model lists and wires every listener. It then starts fetching the socket address.
	 */
	@SuppressLint("NewApi")
	private void init() {
		mMapView = (MapView) findViewById(R.id.mMapView);
		aMap = mMapView.getMap();
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnzup = (Button) findViewById(R.id.btnzup);
		btnzdown = (Button) findViewById(R.id.btnzdown);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnReport = (Button) findViewById(R.id.btnReport);
		btnMenu = (ToggleButton) findViewById(R.id.btnMenu);
		btnNavi = (Button) findViewById(R.id.btnNavi);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		tvBottomSpace = (TextView) findViewById(R.id.tvBottomSpace);
		tvBroadcast = (TextView) findViewById(R.id.tvBroadcast);
		lvHighway = (ListView) findViewById(R.id.lvHighway);
		imgOnMap = (ImageView) findViewById(R.id.imgOnMap);
		ivtest = (ImageView) findViewById(R.id.ivtest);

		{
			// Animates to a fixed starting point at initMapZoom until the first fix arrives.
			CameraUpdate mUpdate = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(new LatLng(23.144780,
							113.262177), initMapZoom, 0, 0));
			aMap.animateCamera(mUpdate, 500, null);
		}

		initBaseMapView(mMapView, true);

		// On devices without a hardware menu key, a different guide image is used.
		if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
			ivtest.setBackgroundResource(R.drawable.bg_navi_test_1);
		}

		sp = NaviActivity.this.getSharedPreferences(GlobalData.File_Common_Name,
				MODE_PRIVATE);
		// A non-empty value means the guide was already dismissed once (the ivtest click stores
		// "1"), so it stays hidden.
		String isFirst = sp.getString(GlobalData.Name_Guide_Navi, "");
		if (!TextUtils.isEmpty(isFirst)) {
			ivtest.setVisibility(View.GONE);
		} else {
			ivtest.setVisibility(View.VISIBLE);
		}

		rlPopContent = (RelativeLayout) findViewById(R.id.rlPopContent);
		btnClose = (Button) findViewById(R.id.btnClose);
		pager = (ViewPager) findViewById(R.id.pager);
		tgHighway = (ToggleButton) findViewById(R.id.tgHighway);
		tgTraffic = (ToggleButton) findViewById(R.id.tgTraffic);
		btnTest = (ToggleButton) findViewById(R.id.btnTest);

		// The pager shows popViews directly. showCCTVPop, showEventPop, removeBroadcast and
		// clearData change that list and then call notifyDataSetChanged.
		adapter = new CustomViewPagerAdapter(popViews);
		pager.setAdapter(adapter);

		navi_key = getResources().getString(R.string.navi_key);
		navi = new Navi(this);

		// These lists must exist before any loader thread or info-window lookup runs. Each marker
		// list is filled in parallel with the matching model list below.
		tollMarkers = new ArrayList<Marker>();
		conMarkers = new ArrayList<Marker>();
		eventMarkers = new ArrayList<Marker>();
		serviceMarkers = new ArrayList<Marker>();
		cctvMarkers = new ArrayList<Marker>();
		weatherMarkers = new ArrayList<Marker>();
		vmsMarkers = new ArrayList<Marker>();
		connMarkers = new ArrayList<Marker>();

		stations = new ArrayList<RoadPoiMDL>();
		services = new ArrayList<RoadPoiMDL>();
		conns = new ArrayList<RoadPoiMDL>();
		vms = new ArrayList<DevicePoiMDL>();
		cctvs = new ArrayList<DevicePoiMDL>();
		events = new ArrayList<EventMDL>();
		cons = new ArrayList<EventMDL>();

		highwayAdapter = new RoadPicAdapter(NaviActivity.this, mylist);
		lvHighway.setAdapter(highwayAdapter);

		btnLocation.setOnClickListener(clickListener);
		btnzup.setOnClickListener(clickListener);
		btnzdown.setOnClickListener(clickListener);
		btnBack.setOnClickListener(clickListener);
		btnNavi.setOnClickListener(clickListener);
		btnSetting.setOnClickListener(clickListener);
		btnClose.setOnClickListener(clickListener);
		btnReport.setOnClickListener(clickListener);
		ivtest.setOnClickListener(clickListener);

		tgHighway.setOnCheckedChangeListener(changeListener);
		btnTest.setOnCheckedChangeListener(changeListener);
		tgTraffic.setOnCheckedChangeListener(changeListener);

		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		// A long press on the navigation button toggles the hidden test-route switch. Returning
		// false lets the normal click still open NaviSearchActivity.
		btnNavi.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (btnTest.getVisibility() == View.VISIBLE) {
					btnTest.setVisibility(View.GONE);
				} else {
					btnTest.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		// Tapping empty map hides the info window view built last in getInfoWindow.
		aMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				if (pouView != null) {
					pouView.setVisibility(View.GONE);
				}
			}
		});
		// A touch on the overlay image pauses camera following. The handler returns false, so the
		// event still reaches the map for panning.
		imgOnMap.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isMoveTo = false;
					mapcount = 0;
					break;
				}
				return false;
			}
		});

		// The device id falls back to "1" when the application has no IMEI.
		new loadSocketsTask().execute(navi_key,
				getCurrApplication().imei == null ? "1"
						: getCurrApplication().imei);
	}

	private PopupWindow popMenu;
	private ToggleButton btnWeather, btnMenu, btnEvent, btnConstruction,
			btnToll, btnCCTV, btnService, btnVMS, btnConn;
	private ProgressBar pbWeather, pbServer, pbCCTV, pbVMS, pbEvent, pbCon,
			pbToll, pbConn;

	/**
	 * Inflates the layer menu once and keeps its toggles and progress bars. The popup is shown and
	 * hidden later by btnMenu.
	 */
	private void initPopWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.pop_mapmenu, null);
		popMenu = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Width is the screen width minus the xxxxlarge spacing on each side.
		popMenu.setWidth(DensityHelper.getScreenWidth(this)
				- getResources().getDimensionPixelSize(
						R.dimen.space_size_xxxxlarge) * 2);
		popMenu.setHeight(getResources().getDimensionPixelSize(
				R.dimen.space_navi_popmenu_height));
		popMenu.update();
		if (popMenu != null) {
			btnService = (ToggleButton) v.findViewById(R.id.btnMapService);
			btnToll = (ToggleButton) v.findViewById(R.id.btnToll);
			btnEvent = (ToggleButton) v.findViewById(R.id.btnEvent);
			btnConstruction = (ToggleButton) v
					.findViewById(R.id.btnConstruction);
			btnCCTV = (ToggleButton) v.findViewById(R.id.btnCCTV);
			btnWeather = (ToggleButton) v.findViewById(R.id.btnWeather);
			btnConn = (ToggleButton) v.findViewById(R.id.btnConn);
			btnVMS = (ToggleButton) v.findViewById(R.id.btnVMS);

			pbWeather = (ProgressBar) v.findViewById(R.id.pbWeather);
			pbVMS = (ProgressBar) v.findViewById(R.id.pbVMS);
			pbEvent = (ProgressBar) v.findViewById(R.id.pbEvent);
			pbCon = (ProgressBar) v.findViewById(R.id.pbConstruction);
			pbToll = (ProgressBar) v.findViewById(R.id.pbToll);
			pbServer = (ProgressBar) v.findViewById(R.id.pbServer);
			pbCCTV = (ProgressBar) v.findViewById(R.id.pbCCTV);
			pbConn = (ProgressBar) v.findViewById(R.id.pbConn);

			btnService.setOnCheckedChangeListener(changeListener);
			btnCCTV.setOnCheckedChangeListener(changeListener);
			btnToll.setOnCheckedChangeListener(changeListener);
			btnConstruction.setOnCheckedChangeListener(changeListener);
			btnEvent.setOnCheckedChangeListener(changeListener);
			btnConn.setOnCheckedChangeListener(changeListener);
			btnVMS.setOnCheckedChangeListener(changeListener);
			btnMenu.setOnCheckedChangeListener(changeListener);
		}
	}

	/**
	 * Assumes initPopWindow has already created popMenu.
	 */
	private void closePopMenu() {
		if (popMenu.isShowing()) {
			popMenu.dismiss();
		}
	}

	/**
	 * Anchored to the bottom, shifted left by the xlarge spacing and raised to one and a half
	 * times the menu button's height.
	 */
	private void openPopMenu() {
		if (popMenu != null && !popMenu.isShowing()) {
			popMenu.showAtLocation(btnMenu, Gravity.BOTTOM, -getResources()
					.getDimensionPixelSize(R.dimen.space_size_xlarge),
					btnMenu.getHeight() * 3 / 2);
		}
	}

	/**
	 * Does nothing when the pop-up pager is showing and the user has not checked the highway
	 * toggle. Otherwise it shows the list and scrolls toward the row of the current start station
	 * s1.
	 */
	private void openHighwayList() {
		if (rlPopContent.getVisibility() == View.VISIBLE
				&& !tgHighway.isChecked()) {
			return;
		}

		if (lvHighway.getVisibility() != View.VISIBLE) {
			lvHighway.setVisibility(View.VISIBLE);
			tvBottomSpace.setVisibility(View.GONE);
		}

		if (tgHighway.getVisibility() != View.VISIBLE) {
			tgHighway.setVisibility(View.VISIBLE);
		}

		// Stations are listed in reverse, so station i sits in row size-1-i, but the scroll target
		// passed is size-i. For example, with 10 stations and s1 matching index 2, position 8 is
		// passed. Nothing scrolls if roadstations has no match.
		for (int i = 0; i < roadstations.size(); i++) {
			RoadStationSiteMDL station = roadstations.get(i);
			if (String.valueOf(s1).equalsIgnoreCase(
					String.valueOf(station.getPoiId()))) {
				setListViewPos(roadstations.size() - i);
				break;
			}
		}
	}

	/**
	 * Unchecking tgHighway here fires changeListener, which calls this method again. The
	 * visibility check makes that second call do nothing.
	 */
	private void closeHighwayList() {
		if (lvHighway.getVisibility() != View.GONE) {
			lvHighway.setVisibility(View.GONE);
			tvBottomSpace.setVisibility(View.INVISIBLE);
			tgHighway.setChecked(false);
		}
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Both buttons dismiss the dialog; only the confirm button finishes the activity.
	 */
	private void showExitDialog() {
		DialogHelper.showComfrimDialog(this, "提示", "确定退出路况导航",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Shared click handler for the toolbar buttons and the guide image, dispatched by view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnLocation) {
				if (mLocation != null) {
					// Keeps the current zoom and re-centres on the last fix with the last computed
					// bearing.
					initMapZoom = aMap.getCameraPosition().zoom;
					LatLng point = new LatLng(mLocation.getLatitude(),
							mLocation.getLongitude());
					animTo(point, aMap.getCameraPosition().zoom, bearing);
				}
			} else if (v.getId() == R.id.btnBack) {
				showExitDialog();
			} else if (v.getId() == R.id.btnNavi) {
				openActivity(NaviSearchActivity.class);
			} else if (v.getId() == R.id.btnzup) {
				if (mLocation != null) {
					LatLng point = new LatLng(mLocation.getLatitude(),
							mLocation.getLongitude());
					initMapZoom = aMap.getCameraPosition().zoom;
					initMapZoom += 0.5;
					// Above 5 m/s (18 km/h) the map rotates to the travel bearing; slower fixes
					// keep north up because a bearing from near-still points is unreliable. Each
					// tap changes the zoom by half a level.
					if (mLocation.getSpeed() > 5) {
						animTo(point, initMapZoom, bearing);
					} else {
						animTo(point, initMapZoom, 0);
					}
				}
			} else if (v.getId() == R.id.btnzdown) {
				if (mLocation != null) {
					LatLng point = new LatLng(mLocation.getLatitude(),
							mLocation.getLongitude());
					initMapZoom = aMap.getCameraPosition().zoom;
					initMapZoom -= 0.5;
					if (mLocation.getSpeed() > 5) {
						animTo(point, initMapZoom, bearing);
					} else {
						animTo(point, initMapZoom, 0);
					}
				}
			} else if (v.getId() == R.id.btnClose) {
				if (rlPopContent.getVisibility() == View.VISIBLE) {
					closePopView();
				}
			} else if (v.getId() == R.id.btnReport) {
				if (getCurrApplication().isLogin()) {
					openActivity(ReportActivity.class);
				} else {
					openActivity(LoginActivity.class);
					showShortToast("请先登录");
				}
			} else if (v.getId() == R.id.ivtest) {
				// Storing "1" makes init hide the guide on later launches.
				Editor editor = sp.edit();
				editor.putString(GlobalData.Name_Guide_Navi, "1");
				editor.commit();

				// Fades the guide out over one second, then removes it from the layout after the
				// same delay so it no longer catches touches.
				final ObjectAnimator anim = ObjectAnimator.ofFloat(ivtest,
						"alpha", 1.0f, 0.0f);
				anim.setDuration(1000);
				anim.start();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ivtest.setVisibility(View.GONE);
					}
				}, 1000);
			}
		}
	};

	private void closePopView() {
		rlPopContent.setVisibility(View.GONE);
	}

	/**
	 * Opening the pop-up pager closes the highway list, because both use the bottom area.
	 */
	private void openPopView() {
		rlPopContent.setVisibility(View.VISIBLE);
		closeHighwayList();
	}

	/**
	 * Shared toggle handler. Layer toggles load their markers on the first check and afterwards
	 * only show or hide the existing markers, then close the menu.
	 */
	OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.btnMenu:
				if (isChecked) {
					openPopMenu();
				} else {
					closePopMenu();
				}
				break;
			case R.id.tgTraffic:
				if (isChecked) {
					aMap.setTrafficEnabled(true);
					GlobalData.isRoadTraff = true;
				} else {
					aMap.setTrafficEnabled(false);
					GlobalData.isRoadTraff = false;
				}
				break;
			// Checking plans a fixed test route and starts the replay when the route returns.
			// Unchecking stops TestRun at its next step and clears broadcasts, pop-ups and the
			// highway list.
			case R.id.btnTest:
				if (isChecked) {
					LatLng firstLng = new LatLng(23.143576, 113.535016);
					LatLng secLng = new LatLng(22.601026, 113.890108);
					naviTest(firstLng, secLng);
				} else {
					isMoniFlag = false;
					testrun.terminate();
					clearData();
				}
				break;
			case R.id.tgHighway:
				if (isChecked) {
					openHighwayList();
				} else {
					closeHighwayList();
				}
				break;
			// An empty marker list means the layer has not been loaded yet. A load that produced
			// no markers is tried again on the next check.
			case R.id.btnEvent:
				if (isChecked) {
					if (eventMarkers.size() <= 0) {
						loadAllEvent();
					} else {
						for (Marker marker : eventMarkers) {
							marker.setVisible(true);
						}
					}
				} else {
					for (Marker marker : eventMarkers) {
						marker.setVisible(false);
					}
				}

				closePopMenu();
				break;
			case R.id.btnConstruction:
				if (isChecked) {
					if (conMarkers.size() <= 0) {
						loadAllConstruct();
					} else {
						for (Marker marker : conMarkers) {
							marker.setVisible(true);
						}
					}
				} else {
					for (Marker marker : conMarkers) {
						marker.setVisible(false);
					}
				}
				closePopMenu();
				break;
			case R.id.btnToll:
				if (isChecked) {
					if (tollMarkers.size() <= 0) {
						loadAllToll();
					} else {
						for (Marker marker : tollMarkers) {
							marker.setVisible(true);
						}
					}
				} else {
					// Hiding this layer also removes any drive route drawn from showTollDetail.
					if (driveline != null) {
						driveline.remove();
					}
					for (Marker marker : tollMarkers) {
						marker.setVisible(false);
					}
				}
				closePopMenu();
				break;
			case R.id.btnVMS:
				if (isChecked) {
					if (vmsMarkers.size() <= 0) {
						loadAllVMS();
					} else {
						for (Marker marker : vmsMarkers) {
							marker.setVisible(true);
						}
					}
				} else {
					for (Marker marker : vmsMarkers) {
						marker.setVisible(false);
					}
				}
				closePopMenu();
				break;
			case R.id.btnMapService:
				if (isChecked) {
					if (serviceMarkers.size() <= 0) {
						loadAllService();
					} else {
						for (Marker marker : serviceMarkers) {
							marker.setVisible(true);
						}
					}
				} else {
					for (Marker marker : serviceMarkers) {
						marker.setVisible(false);
					}
				}
				closePopMenu();
				break;
			case R.id.btnCCTV:
				if (isChecked) {
					if (cctvMarkers.size() <= 0) {
						loadAllCCTV();
					} else {
						for (Marker marker : cctvMarkers) {
							marker.setVisible(true);
						}
					}
				} else {
					for (Marker marker : cctvMarkers) {
						marker.setVisible(false);
					}
				}
				closePopMenu();
				break;
			case R.id.btnConn:
				if (isChecked) {
					if (connMarkers.size() <= 0) {
						loadAllConn();
					} else {
						for (Marker marker : connMarkers) {
							marker.setVisible(true);
						}
					}
				} else {
					for (Marker marker : connMarkers) {
						marker.setVisible(false);
					}
				}
				closePopMenu();
				break;
			}
		}
	};

	/**
	 * Model lists kept in step with the marker lists below: the model at index i belongs to the
	 * marker at index i. The info window relies on this to look up details.
	 */
	private List<RoadPoiMDL> stations;
	private List<RoadPoiMDL> services;
	private List<RoadPoiMDL> conns;
	private List<EventMDL> events;
	private List<EventMDL> cons;
	private List<DevicePoiMDL> vms;
	private List<DevicePoiMDL> cctvs;

	private List<Marker> tollMarkers, conMarkers, eventMarkers, serviceMarkers,
			cctvMarkers, weatherMarkers, vmsMarkers, connMarkers;

	/**
	 * Reads POIs of the 收费站 type from the local database on a worker thread and adds a marker for
	 * each. Type_Marker then closes the progress dialog.
	 */
	private void loadAllToll() {
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				stations.clear();
				List<RoadPoiMDL> allstations = new RoadPoiDAL(NaviActivity.this)
						.SelectByType(PoiTypeEnum.收费站.getCode());
				for (RoadPoiMDL poi : allstations) {
					addPoisMarkerToMap(poi, stations);
				}
				mHandler.sendEmptyMessage(Type_Marker);
			}
		}).start();
	}

	/**
	 * Merges four service POI types into one list before drawing. Markers are added in that order,
	 * which keeps services and serviceMarkers aligned.
	 */
	private void loadAllService() {
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				services.clear();
				List<RoadPoiMDL> allservice = new ArrayList<RoadPoiMDL>();
				List<RoadPoiMDL> tempServices = new RoadPoiDAL(
						NaviActivity.this).SelectByType(PoiTypeEnum.停车服务区
						.getCode());
				allservice.addAll(tempServices);
				tempServices = new RoadPoiDAL(NaviActivity.this)
						.SelectByType(PoiTypeEnum.全部服务区.getCode());
				allservice.addAll(tempServices);
				tempServices = new RoadPoiDAL(NaviActivity.this)
						.SelectByType(PoiTypeEnum.只有加油站服务区.getCode());
				allservice.addAll(tempServices);
				tempServices = new RoadPoiDAL(NaviActivity.this)
						.SelectByType(PoiTypeEnum.只有吃饭服务区.getCode());
				allservice.addAll(tempServices);
				for (RoadPoiMDL poi : allservice) {
					addPoisMarkerToMap(poi, services);
				}
				mHandler.sendEmptyMessage(Type_Marker);
			}
		}).start();
	}

	/**
	 * Unlike the other loaders, this one and loadAllVMS open no progress dialog, so they send no
	 * Type_Marker when done.
	 */
	private void loadAllConn() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				conns.clear();
				List<RoadPoiMDL> allstations = new RoadPoiDAL(NaviActivity.this)
						.SelectByType(PoiTypeEnum.互通立交.getCode());
				for (RoadPoiMDL poi : allstations) {
					addPoisMarkerToMap(poi, conns);
				}
			}
		}).start();
	}

	private void loadAllVMS() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				vms.clear();
				List<DevicePoiMDL> allVMS = new DevicePoiDAL(NaviActivity.this)
						.SelectByType(DeviceTypeEnum.VMS.getCode());
				for (DevicePoiMDL device : allVMS) {
					addDevicesMarkerToMap(device, vms);
				}
			}
		}).start();
	}

	/**
	 * Loads camera devices, marks the ones listed by the remote break-camera service, then draws
	 * them. dataList is recreated here, and addDevicesMarkerToMap fills it in step with
	 * cctvMarkers.
	 */
	private void loadAllCCTV() {
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				cctvs.clear();
				dataList = new ArrayList<CCTV>();
				List<DevicePoiMDL> allCCTV = new DevicePoiDAL(NaviActivity.this)
						.SelectByType(DeviceTypeEnum.CCTV.getCode());

				// If the call or its "data" array fails, the exception skips flagging and the
				// cameras are drawn without any break flags set.
				JSONObject object = new CctvWS().GetBreakCCTV();
				try {
					JSONArray array = object.getJSONArray("data");
					for (DevicePoiMDL cctv : allCCTV) {
						cctv.setBreakCCTV(isBreakCCTV(String.valueOf(cctv.getDeviceId()), array));
					}
				} catch (Exception e) {
				}
				
				for (DevicePoiMDL device : allCCTV) {
					addDevicesMarkerToMap(device, cctvs);
				}
				Message msg = new Message();
				msg.what = Type_Marker;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Linear scan for an entry whose "deviceid" string equals deviceId. It returns false on an
	 * empty array.
	 */
	private boolean isBreakCCTV(String deviceId, JSONArray array) {
		boolean result = false;
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = (JSONObject) array.opt(i);
			String deviceid = JsonUtil.GetString(object, "deviceid");
			if (deviceid.equals(deviceId)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Fetches events of the 重大事件 type from the web service and converts the JSON to EventMDL with
	 * Gson. A null reply leaves events empty but still closes the dialog.
	 */
	private void loadAllEvent() {
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The 0 arguments are passed as they stand. Only the event type code selects what
				// is fetched.
				JSONObject result = new EventWS().GetTrafficEventsByByLines(0,
						EventTypeEnum.重大事件.getCode(), 0);
				events.clear();
				if (result != null) {
					List<EventMDL> list = (List<EventMDL>) JsonTransfer
							.fromJson(result,
									new TypeToken<List<EventMDL>>() {
									}.getType());
					if (list != null && list.size() > 0) {
						for (EventMDL event : list) {
							addEventMarkersToMap(event, events);
						}
					}
				}
				Message msg = new Message();
				msg.what = Type_Marker;
				mHandler.sendMessage(msg);
			}
		}).start();

	}

	private void loadAllConstruct() {
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject result = new EventWS().GetTrafficEventsByByLines(0,
						EventTypeEnum.计划施工.getCode(), 0);
				cons.clear();
				if (result != null) {
					List<EventMDL> list = (List<EventMDL>) JsonTransfer
							.fromJson(result,
									new TypeToken<List<EventMDL>>() {
									}.getType());
					if (list != null && list.size() > 0) {
						for (EventMDL event : list) {
							addEventMarkersToMap(event, cons);
						}
					}
				}
				Message msg = new Message();
				msg.what = Type_Marker;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Adds one event marker and its model. Which marker list gets the marker depends on the
	 * event's own type, while the model always goes into the list passed in, so the two stay
	 * aligned only when these match.
	 */
	private void addEventMarkersToMap(EventMDL eventMDL, List<EventMDL> events) {
		double lat = ObjectHelper.Convert2Double(eventMDL.getCoor_y());
		double lon = ObjectHelper.Convert2Double(eventMDL.getCoor_x());
		// Coordinates that are zero, negative or unparseable get no marker, so the model is not
		// added either and the lists stay aligned.
		if (lat <= 0 || lon <= 0) {
			return;
		}
		String disString = "";
		LatLng end = new LatLng(lat, lon);
		if (mLocation != null) {
			LatLng start = new LatLng(mLocation.getLatitude(),
					mLocation.getLongitude());
			// Straight-line distance in metres from the last fix, divided by 1000 and rounded with
			// NumberUtil to 2 places. It is shown as the snippet, and is left empty before the
			// first fix.
			double distance = AMapUtils.calculateLineDistance(start, end);
			distance = NumberUtil.round((float) distance / 1000, 2);
			disString += "离我直线距离：" + distance + "km";
		}

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(eventMDL.getEventCauseName()).snippet(disString);
		markerOption.perspective(true);
		markerOption.draggable(true);

		if (eventMDL.getEventtype().equals(
				EventTypeEnum.重大事件.getCode())) {
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_mapevent));
			Marker marker = aMap.addMarker(markerOption);
			eventMarkers.add(marker);
		} else {
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_mapcon));
			Marker marker = aMap.addMarker(markerOption);
			conMarkers.add(marker);
		}
		events.add(eventMDL);
	}

	/**
	 * Adds one device marker and its model. Cameras also get a CCTV entry appended to dataList at
	 * the same index as their marker, which getInfoWindow uses.
	 */
	private void addDevicesMarkerToMap(DevicePoiMDL devicePoi,
			List<DevicePoiMDL> devices) {
		double lat = Double.parseDouble(devicePoi.getCoor_y());
		double lon = Double.parseDouble(devicePoi.getCoor_x());
		if (lat <= 0 || lon <= 0) {
			return;
		}
		String disString = "";
		LatLng end = new LatLng(lat, lon);
		if (mLocation != null) {
			LatLng start = new LatLng(mLocation.getLatitude(),
					mLocation.getLongitude());
			double distance = AMapUtils.calculateLineDistance(start, end);
			distance = NumberUtil.round((float) distance / 1000, 2);
			disString += "离我直线距离：" + distance + "km";
		}

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(devicePoi.getName()).snippet(disString);
		markerOption.perspective(true);
		markerOption.draggable(true);

		// Device type codes are compared without regard to case. A device of any other type gets
		// no marker, but its model is still appended to devices.
		if (devicePoi.getDeviceTypeCode().equalsIgnoreCase(
				DeviceTypeEnum.VMS.getCode())) {
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_vms));
			Marker marker = aMap.addMarker(markerOption);
			if (!vmsMarkers.contains(marker)) {
				vmsMarkers.add(marker);
			}
		} else if (devicePoi.getDeviceTypeCode().equalsIgnoreCase(
				DeviceTypeEnum.CCTV.getCode())) {
			// Cameras flagged by isBreakCCTV get a separate icon.
			if(devicePoi.isBreakCCTV()){
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_mapcamera_break));	
			}else{
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_mapcamera));
			}
			
			Marker marker = aMap.addMarker(markerOption);
			if (!cctvMarkers.contains(marker)) {
				cctvMarkers.add(marker);
			}
			CCTV cctv = new CCTV();
			cctv.setPoiId(String.valueOf(devicePoi.getDeviceId()));
			cctv.setLat(ObjectHelper.Convert2Double(devicePoi.getCoor_y()));
			cctv.setLon(ObjectHelper.Convert2Double(devicePoi.getCoor_x()));
			cctv.setPoiName(devicePoi.getName());
			cctv.setRoadId(String.valueOf(devicePoi.getRoadOldId()));
			cctv.setIsbeak(devicePoi.isBreakCCTV());
			dataList.add(cctv);
		}
		devices.add(devicePoi);
	}

	/**
	 * Adds one road POI marker and its model. 收费站 POIs go to tollMarkers, 互通立交 POIs to
	 * connMarkers, and every other type to serviceMarkers.
	 */
	private void addPoisMarkerToMap(RoadPoiMDL roadPoiMDL,
			List<RoadPoiMDL> pois) {
		// Double.parseDouble throws on a malformed coordinate string, which ends the calling
		// loader's loop.
		double lat = Double.parseDouble(roadPoiMDL.getCoor_y());
		double lon = Double.parseDouble(roadPoiMDL.getCoor_x());
		if (lat <= 0 || lon <= 0) {
			return;
		}
		String disString = "";
		LatLng end = new LatLng(lat, lon);
		if (mLocation != null) {
			LatLng start = new LatLng(mLocation.getLatitude(),
					mLocation.getLongitude());
			double distance = AMapUtils.calculateLineDistance(start, end);
			distance = NumberUtil.round((float) distance / 1000, 2);
			disString += "离我直线距离：" + distance + "km";
		}

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(roadPoiMDL.getName()).snippet(disString);
		markerOption.perspective(true);
		markerOption.draggable(true);

		if (roadPoiMDL.getPointType().equalsIgnoreCase(
				PoiTypeEnum.收费站.getCode())) {
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_mapstation));
			Marker marker = aMap.addMarker(markerOption);
			if (!tollMarkers.contains(marker)) {
				tollMarkers.add(marker);
			}
		} else if (roadPoiMDL.getPointType().equalsIgnoreCase(
				PoiTypeEnum.互通立交.getCode())) {
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_conn));
			Marker marker = aMap.addMarker(markerOption);
			connMarkers.add(marker);
		} else {
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_mapservice));

			Marker marker = aMap.addMarker(markerOption);
			if (!serviceMarkers.contains(marker)) {
				serviceMarkers.add(marker);
			}
		}
		pois.add(roadPoiMDL);
	}

	/**
	 * Renders the station marker layout with a title, and with a background when resId is
	 * non-zero, into a bitmap for use as a marker icon.
	 */
	private Bitmap getTextBitmap(String title, int resId) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_item_map_stationmarker, null, false);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvName);
		LinearLayout llIcon = (LinearLayout) view.findViewById(R.id.llIcon);
		tvTitle.setText(title);
		if (resId != 0) {
			llIcon.setBackgroundResource(resId);
		}
		return ImageUtil.getBitmapFromView(view);
	}

	/**
	 * The info-window view built most recently. The map-click listener hides it.
	 */
	View pouView;

	/**
	 * Builds a custom window for each marker by checking which marker list holds it, then finds
	 * the model at the same index. For camera, VMS, pop-up and broadcast markers it returns a
	 * hidden view and acts on the tap instead.
	 */
	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(final Marker arg0) {
			// The last argument to MapHelper.showInfoWindow is the click action for the window's
			// detail button.
			if (tollMarkers.contains(arg0)) {
				pouView = MapHelper.showInfoWindow(NaviActivity.this,
						arg0, 0, new OnClickListener() {

							@Override
							public void onClick(View v) {
								RoadPoiMDL eventMDL = stations.get(tollMarkers
										.indexOf(arg0));
								showTollDetail(eventMDL);
							}
						});
			} else if (eventMarkers.contains(arg0)) {
				pouView = MapHelper.showInfoWindow(NaviActivity.this,
						arg0, 1, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogHelper.ShowEventDialog(NaviActivity.this,
										events.get(eventMarkers.indexOf(arg0)));
							}
						});
			} else if (conMarkers.contains(arg0)) {
				pouView = MapHelper.showInfoWindow(NaviActivity.this,
						arg0, 2, new OnClickListener() {
							@Override
							public void onClick(View v) {
								cons.size();
								DialogHelper.ShowEventDialog(NaviActivity.this,
										cons.get(conMarkers.indexOf(arg0)));
							}
						});
			} else if (serviceMarkers.contains(arg0)) {
				pouView = MapHelper.showInfoWindow(NaviActivity.this,
						arg0, 3, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogHelper.showServerDialog(NaviActivity.this, services.get(serviceMarkers.indexOf(arg0)));
							}
						});
			} else if (cctvMarkers.contains(arg0)) {
				// For cameras the window stays hidden. The tap fetches the camera's picture URLs
				// and shows them in a dialog.
				pouView = new TextView(NaviActivity.this);
				pouView.setVisibility(View.GONE);
				tempcctv = dataList.get(cctvMarkers.indexOf(arg0));
				new loadCCTVUrlTask().execute(tempcctv.getPoiId());
			} else if (connMarkers.contains(arg0)) {
				final RoadPoiMDL poi = conns.get(connMarkers.indexOf(arg0));
				pouView = MapHelper.showInfoWindow(NaviActivity.this, mMapView,
						arg0, poi, null, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (mLocation != null) {
									navi.launchNavigator(true, mLocation, poi);
								}
								
							}
						});
			} else if (vmsMarkers.contains(arg0)) {
				pouView = new TextView(NaviActivity.this);
				pouView.setVisibility(View.GONE);
			} else if (popMarkers.contains(arg0)) {
				pouView = new TextView(NaviActivity.this);
				pouView.setVisibility(View.GONE);
				int index = popMarkers.indexOf(arg0);
				if (popViews != null && index <= popViews.size()) {
					if (rlPopContent.getVisibility() != View.VISIBLE) {
						openPopView();
					}
					pager.setCurrentItem(index);
				}
			} else if (broadcastMarkers.contains(arg0)) {
				pouView = new TextView(NaviActivity.this);
				pouView.setVisibility(View.GONE);
			}
			return pouView;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};

	/**
	 * Returning false keeps the map's default handling, so the info window from infoWindowAdapter
	 * still appears.
	 */
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker arg0) {
			return false;
		}
	};

	/**
	 * Shows the toll dialog. One button draws a drive route from the current fix to the chosen
	 * point, and the other launches navigation to the POI.
	 */
	private void showTollDetail(RoadPoiMDL poi) {
		DialogHelper.showTollDialog(NaviActivity.this, poi, true,
				new ITollOverlayBtnClick() {

					@Override
					public void onBtnClick(final LatLng point) {
						// Without a fix there is no start point, so the button does nothing.
						if (mLocation == null) {
							return;
						}
							RouteSearch search = new RouteSearch(NaviActivity.this);
							search.setRouteSearchListener(new OnRouteSearchListener() {
								
								@Override
								public void onWalkRouteSearched(WalkRouteResult arg0,
										int arg1) {
								}
								
								@Override
								public void onDriveRouteSearched(
										DriveRouteResult result, int rCode) {
									//如果路线规划成功
									if(rCode==0&&result!=null&&result.getPaths()!=null&&result.getPaths().size()>0){
										
										if(driveline!=null){
											driveline.remove();
										}
										
										DriveRouteResult driveRouteResult = result;
								        List<DrivePath> drivePath = driveRouteResult.getPaths();
								        PolylineOptions polylineOptions = new PolylineOptions();
								        polylineOptions.color(getResources().getColor(R.color.lightgreen)).width(12f);    //线条颜色 和 线条宽度
								        //在地图上画规划线路
								        for (int i = 0; i < drivePath.size(); i++) {
								            for (int j = 0; j < drivePath.get(i).getSteps().size(); j++) {
								                List<LatLonPoint> lines = 	drivePath.get(i).getSteps().get(j).getPolyline();
								                for(int n = 0; n < lines.size(); n++){
								                    polylineOptions.add(new LatLng(lines.get(n).getLatitude(), lines.get(n).getLongitude()));
								                }
								            }
								        }
								        driveline = aMap.addPolyline(polylineOptions);
									}
								}
								
								@Override
								public void onBusRouteSearched(BusRouteResult result, int rCode) {
								}
							});
							LatLonPoint startPoint = new LatLonPoint(mLocation.getLatitude(), mLocation.getLongitude());
							LatLonPoint endPoint = new LatLonPoint(point.latitude, point.longitude);
							FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);
							RouteSearch.DriveRouteQuery query = new DriveRouteQuery(
									fromAndTo, 0, null, null, "");
							search.calculateDriveRouteAsyn(query);
							
							// The camera fits both ends at once with 10 px padding while the route
							// search is still running.
							LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())).include(new LatLng(point.latitude, point.longitude)).build();
							aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mLocation != null) {
							navi.launchNavigator(true, mLocation, poi);
						}
					}
				});
	}

	/**
	 * Builds the position report from the newest track points and writes it to the socket. If no
	 * socket exists, it starts a new address lookup instead.
	 */
	private void searchPoi() {
		if (pois != null && pois.size() > 0) {
			List<AMapLocation> threePois = new ArrayList<AMapLocation>();
			AMapLocation curPoi = pois.get(pois.size() - 1);
			threePois.add(curPoi);
			// Walks back from the newest point and keeps each point more than 20 m from the last
			// kept one, stopping at three. For example, with newest D, C 10 m away, B 30 m away
			// and A 25 m beyond B, the result is D, B, A.
			for (int i = pois.size() - 2; i >= 0; i--) {
				AMapLocation end = pois.get(i);
				if (is20Miles(curPoi, end)) {
					threePois.add(end);
					curPoi = end;
				}
				if (threePois.size() == Stop_Location_Count) {
					break;
				}
			}
			String loctionstrstr = "";
			// Each point becomes "lon,lat,bearing,speed;" after MapHelper.Convert_GCJ02_To_BD09,
			// with speed changed from m/s to km/h. A speed of 10 m/s is written as 36.
			if (threePois.size() == Stop_Location_Count) {
				for (AMapLocation aa : threePois) {
					LatLng latlng = MapHelper.Convert_GCJ02_To_BD09(
							aa.getLongitude(), aa.getLatitude());
					loctionstrstr += latlng.longitude + "," + latlng.latitude
							+ "," + (int)aa.getBearing() + "," + (int)(aa.getSpeed() * 3.6) + ";";
				}
			} else {
				if (threePois.size() < Stop_Location_Count && threePois.size() > 0) {
					AMapLocation aa = threePois.get(0);
					LatLng latlng = MapHelper.Convert_GCJ02_To_BD09(
							aa.getLongitude(), aa.getLatitude());
					loctionstrstr += latlng.longitude + "," + latlng.latitude
							+ "," + (int)aa.getBearing() + "," + (int)(aa.getSpeed() * 3.6) + ";";
				}
			}
			// Drops the trailing ';'.
			loctionstrstr = loctionstrstr.substring(0, loctionstrstr.length() - 1);
			if (!TextUtils.isEmpty(loctionstrstr) && tcp != null) {
				// The frame starts with '#' and ends with '&'. Its fields are separated by '|':
				// key, IMEI, session, the code 201 and the point list.
				String param = "#" + navi_key + "|"
						+ getCurrApplication().imei + "|" + session + "|" + 201
						+ "|" + loctionstrstr + "&";
				tcp.write(param.getBytes());
			}else if (tcp == null) {
				new loadSocketsTask().execute(navi_key, getCurrApplication().imei == null ? "1"
						: getCurrApplication().imei);
			}
		}
	}

	/**
	 * True when the straight-line distance between the two points is more than 20 metres.
	 */
	private boolean is20Miles(AMapLocation start, AMapLocation end) {
		LatLng startPoi = new LatLng(start.getLatitude(), start.getLongitude());
		LatLng endPoi = new LatLng(end.getLatitude(), end.getLongitude());
		return AMapUtils.calculateLineDistance(startPoi, endPoi) > 20 ? true
				: false;
	}

	/**
	 * Normal mode stores the fix with its bearing set to 0, lets the base class handle it and
	 * updates the track. Until any broadcast text arrives, the street name fills tvBroadcast.
	 */
	@Override
	protected void afterLocation(AMapLocation location) {
		if (location != null) {
			if (!isMoniFlag) {
				mLocation = location;
				mLocation.setBearing(0);
				super.afterLocation(mLocation);
				handleLocation();
				if (TextUtils.isEmpty(tvBroadcast.getText().toString())) {
					tvBroadcast.setText(mLocation.getStreet());
				}
			} else {
				if (mLocation == null)
					mLocation = location;
			}
		}
	}

	/**
	 * Updates the track and bearing from the newest fix, follows it with the camera and decides
	 * whether a position report is due.
	 */
	private void handleLocation() {
		if (clearMarkersFlag >= 8) {
			removeBroadcast();
		}
		// With fewer than two kept points, every fix is appended. This can put two identical
		// points in a row, which gives getAngle 0/0.
		if (pois.size() > 1) {
			if (is20Miles(pois.get(pois.size() - 1), mLocation)) {
				pois.add(mLocation);
			}
		} else {
			pois.add(mLocation);
		}
		LatLng point = new LatLng(
				pois.get(pois.size() - 1).getLatitude(),
				pois.get(pois.size() - 1).getLongitude());
		float direction = 0;
		if (pois.size() > 1) {
			LatLng lastPoi = new LatLng(pois.get(pois.size() - 2)
					.getLatitude(), pois.get(pois.size() - 2).getLongitude());
			direction = getAngle(lastPoi, point);
		}
		// getAngle returns NaN for identical points, and this range test is false for NaN, so
		// bearing keeps its previous value. A result such as -45 becomes 315.
		if (direction < 360 && direction > -360) {
			bearing = direction;
			if (bearing < 0) {
				bearing += 360;
			}
		}
		if (isMoveTo) {
			if (mLocation.getSpeed() > 5) {
				animTo(point, aMap.getCameraPosition().zoom, bearing);
			} else {
				animTo(point, aMap.getCameraPosition().zoom, 0);
			}
		} else {
			// After a touch, the first three fixes only count up. The fourth sets isMoveTo, and
			// following resumes from the fifth.
			if (mapcount >= 3) {
				isMoveTo = true;
			} else {
				mapcount++;
			}
		}
		// Whole seconds are added per fix using integer division. With fixes every 1.5 s each adds
		// 1, so a report goes out on about every fifth fix.
		subTime += (System.currentTimeMillis() - lastMills) / 1000;
		lastMills = System.currentTimeMillis();
		Log.e("desTime", subTime + "s");
		if (subTime >= time) {
			startLoad = true;
		}
		if (startLoad) {
			startLoad = false;
			subTime = 0;
			searchPoi();
			clearMarkersFlag += 1;
		}
	}

	// 两点连线的方向角（度）
	private float getAngle(LatLng l1, LatLng l2) {
		// x is the latitude change and y the longitude change, so the angle is measured from north
		// toward east. For example, x = 1 and y = 1 gives acos(0.7071) = π/4, which becomes 45; y
		// < 0 makes it negative, so results lie in -180 to 180.
		double px2 = l2.latitude;
		double px1 = l1.latitude;
		double py2 = l2.longitude;
		double py1 = l1.longitude;
		double x = px2 - px1;
		double y = py2 - py1;
		double hypotenuse = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		double cos = x / hypotenuse;
		double radian = Math.acos(cos);
		float angle = (float) (180 / (Math.PI / radian));
		if (y < 0) {
			angle = -angle;
		} else if ((y == 0) && (x < 0)) {
			angle = 180;
		}
		return angle;

	}

	/**
	 * Stops the simulated replay at its next step. Its route stays in testroute, so onResume can
	 * start it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		isMoniFlag = false;
		testrun.terminate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The simulation starts again here while the test toggle is checked and a route exists.
		if (btnTest.isChecked() && (testroute != null)
				&& (testroute.size() > 0)) {
			isMoniFlag = true;
			testrun.start();
			// A new thread is created only when the previous replay has finished, so two threads
			// never share testrun.
			if (moniThread == null || !moniThread.isAlive()) {
				moniThread = new Thread(testrun);
				moniThread.start();
			}
		}
		initSetting();
	}

	/**
	 * The socket is closed only when the activity is destroyed, not when it is paused.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		if (tcp != null) {
			tcp.disconnect();
		}
	}

	/**
	 * Re-applies settings that another screen may have changed: the location provider, the traffic
	 * layer and the tilt.
	 */
	private void initSetting() {
		if (mLocClient != null) {
			if (!GlobalData.isGPS) {
				// Fixes are requested every 1000 ms from either the network or the GPS provider,
				// depending on GlobalData.isGPS.
				mLocClient.requestLocationData("network",
						1000, 15, myListener);
			} else {
				mLocClient.requestLocationData("gps", 1000,
						15, myListener);
			}
		}
		if (aMap != null) {
			if (GlobalData.isRoadTraff) {
				aMap.setTrafficEnabled(true);
			} else {
				aMap.setTrafficEnabled(false);
			}
		} else {
			tgTraffic.setChecked(false);
		}
		if (aMap != null) {
			// Tilt mode also raises initMapZoom to 19, but the current zoom is still used by
			// handleLocation's camera moves.
			if (GlobalData.isTilt) {
				tilt = 45;
				initMapZoom = 19;
				aMap.setMapTextZIndex(2);
			} else {
				tilt = 0;
				aMap.setMapTextZIndex(0);
			}
		}
	}

	/**
	 * 转动到一个中心点，参数是Latlng类型
	 */
	private void animTo(LatLng ll) {
		// Keeps the current zoom and tilt and points the camera north over 500 ms.
		initMapZoom = aMap.getCameraPosition().zoom;
		CameraUpdate mUpdate = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(ll, initMapZoom, tilt, 0));
		aMap.animateCamera(mUpdate, 500, null);
	}

	/**
	 * 转动到一个中心点，参数是Latlng类型
	 */
	private void animTo(LatLng ll, float zoom, float direction) {
		// A zoom of 0 means keep the current zoom. A direction outside -360 to 360, or NaN, gives
		// a north-up camera; a negative one is shifted up by 360.
		if(zoom == 0){
			initMapZoom = aMap.getCameraPosition().zoom;
		}else{
			initMapZoom = zoom;
		}
		CameraUpdate mUpdate = null;
		if (direction < 360 && direction > -360) {
			if (direction < 0) {
				direction += 360;
			}
			mUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
					ll, initMapZoom, tilt, direction));
			aMap.animateCamera(mUpdate, null);
		}else{
			mUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
					ll, initMapZoom, tilt, 0));
			aMap.animateCamera(mUpdate, null);
		}
	}

	/**
	 * Socket callbacks. Only received data is handled; connect and disconnect events do nothing,
	 * so a lost connection is not noticed until tcp is replaced.
	 */
	TCPSocketCallback tcpcallbak = new TCPSocketCallback() {

		@Override
		public void tcp_receive(byte[] buffer) {
			try {
				StringBuffer sb = new StringBuffer();
				InputStream is = new ByteArrayInputStream(buffer);
				BufferedReader br = new BufferedReader(new InputStreamReader(is,
						"utf-8"));
				String data = "";
				while ((data = br.readLine()) != null) {
					sb.append(data);
				}
				String result = sb.toString();
				if (result.trim() != "") {
					// Messages in one buffer are separated by '#'; line breaks were already
					// dropped above. A piece that fails to parse is skipped, and each parsed
					// piece is handled on the activity's thread.
					String[] jsonStrs = result.trim().split("#");
					for (int i = 0; i < jsonStrs.length; i++) {
						try {
							final JSONObject json = new JSONObject(jsonStrs[i]);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										handleCommand(json);
									} catch (Exception e) {
									}
								}
							});
						} catch (JSONException e) {
						}
					}
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void tcp_disconnect() {

		}

		@Override
		public void tcp_connected() {
		}
	};

	/**
	 * Acts on a server command by its "cmd" code. "500" and "499" set and clear the session, "801"
	 * updates the highway section, "802" and "804" queue broadcasts and markers, and "803" queues
	 * event pop-ups.
	 */
	private void handleCommand(JSONObject obj) {
		String cmd = JsonUtil.GetString(obj, "cmd");
		if (cmd.equalsIgnoreCase("500")) {
			JSONObject data = JsonUtil.GetJsonObject(obj, "data");
			session = ObjectHelper.Convert2Int(JsonUtil.GetString(data, "index"));
			Log.e("session", String.valueOf(session));
		} else if (cmd.equalsIgnoreCase("499")) {
			session = -1;
		} else if (cmd.equalsIgnoreCase("801")) {
			JSONObject data = JsonUtil.GetJsonObject(obj, "data");
			if (data != null) {
				int roadid = ObjectHelper.Convert2Int(JsonUtil.GetString(data, "roadid"));
				int startstation = ObjectHelper.Convert2Int(JsonUtil.GetString(data, "startstation"));
				int endstation = ObjectHelper.Convert2Int(JsonUtil.GetString(data, "endstation"));
				int direction = ObjectHelper.Convert2Int(JsonUtil.GetString(data, "direction"));
				// A road missing from the local RoadOldDAL table clears the highway state and
				// hides both the list and its toggle.
				if(new RoadOldDAL(this).Select(roadid)!=null){
					// The list is rebuilt only when the road, start station or direction changes,
					// or when the list is hidden. A change in the end station alone is stored only
					// on the next rebuild.
					if (roadid != roadold || startstation != s1 || direction != dir||lvHighway.getVisibility()!=View.VISIBLE) {
						roadold = roadid;
						s1 = startstation;
						s2 = endstation;
						dir = direction;
						Log.e("s1,s2", s1 + "," + s2);
						drawHighway(String.valueOf(roadold), String.valueOf(dir));
					}
				}else{
					roadold = 0;
					s1 = 0;
					s2 = 0;
					dir = -1;
					mHandler.sendEmptyMessage(Type_Highway_Hide_2);
				}
			} else {
				if(roadold>0){
					mHandler.sendEmptyMessage(Type_Highway_Hide);
					roadold = 0;
					s1 = 0;
					s2 = 0;
					dir = -1;
				}
			}
		} else if (cmd.equalsIgnoreCase("802")) {
			// 播报
			JSONArray arr;
			try {
				arr = obj.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject object = arr.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					String poiId = JsonUtil.GetString(object, "poiid");
					map.put("poiid", poiId);
					String poitype = JsonUtil.GetString(object, "poitype");
					map.put("poitype", poitype);
					String longitude = JsonUtil.GetString(object, "longitude");
					map.put("longitude", longitude);
					String latitude = JsonUtil.GetString(object, "latitude");
					map.put("latitude", latitude);
					String content = JsonUtil.GetString(object, "content");
					map.put("content", content);
					// Camera entries become pop-up pages. Other entries queue their text (when
					// non-empty) and get a marker when both coordinates are positive.
					if (poitype.equalsIgnoreCase(DeviceTypeEnum.CCTV.getCode())) {
						Message msg = new Message();
						msg.obj = object.toString();
						msg.what = Type_CCTV;
						mHandler.sendMessage(msg);
					} else {
						if (!TextUtils.isEmpty(content)
								&& !poitype.equalsIgnoreCase(DeviceTypeEnum.CCTV
										.getCode())) {
							map.put("content", content);
							map.put("interval", "0");
							broadcastContents.add(map);
						}
						double lat = ObjectHelper.Convert2Double(latitude);
						double lon = ObjectHelper.Convert2Double(longitude);
						if (lat > 0 && lon > 0) {
							LatLng end = new LatLng(lat, lon);
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(poitype).snippet(content);
							markerOption.perspective(true);
							markerOption.draggable(true);
							if (poitype.equalsIgnoreCase(PoiTypeEnum.收费站.getCode())) {
								markerOption.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_mapstation));
							} else if (poitype
									.equalsIgnoreCase(DeviceTypeEnum.超速仪.getCode())) {
								markerOption.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_maptest));
							} else if (poitype.equalsIgnoreCase(DeviceTypeEnum.VMS
									.getCode())) {
								markerOption.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_mapcamera));
							} else {
								markerOption.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_mapservice));
							}
							// These markers are removed in arrival order by removeBroadcast.
							broadcastMarkers.add(aMap.addMarker(markerOption));
						}

						// One Type_Broadcast is sent per non-camera entry, and each advances the
						// display by at most one queued text.
						Message msg = new Message();
						msg.what = Type_Broadcast;
						mHandler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cmd.equalsIgnoreCase("803")) {
			// 社会提醒
			JSONArray arr;
			try {
				arr = obj.getJSONArray("data");
				// Each entry goes to the handler as its own message, so each one adds a pager page
				// and a marker in order.
				for (int i = 0; i < arr.length(); i++) {
					JSONObject object = arr.getJSONObject(i);
					Message msg = new Message();
					msg.what = Type_Event;
					msg.obj = object;
					mHandler.sendMessage(msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (cmd.equalsIgnoreCase("804")) {
			JSONArray arr;
			try {
				arr = obj.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject object = arr.getJSONObject(i);
					String pointid = JsonUtil.GetString(object, "pointid");
					String longitude = JsonUtil.GetString(object, "longitude");
					String latitude = JsonUtil.GetString(object, "latitude");
					String pointname = JsonUtil.GetString(object, "pointname");
					// Double.parseDouble throws on a malformed coordinate. The exception ends the
					// whole "804" loop, and the final Type_Broadcast is then not sent.
					if (!TextUtils.isEmpty(longitude)
							&& !TextUtils.isEmpty(latitude)) {
						double lat = Double.parseDouble(latitude);
						double lon = Double.parseDouble(longitude);
						LatLng end = new LatLng(lat, lon);
						MarkerOptions markerOption = new MarkerOptions();
						markerOption.position(end);
						markerOption.title(pointname).snippet(pointname);
						markerOption.perspective(true);
						markerOption.draggable(true);

						markerOption.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_mapbroadcast));
						broadcastMarkers.add(aMap.addMarker(markerOption));
					}

					// Every non-empty voice text is queued with its own interval and id. An entry
					// without "voicetext" throws and ends the loop.
					JSONArray arrContent = object.getJSONArray("voicetext");
					for (int j = 0; j < arrContent.length(); j++) {
						JSONObject obj1 = arrContent.getJSONObject(j);
						String content = JsonUtil.GetString(obj1, "content");
						if (!TextUtils.isEmpty(content)) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("content", content);
							map.put("interval",
									JsonUtil.GetString(obj1, "interval"));
							map.put("id", JsonUtil.GetString(obj1, "id"));
							broadcastContents.add(map);
						}
					}
				}
				Message msg = new Message();
				msg.what = Type_Broadcast;
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses the loaded stations when they belong to the same road and only updates the start
	 * station in each row. Otherwise it loads the road's stations again.
	 */
	private void drawHighway(String roadoldid, String direction) {
		if (roadstations == null || roadstations.size() <= 0
				|| !roadoldid.equalsIgnoreCase(String
						.valueOf(roadstations.get(0).getRoadOldId()))) {

			new loadRoadDataTask().execute(roadoldid, direction);
		} else {
			// Row maps are changed in place, and the adapter is told about it through the handler
			// so the refresh runs on the UI thread.
			for (int i = mylist.size()-1; i >= 0; i--) {
				HashMap<String, String> map = mylist.get(i);
				map.put("startstation", String.valueOf(s1));
			}
			mHandler.sendEmptyMessage(Type_Highway_Adapter);
			mHandler.sendEmptyMessage(Type_Highway_Show);
		}
	}

	/**
	 * Fetches the stations for a road and direction from the line web service and rebuilds the
	 * highway rows from them.
	 */
	class loadRoadDataTask extends
			AsyncTask<String, Object, List<RoadStationSiteMDL>> {
		String direction = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<RoadStationSiteMDL> doInBackground(String... params) {
			int roadoldid = ObjectHelper.Convert2Int(params[0]);
			direction = params[1];
			JSONObject result = new LineWS().getStationByLines(roadoldid,
					direction);
			List<RoadStationSiteMDL> roadStation = (List<RoadStationSiteMDL>) JsonTransfer
					.fromJson(result,
							new TypeToken<List<RoadStationSiteMDL>>() {
							}.getType());
			return roadStation;
		}

		@Override
		protected void onPostExecute(List<RoadStationSiteMDL> result) {
			super.onPostExecute(result);
			// roadstations is replaced even when the result is null, which leaves it empty so the
			// next drawHighway reloads.
			roadstations = new ArrayList<RoadStationSiteMDL>();
			if (result != null) {
				roadstations.addAll(result);
				mylist.clear();
				// Rows are added from the last station to the first. The first station ends up as
				// the bottom row and is the one marked arrawup "1".
				for (int i = roadstations.size()-1; i >= 0; i--) {
					RoadStationSiteMDL station = roadstations.get(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("stationname", station.getStationName());
					map.put("pointtype", station.getPointtype());
					map.put("mile", String.valueOf(station.getMiles()));
					map.put("startstation", String.valueOf(s1));
					map.put("poiid", String.valueOf(station.getPoiId()));
					map.put("trafficcolor", station.getTrafficColorCode());
					if(i==0){
						map.put("arrawup","1");
					}else{
						map.put("arrawup","0");
					}
					mylist.add(map);
				}

				highwayAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(Type_Highway_Show);
			}
		}

	}

	/**
	 * Scrolls smoothly on API 8 and above and jumps directly on older versions.
	 */
	private void setListViewPos(int pos) {
		lvHighway.setSelected(true);
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			lvHighway.smoothScrollToPosition(pos);
		} else {
			lvHighway.setSelection(pos);
		}
	}

	/**
	 * Camera entries in the same order as cctvMarkers. tempcctv is the entry whose picture URLs
	 * are being fetched.
	 */
	List<CCTV> dataList;
	private CCTV tempcctv;

	/**
	 * Shows the camera dialog at once, fetches the picture URLs for one device and fills tempcctv
	 * from the first element of "data".
	 */
	class loadCCTVUrlTask extends AsyncTask<String, String, JSONObject> {
		List<CCTV> cctvs = new ArrayList<CCTV>();
		String deviceid;
		ShowCCTVsDialog dialog = DialogHelper.showCCTVsDialog(NaviActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null or failed reply closes the dialog without showing anything.
			if (result == null || !JsonUtil.GetJsonStatu(result)) {
				dialog.dismiss();
			} else if (JsonUtil.GetJsonStatu(result)) {
				try {
					JSONArray array = result.getJSONArray("data");
					JSONObject object = (JSONObject) array.opt(0);
					tempcctv.setImageurl3(JsonUtil.GetString(object,
							"picturefile3"));
					tempcctv.setImageurl2(JsonUtil.GetString(object,
							"picturefile2"));
					tempcctv.setImageurl(JsonUtil.GetString(object,
							"picturefile"));
					if (JsonUtil.GetString(object, "isfavorite")
							.equalsIgnoreCase("0")) {
						tempcctv.setIsfav(false);
					} else {
						tempcctv.setIsfav(true);
					}
					tempcctv.setModified(JsonUtil.GetString(object,
							"picturetime"));
					tempcctv.setPoiName(JsonUtil.GetString(object, "name"));
					cctvs.add(tempcctv);

					dialog.setData(cctvs);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			deviceid = params[0];
			// 从登录login对象获取userid
			String userId = "";
			if (getCurrApplication().isLogin()) {
				userId = getCurrApplication().getUserLoginer(NaviActivity.this)
						.getUserid();
			}
			return new CctvWS().GetCCTVPictureURL(deviceid,
					ObjectHelper.Convert2Int(userId));
		}
	}

	/**
	 * Asks the location web service for the socket address tied to the key and device id, then
	 * opens the socket on a new thread.
	 */
	private class loadSocketsTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (JsonUtil.GetJsonStatu(result)) {
				String socketip;
				int socketport;
				try {
					JSONObject object = result.getJSONArray("data")
							.getJSONObject(0);
					socketip = JsonUtil.GetString(object, "socketip");
					socketport = ObjectHelper.Convert2Int(JsonUtil
							.GetString(object, "socketport"));
					// Any previous connection is closed before it is replaced, so only one socket
					// writes reports.
					if (tcp != null) {
						tcp.disconnect();
					}
					tcp = new TCPSocketConnect(tcpcallbak);
					tcp.setAddress(socketip, socketport);
					tcpThread = new Thread(tcp);
					tcpThread.start();
				} catch (Exception e) {
					Log.e("tcpError", e.getMessage());
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String appkey = params[0];
			String deviceid = params[1];
			JSONObject result = new LocationWS().getSockets(appkey, deviceid);
			return result;
		}
	}

	/**
	 * Adds a camera page to the pager and a camera marker at the same index in popMarkers, selects
	 * the new page and opens the pager.
	 */
	private void showCCTVPop(JSONObject object) {
		String poiid = JsonUtil.GetString(object, "poiid");
		String poitype = JsonUtil.GetString(object, "poitype");
		String longitude = JsonUtil.GetString(object, "longitude");
		String latitude = JsonUtil.GetString(object, "latitude");
		String content = JsonUtil.GetString(object, "content");

		String name = JsonUtil.GetString(object, "name");
		String url = JsonUtil.GetString(object, "remark");
		
		View cctvView = LayoutInflater.from(this).inflate(
				R.layout.view_navi_cctv, null);
		TextView tvTitle = (TextView) cctvView.findViewById(R.id.tvTitle);
		ImageView imgPic = (ImageView) cctvView.findViewById(R.id.imgPic);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgPic
				.getLayoutParams();
		// The picture is a square half as wide as the screen.
		params.height = DensityHelper.getScreenWidth(this) / 2;
		params.width = params.height;
		if (!TextUtils.isEmpty(name)) {
			tvTitle.setText(name);
		}

		if (!TextUtils.isEmpty(url)) {
			CurrApplication.appImages.DisplayImage(url, imgPic,
					R.drawable.base_nodata, false);
		}
		
		popViews.add(cctvView);
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(popViews.size() - 1);

		double lat = ObjectHelper.Convert2Double(latitude);
		double lon = ObjectHelper.Convert2Double(longitude);
		LatLng end = new LatLng(lat, lon);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(poitype).snippet(content);
		markerOption.perspective(true);
		markerOption.draggable(true);

		markerOption
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcamera));
		popMarkers.add(aMap.addMarker(markerOption));

		if (rlPopContent.getVisibility() != View.VISIBLE) {
			openPopView();
		}
	}

	/**
	 * Adds an event page and a marker in the same way as showCCTVPop. Events of the 计划施工 type get
	 * the construction icon.
	 */
	private void showEventPop(JSONObject object) {
		String eventid = JsonUtil.GetString(object, "eventid");
		String eventtype = JsonUtil.GetString(object, "eventtype");
		String longitude = JsonUtil.GetString(object, "longitude");
		String latitude = JsonUtil.GetString(object, "latitude");
		String content = JsonUtil.GetString(object, "content");

		View eventView = LayoutInflater.from(this).inflate(
				R.layout.view_navi_event, null);
		TextView tvContent = (TextView) eventView.findViewById(R.id.tvContent);
		tvContent.setText(content);
		popViews.add(eventView);
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(popViews.size() - 1);

		double lat = ObjectHelper.Convert2Double(latitude);
		double lon = ObjectHelper.Convert2Double(longitude);
		LatLng end = new LatLng(lat, lon);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(eventtype).snippet(content);
		markerOption.perspective(true);
		markerOption.draggable(true);

		if(eventtype.equalsIgnoreCase(EventTypeEnum.计划施工.getCode())){
			markerOption
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcon));
		}else{
			markerOption
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapevent));
		}
		popMarkers.add(aMap.addMarker(markerOption));

		if (rlPopContent.getVisibility() != View.VISIBLE) {
			openPopView();
		}
	}

	/**
	 * Drops the oldest broadcast text with its oldest marker and the oldest pop-up page with its
	 * marker, keeping each page aligned with its marker. broadcastIndex moves to the newest
	 * remaining text.
	 */
	private synchronized void removeBroadcast() {

		if (broadcastContents != null && broadcastContents.size() > 0) {
			broadcastContents.remove(0);
			if (broadcastMarkers.size() > 0) {
				broadcastMarkers.get(0).remove();
				broadcastMarkers.remove(0);
			}
			broadcastIndex = broadcastContents.size() - 1;
		}

		// popMarkers is assumed to have one entry per page, since showCCTVPop and showEventPop
		// always add both.
		if (popViews != null && popViews.size() > 0) {
			popViews.remove(0);
			popMarkers.get(0).remove();
			popMarkers.remove(0);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replays testroute as simulated fixes, one per second, until terminate is called or the route
	 * ends. isRunning is volatile because the UI thread clears it while this thread reads it.
	 */
	private class TestRun implements Runnable {
		private volatile boolean isRunning = true;

		public void start() {
			this.isRunning = true;
		}

		public void terminate() {
			this.isRunning = false;
		}

		@Override
		public void run() {
			try {
				if (testroute != null && testroute.size() > 0) {
					// The track is rebuilt from simulated points only, and every fifth point
					// triggers a position report from this worker thread.
					pois.clear();
					int direction = 0;
					int step = 0;
					for (int i = 0, aa = 0; i < testroute.size() && isRunning; i++) {
						final LatLng currPoint = new LatLng(testroute.get(i)
								.getLatitude(), testroute.get(i).getLongitude());
						
						if(i>0){
							LatLng prePoint = new LatLng(
									testroute.get(i-1).getLatitude(),
									testroute.get(i-1).getLongitude());
							// Consecutive identical points give a NaN angle, which becomes 0 when
							// cast to int.
							direction = (int) getAngle(prePoint, currPoint);
						}
						// The simulated fix has only latitude and longitude, so its speed and
						// bearing are sent as 0.
						final AMapLocation aMapLocation = new AMapLocation("");
						aMapLocation.setLatitude(currPoint.latitude);
						aMapLocation.setLongitude(currPoint.longitude);
						pois.add(aMapLocation);
						
						if(++step==5){
							searchPoi();
							step = 0;
							clearMarkersFlag++;
						}
						final int moveDirection = direction;
						// The map and the location listener inherited from the base activity are
						// updated on the UI thread. Camera following stops after a touch and
						// resumes on the third posted step.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mListener.onLocationChanged(aMapLocation);
								initMapZoom = aMap.getCameraPosition().zoom;
								if (clearMarkersFlag >= 8) {
									removeBroadcast();
								}
								if (isMoveTo) {
									animTo(currPoint, initMapZoom, moveDirection);
								} else {
									mapcount++;
									if (mapcount >= 3) {
										isMoveTo = true;
									}
								}
							}
						});
						try {
							Thread.sleep(1000);
							aa++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts an asynchronous drive-route search between two points. routeSearchListener receives
	 * the result and starts the replay.
	 */
	private void naviTest(LatLng firstLng, LatLng secLng) {
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(routeSearchListener);
		FromAndTo fromAndTo = new FromAndTo(
				new LatLonPoint(firstLng.latitude, firstLng.longitude),
				new LatLonPoint(secLng.latitude, secLng.longitude));
		DriveRouteQuery query = new DriveRouteQuery(fromAndTo,
				0, null, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}

	OnRouteSearchListener routeSearchListener = new OnRouteSearchListener() {

		@Override
		public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

		}

		// Takes only the first path and joins all its step polylines into testroute. The replay
		// starts only when at least one point was returned.
		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
			DialogHelper.closeProgressDialog();
			if (rCode == 0) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					DrivePath drivePath = result.getPaths().get(0);
					List<DriveStep> steps = drivePath.getSteps();
					testroute.clear();
					for (DriveStep driveStep : steps) {
						testroute.addAll(driveStep.getPolyline());
					}
					if (testroute.size() > 0) {
						isMoniFlag = true;
						testrun.start();
						moniThread = new Thread(testrun);
						moniThread.start();
					}
				}
			}
		}

		@Override
		public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

		}
	};

	/**
	 * One instance shared by the checkbox, routeSearchListener, onPause and onResume.
	 */
	private TestRun testrun = new TestRun();

	/**
	 * Resets the broadcast and pop-up state and the highway toggle when the test replay is
	 * switched off.
	 */
	private void clearData() {
		broadcastContents.clear();
		broadcastIndex = -1;
		for (Marker marker : broadcastMarkers) {
			marker.remove();
		}
		broadcastMarkers.clear();
		for (Marker marker : popMarkers) {
			marker.remove();
		}
		popMarkers.clear();
		popViews.clear();
		adapter.notifyDataSetChanged();
		if(rlPopContent.getVisibility()==View.VISIBLE){
			closePopView();
		}
		// Unchecking fires changeListener, which closes the highway list before the toggle is
		// hidden.
		tgHighway.setChecked(false);
		tgHighway.setVisibility(View.GONE);
		tvBroadcast.setText("");
	}
}
