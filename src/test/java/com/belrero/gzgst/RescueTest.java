/*
 * Checks the rescue and assistance screens under Robolectric: sending a rescue with photos, the
 * order in which missing fields are reported, the phone and rescue-point tabs, the point, team and
 * outlet maps, and the team filters. ready() keeps the BackendServer returned by AppHost.ready, so
 * a test can count and read the rows its actions add to the rescues table. Device fixes go through
 * the shadow LocationManager carrying a fixed city and address, and helpers click, turn wheel
 * dialogs, tap list rows and read the started-activity queue, settling AppHost after each action.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.model.SaveTeamMDL;
import com.belrero.gzgst.sqlservice.SaveTeamDAL;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** Rescue: the one-tap rescue call, the assistance tabs, rescue points and teams on the map, phone numbers. */
@RunWith(RobolectricTestRunner.class)
public class RescueTest {
	/**
	 * Every fix carries this address; the rescue form shows it and sends it back as "address".
	 */
	private static final String ADDRESS = "贵州省贵阳市修文县扎佐镇";

	private BackendServer backend;

	@Before
	public void ready() throws Exception {
		// The handle is kept so tests can read a backend table before and after an action.
		backend = AppHost.ready();
		AppHost.start(NewMainActivity.class, new Intent());
	}

	/** The device's fix, with the address the location SDK adds to it. */
	private static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", "贵阳市");
		extras.putString("address", ADDRESS);
		fix.setExtras(extras);
		Context app = RuntimeEnvironment.getApplication();
		// simulateLocation hands the fix to the app's registered location listeners; settling then
		// lets the screens update before the caller asserts.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppHost.settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		AppHost.settle();
	}

	private static void click(Activity screen, int id) {
		click(screen.getWindow().getDecorView(), id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The wheel dialog the screen shows: its wheel turned on turns times, then OK. */
	private static void pick(int turns) {
		// Each click on wvDirection moves the wheel on by one, so 0 turns keeps the first entry
		// and 1 takes the second, as the road pick 贵遵 then 贵新 shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < turns; i++)
			dialog.findViewById(R.id.wvDirection).performClick();
		dialog.findViewById(R.id.btnOK).performClick();
		AppHost.settle();
	}

	/** The shown tab's screen. */
	private static View tab(Activity host) {
		// Only the current tab's content is VISIBLE under tabcontent, so the first visible child
		// is the shown screen.
		ViewGroup content = (ViewGroup) host.findViewById(android.R.id.tabcontent);
		for (int i = 0;; i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE)
				return content.getChildAt(i);
		}
	}

	@SuppressWarnings("unchecked")
	private static String row(ListView list, int i, String key) {
		return ((Map<String, String>) list.getAdapter().getItem(i)).get(key);
	}

	private static void tap(ListView list, int i) {
		// A real row view is built and passed, so a listener that reads the clicked view gets one.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		AppHost.settle();
	}

	/** The screen that was opened last; null if none. */
	private static Intent next() {
		// Each call removes the intent it returns from the queue, which is why some tests call it
		// until null to drain earlier starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertDials(String number) {
		// Dialling means ACTION_DIAL with a tel: URI of exactly the number, e.g. tel:96122.
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + number, dial.getDataString());
	}

	private static MapView map(Activity screen) {
		return (MapView) screen.findViewById(R.id.mapView);
	}

	private static void assertCamera(Activity screen, double latitude, double longitude, float zoom) {
		// The AMap camera's target and zoom must match within 1e-6.
		CameraPosition camera = map(screen).getMap().getCameraPosition();
		assertEquals(latitude, camera.target.latitude, 1e-6);
		assertEquals(longitude, camera.target.longitude, 1e-6);
		assertEquals(zoom, camera.zoom, 1e-6);
	}

	/** A tap in the middle of the map, where the camera points. */
	private static void tapCentre(MapView map) {
		// A marker at the camera target lies at the view's centre, so a single ACTION_UP there
		// taps it.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		AppHost.settle();
	}

	private static void assertNavigatesTo(double latitude, double longitude) {
		Intent navi = next();
		// end_x carries the latitude and end_y the longitude.
		assertEquals(BNavigatorActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals(latitude, navi.getDoubleExtra("end_x", 0), 1e-6);
		assertEquals(longitude, navi.getDoubleExtra("end_y", 0), 1e-6);
	}

	/** Picks a photo from the gallery through the screen's choice dialog. */
	private static void pickPhoto(SaveFastActivity screen, int slot, int n) {
		click(screen, slot);
		// Item 1 of the choice dialog is the gallery, which the screen requests with
		// ACTION_GET_CONTENT.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// n keeps each slot's URI distinct.
		Uri photo = Uri.parse("content://gallery/images/" + n);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 1200×900 JPEG is registered on the shadow resolver under the URI, so the app reads
		// real image bytes when the result arrives.
		Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		AppHost.settle();
	}

	@Test
	public void aRescueGoesWithTheNearbyRoadThePickedRoadAndDirectionAndFourPhotos() {
		HighwayServiceActivity services = AppHost.start(HighwayServiceActivity.class, new Intent());
		click(services, R.id.tvSaveFast);
		assertEquals("SaveFastActivity", AppHost.next(services));
		SaveFastActivity rescue = AppHost.start(SaveFastActivity.class, new Intent());
		// The fix near 扎佐 fills location and address and selects the nearby road 贵遵高速 with its
		// first direction, 遵义方向.
		locate(26.86, 106.70);
		assertEquals(ADDRESS, text(rescue, R.id.tvLocation));
		assertEquals(ADDRESS, text(rescue, R.id.etAddress));
		assertEquals("贵遵高速", text(rescue, R.id.tvRoadName));
		assertEquals("遵义方向", text(rescue, R.id.tvDirection));

		click(rescue, R.id.tvRoadName);
		pick(1);
		assertEquals("贵新高速", text(rescue, R.id.tvRoadName));
		click(rescue, R.id.tvDirection);
		pick(1);
		assertEquals("贵阳方向", text(rescue, R.id.tvDirection));
		// back to 贵遵: the direction goes back to that road's first, its code with its name
		click(rescue, R.id.tvRoadName);
		pick(0);
		assertEquals("贵遵高速", text(rescue, R.id.tvRoadName));
		assertEquals("遵义方向", text(rescue, R.id.tvDirection));

		int[] slots = { R.id.ivPhoto1, R.id.ivPhoto2, R.id.ivPhoto3, R.id.ivPhoto4 };
		for (int i = 0; i < slots.length; i++)
			pickPhoto(rescue, slots[i], i);
		// With the fourth photo set, its delete button shows.
		assertEquals(View.VISIBLE, rescue.findViewById(R.id.ivDelete4).getVisibility());
		((EditText) rescue.findViewById(R.id.etCarno)).setText("贵A12345");
		((EditText) rescue.findViewById(R.id.etPhone)).setText("13885100001");
		((EditText) rescue.findViewById(R.id.etStack)).setText("K35+200");
		((EditText) rescue.findViewById(R.id.etDiscribe)).setText("爆胎，停在应急车道");
		JsonArray rescues = backend.table("rescues");
		// The count before sending tells at which index the new row lands.
		int before = rescues.size();
		click(rescue, R.id.btnOK);

		assertEquals("提交成功", toast());
		assertTrue(rescue.isFinishing());
		assertEquals(before + 1, rescues.size());
		JsonObject sent = rescues.get(before).getAsJsonObject();
		// Road and direction go as codes, both 1, with the direction's name beside them; longitude
		// comes from the fix.
		assertEquals("1", sent.get("roadno").getAsString());
		assertEquals("1", sent.get("directionno").getAsString());
		assertEquals("遵义方向", sent.get("directionname").getAsString());
		assertEquals("贵A12345", sent.get("vehplate").getAsString());
		assertEquals("13885100001", sent.get("mobile").getAsString());
		assertEquals("K35+200", sent.get("miles").getAsString());
		assertEquals("爆胎，停在应急车道", sent.get("message").getAsString());
		assertEquals(ADDRESS, sent.get("address").getAsString());
		assertEquals(106.70, Double.parseDouble(sent.get("longitude").getAsString()), 1e-6);
		// imgdata joins the four photos' Base64 with commas; the MIME decoder skips line breaks,
		// and each photo must start with FF D8, the JPEG start marker.
		String[] photos = sent.get("imgdata").getAsString().split(",");
		assertEquals(4, photos.length);
		for (String photo : photos) {
			byte[] jpeg = Base64.getMimeDecoder().decode(photo);
			assertEquals((byte) 0xFF, jpeg[0]);
			assertEquals((byte) 0xD8, jpeg[1]);
		}
	}

	@Test
	public void eachMissingFieldOfARescueIsToldRoadBeforeDirection() {
		// The count taken first proves at the end that nothing was stored.
		int sent = backend.table("rescues").size();
		SaveFastActivity rescue = AppHost.start(SaveFastActivity.class, new Intent());
		// Toasts follow field order: plate, phone, address, then road; the direction wheel refuses
		// to open before a road.
		click(rescue, R.id.btnOK);
		assertEquals("请填写车牌号", toast());
		((EditText) rescue.findViewById(R.id.etCarno)).setText("贵A12345");
		click(rescue, R.id.btnOK);
		assertEquals("请填写手机号", toast());
		((EditText) rescue.findViewById(R.id.etPhone)).setText("13885100001");
		click(rescue, R.id.btnOK);
		assertEquals("请填写当前地址", toast());
		((EditText) rescue.findViewById(R.id.etAddress)).setText("贵阳北收费站");
		click(rescue, R.id.btnOK);
		assertEquals("请选择所在高速", toast());
		click(rescue, R.id.tvDirection);
		assertEquals("请先选择所在高速", toast());
		click(rescue, R.id.tvRoadName);
		pick(0);
		click(rescue, R.id.tvDirection);
		pick(0);
		click(rescue, R.id.btnOK);
		// All fields set but no fix yet: the send is held back with 正在定位中.
		assertEquals("正在定位中", toast());
		locate(26.86, 106.70);
		// The click runs with the backend unreachable, so the post fails and 网络出错了 is toasted.
		AppHost.unreachable(() -> click(rescue, R.id.btnOK));
		assertEquals("网络出错了", toast());
		assertEquals(sent, backend.table("rescues").size());
	}

	@Test
	public void theRescueTileShowsServicePhonesAndRescuePointsInTabs() {
		NewMainActivity home = AppHost.start(NewMainActivity.class, new Intent());
		// This home tile opens AssistanceActivity; AppHost.next names the screen started from
		// home.
		click(home, R.id.llrightitem4_right);
		assertEquals("AssistanceActivity", AppHost.next(home));
		AssistanceActivity assistance = AppHost.start(AssistanceActivity.class, new Intent());
		// The first tab lists three service numbers; tapping row 0 dials 96122.
		ListView phones = (ListView) tab(assistance).findViewById(R.id.lvNumbers);
		assertEquals(3, phones.getAdapter().getCount());
		assertEquals("高速客服热线", row(phones, 0, "remark"));
		tap(phones, 0);
		assertDials("96122");

		click(assistance, R.id.rbtab2);
		// rbtab2 shows two rescue points; tapping point 1 opens its map with deviceid 1011.
		ListView points = (ListView) tab(assistance).findViewById(R.id.rescue_phone);
		assertEquals(2, points.getAdapter().getCount());
		assertEquals("贵阳北救援点", row(points, 0, "name"));
		assertEquals("0851-96122", row(points, 0, "phonenumber"));
		tap(points, 1);
		Intent map = next();
		assertEquals(QTCardServicePoiMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1011", map.getStringExtra("deviceid"));
	}

	@Test
	public void aRescuePointOnTheMapCallsRoutesAndNavigates() {
		locate(26.58, 106.71);
		Intent intent = new Intent().putExtra("deviceid", "1010");
		QTCardServicePoiMapActivity point = AppHost.start(QTCardServicePoiMapActivity.class, intent);
		assertEquals("贵阳", text(point, R.id.tvAddress));
		assertEquals("0851-96122", text(point, R.id.tvPhone));
		// The camera centres on the point at 26.70, 106.69, zoom 14, not on the fix set above.
		assertCamera(point, 26.70, 106.69, 14);
		MapView map = map(point);
		assertEquals("贵阳北救援点", text(map, R.id.tvName));
		click(map, R.id.ivPhone);
		assertDials("0851-96122");

		// Tapping the centre hits the point's marker and reveals ivRoute; routing then leaves the
		// zoom at 7.
		tapCentre(map);
		assertEquals(View.VISIBLE, map.findViewById(R.id.ivRoute).getVisibility());
		click(map, R.id.ivRoute);
		assertEquals(7, map.getMap().getCameraPosition().zoom, 1e-6);
		click(point, R.id.btnNavi);
		assertNavigatesTo(26.70, 106.69);
	}

	@Test
	public void withoutThePointsPositionOrAFixNothingIsRouted() {
		HashMap<String, String> outlet = new HashMap<String, String>();
		outlet.put("name", "黔通卡花溪营业厅");
		outlet.put("address", "贵阳市花溪区");
		outlet.put("phone", "0851-83601234");
		// An outlet given as a map without x and y has no position: btnNavi is hidden and the
		// camera sits at 26.609654, 106.643010.
		QTCardServicePoiMapActivity shown = AppHost.start(QTCardServicePoiMapActivity.class, new Intent().putExtra("object", outlet));
		assertEquals("贵阳市花溪区", text(shown, R.id.tvAddress));
		assertEquals(View.GONE, shown.findViewById(R.id.btnNavi).getVisibility());
		assertCamera(shown, 26.609654, 106.643010, 14);

		QTCardServicePoiMapActivity point = AppHost.start(QTCardServicePoiMapActivity.class, new Intent().putExtra("deviceid", "1011"));
		// With no fix in this test, routing leaves the zoom at 14 and btnNavi starts nothing.
		click(map(point), R.id.ivRoute);
		assertEquals(14, map(point).getMap().getCameraPosition().zoom, 1e-6);
		// Earlier starts are drained so the null below comes from the navi click alone.
		while (next() != null)
			;
		click(point, R.id.btnNavi);
		assertNull(next());
	}

	@Test
	public void anOutletsPopupShowsItsNameAndWithoutAPhoneDialsNothing() {
		HashMap<String, String> outlet = new HashMap<String, String>();
		outlet.put("name", "黔通卡花溪营业厅");
		outlet.put("address", "贵阳市花溪区");
		outlet.put("x", "106.66");
		outlet.put("y", "26.41");
		MapView map = map(AppHost.start(QTCardServicePoiMapActivity.class, new Intent().putExtra("object", outlet)));
		assertEquals("黔通卡花溪营业厅", text(map, R.id.tvName));
		while (next() != null)
			;
		// The outlet has no phone key, so ivPhone starts no dial.
		click(map, R.id.ivPhone);
		assertNull(next());
	}

	@Test
	public void aTollStationShowsItsLanesAndStakeAndAServiceAreaNone() {
		locate(26.58, 106.71);
		HashMap<String, String> toll = new HashMap<String, String>();
		toll.put("coor_x", "106.70");
		toll.put("coor_y", "26.85");
		toll.put("name", "扎佐");
		// With this type the lane rows, stake and address show; the camera uses coor_y as latitude
		// and coor_x as longitude.
		toll.put("type", "1002001");
		toll.put("entrance", "入口车道数：2    入口ETC车道数：1");
		toll.put("exit", "出口车道数：3    出口ETC车道数：1");
		toll.put("address", "G75贵遵高速");
		toll.put("stack", "K25+000");
		MapPoiActivity station = AppHost.start(MapPoiActivity.class, new Intent().putExtra("object", toll));
		assertEquals(View.VISIBLE, station.findViewById(R.id.llEntrance).getVisibility());
		assertEquals("入口车道数：2    入口ETC车道数：1", text(station, R.id.tvEntrance));
		assertEquals("出口车道数：3    出口ETC车道数：1", text(station, R.id.tvExit));
		assertEquals("K25+000", text(station, R.id.tvStack));
		assertEquals("G75贵遵高速", text(station, R.id.tvAddress));
		assertCamera(station, 26.85, 106.70, 14);
		assertEquals("扎佐", text(map(station), R.id.tvName));
		click(station, R.id.btnNavi);
		assertNavigatesTo(26.85, 106.70);

		HashMap<String, String> area = new HashMap<String, String>();
		area.put("coor_x", "106.71");
		area.put("coor_y", "26.90");
		area.put("name", "扎佐服务区");
		// With this type the lane rows and address are hidden and the phone is shown.
		area.put("type", "1003001");
		area.put("phone", "0851-87661001");
		MapPoiActivity service = AppHost.start(MapPoiActivity.class, new Intent().putExtra("object", area));
		assertEquals(View.GONE, service.findViewById(R.id.llEntrance).getVisibility());
		assertEquals("0851-87661001", text(service, R.id.tvPhone));
		assertEquals(View.GONE, service.findViewById(R.id.tvAddress).getVisibility());
	}

	@Test
	public void morePhonesDialAndAFailedLoadIsTold() {
		MorePhoneActivity more = AppHost.start(MorePhoneActivity.class, new Intent());
		ListView numbers = (ListView) more.findViewById(R.id.lvNumbers);
		assertEquals(3, numbers.getAdapter().getCount());
		tap(numbers, 2);
		assertDials("122");

		// Inside unreachable the numbers can't load: a toast says so and the list gets no adapter
		// at all.
		AppHost.unreachable(() -> {
			MorePhoneActivity failed = AppHost.start(MorePhoneActivity.class, new Intent());
			assertEquals("获取号码失败", toast());
			assertNull(((ListView) failed.findViewById(R.id.lvNumbers)).getAdapter());
		});
	}

	@Test
	public void rescueTeamsFilterByKeywordAndZone() {
		SaveTeamActivity teams = AppHost.start(SaveTeamActivity.class, new Intent());
		ListView list = (ListView) teams.findViewById(R.id.lvtongxunlu);
		assertEquals(2, list.getAdapter().getCount());
		EditText search = (EditText) teams.findViewById(R.id.etsearch);
		// The list filters as the search text changes; clearing it brings back both teams.
		search.setText("龙里");
		AppHost.settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("龙里路政救援大队", ((SaveTeamMDL) list.getAdapter().getItem(0)).getName());
		search.setText("");
		AppHost.settle();
		assertEquals(2, list.getAdapter().getCount());

		click(teams, R.id.tvsearchteam);
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Two clicks turn the zone wheel twice to 黔南, which leaves one team.
		click(wheel, R.id.wlteam);
		click(wheel, R.id.wlteam);
		click(wheel, R.id.btnconfirm);
		assertEquals("黔南", text(teams, R.id.tvsearchteam));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("龙里路政救援大队", ((SaveTeamMDL) list.getAdapter().getItem(0)).getName());
		tap(list, 0);
		// Tapping row 0 expands it, so a view built now for that row shows lldetail with duty
		// phone 0854-96122.
		View expanded = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, expanded.findViewById(R.id.lldetail).getVisibility());
		assertEquals("0854-96122", text(expanded, R.id.tvdutyphone1));
	}

	@Test
	public void aTeamOnTheMapKeepsItsDutyNumbersForMembers() {
		// The team is read by name straight from the local SaveTeamDAL table.
		SaveTeamMDL team = new SaveTeamDAL(RuntimeEnvironment.getApplication()).SelectByName("贵阳北路政救援大队").get(0);
		Intent intent = new Intent().putExtra("team", team).putExtra("coor_x", "106.69").putExtra("coor_y", "26.70");
		SaveTeamMapActivity shown = AppHost.start(SaveTeamMapActivity.class, intent);
		// The team map centres on coor_y/coor_x at zoom 8 and hides ivRoute.
		assertCamera(shown, 26.70, 106.69, 8);
		assertEquals("贵阳北路政救援大队", text(map(shown), R.id.tvName));
		assertEquals(View.GONE, map(shown).findViewById(R.id.ivRoute).getVisibility());

		SavePhoneListActivity numbers = AppHost.start(SavePhoneListActivity.class, new Intent().putExtra("team", team));
		ListView list = (ListView) numbers.findViewById(R.id.listView);
		// Four numbers: the duty phone second, the leader last; row 0's call button dials
		// 0851-96122.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("值班电话", row(list, 1, "remark"));
		assertEquals("0851-86881001", row(list, 1, "phonenumber"));
		assertEquals("大队领导:李强", row(list, 3, "remark"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.tvCall).performClick();
		assertDials("0851-96122");
	}

	@Test
	public void allRescuePointsShowOnOneMapAroundTheFix() {
		AppHost.start(AssistancePoiActivity.class, new Intent());
		locate(26.70, 106.69);
		SaveMapActivity all = AppHost.start(SaveMapActivity.class, new Intent());
		// SaveMapActivity centres on the fix at zoom 8, and the point at that spot shows its name
		// in tvEventType.
		assertCamera(all, 26.70, 106.69, 8);
		tapCentre(map(all));
		assertEquals("贵阳北救援点", text(map(all), R.id.tvEventType));
	}
}
