/*
 * Drives the nearby, toll-price and route-picture screens under Robolectric and checks what they
 * list, compute and open. Each test starts from ready(), which prepares AppHost, clears the start
 * and end station ids held in GlobalData and starts the main screen. Small helpers read list rows
 * as string maps, click views or list items and then settle AppHost, so every assert sees the
 * result of the action before it. The helpers tab, tap and tapPage reach the nearby tab host's
 * shown screen, the tiled route picture and the route web page's script bridge.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.fragment.NearTollFragment;
import com.qozix.tileview.TileView;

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

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** Nearby places and toll prices, against the backend stand-in and the local dictionary tables. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTollTest {

	@Before
	public void ready() throws Exception {
		AppHost.ready();
		// These GlobalData fields are static, so both are reset to empty here to keep a start or
		// end picked in one test out of the next.
		GlobalData.Price_StartPoiid = "";
		GlobalData.Price_EndPoiid = "";
		AppHost.start(NewMainActivity.class, new Intent());
	}

	@SuppressWarnings("unchecked")
	private static String row(ListView list, int i, String key) {
		// Each row of these adapters is a Map keyed by column name; a list whose adapter holds
		// another row type makes this cast throw ClassCastException.
		return ((Map<String, String>) list.getAdapter().getItem(i)).get(key);
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	private static void pick(ListView list, int i) {
		// No row view is passed, only position and id, both i, so this suits listeners that read
		// the position rather than the clicked view.
		list.performItemClick(null, i, i);
		// Settling after the click lets the caller assert at once.
		AppHost.settle();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		AppHost.settle();
	}

	/** The screen shown in the nearby tab host's current tab. */
	private static View tab(MyNearActivity near, int radio) {
		// Clicking the radio button switches the tab; RealTabHost makes a tab's content VISIBLE
		// when shown and GONE when closed, so the first visible child under tabcontent is the
		// current screen, and null comes back when none is visible.
		near.findViewById(radio).performClick();
		AppHost.settle();
		ViewGroup content = (ViewGroup) near.findViewById(android.R.id.tabcontent);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE)
				return content.getChildAt(i);
		}
		return null;
	}

	@Test
	public void nearbyTollStationsAndPetrolStationsComeWithDistancesAndOpenOnTheMap() {
		// The fix is set before MyNearActivity starts, so the lists it first fills are measured
		// from 26.70, 106.69.
		AppHost.locate(26.70, 106.69, "贵阳市");
		MyNearActivity near = AppHost.start(MyNearActivity.class, new Intent());

		// rbtab3 holds the toll stations; row 0 is the nearest, 贵阳北 at 2.44, with the road name in
		// its address column.
		ListView tolls = (ListView) tab(near, R.id.rbtab3).findViewById(R.id.listView);
		assertEquals("贵阳北", row(tolls, 0, "name"));
		assertEquals("2.44", row(tolls, 0, "distance"));
		assertEquals("G75贵遵高速", row(tolls, 0, "address"));
		assertTrue(tolls.getAdapter().getCount() >= 3);

		// 清镇服务区 (30.8 km) is nearer than 扎佐服务区 (33.4 km): a degree of longitude is shorter than one of latitude here
		AppHost.locate(26.60, 106.70, "贵阳市");
		// The new fix takes effect when this tab is switched to, so the service areas come ordered
		// from 26.60, 106.70.
		View services = tab(near, R.id.rbtab2);
		ListView areas = (ListView) services.findViewById(R.id.listView);
		assertEquals("清镇服务区", row(areas, 0, "name"));
		assertEquals("扎佐服务区", row(areas, 1, "name"));
		// Distances are decimal strings, parsed here so the first two rows are compared as
		// numbers.
		assertTrue(Double.parseDouble(row(areas, 0, "distance")) < Double.parseDouble(row(areas, 1, "distance")));

		ListView gas = (ListView) tab(near, R.id.rbtab4).findViewById(R.id.listView);
		// The list must not be empty, or the loop below would check nothing; every petrol station
		// listed lies within 10 of the fix.
		assertTrue(gas.getAdapter().getCount() > 0);
		for (int i = 0; i < gas.getAdapter().getCount(); i++)
			assertTrue(Double.parseDouble(row(gas, i, "distance")) <= 10);
		// Tapping a petrol station opens MapPoiActivity with the row's map as the serializable
		// extra "object"; the intent is taken from the application's queue of started activities.
		gas.performItemClick(null, 0, 0);
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MapPoiActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(row(gas, 0, "name"), ((Map<?, ?>) map.getSerializableExtra("object")).get("name"));
	}

	@Test
	public void theTollBetweenTwoStationsIsAskedOnlyWithBothEndsAndListsEachClass() {
		TrafficPriceNoMapActivity price = AppHost.start(TrafficPriceNoMapActivity.class, new Intent());
		// Each end is chosen the same way: clicking the field shows lvRoad, then the picked road's
		// stations in lvStation.
		click(price, R.id.etPriceFromCity);
		pick(list(price, R.id.lvRoad), 0);
		pick(list(price, R.id.lvStation), 0);
		assertEquals("贵阳北", ((EditText) price.findViewById(R.id.etPriceFromCity)).getText().toString());
		// With only the start chosen nothing is priced, so the plan list stays empty.
		assertEquals(0, list(price, R.id.lvPlan).getAdapter().getCount());

		click(price, R.id.etPriceToCity);
		// For the end only a station is picked, the road list being left as it was for the start.
		pick(list(price, R.id.lvStation), 3);
		ListView plan = list(price, R.id.lvPlan);
		// Both ends set, the plan lists nine vehicle classes; row 0, 一类客车, has price 53, priceyh
		// 50.35 (0.95 × 53) and miles1 118.
		assertEquals(9, plan.getAdapter().getCount());
		assertEquals("一类客车", row(plan, 0, "vehtype"));
		assertEquals("53", row(plan, 0, "price"));
		assertEquals("50.35", row(plan, 0, "priceyh"));
		assertEquals("118", row(plan, 0, "miles1"));

		click(price, R.id.tvType);
		// The class filter is an AlertDialog; item 6 is 二类货车, and after it the plan keeps just
		// that class's row, priced 94.
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(types).clickOnItem(6);
		AppHost.settle();
		assertEquals(1, plan.getAdapter().getCount());
		assertEquals("二类货车", row(plan, 0, "vehtype"));
		assertEquals("94", row(plan, 0, "price"));
	}

	@Test
	public void startAndEndAreCheckedAndKeptInTheHistory() {
		TrafficPriceSelectStartEndActivity select = AppHost.start(TrafficPriceSelectStartEndActivity.class, new Intent());
		// Go is checked in order: no start, then no end, then both ends the same, each told by a
		// toast, and only a valid pair finishes the screen.
		click(select, R.id.btn_go);
		assertEquals("请选择起始站", ShadowToast.getTextOfLatestToast());

		((EditText) select.findViewById(R.id.et_start)).setText("清镇");
		// Typing fills lv_search with matches; row 0 becomes the start.
		pick(list(select, R.id.lv_search), 0);
		click(select, R.id.btn_go);
		assertEquals("请选择终点站", ShadowToast.getTextOfLatestToast());

		// ivEnd sends the next picks to the end field; highway 2, station 1 is the station already
		// chosen as start, so Go refuses it.
		click(select, R.id.ivEnd);
		pick(list(select, R.id.lv_highway), 2);
		pick(list(select, R.id.lv_station), 1);
		click(select, R.id.btn_go);
		assertEquals("起始站和终点站不能相同", ShadowToast.getTextOfLatestToast());

		click(select, R.id.ivEnd);
		pick(list(select, R.id.lv_highway), 2);
		// Highway 2, station 4 is 黄果树, a different station, so Go now finishes the screen.
		pick(list(select, R.id.lv_station), 4);
		assertEquals("黄果树", ((EditText) select.findViewById(R.id.et_end)).getText().toString());
		click(select, R.id.btn_go);
		assertTrue(select.isFinishing());

		// A fresh screen reads back the history: both stations, start first.
		select = AppHost.start(TrafficPriceSelectStartEndActivity.class, new Intent());
		ListView history = list(select, R.id.lv_history);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("清镇", row(history, 0, "name"));
		assertEquals("黄果树", row(history, 1, "name"));
	}

	@Test
	public void aPickedStationWhoseTextIsEditedMustBePickedAgain() {
		TrafficPriceSelectStartEndActivity select = AppHost.start(TrafficPriceSelectStartEndActivity.class, new Intent());
		EditText start = (EditText) select.findViewById(R.id.et_start);
		start.setText("清镇");
		pick(list(select, R.id.lv_search), 0);
		// Editing the text after a pick drops that pick, so Go reports the start as missing.
		start.setText("清");
		click(select, R.id.btn_go);
		assertEquals("请选择起始站", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterAnEndIsPickedTheNextPickStillFillsTheEnd() {
		TrafficPriceSelectStartEndActivity select = AppHost.start(TrafficPriceSelectStartEndActivity.class, new Intent());
		click(select, R.id.ivEnd);
		pick(list(select, R.id.lv_highway), 2);
		pick(list(select, R.id.lv_station), 4);
		EditText end = (EditText) select.findViewById(R.id.et_end);
		// The end field keeps focus of the picks after ivEnd, so a search pick fills the end and
		// leaves the start empty.
		end.setText("清镇");
		pick(list(select, R.id.lv_search), 0);
		assertEquals("", ((EditText) select.findViewById(R.id.et_start)).getText().toString());
		assertEquals("清镇", end.getText().toString());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A tap on the route picture at a station's picx/picy (the picture is shown at half size). */
	private static void tap(TileView map, int picx, int picy) {
		// The picture is drawn at half of the stored picx/picy, so the touch point is half of each
		// less the current scroll; at no scroll, (180, 100) is sent as (90, 50). A single
		// ACTION_UP event is the whole tap.
		map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picx / 2 - map.getScrollX(), picy / 2 - map.getScrollY(), 0));
		AppHost.settle();
	}

	@Test
	public void theRoutePictureSetsStartAndEndByTapAndShowsTheNineClassesAndLocateMePicksTheNearestGate() {
		NewTrafficPriceMapActivity_1 map = AppHost.start(NewTrafficPriceMapActivity_1.class, new Intent());
		// The TileView is the first child of llPic.
		TileView picture = (TileView) ((ViewGroup) map.findViewById(R.id.llPic)).getChildAt(0);
		// The popup's tvName tells which station the tap hit: 贵阳北 at (180, 100), 遵义南 at (580,
		// 100).
		tap(picture, 180, 100);
		assertEquals("贵阳北", text(picture, R.id.tvName));
		click(map, R.id.btnStart);
		tap(picture, 580, 100);
		assertEquals("遵义南", text(picture, R.id.tvName));
		click(map, R.id.btnEnd);
		// Once both ends are set, tvSearch shows start/end and the class prices fill the panel:
		// class 1 is ￥53, and tvType15/tvPrice15 show 五类 at ￥189.
		assertEquals("贵阳北/遵义南", text(map.getWindow().getDecorView(), R.id.tvSearch));
		assertEquals("￥53", text(map.getWindow().getDecorView(), R.id.tvPrice1));
		assertEquals("五类", text(map.getWindow().getDecorView(), R.id.tvType15));
		assertEquals("￥189", text(map.getWindow().getDecorView(), R.id.tvPrice15));

		// btnLocation is pressed before the fix arrives; the fix at 26.57, 106.48 then selects the
		// nearest gate, 清镇.
		click(map, R.id.btnLocation);
		AppHost.locate(26.57, 106.48, "贵阳市");
		assertEquals("清镇", text(picture, R.id.tvName));
	}

	/** The route page calls the app's showMenu as a tap on a station does. */
	private static void tapPage(Activity screen, String poiid) throws Exception {
		// The activity registers an object named index as its WebView's JavaScript interface;
		// calling its showMenu with a poiid does what the page's index.showMenu('101') call does.
		Object page = shadowOf((WebView) screen.findViewById(R.id.webView)).getJavascriptInterface("index");
		Method showMenu = page.getClass().getMethod("showMenu", String.class);
		// setAccessible lets the reflective call through even when the interface's class is not
		// public.
		showMenu.setAccessible(true);
		showMenu.invoke(page, poiid);
		AppHost.settle();
	}

	@Test
	public void theRoutePagesAreDownloadedAndTheirStationsGiveThePrices() throws Exception {
		NewTrafficPriceMapActivity page = AppHost.start(NewTrafficPriceMapActivity.class, new Intent());
		// The page is loaded from the files under MainActivity.path; index.html must hold the
		// showMenu hook and pic_02.png must lie beside it.
		String loaded = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("file:///" + MainActivity.path + "/index.html", loaded);
		String html = new String(Files.readAllBytes(new File(MainActivity.path, "index.html").toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("index.showMenu('101')"));
		assertTrue(new File(MainActivity.path, "pic_02.png").exists());
		// 101 and 106 are 贵阳北 and 遵义南, the same pair as on the tiled picture, so class 1 again
		// costs ￥53.
		tapPage(page, "101");
		assertEquals("贵阳北", text(page.getWindow().getDecorView(), R.id.tvName));
		click(page, R.id.btnStart);
		tapPage(page, "106");
		click(page, R.id.btnEnd);
		assertEquals("￥53", text(page.getWindow().getDecorView(), R.id.tvPrice1));

		// This screen picks the ends through dialog buttons and hands its result on in an intent;
		// Robolectric does not launch started activities, so TrafficMapDetailActivity is started
		// with that intent here.
		TrafficPriceMapActivity older = AppHost.start(TrafficPriceMapActivity.class, new Intent());
		tapPage(older, "114");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnStart).performClick();
		tapPage(older, "120");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnEnd).performClick();
		AppHost.settle();
		Intent results = shadowOf(older).getNextStartedActivity();
		TrafficMapDetailActivity detail = AppHost.start(TrafficMapDetailActivity.class, results);
		ListView rows = list(detail, R.id.listView);
		assertEquals(9, rows.getAdapter().getCount());
		assertEquals("62", row(rows, 0, "price"));
		assertEquals("137", row(rows, 0, "miles1"));
	}

	@Test
	public void aStationPickedAsBothStartAndEndLeavesTheStartToChooseAgain() throws Exception {
		// Picking 101 as end while it is the start clears the choice, leaving tvSearch at its
		// prompt.
		NewTrafficPriceMapActivity page = AppHost.start(NewTrafficPriceMapActivity.class, new Intent());
		tapPage(page, "101");
		click(page, R.id.btnStart);
		tapPage(page, "101");
		click(page, R.id.btnEnd);
		assertEquals("点击选择起点和终点", text(page.getWindow().getDecorView(), R.id.tvSearch));
	}

	@Test
	public void aRoutesBreakdownShowsItsStationsDistanceAndFivePrices() {
		// The breakdown reads one JSON string: five class prices, miles and splitroadstationcomb,
		// the stations passed by poiid.
		Intent route = new Intent().putExtra("content", "{\"money1\":\"53\",\"money2\":\"83\",\"money3\":\"112\",\"money4\":\"136\","
				+ "\"money5\":\"189\",\"miles\":\"118000\",\"splitroadstationcomb\":\"101,102,104,106\",\"splitroadcomb\":\"1\",\"flagstationno\":\"0\"}");
		TrafficPriceActivity breakdown = AppHost.start(TrafficPriceActivity.class, route);
		// The title joins the first and last stations with '-'.
		assertEquals("贵阳北-遵义南", text(breakdown.getWindow().getDecorView(), R.id.tvBaseTitle));
		ListView rows = list(breakdown, R.id.lvRoute);
		// 118000 miles is shown as 全程约118.0公里, i.e. divided by 1000, after the station names
		// joined by '>'.
		assertEquals("贵阳北>扎佐>息烽>遵义南\n全程约118.0公里\n", row(rows, 0, "content"));
		assertEquals("189.0", text(breakdown.getWindow().getDecorView(), R.id.tvPrice5));
	}

	@Test
	public void theNearTollListIsFilledOnTheUIThreadAndItsFragmentComesBackWhenTheSystemRecreatesIt() throws Exception {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The fragment is added under the tag "near", so the same tag finds it again after
		// recreate.
		NearTollFragment near = new NearTollFragment(host.get(), true);
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, near, "near").commitNow();
		near.setPoint(new LatLng(26.60, 106.70));
		near.loadData(Arrays.asList("108"));
		// After awaitWorkers the loaded rows are not yet in the adapter; only settle puts 龙里 in,
		// which shows the list is filled on the UI thread.
		AppHost.awaitWorkers();
		BaseAdapter rows = ReflectionHelpers.getField(near, "adapter");
		assertEquals(0, rows.getCount());
		AppHost.settle();
		assertEquals("龙里", ((Map<?, ?>) rows.getItem(0)).get("ServiceAreaName"));

		// recreate destroys and rebuilds the activity; the fragment manager restores the fragment
		// by tag through its own instantiation, which needs NearTollFragment to be buildable
		// without the constructor's arguments.
		host.recreate();
		NearTollFragment back = (NearTollFragment) host.get().getSupportFragmentManager().findFragmentByTag("near");
		back.setPoint(new LatLng(26.60, 106.70));
		back.loadData(Arrays.asList("109"));
		AppHost.settle();
		// Id 109 fills adapter1 rather than adapter; its first row carries phone 0854-5661001.
		rows = ReflectionHelpers.getField(back, "adapter1");
		assertEquals("0854-5661001", ((Map<?, ?>) rows.getItem(0)).get("phone"));
	}
}
