/*
 * Runs the service area screens, the highway services hub, a road's service map, scenic spots and
 * specialities under Robolectric, checking list rows with distances, started intents, toasts and
 * map markers. Setup gets the backend, then starts NewMainActivity and settles, so the local road,
 * station and device tables the other screens read are in place. Positions come from
 * AppHost.locate, and the distances in the expected strings follow from those coordinates. Tests
 * that favourite a camera deep-copy the usercctvs table first and restore it in a finally block.
 * Other tests clear the active network or run a start under AppHost.unreachable to check the error
 * toasts.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belrero.entity.CCTV;
import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.fragment.FoodPicFragment;
import com.belrero.gzgst.fragment.ServiceAreaSpecialityFragment;
import com.belrero.gzgst.model.NewSiteOrSpecialMDL;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Service areas, the highway services hub, a road's service map, scenic spots and specialities against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAreaTest {
	/**
	 * Set by AppHost.ready; tests read usercctvs from it and put the seeded rows back after
	 * changing them.
	 */
	private BackendServer backend;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
		// 本地的高速、站点和设备表由启动页下载；JVM刚启动时一次settle可能等不完
		AppHost.start(NewMainActivity.class, new Intent());
		AppHost.settle();
	}

	/**
	 * The decor view covers the whole window, so ids from any part of a screen can be looked up
	 * from it.
	 */
	private static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Every click is followed by a settle, so work the click starts has run before the caller
	 * asserts.
	 */
	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		AppHost.settle();
	}

	/**
	 * Passes a null view and uses the position as the id; a listener that reads the clicked view
	 * would receive null.
	 */
	private static void tap(AbsListView list, int position) {
		list.performItemClick(null, position, position);
		AppHost.settle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The rows of a list of maps: the name and, where the row has one, its distance. */
	private static String rows(Adapter list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Map<String, String> row = (Map<String, String>) list.getItem(i);
			// Each item must be a Map with "name" and "distance" keys, and a missing distance
			// throws NullPointerException on isEmpty; an empty distance adds nothing, so rows read
			// "清镇服务区;" without a distance and "扎佐服务区 2.44;" with one.
			rows.append(row.get("name")).append(row.get("distance").isEmpty() ? "" : " " + row.get("distance")).append(";");
		}
		return rows.toString();
	}

	private static String rows(ListView list) {
		return rows(list.getAdapter());
	}

	@Test
	public void serviceAreasNearMeOnARoadAndByName() {
		ServiceAreaActivity areas = AppHost.start(ServiceAreaActivity.class, new Intent());
		AppHost.locate(26.88, 106.70, "贵阳市");
		ListView found = (ListView) areas.findViewById(R.id.lvService);
		// At 26.88, 106.70 with no road picked, all six service areas are listed nearest first,
		// with distances rising from 2.44 to 83.16.
		assertEquals("扎佐服务区 2.44;息烽服务区 36.25;清镇服务区 49.02;龙里服务区 58.23;平坝服务区 74.57;马场坪服务区 83.16;", rows(found));

		click(screen(areas), R.id.btnServiceName);
		ListView roads = (ListView) areas.findViewById(R.id.lvList);
		assertEquals(View.VISIBLE, roads.getVisibility());
		// The road list has four rows; tapping row 2 picks 贵新高速, which hides the list, puts the
		// road name on the button and narrows the results to that road's two areas.
		assertEquals(4, roads.getAdapter().getCount());
		tap(roads, 2);
		assertEquals("贵新高速", text(screen(areas), R.id.btnServiceName));
		assertEquals(View.GONE, roads.getVisibility());
		assertEquals("龙里服务区 58.23;马场坪服务区 83.16;", rows(found));

		EditText search = (EditText) areas.findViewById(R.id.etSearch);
		search.setText("息烽");
		// Enter in the search box filters by name; the single match keeps its distance, and
		// tapping it starts ServiceAreaTabActivity with poiid 105.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppHost.settle();
		assertEquals("息烽服务区 36.25;", rows(found));
		tap(found, 0);
		Intent next = shadowOf(areas).getNextStartedActivity();
		assertEquals(ServiceAreaTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("105", next.getStringExtra("poiid"));
	}

	@Test
	public void askMeOpensTheRoadListAndARoadOpensItsServiceAreas() {
		AskMeActivity ask = AppHost.start(AskMeActivity.class, new Intent());
		((EditText) ask.findViewById(R.id.etInput)).setText("服务区");
		click(screen(ask), R.id.btnSend);
		// Asking for 服务区 opens the road list screen, the same way the other asks open their
		// screens.
		assertEquals("MainServiceAreaActivity", AppHost.next(ask));

		MainServiceAreaActivity roads = AppHost.start(MainServiceAreaActivity.class, new Intent());
		ListView list = (ListView) roads.findViewById(R.id.lvOldRoadList);
		// Three roads here, while ServiceAreaActivity's road list above has four rows; row 2 opens
		// 贵黄高速, and with no location set in this test its rows carry no distance.
		assertEquals(3, list.getAdapter().getCount());
		tap(list, 2);
		// The intent the tap started is passed on to AppHost.start, so the area screen receives
		// its extras.
		ServiceAreaActivity areas = AppHost.start(ServiceAreaActivity.class, shadowOf(roads).getNextStartedActivity());
		assertEquals("贵黄高速", text(screen(areas), R.id.btnServiceName));
		assertEquals("清镇服务区;平坝服务区;", rows((ListView) areas.findViewById(R.id.lvService)));
	}

	/** The screen shown in the current tab of a service area. */
	private static Activity tab(ServiceAreaTabActivity tabs) {
		// The current tab's content is found through its tvBaseTitle view, whose context is cast
		// to Activity; this works only while that view belongs to the tab's activity.
		return (Activity) tabs.getTabHost().getCurrentView().findViewById(R.id.tvBaseTitle).getContext();
	}

	/**
	 * Gives one character per id, in order: "1" when VISIBLE and "0" otherwise, so GONE and
	 * INVISIBLE look the same. With FACILITIES, "1111001" means food, gas, toilet, park and
	 * special are shown, while fix and shop are not.
	 */
	private static String shown(View root, int... ids) {
		StringBuilder shown = new StringBuilder();
		for (int id : ids)
			shown.append(root.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
		return shown.toString();
	}

	/**
	 * The order fixes which character of shown() stands for which icon, so reordering this array
	 * changes every expected string.
	 */
	private static final int[] FACILITIES = { R.id.ivFood, R.id.ivGas, R.id.ivToilet, R.id.ivPark, R.id.ivFix, R.id.ivShop,
			R.id.ivSpecial };

	@Test
	public void aServiceAreaShowsItsPhotosAddressPhoneStatusAndFacilities() {
		ServiceAreaTabActivity tabs = AppHost.start(ServiceAreaTabActivity.class, new Intent().putExtra("poiid", "105"));
		Activity intro = tab(tabs);
		assertTrue(intro instanceof ServiceIntroActivity);
		View v = screen(intro);
		assertEquals("息烽服务区", text(v, R.id.tvBaseTitle));
		assertEquals("息烽县小寨坝镇", text(v, R.id.tvLoc));
		assertEquals("正常营业", text(v, R.id.tvStatus));
		assertEquals(2, ((ViewPager) v.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("1111001", shown(v, FACILITIES));
		// Clicking llService reveals llContent, whose text holds the area's service details.
		click(v, R.id.llService);
		assertEquals(View.VISIBLE, v.findViewById(R.id.llContent).getVisibility());
		assertTrue(text(v, R.id.tvContent).contains("阳朗辣子鸡"));

		// The phone click opens the dialer with a tel: URI rather than placing the call.
		click(v, R.id.tvPhone);
		Intent dial = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0851-87661002", dial.getDataString());

		click(v, R.id.tvLoc);
		// The location click starts MapPoiActivity; it is started here from that intent so its
		// title can be checked.
		MapPoiActivity map = AppHost.start(MapPoiActivity.class, shadowOf(intro).getNextStartedActivity());
		assertEquals("息烽服务区", text(screen(map), R.id.tvName));
	}

	/**
	 * Returns the first top-level fragment of the type whose "type" argument equals pictures; null
	 * skips the argument check. A matching fragment with no arguments throws NullPointerException
	 * when pictures is not null.
	 */
	private static <T extends Fragment> T fragment(Activity activity, Class<T> type, String pictures) {
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && (pictures == null || pictures.equals(f.getArguments().getString("type"))))
				return (T) f;
		}
		return null;
	}

	/** Name and price of each picture of a gallery page. */
	private static String pictures(Fragment page) {
		// The adapter sits on the GridView inside PullToRefreshGridView; each item must be a CCTV,
		// and its getPoiName and getRoadName values are joined without a separator.
		GridView grid = ((PullToRefreshGridView) page.getView().findViewById(R.id.gvList)).getRefreshableView();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			CCTV picture = (CCTV) grid.getAdapter().getItem(i);
			names.append(picture.getPoiName()).append(picture.getRoadName()).append(";");
		}
		return names.toString();
	}

	@Test
	public void theGalleryTabShowsOutsideAndFoodPicturesAndTheSpecialitiesPageOpensAnArticle() {
		ServiceAreaTabActivity tabs = AppHost.start(ServiceAreaTabActivity.class, new Intent().putExtra("poiid", "103"));
		// rbtab2 switches to the gallery tab; its FoodPicFragment pages are told apart by their
		// "type" argument, "1" and "2".
		click(screen(tabs), R.id.rbtab2);
		Activity gallery = tab(tabs);
		assertTrue(gallery instanceof NewServicePicsActivity);
		assertEquals("扎佐服务区全景;扎佐服务区停车场;", pictures(fragment(gallery, FoodPicFragment.class, "1")));
		// rbTrafficEvent moves the pager to page 1, the second picture page.
		click(screen(gallery), R.id.rbTrafficEvent);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("肠旺面15元;丝娃娃12元;扎佐蜂蜜45元;", pictures(fragment(gallery, FoodPicFragment.class, "2")));

		// Page 2 holds the specialities; the settle after setCurrentItem gives its fragment a view
		// before it is looked up.
		pager.setCurrentItem(2);
		AppHost.settle();
		ServiceAreaSpecialityFragment specialities = fragment(gallery, ServiceAreaSpecialityFragment.class, null);
		ListView list = (ListView) specialities.getView().findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, 0);
		SiteDetailActivity article = AppHost.start(SiteDetailActivity.class, shadowOf(gallery).getNextStartedActivity());
		assertEquals("扎佐蜂蜜", text(screen(article), R.id.tvBaseTitle));
		// The article body is loaded as data with a base URL, so the check reads the last
		// loadDataWithBaseURL payload rather than a loaded URL.
		String html = shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("百花蜜"));
	}

	@Test
	public void nearbyPickedOnARoadsListLocatesAndListsTheServiceAreasNearMe() {
		// Row 0 of the road list is the nearby choice; without a location it only toasts, and the
		// list fills once locate supplies the position.
		ServiceAreaActivity areas = AppHost.start(ServiceAreaActivity.class, new Intent().putExtra("roadoldid", "2"));
		click(screen(areas), R.id.btnServiceName);
		tap((ListView) areas.findViewById(R.id.lvList), 0);
		assertEquals("定位中", toast());
		AppHost.locate(26.88, 106.70, "贵阳市");
		assertEquals("扎佐服务区 2.44;息烽服务区 36.25;清镇服务区 49.02;龙里服务区 58.23;平坝服务区 74.57;马场坪服务区 83.16;",
				rows((ListView) areas.findViewById(R.id.lvService)));
	}

	@Test
	public void highwayServicesListNearbyServiceAreasAndRescuePointsAndOpenEachService() {
		HighwayServiceActivity hub = AppHost.start(HighwayServiceActivity.class, new Intent());
		// At 26.72, 106.69 the list holds six service areas and then two rescue points, each group
		// ordered nearest first.
		AppHost.locate(26.72, 106.69, "贵阳市");
		ListView list = (ListView) hub.findViewById(R.id.listview);
		assertEquals("扎佐服务区 20.11;清镇服务区 35.74;龙里服务区 46.01;息烽服务区 53.96;平坝服务区 61.68;马场坪服务区 75.87;"
				+ "贵阳北救援点 2.22;龙里救援点 42.32;", rows(list));
		// getHeaderView is asked by row position: row 5 is the last service area and row 6 the
		// first rescue point, so each returns its own section title.
		assertEquals("附近服务区", text(hub.adapter.getHeaderView(5, null, list), R.id.tvHeader));
		assertEquals("附近救援点", text(hub.adapter.getHeaderView(6, null, list), R.id.tvHeader));
		// Row 0 opens the nearest area with poiid 103; row 7, the second rescue point, opens
		// QTCardServicePoiMapActivity with its deviceid.
		tap(list, 0);
		assertEquals("103", shadowOf(hub).getNextStartedActivity().getStringExtra("poiid"));
		tap(list, 7);
		Intent rescue = shadowOf(hub).getNextStartedActivity();
		assertEquals(QTCardServicePoiMapActivity.class.getName(), rescue.getComponent().getClassName());
		assertEquals("1011", rescue.getStringExtra("deviceid"));

		int[] tiles = { R.id.tvService, R.id.tvETC, R.id.tvSave, R.id.tvPhone, R.id.tvSite, R.id.tvSpecial, R.id.tvMall,
				R.id.tvSaveFast, R.id.tvWeather };
		String[] screens = { "ServiceAreaActivity", "ETCTabActivity", "AssistancePoiActivity", "CustomerPhoneActivity",
				"SiteActivity", "SpecialityActivity", "MallActivity", "SaveFastActivity", "WeatherNewActivity" };
		// tiles and screens are parallel arrays; each tile's click must start the screen named at
		// the same index.
		for (int i = 0; i < tiles.length; i++) {
			hub.findViewById(tiles[i]).performClick();
			assertEquals(screens[i], AppHost.next(hub));
		}
	}

	private static ServiceMapActivity roadMap() {
		return AppHost.start(ServiceMapActivity.class, new Intent().putExtra("roadoldid", "1"));
	}

	/** Checks or unchecks layers in the map's menu. */
	private static void layers(ServiceMapActivity map, int... toggles) {
		// Each call opens the menu again and clicks the toggles in the order given, so passing an
		// id twice toggles it twice; the menu is taken as the latest PopupWindow the application
		// has shown.
		click(screen(map), R.id.btnMenu);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		for (int id : toggles)
			click(menu.getContentView(), id);
	}

	/**
	 * Joins each marker's title, a space and its snippet; on this map the snippets carry the
	 * straight-line distance to the current location.
	 */
	private static String titles(List<Marker> markers) {
		StringBuilder titles = new StringBuilder();
		for (Marker m : markers)
			titles.append(m.getTitle()).append(" ").append(m.getSnippet()).append(";");
		return titles.toString();
	}

	/** Clicks the info window of a marker, as the map shows it. */
	private static void openInfo(ServiceMapActivity map, Marker marker) {
		// showInfoWindow and settle let the map add the info window, which is taken to be the
		// MapView's last child and is then clicked.
		marker.showInfoWindow();
		AppHost.settle();
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		AppHost.settle();
	}

	/**
	 * Decor view of the newest dialog, so its ids can be read with text().
	 */
	private static View latestDialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void aRoadsServiceMapShowsItsLayersAndACameraIsMadeAFavourite() {
		// Making a camera a favourite needs a login, so this test logs in first.
		AppHost.logIn("13985100002", "123456");
		ServiceMapActivity map = roadMap();
		AppHost.locate(26.88, 106.70, "贵阳市");
		assertEquals("G75贵遵高速", text(screen(map), R.id.tvBaseTitle));
		assertEquals("贵阳北 离我直线距离：22.33公里;扎佐 离我直线距离：3.34公里;息烽 离我直线距离：23.68公里;遵义南 离我直线距离：84.63公里;",
				titles(map.tollMarkers));
		List<LatLng> line = map.polyline.getPoints();// 贵阳北 (26.68, 106.68) to 遵义南 along the road
		assertEquals(26.68, line.get(0).latitude, 0.01);
		assertEquals(106.68, line.get(0).longitude, 0.01);
		assertEquals(new LatLng(27.62, 106.90), line.get(line.size() - 1));
		// The four layers are turned on after the location is set; construction yields no markers
		// and the CCTV layer yields two.
		layers(map, R.id.btnMapService, R.id.btnEvent, R.id.btnConstruction, R.id.btnCCTV);
		assertEquals("扎佐服务区 离我直线距离：2.44公里;息烽服务区 离我直线距离：36.25公里;", titles(map.serverMarkers));
		assertEquals("交通事故 离我直线距离：8.03公里;路面结冰 离我直线距离：47.74公里;", titles(map.eventMarkers));
		assertEquals(0, map.conMarkers.size());
		assertEquals(2, map.cctvMarkers.size());
		// Service marker 1 is 息烽服务区; clicking its info window opens a dialog with its name and
		// address.
		openInfo(map, map.serverMarkers.get(1));
		assertEquals("息烽服务区", text(latestDialog(), R.id.tvName));
		assertEquals("息烽县小寨坝镇", text(latestDialog(), R.id.tvAddress));

		// deepCopy keeps a separate copy, so the restore and the equality check compare against
		// the seeded rows, not the live array the favourite edits.
		JsonElement seeded = backend.table("usercctvs").deepCopy();
		try {
			map.cctvMarkers.get(0).showInfoWindow();
			AppHost.settle();
			View camera = latestDialog();
			assertEquals("2026-12-16 09:00", text(camera, R.id.cctv_dialog_time));
			// The first click adds one row and toasts success; the second click removes the
			// favourite and toasts that.
			click(camera, R.id.cctv_dialog_fav);
			assertEquals("收藏成功！", toast());
			assertEquals(seeded.getAsJsonArray().size() + 1, backend.table("usercctvs").size());
			click(camera, R.id.cctv_dialog_fav);
			assertEquals("取消收藏成功！", toast());
		} finally {
			restore("usercctvs", seeded);
		}
		assertEquals(seeded, backend.table("usercctvs"));
	}

	/**
	 * Empties the array returned by backend.table by removing index 0 until it is empty, then adds
	 * the copied rows back, so the same array is refilled rather than replaced.
	 */
	private void restore(String table, JsonElement seeded) {
		while (backend.table(table).size() > 0)
			backend.table(table).remove(0);
		backend.table(table).addAll(seeded.getAsJsonArray());
	}

	@Test
	public void theMapLoadsALayerOnlyWithAFixAndNetworkAndAFavouriteAsksForALogin() {
		ServiceMapActivity map = roadMap();
		layers(map, R.id.btnMapService);
		// Before a location is known the checked service layer stays empty, and setting the
		// location loads the toll markers but not that layer.
		assertEquals(0, map.serverMarkers.size());
		AppHost.locate(26.88, 106.70, "贵阳市");
		assertEquals(4, map.tollMarkers.size());
		assertEquals(0, map.serverMarkers.size());
		// After the location is known, clicking the service layer twice more loads its two
		// markers.
		layers(map, R.id.btnMapService, R.id.btnMapService, R.id.btnCCTV);
		assertEquals(2, map.serverMarkers.size());

		JsonElement seeded = backend.table("usercctvs").deepCopy();
		try {
			map.cctvMarkers.get(0).showInfoWindow();
			AppHost.settle();
			ToggleButton favourite = (ToggleButton) latestDialog().findViewById(R.id.cctv_dialog_fav);
			favourite.performClick();
			AppHost.settle();
			// Without a login the favourite toasts, opens LoginActivity, stays unchecked and
			// leaves usercctvs unchanged.
			assertEquals("请先登录", toast());
			assertEquals("LoginActivity", AppHost.next(map));
			assertFalse(favourite.isChecked());
			assertEquals(seeded, backend.table("usercctvs"));
		} finally {
			restore("usercctvs", seeded);
		}

		// With no active network, a new map screen toasts at start and loads no toll markers even
		// once a location arrives.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		map = roadMap();
		assertEquals("暂无网络...", toast());
		AppHost.locate(26.88, 106.70, "贵阳市");
		assertEquals(0, map.tollMarkers.size());
	}

	@Test
	public void theEventLayerCheckedBeforeAFixKeepsItsToggle() {
		ServiceMapActivity map = roadMap();
		// Checking the event layer before any location keeps the event button visible and loads no
		// markers.
		layers(map, R.id.btnEvent);
		assertEquals(View.VISIBLE, map.btnEvent.getVisibility());
		assertEquals(0, map.eventMarkers.size());
	}

	@Test
	public void scenicSpotsPageByTenAndSpecialitiesListAndARowOpensItsPage() {
		SiteActivity sites = AppHost.start(SiteActivity.class, new Intent());
		assertEquals("旅游景点", text(screen(sites), R.id.tvBaseTitle));
		ListView list = (ListView) sites.findViewById(R.id.lvSpeciality);
		assertEquals(10, list.getAdapter().getCount());
		// The first page holds ten rows; selecting the last one and firing an idle scroll through
		// the private mOnScrollListener field loads the next page, which adds one row and toasts
		// that there is no more data.
		list.setSelection(9);
		AppHost.settle();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.settle();
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("荔波小七孔", ((NewSiteOrSpecialMDL) list.getAdapter().getItem(10)).getTitle());
		assertEquals("没有更多数据", toast());
		// Row 10, the one from the second page, opens WebViewActivity on that spot's page.
		tap(list, 10);
		WebViewActivity page = AppHost.start(WebViewActivity.class, shadowOf(sites).getNextStartedActivity());
		assertEquals("详情", text(screen(page), R.id.tvBaseTitle));
		assertEquals("http://203.0.113.1/gde/news/senery11.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		SpecialityActivity foods = AppHost.start(SpecialityActivity.class, new Intent());
		list = (ListView) foods.findViewById(R.id.lvSpeciality);
		// The seven specialities fit on one page, so the no-more-data toast comes at once; tapping
		// a row passes its page to the started screen as the url extra.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("没有更多数据", toast());
		tap(list, 1);
		assertEquals("http://203.0.113.1/gde/news/food2.html", shadowOf(foods).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void nearbyWaitsForAFixAndAServiceAreaWithoutPhoneOrDetailOrServerIsReported() {
		// With no road picked and no location, choosing nearby toasts and leaves the service list
		// empty.
		ServiceAreaActivity areas = AppHost.start(ServiceAreaActivity.class, new Intent());
		click(screen(areas), R.id.btnServiceName);
		tap((ListView) areas.findViewById(R.id.lvList), 0);
		assertEquals("定位中", toast());
		assertEquals(0, ((ListView) areas.findViewById(R.id.lvService)).getAdapter().getCount());

		// poiid 118 is closed, shows only the gas and toilet icons, and has no phone, so the phone
		// click toasts and starts nothing.
		Activity intro = tab(AppHost.start(ServiceAreaTabActivity.class, new Intent().putExtra("poiid", "118")));
		assertEquals("暂停营业", text(screen(intro), R.id.tvStatus));
		assertEquals("0110000", shown(screen(intro), FACILITIES));
		click(screen(intro), R.id.tvPhone);
		assertEquals("暂无联系电话", toast());
		assertNull(shadowOf(intro).getNextStartedActivity());

		// For poiid 104 the screen toasts that it has no information and shows a placeholder
		// address.
		intro = tab(AppHost.start(ServiceAreaTabActivity.class, new Intent().putExtra("poiid", "104")));
		assertEquals("没有该服务区的信息", toast());
		assertEquals("暂无地址", text(screen(intro), R.id.tvLoc));

		// Opening the tab for poiid 103 inside AppHost.unreachable must end in the network error
		// toast.
		AppHost.unreachable(() -> tab(AppHost.start(ServiceAreaTabActivity.class, new Intent().putExtra("poiid", "103"))));
		assertEquals("网络出错了", toast());
	}
}
