/*
 * Robolectric tests walk the highway screens: the highway tab host, the list of all highways and
 * its keyword search, hot routes and the link bridge of their web page, and a road's tabbed hub
 * with its event badge, events, cameras and map layers. They also cover member favourites, the
 * highway lists and the diversion maps. Each test starts from a fresh backend and a running main
 * activity, with the static selected road cleared. Tests that edit the backend's "events" or
 * "userroads" tables restore them in finally blocks. Helpers read list rows as maps through the
 * unwrapped adapter, find the activity a tab host is showing, and settle pending work after each
 * click so that assertions see its outcome.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Highways: the highway tabs, all highways, hot routes, one road's hub with its events, cameras and map, favourite roads, the highway lists and the diversion maps. */
@RunWith(RobolectricTestRunner.class)
public class HighwayTest {
	private BackendServer backend;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
		// A static field outlives any one activity, so it is cleared here to keep one test's
		// selected road out of the next.
		GlobalData.Highway_SelectedRaod = null;
		AppHost.start(NewMainActivity.class, new Intent());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View view) {
		view.performClick();
		AppHost.settle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen that a tab host shows now. */
	private static Activity shown(TabActivity tabs) {
		// The tab host's current view belongs to the embedded tab activity, so the context of its
		// title view is that activity; the current tab must have a tvBaseTitle view.
		return (Activity) tabs.getTabHost().getCurrentView().findViewById(R.id.tvBaseTitle).getContext();
	}

	private static String screen(Intent intent) {
		// Drops the leading dot of a short class name in the app's package, so ".WebViewActivity"
		// becomes "WebViewActivity".
		return intent.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}

	private static Activity tab(TabActivity tabs, int radio) {
		// Clicks the tab's radio button and settles before asking which activity is shown.
		click(tabs.findViewById(radio));
		return shown(tabs);
	}

	private static Adapter rows(AbsListView list) {
		Adapter a = list.getAdapter();
		// Unwraps header-wrapped adapters so counts and positions cover only data rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String column(AbsListView list, String key) {
		// Joins each row's value with commas; for example, three rows with counts 2, 1 and 0 give
		// "2,1,0", a missing key appends "null", and an empty list gives "".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++)
			s.append(i > 0 ? "," : "").append(((Map<?, ?>) rows(list).getItem(i)).get(key));
		return s.toString();
	}

	private static Intent road(String roadoldid) {
		return new Intent().putExtra("roadoldid", roadoldid);
	}

	private boolean favourite(String userid, String roadoldid) {
		// Checks the backend table directly, comparing both ids as strings, so it sees what the
		// screens saved rather than what they display.
		for (JsonElement e : backend.table("userroads")) {
			if (e.getAsJsonObject().get("userid").getAsString().equals(userid)
					&& e.getAsJsonObject().get("roadoldid").getAsString().equals(roadoldid))
				return true;
		}
		return false;
	}

	@Test
	public void theHighwayTabsOpenFromTheMenuAndAskMeAndShowHotRoutesAllHighwaysAndNearbyCameras() {
		MainActivity home = AppHost.start(MainActivity.class, new Intent());
		// Both the home menu item and the ask-me phrase lead to the highway tab host.
		click(home.findViewById(R.id.tvHighway));
		assertEquals("HighwayTabActivity", AppHost.next(home));
		AskMeActivity ask = AppHost.start(AskMeActivity.class, new Intent());
		((EditText) ask.findViewById(R.id.etInput)).setText("高速路况");
		click(ask.findViewById(R.id.btnSend));
		assertEquals("HighwayTabActivity", AppHost.next(ask));

		HighwayTabActivity tabs = AppHost.start(HighwayTabActivity.class, new Intent());
		// The first tab shows by default; the other two are reached through their radio buttons.
		assertEquals("热点路段", text(shown(tabs).getWindow().getDecorView(), R.id.tvBaseTitle));
		assertEquals("高速列表", text(tab(tabs, R.id.rbtab1).getWindow().getDecorView(), R.id.tvBaseTitle));
		assertEquals("附近快拍", text(tab(tabs, R.id.rbtab2).getWindow().getDecorView(), R.id.tvBaseTitle));
	}

	@Test
	public void allHighwaysShowTheirEventAndControlCountsAndTheKeywordFilters() {
		AllHighwayActivity all = AppHost.start(AllHighwayActivity.class, new Intent());
		ListView list = (ListView) all.findViewById(R.id.lvHighway);
		// Rows come in this road order, with their event counts and control counts beside them.
		assertEquals("贵遵高速,贵新高速,贵黄高速", column(list, "ShortName"));
		assertEquals("2,1,0", column(list, "EventCount"));
		assertEquals("1,0,0", column(list, "ConCount"));

		// The right title button opens the search bar.
		click(all.getRightButton());
		assertEquals(View.VISIBLE, all.findViewById(R.id.llSearch).getVisibility());
		EditText keyword = (EditText) all.findViewById(R.id.etSearch);
		keyword.setText("G60");
		click(all.findViewById(R.id.btnSearch));
		// "G60" matches only the third road, and tapping that row opens the hub with roadoldid
		// "3".
		assertEquals("贵黄高速", column(list, "ShortName"));
		list.performItemClick(null, 0, 0);
		Intent hub = shadowOf(all).getNextStartedActivity();
		assertEquals("3", hub.getStringExtra("roadoldid"));

		keyword.setText("G75");
		click(all.findViewById(R.id.btnSearch));
		// "G75" matches the other two roads.
		assertEquals("贵遵高速,贵新高速", column(list, "ShortName"));
		// The list follows the keyword text as it changes: clearing it brings back all three roads
		// without pressing search.
		keyword.setText("");
		assertEquals("贵遵高速,贵新高速,贵黄高速", column(list, "ShortName"));
	}

	@Test
	public void offlineTheHighwaysAreListedWithoutCounts() {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the road names still appear, but every event count is 0.
		shadowOf(net).setActiveNetworkInfo(null);
		AllHighwayActivity all = AppHost.start(AllHighwayActivity.class, new Intent());
		assertEquals("暂无网络...", toast());
		ListView list = (ListView) all.findViewById(R.id.lvHighway);
		assertEquals("贵遵高速,贵新高速,贵黄高速", column(list, "ShortName"));
		assertEquals("0,0,0", column(list, "EventCount"));
	}

	@Test
	public void aHotRouteOpensItsPageWhoseLinksOpenAWebPageAServiceAreaAndAStation() throws Exception {
		HotLineActivity hot = AppHost.start(HotLineActivity.class, new Intent());
		ListView list = (ListView) hot.findViewById(R.id.listView);
		// Three hot routes are listed; tapping one opens its detail page, titled with the route.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(hot).getNextStartedActivity();
		assertEquals("贵阳-都匀", opened.getStringExtra("title"));

		HotLineDetailActivity page = AppHost.start(HotLineDetailActivity.class, opened);
		assertEquals("贵阳-都匀", text(page.getWindow().getDecorView(), R.id.tvBaseTitle));
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("http://203.0.113.1/gde/hotline/2.html", shadowOf(web).getLastLoadedUrl());
		// The page's bridge object is registered on the web view under the name "qttactivity".
		HotLineDetailActivity.JavascriptInterface links = (HotLineDetailActivity.JavascriptInterface) shadowOf(web)
				.getJavascriptInterface("qttactivity");
		// the page can call it (targetSdkVersion 19 exposes only annotated methods)
		assertTrue(links.getClass().getMethod("autoclick", String.class, String.class).isAnnotationPresent(JavascriptInterface.class));

		// Each link kind opens a different screen: "url" a web page with the address in the "url"
		// extra, "service" the service-area tabs with "poiid", and "station" a map point whose
		// "object" extra is a map holding the station's name and address.
		links.autoclick("url", "http://203.0.113.1/gde/news/1.html");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals("WebViewActivity", screen(next));
		assertEquals("http://203.0.113.1/gde/news/1.html", next.getStringExtra("url"));
		links.autoclick("service", "109");
		next = shadowOf(page).getNextStartedActivity();
		assertEquals("ServiceAreaTabActivity", screen(next));
		assertEquals("109", next.getStringExtra("poiid"));
		links.autoclick("station", "108");
		next = shadowOf(page).getNextStartedActivity();
		assertEquals("MapPoiActivity", screen(next));
		Map<?, ?> station = (Map<?, ?>) next.getSerializableExtra("object");
		assertEquals("龙里", station.get("name"));
		assertEquals("G75贵新高速", station.get("address"));

		// a link to another site leaves the page's bridge behind
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page.html");
		next = shadowOf(page).getNextStartedActivity();
		assertEquals("WebViewActivity", screen(next));
		assertEquals("http://other.example/page.html", next.getStringExtra("url"));
		// A link to another hot-route page is loaded in this web view rather than handed to
		// another screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://203.0.113.1/gde/hotline/3.html");
		assertEquals("http://203.0.113.1/gde/hotline/3.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aRoadsHubCountsItsEventsAndShowsTheRoadsEventsCamerasAndMap() {
		AskMeActivity ask = AppHost.start(AskMeActivity.class, new Intent());
		((EditText) ask.findViewById(R.id.etInput)).setText("贵遵");
		click(ask.findViewById(R.id.btnSend));
		// The phrase resolves to the first road, id "1".
		Intent opened = shadowOf(ask).getNextStartedActivity();
		assertEquals("1", opened.getStringExtra("roadoldid"));

		JsonArray all = backend.table("events");
		JsonArray seeded = all.deepCopy();
		try {
			// Nine copies of seeded event 1 join that road's two seeded events, so the hub badge
			// reads 2 + 9 = 11.
			for (int i = 0; i < 9; i++)
				all.add(seeded.get(1).deepCopy());
			AllRoadDetailTabActivity hub = AppHost.start(AllRoadDetailTabActivity.class, opened);
			View badge = hub.findViewById(R.id.btnEventcount);
			assertEquals(View.VISIBLE, badge.getVisibility());
			assertEquals("11", ((TextView) badge).getText().toString());

			FavRoadEventActivity events = (FavRoadEventActivity) tab(hub, R.id.rbtab2);
			assertEquals("G75贵遵高速", text(events.getWindow().getDecorView(), R.id.tvBaseTitle));
			// The road's event list first shows 10 rows, and its load-more footer brings the 11th.
			ListView list = (ListView) events.eventView.getView().findViewById(R.id.listView);
			assertEquals("两车追尾，占用超车道，车辆缓行", column(list, "Content").split(",")[0]);
			assertEquals(10, rows(list).getCount());
			click(list.findViewById(R.id.rlBottom));
			assertEquals(11, rows(list).getCount());
		} finally {
			// Trims the appended copies so that the second hub below loads only the seeded rows.
			while (all.size() > seeded.size())
				all.remove(all.size() - 1);
		}
		AllRoadDetailTabActivity hub = AppHost.start(AllRoadDetailTabActivity.class, opened);

		Activity cameras = tab(hub, R.id.rbtab3);
		// The cameras tab lists the road's two cameras in a pull-to-refresh grid.
		GridView grid = ((PullToRefreshGridView) cameras.findViewById(R.id.cctv_grid_view_fragment_grid)).getRefreshableView();
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("扎佐摄像头", text(grid.getAdapter().getView(0, null, grid), R.id.cctv_grid_view_fragment_name));

		FavRoadMapActivity map = (FavRoadMapActivity) tab(hub, R.id.rbtab4);
		assertEquals("G75贵遵高速", text(map.getWindow().getDecorView(), R.id.tvBaseTitle));
	}

	@Test
	public void theHubsFavouriteButtonAddsAndRemovesTheRoadForAMemberOnly() {
		AllRoadDetailTabActivity hub = AppHost.start(AllRoadDetailTabActivity.class, road("3"));
		// Road 3 has no events, so its badge is hidden.
		assertEquals(View.GONE, hub.findViewById(R.id.btnEventcount).getVisibility());
		Activity events = tab(hub, R.id.rbtab2);
		// Without a login, the favourite button asks the user to log in and opens the login
		// screen.
		click(events.findViewById(R.id.btnBaseRight));
		assertEquals("请先登录", toast());
		assertEquals("LoginActivity", AppHost.next(events));

		// This member's favourites are stored under userid "2".
		AppHost.logIn("13985100002", "123456");
		hub = AppHost.start(AllRoadDetailTabActivity.class, road("3"));
		events = tab(hub, R.id.rbtab2);
		TextView button = (TextView) events.findViewById(R.id.btnBaseRight);
		assertEquals("收藏", button.getText().toString());
		try {
			// Each tap toggles the favourite, changing the button text and adding or removing the
			// member's row in the table.
			click(button);
			assertEquals("添加收藏成功！", toast());
			assertEquals("已收藏", button.getText().toString());
			assertTrue(favourite("2", "3"));
			click(button);
			assertEquals("取消收藏成功！", toast());
			assertEquals("收藏", button.getText().toString());
			assertFalse(favourite("2", "3"));
		} finally {
			// Removes all of user 2's rows, whatever state the taps left.
			JsonArray roads = backend.table("userroads");
			for (int i = roads.size() - 1; i >= 0; i--) {
				if (roads.get(i).getAsJsonObject().get("userid").getAsString().equals("2"))
					roads.remove(i);
			}
		}
	}

	/** Opens the map's layer menu and turns a layer on or off, as a user can: only a shown toggle. */
	private static void layer(FavRoadMapActivity map, int toggle) {
		// The layer toggles live in a popup opened by the menu button; asserting that a toggle is
		// visible keeps the test to what a user could tap.
		click(map.findViewById(R.id.btnMenu));
		View button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(toggle);
		assertEquals(View.VISIBLE, button.getVisibility());
		click(button);
	}

	private static Dialog tapInfoWindow(FavRoadMapActivity map, Marker marker) {
		// After settling, the map view's last child is taken as the info window; clicking it opens
		// the marker's dialog, which is read as the latest dialog.
		marker.showInfoWindow();
		AppHost.settle();
		click(map.mapView.getChildAt(map.mapView.getChildCount() - 1));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aRoadsMapEventMarkerOpensItsOwnEventWhenANewerOneHasNoPosition() {
		JsonArray events = backend.table("events");
		// Adds a newer event on road 2 with empty coordinates, so it gets no marker.
		JsonObject unplaced = events.get(0).getAsJsonObject().deepCopy();
		unplaced.addProperty("eventid", "5090");
		unplaced.addProperty("roadoldid", "2");
		unplaced.addProperty("eventtype", "1006001");
		unplaced.addProperty("startnodename", "龙里");
		unplaced.addProperty("endnodename", "贵定");
		unplaced.addProperty("occtime", "2026-12-17 08:00");
		unplaced.addProperty("coor_x", "");
		unplaced.addProperty("coor_y", "");
		events.add(unplaced);
		try {
			FavRoadMapActivity map = (FavRoadMapActivity) tab(AppHost.start(AllRoadDetailTabActivity.class, road("2")), R.id.rbtab4);
			AppHost.locate(26.60, 106.70, "贵阳市");
			layer(map, R.id.btnEvent);
			// Only the event with a position gets a marker.
			assertEquals(1, map.eventMarkers.size());
			Dialog event = tapInfoWindow(map, map.eventMarkers.get(0));
			// The marker's dialog shows the placed event's stations, not those of the newer
			// unplaced event on the same road.
			assertEquals("贵定~马场坪互通", text(event.getWindow().getDecorView(), R.id.tvStation));
		} finally {
			events.remove(events.size() - 1);
		}
	}

	@Test
	public void aRoadsMapAddsItsTollMarkersOnTheUIThreadOnly() throws Exception {
		FavRoadMapActivity map = (FavRoadMapActivity) tab(AppHost.start(AllRoadDetailTabActivity.class, road("2")), R.id.rbtab4);
		// The position is set first; then the main looper and the background workers are run
		// separately.
		AppHost.fix(26.60, 106.70, "贵阳市");
		ShadowLooper.idleMainLooper();
		AppHost.awaitWorkers();
		// The workers have finished, yet no toll marker exists until the main looper runs the work
		// they handed to it.
		assertEquals(0, map.tollMarkers.size());
		AppHost.settle();
		// Settling adds the four toll gates of road 2.
		assertEquals(4, map.tollMarkers.size());
	}

	@Test
	public void aRoadsMapShowsItsLayersFromTheFirstPositionOnAndHandsATollGateToTheRouteAndNavigation() {
		AllRoadDetailTabActivity hub = AppHost.start(AllRoadDetailTabActivity.class, road("2"));
		FavRoadMapActivity map = (FavRoadMapActivity) tab(hub, R.id.rbtab4);
		// The toll layer starts switched on; switching events on adds no marker while there is no
		// position.
		assertTrue(map.btnToll.isChecked());
		layer(map, R.id.btnEvent);
		assertEquals(0, map.tollMarkers.size() + map.eventMarkers.size());

		AppHost.locate(26.60, 106.70, "贵阳市");
		// The first position brings the four toll markers and the road's polyline.
		assertEquals(4, map.tollMarkers.size());
		List<LatLng> line = map.polyline.getPoints();// 贵阳东 (26.53, 106.80) to 都匀 along the road
		assertEquals(26.53, line.get(0).latitude, 0.01);
		assertEquals(106.80, line.get(0).longitude, 0.01);
		assertEquals(new LatLng(26.30, 107.52), line.get(line.size() - 1));
		layer(map, R.id.btnMapService);
		// Settles up to 50 times until both service areas appear.
		for (int i = 0; i < 50 && map.serverMarkers.size() < 2; i++)
			AppHost.settle();// the service areas load on a plain thread
		layer(map, R.id.btnConstruction);
		layer(map, R.id.btnCCTV);
		assertEquals(2, map.serverMarkers.size());
		assertEquals(1, map.conMarkers.size());
		assertEquals(2, map.cctvMarkers.size());
		// The event layer, switched on before the first position, still has no markers here;
		// turning it off and on again draws its one marker.
		assertEquals(0, map.eventMarkers.size());
		layer(map, R.id.btnEvent);
		layer(map, R.id.btnEvent);
		assertEquals(1, map.eventMarkers.size());
		assertEquals("车辆故障", map.eventMarkers.get(0).getTitle());

		Dialog event = tapInfoWindow(map, map.eventMarkers.get(0));
		assertEquals("贵定~马场坪互通", text(event.getWindow().getDecorView(), R.id.tvStation));
		Dialog service = tapInfoWindow(map, map.serverMarkers.get(0));
		assertEquals("龙里服务区", text(service.getWindow().getDecorView(), R.id.tvName));

		// A camera marker's dialog appears as soon as its info window is shown, without a tap.
		map.cctvMarkers.get(0).showInfoWindow();
		AppHost.settle();
		assertEquals("2026-12-16 09:10", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.cctv_dialog_time));

		// Toll marker 3 is the last gate; its dialog shows its name and a count of 3.
		Dialog toll = tapInfoWindow(map, map.tollMarkers.get(3));
		assertEquals("都匀", text(toll.getWindow().getDecorView(), R.id.tvName));
		assertEquals("3", text(toll.getWindow().getDecorView(), R.id.tvCKCDS));
		// Drawing the route sets the map's line.
		click(toll.findViewById(R.id.btnDraw));
		assertNotNull(map.line);
		click(toll.findViewById(R.id.btnNavi));
		Intent navi = shadowOf(map).getNextStartedActivity();
		assertEquals("BNavigatorActivity", screen(navi));
		// end_x carries 26.30, the latitude of the polyline's last point.
		assertEquals(26.30, navi.getDoubleExtra("end_x", 0), 0.001);
	}

	@Test
	public void aRoadMapWaitsForThePosition() {
		RoadMapActivity map = AppHost.start(RoadMapActivity.class, new Intent());
		// A locating dialog shows until the first position, which closes it and sets mLocation.
		Dialog locating = ShadowDialog.getLatestDialog();
		assertTrue(locating.isShowing());
		AppHost.locate(26.60, 106.70, "贵阳市");
		assertFalse(locating.isShowing());
		assertNotNull(map.mLocation);
	}

	@Test
	public void aTapOnAFavouriteHighwayAddsOrRemovesItForAMember() {
		FavRoadActivity fav = AppHost.start(FavRoadActivity.class, new Intent());
		// Opening favourites without a login shows a toast and leads to the login screen.
		assertEquals("请先登录", toast());
		assertEquals("LoginActivity", AppHost.next(fav));

		AppHost.logIn("13885100001", "123456");
		MyFavActivity mine = AppHost.start(MyFavActivity.class, new Intent());
		click(mine.getRightButton());
		assertEquals("FavRoadActivity", AppHost.next(mine));
		fav = AppHost.start(FavRoadActivity.class, new Intent());
		ListView list = (ListView) fav.findViewById(R.id.lvRoadList);
		// Member 1 starts with roads 1 and 2 as favourites, and the list shows roads 1, 2 and 3 in
		// that order.
		assertEquals("1,1,0", column(list, "isFav"));
		JsonArray roads = backend.table("userroads");
		JsonArray seeded = roads.deepCopy();
		try {
			// Position 2 adds road 3 and position 0 removes road 1, giving "0,1,1" in the list and
			// matching rows in the table.
			list.performItemClick(null, 2, 2);
			AppHost.settle();
			assertEquals("添加收藏成功！", toast());
			list.performItemClick(null, 0, 0);
			AppHost.settle();
			assertEquals("取消收藏成功！", toast());
			assertEquals("0,1,1", column(list, "isFav"));
			assertTrue(favourite("1", "3"));
			assertFalse(favourite("1", "1"));
			// A fresh screen reads the same flags back from the backend.
			fav = AppHost.start(FavRoadActivity.class, new Intent());
			assertEquals("0,1,1", column((ListView) fav.findViewById(R.id.lvRoadList), "isFav"));
		} finally {
			// Restores the seeded favourites for every member.
			while (roads.size() > 0)
				roads.remove(0);
			roads.addAll(seeded);
		}
	}

	@Test
	public void theHighwayListsShowFavouriteAndAllRoadsAndTheServiceRoadsOpenTheirServiceAreas() {
		AppHost.logIn("13885100001", "123456");
		HighWayListActivity lists = AppHost.start(HighWayListActivity.class, new Intent());
		// allRoadListView and favRoadListView are fragments whose views hold the two lists.
		ListView all = (ListView) lists.allRoadListView.getView().findViewById(R.id.lvHighway);
		assertEquals("贵遵高速,贵新高速,贵黄高速", column(all, "ShortName"));
		assertEquals("2,1,0", column(all, "EventCount"));
		click(lists.findViewById(R.id.rbHighWayFav));
		ListView fav = (ListView) lists.favRoadListView.getView().findViewById(R.id.lvHighway);
		// The favourites tab lists only member 1's two roads.
		assertEquals("贵遵高速,贵新高速", column(fav, "ShortName"));
		assertEquals("1,0", column(fav, "ConCount"));
		click(lists.getRightButton());
		assertEquals("FavRoadActivity", AppHost.next(lists));
		// Row 1 of the favourites opens road 2.
		fav.performItemClick(null, 1, 1);
		assertEquals("2", shadowOf(lists).getNextStartedActivity().getStringExtra("roadoldid"));

		ServiceRoadListActivity service = AppHost.start(ServiceRoadListActivity.class, new Intent());
		ListView roads = ((PullToRefreshListView) service.findViewById(R.id.lvPullList)).getRefreshableView();
		assertEquals("贵遵高速,贵新高速,贵黄高速", column(roads, "ShortName"));
		// Position 2 opens road 2, the second name in this list, so positions here count one
		// leading header row.
		roads.performItemClick(null, 2, 2);
		Intent opened = shadowOf(service).getNextStartedActivity();
		assertEquals("ServiceAreaActivity", screen(opened));
		assertEquals("2", opened.getStringExtra("roadoldid"));
	}

	@Test
	public void theSchematicMapOpensTheDiversionMapsAndOneShowsFullSize() {
		NewSimplePicActivity schematic = AppHost.start(NewSimplePicActivity.class, new Intent());
		// The schematic map's right button opens the diversion maps.
		click(schematic.getRightButton());
		assertEquals("FenLiuActivity", AppHost.next(schematic));

		FenLiuActivity maps = AppHost.start(FenLiuActivity.class, new Intent());
		GridView grid = ((PullToRefreshGridView) maps.findViewById(R.id.gvList)).getRefreshableView();
		assertEquals(2, grid.getAdapter().getCount());
		// The second diversion map opens full size, with its title, footer and image URL carried
		// in the intent.
		grid.performItemClick(null, 1, 1);
		Intent opened = shadowOf(maps).getNextStartedActivity();
		FenLiuDetailActivity full = AppHost.start(FenLiuDetailActivity.class, opened);
		assertEquals("贵新高速龙里分流图", text(full.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("龙里收费站下道，经G320至贵定收费站上道", text(full.getWindow().getDecorView(), R.id.tvFooter));
		assertEquals("http://203.0.113.1/gde/picture/bypass2.png", opened.getStringExtra("url"));
	}
}
