/*
 * Walks the ETC card screens opened from the home tile: an introduction page, outlets by zone,
 * top-up points by city, an application guide, news, and a map of outlets with area, city,
 * district and type filters. Each test starts with its own database, no running location request,
 * an empty GlobalData.YTCard_network and the home screen up. Helpers tap a tab, view or list row
 * and then settle the main looper, so assertions see loaded data; follow starts the screen a tap
 * asked for with that tap's intent. The last two tests cut the backend off through
 * AppHost.unreachable.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.YTCardNewsMDL;
import com.belrero.gzgst.model.YTCardShopMDL;
import com.belrero.gzgst.util.MapHelper;
import com.belrero.util.SystemUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The ETC card services (黔通卡) from the home tile's tabs, against the backend stand-in and the local device table. */
@RunWith(RobolectricTestRunner.class)
public class ETCTest {

	private BackendServer backend;
	private NewMainActivity home;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
		// a newly started app has no location request running (the helper keeps it in a static)
		MapHelper.closeLocation();
		// Static, so a value left by an earlier test would reach the assertions that expect null
		// or a single result.
		GlobalData.YTCard_network = null;
		home = AppHost.start(NewMainActivity.class, new Intent());
	}

	/** The fragment of the tab that a tap on the ETC tab bar shows. */
	private static Fragment tab(ETCTabActivity etc, int i) {
		// Tags equal the tab titles, as "黔通卡介绍" shows; index 1 is outlets, 2 top-up points, 3 the
		// guide, 4 news and 5 the outlet map.
		TabHost host = (TabHost) etc.findViewById(android.R.id.tabhost);
		host.getTabWidget().getChildAt(i).performClick();
		AppHost.settle();
		return etc.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View view) {
		view.performClick();
		AppHost.settle();
	}

	private static void pick(ListView list, int i) {
		// No row view is passed; position and id are both i.
		list.performItemClick(null, i, i);
		AppHost.settle();
	}

	private static String title(android.app.Activity screen) {
		return text(screen.getWindow().getDecorView(), R.id.tvBaseTitle);
	}

	/** The screen that the app opened last, started with its intent. */
	private static <T extends android.app.Activity> T follow(Class<T> screen) {
		// Fails if the next intent started from the application is for another class; starting
		// with that intent hands the screen the extras the tap set.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return AppHost.start(screen, intent);
	}

	@Test
	public void theHomeTileOpensTheEtcTabsAndTheIntroductionPageShowsInTheWebView() {
		home.findViewById(R.id.llrightitem3_top).performClick();
		ETCTabActivity etc = follow(ETCTabActivity.class);
		assertEquals("黔通卡介绍", title(etc));
		WebView page = (WebView) etc.getSupportFragmentManager().findFragmentByTag("黔通卡介绍").getView().findViewById(R.id.webView);
		// The page URL must match exactly, and JavaScript must be on for it.
		assertEquals("http://etc-service.example:8080/gaosutongguizhounew/etc/introduce.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void outletsAreListedByZoneAndARowOpensTheOutletOnTheMap() {
		ETCTabActivity etc = AppHost.start(ETCTabActivity.class, new Intent());
		View outlets = tab(etc, 1).getView();
		assertEquals("网点查询", title(etc));
		ListView list = (ListView) outlets.findViewById(R.id.listView);
		assertEquals(4, list.getAdapter().getCount());

		click(outlets.findViewById(R.id.llTop));
		// The zone picker is the latest popup, a ListView whose last item is "所有区域".
		ListView zones = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("所有区域", zones.getAdapter().getItem(zones.getAdapter().getCount() - 1));
		// The tap goes to the tvName view of row 1, built by the adapter; that row is 遵义市, which
		// leaves one of the four outlets.
		click(zones.getAdapter().getView(1, null, zones).findViewById(R.id.tvName));
		assertEquals("遵义市", text(outlets, R.id.tvTitle));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("黔通卡遵义营业厅", text(list.getAdapter().getView(0, null, list), R.id.tvName));

		pick(list, 0);
		QTCardServicePoiMapActivity map = follow(QTCardServicePoiMapActivity.class);
		assertEquals("黔通卡遵义营业厅", map.tvName.getText().toString());
		assertEquals("遵义市汇川区上海路", map.tvAddress.getText().toString());
		assertEquals("0851-28220000", map.tvPhone.getText().toString());
		// Coordinates are doubles, so they are compared with a 1e-9 tolerance.
		assertEquals(27.70, map.markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(106.93, map.markers.get(0).getPosition().longitude, 1e-9);
	}

	@Test
	public void topUpPointsAreGroupedByCityAndAPointOpensOnTheMap() {
		ETCTabActivity etc = AppHost.start(ETCTabActivity.class, new Intent());
		ListView cities = (ListView) tab(etc, 2).getView().findViewById(R.id.listView);
		assertEquals(2, cities.getAdapter().getCount());
		// One row per city, 贵阳市 then 遵义市, each opening a ChargeListActivity titled with that city.
		assertEquals("贵阳市", cities.getAdapter().getItem(0));
		assertEquals("遵义市", cities.getAdapter().getItem(1));

		pick(cities, 0);
		ChargeListActivity group = follow(ChargeListActivity.class);
		assertEquals("贵阳市", title(group));
		ListView points = (ListView) group.findViewById(R.id.listView);
		assertEquals(2, points.getAdapter().getCount());
		assertEquals("贵阳东充值点", points.getAdapter().getItem(1));

		pick(points, 1);
		QTCardServicePoiMapActivity map = follow(QTCardServicePoiMapActivity.class);
		// For a top-up point the map screen shows the point's name in tvAddress.
		assertEquals("贵阳东充值点", map.tvAddress.getText().toString());
		assertEquals(26.53, map.markers.get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void aZoneWithoutOutletsAndACityWithoutTopUpPointsSaySo() {
		ETCTabActivity etc = AppHost.start(ETCTabActivity.class, new Intent());
		View outlets = tab(etc, 1).getView();
		click(outlets.findViewById(R.id.llTop));
		ListView zones = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Row 3 of the zone picker is 六盘水市, which has no outlets, so the no-data view shows.
		click(zones.getAdapter().getView(3, null, zones).findViewById(R.id.tvName));
		assertEquals("六盘水市", text(outlets, R.id.tvTitle));
		assertEquals(View.VISIBLE, outlets.findViewById(R.id.tvBaseNoData).getVisibility());

		// Started directly with the city in the "name" extra; a city without points gives a toast
		// rather than a list.
		AppHost.start(ChargeListActivity.class, new Intent().putExtra("name", "安顺市"));
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theApplicationGuideListsItsArticlesAndOneOpensInAWebView() {
		ETCTabActivity etc = AppHost.start(ETCTabActivity.class, new Intent());
		ListView guide = (ListView) tab(etc, 3).getView().findViewById(R.id.lvhandler);
		assertEquals(2, guide.getAdapter().getCount());
		assertEquals("ETC车载设备安装", text(guide.getAdapter().getView(1, null, guide), R.id.tvTitle));

		pick(guide, 1);
		HandlerDetailsActivity article = follow(HandlerDetailsActivity.class);
		String html = shadowOf((WebView) article.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
		// The HTML is the failure message, so a miss shows what was loaded.
		assertTrue(html, html.contains("电子标签贴在前挡风玻璃后视镜背面"));
	}

	@Test
	public void theNewsTabRegistersThePhoneAndListsTheNews() {
		ETCTabActivity etc = AppHost.start(ETCTabActivity.class, new Intent());
		PullToRefreshListView news = (PullToRefreshListView) tab(etc, 4).getView().findViewById(R.id.lvPullList);
		assertEquals("优惠资讯", title(etc));
		// PullToRefreshListView adds header and footer rows, so the adapter is a
		// HeaderViewListAdapter; unwrapping it gives the two news items without those rows.
		ListAdapter list = ((HeaderViewListAdapter) news.getRefreshableView().getAdapter()).getWrappedAdapter();
		assertEquals(2, list.getCount());
		assertEquals("ETC用户通行费享九五折", ((YTCardNewsMDL) list.getItem(0)).getTitle());
		assertEquals("黔通卡充值满500元送50元", ((YTCardNewsMDL) list.getItem(1)).getTitle());
		// Opening the tab must have sent a row to unittolldevices with this device's id and the
		// app name 高速通; |= keeps any match found.
		boolean registered = false;
		for (JsonElement e : backend.table("unittolldevices")) {
			JsonObject device = e.getAsJsonObject();
			registered |= device.get("deviceuid").getAsString().equals(SystemUtil.getDeviceId(etc))
					&& device.get("appname").getAsString().equals("高速通");
		}
		assertTrue(registered);
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(Fragment map) {
		// Read by reflection from the fragment's field named markers.
		return (List<Marker>) ReflectionHelpers.getField(map, "markers");
	}

	private static void choose(View root, int id, int item) {
		click(root.findViewById(id));
		// The tapped field opens an AlertDialog list; item is the index tapped in it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		AppHost.settle();
	}

	@Test
	public void theOutletMapShowsTheNearestOutletsAndFiltersByAreaCityDistrictAndType() {
		// The fix comes before the start, so the map tab has a position for its nearest outlets.
		AppHost.locate(26.58, 106.70, "贵阳市");
		ETCTabActivity etc = AppHost.start(ETCTabActivity.class, new Intent());
		Fragment map = tab(etc, 5);
		View root = map.getView();
		assertEquals(5, markers(map).size());
		assertEquals("黔通卡南明营业厅", markers(map).get(0).getTitle());
		assertEquals("自营网点", markers(map).get(0).getSnippet());

		click(root.findViewById(R.id.btnSearch));
		assertEquals(View.VISIBLE, root.findViewById(R.id.llQuery).getVisibility());
		// Filters go area, city, district, type, each list depending on the choice above it: here
		// area 0, city 0, district 2, type 0.
		choose(root, R.id.tvAera, 0);
		assertEquals("黔中片区", text(root, R.id.tvAera));
		choose(root, R.id.tvCity, 0);
		assertEquals("贵阳市", text(root, R.id.tvCity));
		choose(root, R.id.tvPlace, 2);
		assertEquals("观山湖区", text(root, R.id.tvPlace));
		choose(root, R.id.tvNWType, 0);
		assertEquals("自营网点", text(root, R.id.tvNWType));
		click(root.findViewById(R.id.btnQuery));
		// The query result lands in the static list, here one outlet whose dis field holds the
		// text "8.26km".
		assertEquals(1, GlobalData.YTCard_network.size());
		YTCardShopMDL found = GlobalData.YTCard_network.get(0);
		assertEquals("黔通卡观山湖营业厅", found.getAreaname());
		assertEquals("8.26km", ReflectionHelpers.getField(found, "dis"));
	}

	@Test
	public void theOutletFiltersGoInOrderAndTheQueryNeedsACityAndAPosition() {
		ETCTabActivity etc = AppHost.start(ETCTabActivity.class, new Intent());
		Fragment map = tab(etc, 5);
		View root = map.getView();
		// Tapping city or district before the choice above it gives a toast naming what is
		// missing.
		click(root.findViewById(R.id.tvCity));
		assertEquals("请先选择片区！", ShadowToast.getTextOfLatestToast());
		click(root.findViewById(R.id.tvPlace));
		assertEquals("请先选择城市！", ShadowToast.getTextOfLatestToast());
		choose(root, R.id.tvAera, 1);
		choose(root, R.id.tvCity, 0);
		assertEquals("遵义市", text(root, R.id.tvCity));
		// no position fix yet: no nearby outlets and no query
		click(root.findViewById(R.id.btnQuery));
		// Without a fix no markers appear, and the list stays null as ready left it.
		assertEquals(0, markers(map).size());
		assertNull(GlobalData.YTCard_network);
	}

	@Test
	public void offlineTheOutletMapOpensWithItsFiltersEmpty() {
		// Every call inside the lambda, the start included, goes to a closed port; the filter
		// panel must still open.
		AppHost.unreachable(() -> {
			ETCTabActivity etc = AppHost.start(ETCTabActivity.class, new Intent());
			View root = tab(etc, 5).getView();
			click(root.findViewById(R.id.btnSearch));
			assertEquals(View.VISIBLE, root.findViewById(R.id.llQuery).getVisibility());
		});
	}

	@Test
	public void offlineTheTabsSayTheyFailed() throws Exception {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and the backend unreachable, the start toasts and each tab shows
		// its failure view or toast.
		shadowOf(net).setActiveNetworkInfo(null);
		AppHost.unreachable(() -> {
			ETCTabActivity etc = AppHost.start(ETCTabActivity.class, new Intent());
			assertEquals("暂无网络...", ShadowToast.getTextOfLatestToast());
			View intro = etc.getSupportFragmentManager().findFragmentByTag("黔通卡介绍").getView();
			assertEquals(View.VISIBLE, intro.findViewById(R.id.tvBaseLoadFail).getVisibility());
			assertEquals(View.VISIBLE, tab(etc, 1).getView().findViewById(R.id.tvBaseLoadFail).getVisibility());
			// Only the latest toast is readable, so each tab's text is checked right after that
			// tab is shown.
			tab(etc, 3);
			assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
			tab(etc, 4);
			assertEquals("暂无信息", ShadowToast.getTextOfLatestToast());
		});
	}
}
