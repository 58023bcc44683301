/*
 * Drives the road screens through AppHost against a BackendServer whose JSON tables the tests read
 * and edit, then checks row views, dialog pages, toasts and the intents that taps start. Each test
 * begins from ready(), which brings the backend up, starts the launcher and clears the road held
 * in GlobalData, so no road chosen earlier carries into the test. A test that changes a table
 * first takes a deep copy of it and, in a finally block, empties the table and refills it from
 * that copy, so later tests see the seeded rows. Helpers that click also call AppHost.settle, so
 * work posted by the click has finished before anything is asserted.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.widget.image.BelreroImageView;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A road's station strip (the hub's first tab), its station, event, control, board and camera pages, nearby cameras and road push. */
@RunWith(RobolectricTestRunner.class)
public class StationStripTest {

	/**
	 * The backend that AppHost.ready returns; table(name) hands out its live arrays, so edits to
	 * them change what the screens get from the server.
	 */
	private BackendServer backend;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
		AppHost.start(NewMainActivity.class, new Intent());
		// The selected road sits in a static field that outlives any one activity; it is reset to
		// null so each test starts with no road chosen, whatever the launcher or an earlier test
		// left there.
		GlobalData.Highway_SelectedRaod = null;
	}

	private static Intent road(String roadoldid) {
		// The extras every road screen here is started with: the road's id as a string under
		// roadoldid, and isFav set to false.
		return new Intent().putExtra("roadoldid", roadoldid).putExtra("isFav", false);
	}

	/** The strip of a road, as the hub's first tab hands it the road. */
	private static ViewGroup strip(String roadoldid) {
		// Starts the strip screen on its own, outside the hub, and returns the panel that holds
		// one child row per station; tests index these rows in station order, so for road 1, row 0
		// is the first station and row 1 the second.
		SimpleTrafficLiveSiteActivity live = AppHost.start(SimpleTrafficLiveSiteActivity.class, road(roadoldid));
		return (ViewGroup) live.findViewById(R.id.llMainPanle);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void click(View row, int id) {
		row.findViewById(id).performClick();
		// Settling lets the work posted by the click, such as a backend request and the dialog it
		// opens, finish before the caller looks at the result.
		AppHost.settle();
	}

	/** The pages of the detail dialog that a tap on a row's button opens; the page shown first comes first. */
	private static List<View> pages(ViewGroup strip, int row, int button) {
		click(strip.getChildAt(row), button);
		FragmentActivity screen = (FragmentActivity) strip.getContext();
		// The detail dialog is looked up by the tag dialogfragment; if the click opened nothing,
		// dialog is null and the next line throws.
		DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialogfragment");
		ViewPager pager = (ViewPager) dialog.getView().findViewById(R.id.pager);
		// The dialog's private views list is read by reflection and copied, so the reordering
		// below leaves the pager's own list untouched.
		List<View> pages = new ArrayList<View>((List<View>) ReflectionHelpers.getField(dialog, "views"));
		// Moves the page the pager shows to index 0 and keeps the rest in order: with four pages
		// and current item 2, the order becomes 2, 0, 1, 3.
		pages.add(0, pages.remove(pager.getCurrentItem()));
		// The dialog is dismissed and settled before returning, so a later tap on the same strip
		// opens a new dialog under the same tag.
		dialog.dismiss();
		AppHost.settle();
		return pages;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theHubsFirstTabShowsTheStationsOfBothDirectionsWithTheirButtonsAndTheReportCount() {
		// Opened with road 1, the hub shows the strip as its first tab; the tab's view is reached
		// through the TabHost.
		TabActivity hub = AppHost.start(AllRoadDetailTabActivity.class, road("1"));
		View tab = hub.getTabHost().getCurrentView();
		assertEquals("贵阳北(贵阳方向)", text(tab, R.id.tvStartCity));
		assertEquals("遵义南(遵义方向)", text(tab, R.id.tvEndCity));
		ViewGroup strip = (ViewGroup) tab.findViewById(R.id.llMainPanle);
		// Road 1 has four station rows. Row 1 shows every left-side button except construction,
		// which stays hidden.
		assertEquals(4, strip.getChildCount());

		View zhazuo = strip.getChildAt(1);
		assertEquals("扎佐", text(zhazuo, R.id.tvStationName));
		assertEquals("30.0", text(zhazuo, R.id.tvDistance));
		int[] left = { R.id.btn_service_left, R.id.btn_event_left, R.id.btn_camera_left, R.id.imgLeftControl1, R.id.imgLeftControl2 };
		for (int id : left)
			assertTrue(shown(zhazuo, id));
		assertFalse(shown(zhazuo, R.id.btn_com_left));
		assertTrue(shown(zhazuo, R.id.btn_vms_left));
		// the other direction runs the other way: 贵阳北's row shows 扎佐's buttons of that direction
		View guiyang = strip.getChildAt(0);
		assertTrue(shown(guiyang, R.id.btn_event_right) && shown(guiyang, R.id.btn_camera_right));
		assertFalse(shown(guiyang, R.id.btn_event_left));
		assertFalse(shown(strip.getChildAt(2), R.id.btn_vms_left));

		FragmentActivity live = (FragmentActivity) strip.getContext();
		Object fragment = live.getSupportFragmentManager().findFragmentById(R.id.base_content);
		// The report count is a private field of the fragment in base_content, read by reflection;
		// it holds a string, so it is compared with "2".
		assertEquals("2", ReflectionHelpers.getField(fragment, "ReportCount"));
	}

	@Test
	public void aRoadWhoseServerListsNoStationsShowsAnEmptyStrip() {
		// table returns the live array, so removing entries here changes what the server answers;
		// the deep copy is the restore point.
		JsonArray points = backend.table("roadpoi");
		JsonArray seeded = points.deepCopy();
		try {
			// Walks from the end, so removing index i does not shift the entries still to be
			// checked.
			for (int i = points.size() - 1; i >= 0; i--)
				if ("3".equals(points.get(i).getAsJsonObject().get("roadoldid").getAsString()))
					points.remove(i);
			assertEquals(0, strip("3").getChildCount());
		} finally {
			// The array is emptied in place and refilled instead of being replaced, because the
			// backend keeps this same JsonArray object.
			while (points.size() > 0)
				points.remove(0);
			points.addAll(seeded);
		}
	}

	@Test
	public void aStationsDetailsEventsConstructionControlsAndBoardsOpenFromItsRow() {
		ViewGroup strip = strip("1");
		// Tapping row 1's title panel opens four station pages, with the tapped station first.
		List<View> stations = pages(strip, 1, R.id.rlTitlePanel);
		assertEquals(4, stations.size());
		assertEquals("扎佐", text(stations.get(0), R.id.tvName));
		assertEquals("贵遵高速", text(stations.get(0), R.id.tvRoadName));
		assertEquals("K25+000", text(stations.get(0), R.id.tvStakes));

		// Each button opens its own dialog; where one page is enough, only the first is checked.
		List<View> events = pages(strip, 1, R.id.btn_event_left);
		assertEquals(1, events.size());
		assertEquals("两车追尾，占用超车道，车辆缓行", text(events.get(0), R.id.tvContent));
		assertEquals("2026-12-16 08:40:00", text(events.get(0), R.id.tvDate));
		assertEquals("因凝冻实行交通管制，货车禁止上路", text(pages(strip, 1, R.id.imgLeftControl1).get(0), R.id.tvContent));
		List<View> boards = pages(strip, 1, R.id.btn_vms_left);
		assertEquals(2, boards.size());
		assertEquals("扎佐至息烽段凝冻管制\r\n货车禁止上路", text(boards.get(0), R.id.tvContent));
		// Construction is checked on road 2, whose row 1 shows the construction button that road
		// 1's row 1 hides.
		assertEquals("养护施工，封闭外侧车道", text(pages(strip("2"), 1, R.id.btn_com_left).get(0), R.id.tvContent));
	}

	@Test
	public void aStationsCamerasSwipeRefreshAndAreFavouritedAndRemovedAndALoggedOutTapAsksForALogin() {
		ViewGroup strip = strip("1");
		// Logged out, the camera dialog still opens with two cameras, but tapping the favourite
		// toggle leaves it unchecked and starts the login screen next.
		click(strip.getChildAt(1), R.id.btn_camera_left);
		Dialog cameras = ShadowDialog.getLatestDialog();
		ViewPager pager = (ViewPager) cameras.findViewById(R.id.pager);
		ToggleButton fav = (ToggleButton) cameras.findViewById(R.id.tbFav);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertFalse(fav.isChecked());
		fav.performClick();
		assertFalse(fav.isChecked());
		assertEquals("LoginActivity", AppHost.next((Activity) strip.getContext()));

		AppHost.logIn("13885100001", "123456");
		// Once logged in, the usercctvs table is copied and restored in finally, because the
		// favourite taps below add and remove rows.
		JsonArray favourites = backend.table("usercctvs");
		JsonArray seeded = favourites.deepCopy();
		try {
			// The strip is opened again so the camera dialog is built with the logged-in user's
			// favourites: the first camera is already one, the second is not.
			strip = strip("1");
			click(strip.getChildAt(1), R.id.btn_camera_left);
			cameras = ShadowDialog.getLatestDialog();
			pager = (ViewPager) cameras.findViewById(R.id.pager);
			fav = (ToggleButton) cameras.findViewById(R.id.tbFav);
			assertTrue(fav.isChecked());
			assertEquals("扎佐摄像头", text(((List<View>) ReflectionHelpers.getField(cameras, "dataList")).get(0), R.id.base_tvcctvdialogTitle));
			pager.setCurrentItem(1);
			assertFalse(fav.isChecked());
			fav.performClick();
			AppHost.settle();
			assertEquals("收藏成功！", toast());
			// Adding a favourite grows the table by one row; removing it makes the table equal to
			// the copy again.
			assertEquals(seeded.size() + 1, favourites.size());
			fav.performClick();
			AppHost.settle();
			assertEquals("取消收藏成功！", toast());
			assertEquals(seeded, favourites);
			pager.setCurrentItem(0);
			// With the table's first row removed, un-favouriting the first camera fails; the
			// dialog reports the failure and keeps that camera marked true in its favs list.
			favourites.remove(0);
			fav.performClick();
			AppHost.settle();
			assertEquals("操作失败", toast());
			assertTrue((Boolean) ((List<?>) ReflectionHelpers.getField(cameras, "favs")).get(0));

			BelreroImageView picture = (BelreroImageView) ((List<?>) ReflectionHelpers.getField(cameras, "images")).get(0);
			Object before = picture.getImageView().getDrawable();
			assertNotNull(before);
			cameras.findViewById(R.id.btnRefresh).performClick();
			AppHost.settle();
			// Refresh must give the first picture a different drawable object; assertNotSame
			// compares identity, so a new drawable that shows the same image still passes.
			assertNotSame(before, picture.getImageView().getDrawable());
		} finally {
			while (favourites.size() > 0)
				favourites.remove(0);
			favourites.addAll(seeded);
		}
	}

	@Test
	public void anInterchangeOpensTheConnectedRoadsHubAndAServiceButtonItsServiceArea() {
		ViewGroup strip = strip("2");
		// Row 3 of road 2 is an interchange; its miles field shows the name of the connected road
		// instead of a distance.
		View interchange = strip.getChildAt(3);
		assertEquals("马场坪互通", text(interchange, R.id.tvStationName));
		assertEquals("贵遵", text(interchange, R.id.tvMiles));
		click(interchange, R.id.rlTitlePanel);
		Activity live = (Activity) strip.getContext();
		Intent hub = shadowOf(live).getNextStartedActivity();
		assertEquals(AllRoadDetailTabActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals("1", hub.getStringExtra("roadoldid"));
		// Tapping the interchange starts the hub for road 1 and finishes the current screen, so
		// Back does not return to road 2's strip.
		assertTrue(live.isFinishing());

		strip = strip("1");
		// The service button on road 1's row 1 starts the service-area tabs and passes that area's
		// id as poiid.
		click(strip.getChildAt(1), R.id.btn_service_left);
		Intent service = shadowOf((Activity) strip.getContext()).getNextStartedActivity();
		assertEquals(ServiceAreaTabActivity.class.getName(), service.getComponent().getClassName());
		assertEquals("103", service.getStringExtra("poiid"));
	}

	@Test
	public void theNearbyCamerasTabListsTheCamerasNearestTheHostFirstAndATapShowsThePicture() {
		TabActivity tabs = AppHost.start(HighwayTabActivity.class, new Intent());
		// rbtab2 switches the highway tabs to the nearby cameras page. The host's position is set
		// after the tab is shown; the grid then holds six cameras, nearest first.
		tabs.findViewById(R.id.rbtab2).performClick();
		AppHost.settle();
		View tab = tabs.getTabHost().getCurrentView();
		AppHost.locate(27.08, 106.75, "贵阳市");
		GridView grid = ((PullToRefreshGridView) tab.findViewById(R.id.cctv_grid_view_fragment_grid)).getRefreshableView();
		assertEquals(6, grid.getAdapter().getCount());
		// With a null convert view, getView builds a fresh row for position 0; that row is then
		// passed to performItemClick as the clicked view.
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("息烽摄像头", text(first, R.id.cctv_grid_view_fragment_name));
		grid.performItemClick(first, 0, 0);
		Dialog picture = ShadowDialog.getLatestDialog();
		assertEquals("息烽摄像头", text(picture.getWindow().getDecorView(), R.id.base_tvcctvdialogTitle));
	}

	@Test
	public void nearbyCamerasWaitForAFixOffTheOriginAndTellWhenTheNetworkFails() throws Exception {
		NearCCTVActivity near = AppHost.start(NearCCTVActivity.class, new Intent());
		// A fix at latitude 0 and longitude 0 with no city leaves the grid empty.
		AppHost.locate(0, 0, "");
		assertEquals(0, ((PullToRefreshGridView) near.findViewById(R.id.cctv_grid_view_fragment_grid)).getRefreshableView().getCount());
		near = AppHost.start(NearCCTVActivity.class, new Intent());
		// unreachable runs the location update while the server cannot be reached; the screen then
		// shows a network-error toast and its failure view.
		AppHost.unreachable(() -> AppHost.locate(26.86, 106.70, "贵阳市"));
		assertEquals("网络出错了", toast());
		assertEquals(View.VISIBLE, near.findViewById(R.id.cctv_grid_view_fragment_fail).getVisibility());
	}

	@Test
	public void pushSettingsListTheRoadsAndATapTurnsARoadsPushOnOrOffUnlessTheServerRefuses() {
		AppHost.logIn("13885100001", "123456");
		SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
		// The push row in settings opens the push-road screen; the test then starts that screen
		// directly to check it.
		settings.findViewById(R.id.llPush).performClick();
		assertEquals("PushRoadActivity", AppHost.next(settings));
		// pushroads is copied and restored in finally, because each tap below adds or deletes a
		// row.
		JsonArray pushes = backend.table("pushroads");
		JsonArray seeded = pushes.deepCopy();
		try {
			PushRoadActivity push = AppHost.start(PushRoadActivity.class, new Intent());
			ListView roads = (ListView) push.findViewById(R.id.lvRoad);
			assertEquals(3, roads.getAdapter().getCount());
			// Of the three roads, road 0 starts pushed and road 1 does not.
			assertTrue(pushed(roads, 0));
			assertFalse(pushed(roads, 1));

			roads.performItemClick(null, 1, 1);
			AppHost.settle();
			assertEquals("添加推送成功！", toast());
			assertTrue(pushed(roads, 1));
			// Turning push on for road 1 brings the table to two rows.
			assertEquals(2, pushes.size());
			roads.performItemClick(null, 0, 0);
			AppHost.settle();
			assertEquals("取消推送成功！", toast());
			assertFalse(pushed(roads, 0));

			// With the table's first row gone, turning road 1 off fails, and its checkbox stays
			// checked.
			pushes.remove(0);
			roads.performItemClick(null, 1, 1);
			AppHost.settle();
			assertEquals("取消推送失败！", toast());
			assertTrue(pushed(roads, 1));
		} finally {
			while (pushes.size() > 0)
				pushes.remove(0);
			pushes.addAll(seeded);
		}
	}

	private static boolean pushed(ListView roads, int row) {
		// Builds a fresh row for the position from the adapter and reads its checkbox, so the
		// result follows the adapter's data rather than any row on screen.
		return ((CheckBox) roads.getAdapter().getView(row, null, roads).findViewById(R.id.cbSelectRoad)).isChecked();
	}
}
