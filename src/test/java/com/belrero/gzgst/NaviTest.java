/*
 * Drives the driving-companion map, navigation search, address choice, map settings and offline
 * maps under Robolectric, with the backend and a push-server connection. Every test starts from
 * the home screen. Positions are fed in through AppHost.locate or through LocationManager
 * readings. The drive helper advances the main looper's clock six seconds before each position,
 * and report also sleeps about five seconds of wall time so the map sends its position. The until
 * helper polls a condition while letting the looper and other threads run. Static GlobalData flags
 * changed by a test are reset in finally blocks.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.sqlservice.NaviFavDAL;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The driving companion: the live map with the push server's messages, its layers, the navigation hand-off, navigation search, addresses, map settings and offline maps. */
@RunWith(RobolectricTestRunner.class)
public class NaviTest {
	private BackendServer backend;
	private NewMainActivity home;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
		// Every test opens the home screen first.
		home = AppHost.start(NewMainActivity.class, new Intent());
	}

	private static void click(View view) {
		view.performClick();
		AppHost.settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lets the app, its plain threads and the push server's connection work until done (at most about ten seconds). */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Runs up to 100 rounds of settle plus a 50 ms sleep; the sleeping lets background threads
		// and the socket progress in real time. It does not fail on timeout; callers assert
		// afterwards. A last settle runs anything posted during the final round.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			AppHost.settle();
			Thread.sleep(50);
		}
		AppHost.settle();
	}

	/** The next fix, some seconds of the device's time after the last. */
	private static void drive(double lat, double lon) {
		// Advancing the looper clock runs delayed tasks and places each position six
		// device-seconds after the previous one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		AppHost.locate(lat, lon, "贵阳市");
	}

	/** A fix of a provider with an address, as the location SDK gives it. */
	private static void fix(String provider, double lat, double lon, String address) {
		// Stamped with the current elapsed realtime and carrying an "address" extra, then
		// delivered to the LocationManager's listeners.
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Bundle extras = new Bundle();
		extras.putString("address", address);
		fix.setExtras(extras);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppHost.settle();
	}

	/** The companion map reports its position once five seconds of fixes have passed (wall clock). */
	private static void report(double lat, double lon) throws InterruptedException {
		// 5.1 s is just over the five seconds, so the drive that follows is the one the map
		// reports.
		Thread.sleep(5100);
		drive(lat, lon);
	}

	/**
	 * Joins the key's values with commas in row order. It returns "" for no rows, and a missing
	 * key appends "null".
	 */
	private static String column(List<? extends Map<String, String>> rows, String key) {
		StringBuilder s = new StringBuilder();
		for (Map<String, String> row : rows)
			s.append(s.length() > 0 ? "," : "").append(row.get(key));
		return s.toString();
	}

	private static void layer(NaviActivity navi, int toggle) {
		PopupWindow menu;
		// One click may not leave the menu showing, so it clicks until it does. The loop never
		// ends if the menu never shows.
		do {
			click(navi.findViewById(R.id.btnMenu));
			menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		} while (!menu.isShowing());
		click(menu.getContentView().findViewById(toggle));
		assertFalse(menu.isShowing());
	}

	/** A layer's markers once its plain thread has added count of them. */
	private static List<Marker> markers(NaviActivity navi, String layer, int count) throws InterruptedException {
		// Reads the screen's private list by name through reflection. Another thread fills it, so
		// the helper polls until the count is reached; the assert fails if the count is not
		// reached in time.
		List<Marker> markers = ReflectionHelpers.getField(navi, layer);
		until(() -> markers.size() == count);
		assertEquals(count, markers.size());
		return markers;
	}

	/** Taps a marker's info window. */
	private static void tap(NaviActivity navi, Marker marker) {
		// Shows the marker's window and then clicks pouView, the view the screen uses for that
		// window.
		marker.showInfoWindow();
		AppHost.settle();
		click(navi.pouView);
	}

	private static Intent next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void theCompanionMapFollowsThePositionAndShowsTheSegmentBroadcastsEventsAndCamerasThePushServerSends() throws Exception {
		// This home entry opens the companion map.
		click(home.findViewById(R.id.llrightitem2_bottom));
		assertEquals("NaviActivity", AppHost.next(home));
		NaviActivity navi = AppHost.start(NaviActivity.class, new Intent());
		// Waits for a positive session before driving; the other companion-map tests do the same.
		until(() -> navi.session > 0);
		// on 贵遵高速 from 扎佐服务区 towards 息烽
		drive(26.90, 106.71);
		drive(26.915, 106.712);
		report(26.93, 106.715);
		// Waits for all that the push server sends: 3 pop-up views, 2 broadcasts and the visible
		// highway strip.
		until(() -> navi.popViews.size() == 3 && navi.broadcastContents.size() == 2 && navi.tgHighway.getVisibility() == View.VISIBLE);
		// The camera followed the last reported latitude.
		assertEquals(26.93, navi.aMap.getCameraPosition().target.latitude, 1e-9);

		assertEquals(1, navi.roadold);
		assertEquals(102, navi.s1);
		click(navi.tgHighway);
		assertEquals(View.VISIBLE, navi.lvHighway.getVisibility());
		// The strip lists the highway's four stations in this order.
		assertEquals("遵义南,息烽,扎佐,贵阳北", column(navi.mylist, "stationname"));
		assertEquals(4, navi.lvHighway.getAdapter().getCount());

		// Both broadcasts arrive in order, and the text line shows the later one.
		assertEquals("前方20.0公里息烽收费站,前方连续下坡，请控制车速，保持安全车距", column(navi.broadcastContents, "content"));
		assertEquals("前方连续下坡，请控制车速，保持安全车距", navi.tvBroadcast.getText().toString());
		assertEquals("息烽摄像头", text(navi.popViews.get(0), R.id.tvTitle));
		assertEquals("贵遵高速扎佐至息烽段：两车追尾，占用超车道，车辆缓行", text(navi.popViews.get(1), R.id.tvContent));
		assertEquals("贵遵高速扎佐至息烽段：因凝冻实行交通管制，货车禁止上路", text(navi.popViews.get(2), R.id.tvContent));
		assertEquals(View.VISIBLE, navi.rlPopContent.getVisibility());
		assertEquals(3, navi.popMarkers.size());
		assertEquals(2, navi.broadcastMarkers.size());

		// Back asks for confirmation, and only the positive button closes the map.
		navi.onBackPressed();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出路况导航", shadowOf(leave).getMessage().toString());
		click(leave.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(navi.isFinishing());
	}

	@Test
	public void leavingTheCompanionMapClosesItsPushServerConnection() throws Exception {
		ActivityController<NaviActivity> screen = Robolectric.buildActivity(NaviActivity.class, new Intent()).setup();
		NaviActivity navi = screen.get();
		until(() -> navi.session > 0);
		// The thread is captured before destroy, so the test can join it afterwards; within 5 s it
		// must have ended.
		Thread connection = navi.tcpThread;
		screen.pause().stop().destroy();
		connection.join(5000);
		assertFalse(connection.isAlive());
	}

	@Test
	public void withoutAPushServerAddressTheMapAsksAgainAtItsNextReportAndOffTheHighwaysTheStripCloses() throws Exception {
		JsonArray sockets = backend.table("sockets");
		JsonArray address = sockets.deepCopy();
		NaviActivity navi;
		try {
			// Removing the only sockets row leaves no push-server address at start, so tcp stays
			// null. The row is restored straight after start, so the next report can find it.
			sockets.remove(0);
			navi = AppHost.start(NaviActivity.class, new Intent());
			assertNull(navi.tcp);
		} finally {
			sockets.addAll(address);
		}
		drive(26.90, 106.71);
		report(26.93, 106.715);
		until(() -> navi.session > 0);
		// The first report gets a session but no highway, so roadold is still 0.
		assertEquals(0, navi.roadold);

		report(26.95, 106.72);
		until(() -> navi.tgHighway.getVisibility() == View.VISIBLE);
		click(navi.tgHighway);
		assertEquals(View.VISIBLE, navi.lvHighway.getVisibility());
		// 贵阳 city centre, far from the highways
		report(26.57, 106.71);
		// Once the position leaves the highways, roadold returns to 0 and the station list is
		// hidden.
		until(() -> navi.roadold == 0);
		AppHost.settle();
		assertEquals(View.GONE, navi.lvHighway.getVisibility());
	}

	@Test
	public void theMenusLayersShowTheirMarkersWhoseDialogsOpenAndATollGateGetsARouteAndLiveTrafficTurnsOn() throws Exception {
		NaviActivity navi = AppHost.start(NaviActivity.class, new Intent());
		AppHost.locate(26.60, 106.70, "贵阳市");
		// Three aligned arrays: the menu toggle, the marker field it fills, and the expected
		// count.
		int[] layers = { R.id.btnToll, R.id.btnMapService, R.id.btnConn, R.id.btnVMS, R.id.btnCCTV, R.id.btnEvent, R.id.btnConstruction };
		String[] names = { "tollMarkers", "serviceMarkers", "connMarkers", "vmsMarkers", "cctvMarkers", "eventMarkers", "conMarkers" };
		int[] counts = { 13, 6, 1, 3, 6, 3, 1 };
		for (int i = 0; i < layers.length; i++) {
			layer(navi, layers[i]);
			markers(navi, names[i], counts[i]);
		}
		Marker toll = markers(navi, "tollMarkers", 13).get(1);
		assertEquals("扎佐", toll.getTitle());
		// The snippet gives the straight-line distance from the position at 26.60,106.70.
		assertEquals("离我直线距离：27.8km", toll.getSnippet());

		tap(navi, toll);
		Dialog gate = ShadowDialog.getLatestDialog();
		assertEquals("扎佐", text(gate.getWindow().getDecorView(), R.id.tvName));
		// Drawing a route to the gate sets driveline.
		click(gate.findViewById(R.id.btnDraw));
		assertNotNull(navi.driveline);
		for (Marker event : markers(navi, "eventMarkers", 3)) {
			if ("交通事故".equals(event.getTitle()))
				tap(navi, event);
		}
		assertEquals("扎佐~息烽", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvStation));
		tap(navi, markers(navi, "serviceMarkers", 6).get(0));
		assertEquals("扎佐服务区", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvName));
		// Camera markers open their dialog on showInfoWindow alone, with no tap on pouView.
		markers(navi, "cctvMarkers", 6).get(0).showInfoWindow();
		AppHost.settle();
		assertEquals("扎佐摄像头", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.base_tvcctvdialogTitle));

		try {
			// The traffic toggle sets a static flag that outlives the test, so it is reset in
			// finally.
			click(navi.tgTraffic);
			assertTrue(GlobalData.isRoadTraff);
		} finally {
			GlobalData.isRoadTraff = false;
		}
	}

	@Test
	public void anInterchangeHandsTheStartAndEndToTheNavigatorOnceThereIsAPosition() throws Exception {
		NaviActivity navi = AppHost.start(NaviActivity.class, new Intent());
		layer(navi, R.id.btnConn);
		Marker conn = markers(navi, "connMarkers", 1).get(0);
		conn.showInfoWindow();
		AppHost.settle();
		// With no position yet, the goto button starts nothing.
		click(navi.pouView.findViewById(R.id.ivGoto));
		assertNull(next(navi));

		AppHost.locate(26.60, 106.70, "贵阳市");
		conn.showInfoWindow();
		AppHost.settle();
		click(navi.pouView.findViewById(R.id.ivGoto));
		// Once a position exists, the goto intent carries it as the start and the interchange as
		// the end.
		BNavigatorActivity navigator = AppHost.start(BNavigatorActivity.class, next(navi));
		assertEquals("起点：26.6,106.7", text(navigator.getWindow().getDecorView(), R.id.tvStart));
		assertEquals("终点：马场坪互通\n26.45,107.44", text(navigator.getWindow().getDecorView(), R.id.tvEnd));
	}

	/**
	 * Opens the address selector with the given type extra.
	 */
	private static NaviSearchSelectAddressActvitiy address(String type) {
		return AppHost.start(NaviSearchSelectAddressActvitiy.class, new Intent().putExtra("type", type));
	}

	/**
	 * Types the keyword, presses search, and starts the result screen from the intent that was
	 * launched.
	 */
	private static NaviSearchResultActivity search(NaviSearchSelectAddressActvitiy address, String keyword) {
		((EditText) address.findViewById(R.id.etSearch)).setText(keyword);
		click(address.findViewById(R.id.btnSearch));
		return AppHost.start(NaviSearchResultActivity.class, next(address));
	}

	private static View row(Activity screen, int list, int i) {
		ListView rows = (ListView) screen.findViewById(list);
		return rows.getAdapter().getView(i, null, rows);
	}

	/**
	 * Counts the rows NaviFavDAL stores for the type in the app's database.
	 */
	private static int saved(String type) {
		return new NaviFavDAL(RuntimeEnvironment.getApplication()).SelectByType(type).size();
	}

	@Test
	public void aKeywordFindsPlacesThatShowOnTheMapAreRememberedAndKeptAsFavourites() throws Exception {
		NaviActivity navi = AppHost.start(NaviActivity.class, new Intent());
		click(navi.btnNavi);
		assertEquals("NaviSearchActivity", AppHost.next(navi));
		NaviSearchActivity search = AppHost.start(NaviSearchActivity.class, new Intent());
		// The position is set before searching, so each result carries its distance from
		// 26.60,106.70.
		AppHost.locate(26.60, 106.70, "贵阳市");
		click(search.findViewById(R.id.tvSearch));
		Intent other = next(search);
		assertEquals(NaviSearchActivity.Type_Other, other.getStringExtra("type"));
		NaviSearchResultActivity results = search(AppHost.start(NaviSearchSelectAddressActvitiy.class, other), "北京路");
		ListView list = (ListView) results.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(results, R.id.listView, 0);
		assertEquals("中国石化贵阳北京路加油站", text(row, R.id.tvName));
		assertEquals("1.56km", text(row, R.id.tvDistance));
		assertEquals(View.GONE, row.findViewById(R.id.llButtons).getVisibility());
		// Tapping a row expands its buttons and records the place in history. The row view is
		// rebuilt to see the change.
		list.performItemClick(row, 0, 0);
		row = row(results, R.id.listView, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.llButtons).getVisibility());
		assertEquals(1, saved(NaviSearchActivity.Type_History));
		// The favourite toggle adds a Type_Fav row.
		click(row.findViewById(R.id.tgFav));
		assertEquals(1, saved(NaviSearchActivity.Type_Fav));

		click(row.findViewById(R.id.btnMap));
		NaviSearchPoisMapActivity map = AppHost.start(NaviSearchPoisMapActivity.class, next(results));
		assertEquals(26.5966, map.aMap.getCameraPosition().target.latitude, 1e-9);
		// The map's info window is the first child of the map view's first child.
		TextView window = (TextView) ((ViewGroup) map.mMapView.getChildAt(0)).getChildAt(0);
		assertEquals("中国石化贵阳北京路加油站\n云岩区", window.getText().toString());
		click(row.findViewById(R.id.btnNavi));
		// Navigation starts with the place's latitude as end_x.
		assertEquals(26.5966, next(results).getDoubleExtra("end_x", 0), 1e-9);

		// the place is in the history and among the favourites
		NaviSearchSelectAddressActvitiy address = AppHost.start(NaviSearchSelectAddressActvitiy.class, other);
		assertEquals("中国石化贵阳北京路加油站", text(row(address, R.id.lvHistory, 0), R.id.tvName));
		click(address.findViewById(R.id.tvFav));
		NaviSearchFavActivity favourites = AppHost.start(NaviSearchFavActivity.class, next(address));
		row = row(favourites, R.id.listView, 0);
		assertEquals("中国石化贵阳北京路加油站", text(row, R.id.tvName));
		// Removing the favourite deletes its row and empties the list.
		click(row.findViewById(R.id.tgFav));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved(NaviSearchActivity.Type_Fav));
		assertEquals(0, ((ListView) favourites.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void homeAndCompanyAreChosenByKeywordPositionOrMapAndAnEmptyKeywordIsRefused() throws Exception {
		NaviSearchActivity search = AppHost.start(NaviSearchActivity.class, new Intent());
		// An unset home shows the prompt to set it.
		assertEquals("家：点击设置", text(search.getWindow().getDecorView(), R.id.tvHome));
		click(search.findViewById(R.id.tvHome));
		assertEquals(NaviSearchActivity.Type_Home, next(search).getStringExtra("type"));
		NaviSearchSelectAddressActvitiy address = address(NaviSearchActivity.Type_Home);
		// An empty keyword is refused with a toast, and no result screen starts.
		click(address.findViewById(R.id.btnSearch));
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
		assertNull(next(address));
		NaviSearchResultActivity results = search(address, "白云");
		((ListView) results.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		assertTrue(results.isFinishing());
		// A keyword with no match shows the no-data view.
		assertEquals(View.VISIBLE, search(address(NaviSearchActivity.Type_Home), "机场").findViewById(R.id.tvBasePageNoData).getVisibility());

		address = address(NaviSearchActivity.Type_Company);
		// With no position yet, my-location only toasts that it is searching. After the network
		// reading arrives, it saves that reading's address as the company and closes.
		click(address.findViewById(R.id.tvMyLoc));
		assertEquals("正在搜索我的当前位置", ShadowToast.getTextOfLatestToast());
		fix(LocationManager.NETWORK_PROVIDER, 26.58, 106.72, "贵阳市南明区中华南路");
		click(address.findViewById(R.id.tvMyLoc));
		assertTrue(address.isFinishing());
		search = AppHost.start(NaviSearchActivity.class, new Intent());
		assertEquals("家：中国石油贵阳白云加油站", text(search.getWindow().getDecorView(), R.id.tvHome));
		assertEquals("公司：贵阳市南明区中华南路", text(search.getWindow().getDecorView(), R.id.tvCompany));
		click(search.findViewById(R.id.tvHome));
		// With a home set, tapping it navigates to home's latitude.
		assertEquals(26.678, next(search).getDoubleExtra("end_x", 0), 1e-9);

		// a long press chooses home again, now on the map
		search.findViewById(R.id.tvHome).performLongClick();
		assertEquals(NaviSearchActivity.Type_Home, next(search).getStringExtra("type"));
		click(address(NaviSearchActivity.Type_Home).findViewById(R.id.tvMap));
		NaviSearchMapActivity map = AppHost.start(NaviSearchMapActivity.class, new Intent().putExtra("type", NaviSearchActivity.Type_Home));
		click(map.findViewById(R.id.btnOk));
		assertEquals("请在地图上点选位置", ShadowToast.getTextOfLatestToast());
		// A touch-up at the map's centre picks the point that is shown, matching the network
		// position delivered earlier.
		map.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.mMapView.getWidth() / 2f, map.mMapView.getHeight() / 2f, 0));
		assertEquals("26.58000,106.72000", text(map.getWindow().getDecorView(), R.id.tvPoint));
		click(map.findViewById(R.id.btnOk));
		assertTrue(map.isFinishing());
		search = AppHost.start(NaviSearchActivity.class, new Intent());
		assertEquals("家：26.58000,106.72000", text(search.getWindow().getDecorView(), R.id.tvHome));
	}

	@Test
	public void aPointPickedOnTheMapBeforeAnyFixIsNavigatedToOnceTheFixArrives() throws Exception {
		NaviSearchMapActivity map = AppHost.start(NaviSearchMapActivity.class, new Intent().putExtra("type", NaviSearchActivity.Type_Other));
		map.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.mMapView.getWidth() / 2f, map.mMapView.getHeight() / 2f, 0));
		// With no position, OK toasts that it is locating and starts nothing. After locate, it
		// navigates to the picked point.
		click(map.findViewById(R.id.btnOk));
		assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
		assertNull(next(map));
		AppHost.locate(26.60, 106.70, "贵阳市");
		click(map.findViewById(R.id.btnOk));
		assertEquals(26.5783, next(map).getDoubleExtra("end_x", 0), 1e-9);
	}

	@Test
	public void theMapSettingsChooseGpsTiltLiveTrafficAndBroadcastForTheCompanionMapAndOpenTheOfflineMaps() throws Exception {
		NaviSearchActivity search = AppHost.start(NaviSearchActivity.class, new Intent());
		click(search.getRightButton());
		NaviSearchSettingActivity settings = AppHost.start(NaviSearchSettingActivity.class, next(search));
		assertEquals("地图设置", text(settings.getWindow().getDecorView(), R.id.tvBaseTitle));
		// Defaults: network positioning and broadcast are on.
		assertTrue(settings.tgNetWork.isChecked());
		assertTrue(settings.tgBroadcast.isChecked());
		try {
			// Each toggle flips its GlobalData flag; turning network off sets isGPS.
			click(settings.tgNetWork);
			click(settings.tgTilt);
			click(settings.tgRoadTraff);
			click(settings.tgBroadcast);
			assertTrue(GlobalData.isGPS && GlobalData.isTilt && GlobalData.isRoadTraff);
			assertFalse(GlobalData.isBroadcast);
			click(settings.tvOffLineMap);
			assertEquals("NewOffLineMapActivity", AppHost.next(settings));

			// the companion map follows satellite fixes only, seen at a tilt
			NaviActivity navi = AppHost.start(NaviActivity.class, new Intent());
			AppHost.locate(26.60, 106.70, "贵阳市");
			// With GPS only, the locate call does not move the camera from its starting latitude.
			// A GPS reading does move it, and the camera is tilted to 45.
			assertEquals(23.14478, navi.aMap.getCameraPosition().target.latitude, 1e-9);
			fix(LocationManager.GPS_PROVIDER, 26.61, 106.71, "");
			assertEquals(26.61, navi.aMap.getCameraPosition().target.latitude, 1e-9);
			assertEquals(45, navi.aMap.getCameraPosition().tilt, 0);
		} finally {
			// Restores the defaults asserted at the start, because these static flags survive into
			// later tests.
			GlobalData.isGPS = false;
			GlobalData.isTilt = false;
			GlobalData.isRoadTraff = false;
			GlobalData.isBroadcast = true;
		}
	}

	@Test
	public void offlineCitiesDownloadWithProgressOneAfterAnotherAndAnInstalledOneIsDeletedAfterItsConfirm() throws Exception {
		NewOffLineMapActivity offline = AppHost.start(NewOffLineMapActivity.class, new Intent());
		ListView list = (ListView) offline.findViewById(R.id.listView);
		// Nine cities; each row shows a name and a size.
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("贵阳", text(row(offline, R.id.listView, 0), R.id.city_name));
		assertEquals("18.0M", text(row(offline, R.id.listView, 0), R.id.city_size));
		list.performItemClick(null, 1, 1);
		// Half a second of looper time lets the download of city 1 report progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// the download reports its progress on the way (how far it got depends on when the step started)
		assertTrue(text(row(offline, R.id.listView, 1), R.id.city_down).matches("正在下载[1-9]0%"));
		list.performItemClick(null, 0, 0);
		// A city tapped while another downloads waits in the queue.
		assertEquals("等待下载", text(row(offline, R.id.listView, 0), R.id.city_down));
		// Waits until the queued city reaches state 4; both rows then read installed.
		until(() -> offline.mapcities.get(0).getState() == 4);
		assertEquals("安装完成", text(row(offline, R.id.listView, 1), R.id.city_down));
		assertEquals("安装完成", text(row(offline, R.id.listView, 0), R.id.city_down));

		// Tapping an installed city asks before deleting. After confirming, that city moves to
		// state 6, while city 0 stays at 4.
		list.performItemClick(null, 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该离线地图？", shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("删除离线地图数据", ShadowToast.getTextOfLatestToast());
		assertEquals(4, offline.mapcities.get(0).getState());
		assertEquals(6, offline.mapcities.get(1).getState());
	}

	@Test
	public void aQueuedCityTappedAgainAndADeleteCancelledBeforeTheFirstProgressLeaveTheDownloadsInTurn() throws Exception {
		// Marks one city in the offline-map preferences before the screen opens; the later tap on
		// row 1 relies on that to get a delete confirm rather than a download.
		RuntimeEnvironment.getApplication().getSharedPreferences("amap_offline_maps", Context.MODE_PRIVATE).edit()
				.putBoolean("遵义", true).commit();
		NewOffLineMapActivity offline = AppHost.start(NewOffLineMapActivity.class, new Intent());
		ListView list = (ListView) offline.findViewById(R.id.listView);
		list.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Tapping the queued city a second time leaves it queued, and the downloads still finish
		// in turn.
		list.performItemClick(null, 4, 4);
		list.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(text(row(offline, R.id.listView, 3), R.id.city_down).matches("正在(下载|解压)\\d+%"));
		assertEquals("等待下载", text(row(offline, R.id.listView, 4), R.id.city_down));
		until(() -> offline.mapcities.get(4).getState() == 4);
		assertEquals("安装完成", text(row(offline, R.id.listView, 3), R.id.city_down));

		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 1, 1);
		// Cancelling the delete leaves city 1 installed, while city 2's download runs to the end.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		until(() -> offline.mapcities.get(2).getState() == 4);
		assertEquals("安装完成", text(row(offline, R.id.listView, 2), R.id.city_down));
		assertEquals("安装完成", text(row(offline, R.id.listView, 1), R.id.city_down));
	}
}
