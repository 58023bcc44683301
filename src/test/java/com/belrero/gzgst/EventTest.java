/*
 * Robolectric tests drive the traffic-event screens, the event map and the near-me lists against
 * an in-memory backend whose "events" table they read and edit directly. Each test gets a fresh
 * backend from AppHost.ready() and a running main activity. A test that adds or removes event rows
 * restores the seeded table in a finally block, so the counts that other tests assert still hold.
 * The static helpers reach from a screen down to a list's adapter and read its rows as string
 * maps. The tests click rows, buttons and tabs, then let AppHost.settle() run the resulting work
 * before they assert.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.belrero.gzgst.backend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Traffic events: the province's tabs, a row's actions, events near me. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	/**
	 * Returned by AppHost.ready() for each test; its tables are live, so rows added here appear in
	 * the next screen that loads them.
	 */
	private BackendServer backend;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
		AppHost.start(NewMainActivity.class, new Intent());
	}

	/** The list of the tab's page of the traffic information screen: 0 公告, 1 重大事件, 2 计划施工. */
	private static ListView page(EventActivity screen, int tab) {
		// The first fragment of the screen holds the tab pager; the page fragment's view must
		// already exist, or getView() returns null and the lookup fails.
		Fragment traffic = screen.getSupportFragmentManager().getFragments().get(0);
		ViewPager pager = (ViewPager) traffic.getView().findViewById(R.id.pager);
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.listView);
	}

	private static Adapter rows(ListView list) {
		// Unwraps a HeaderViewListAdapter so counts and positions cover only data rows, not header
		// or footer views.
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: list.getAdapter();
	}

	@SuppressWarnings("unchecked")
	private static String row(ListView list, int i, String key) {
		// Each row is a map of string fields; a key the row lacks yields null, which rowOf never
		// matches because it calls equals on the wanted value.
		return ((Map<String, String>) rows(list).getItem(i)).get(key);
	}

	/** The position of the row whose key holds value (the lists come newest first), or -1. */
	private static int rowOf(ListView list, String key, String value) {
		// Scans from position 0, so among duplicate values the first (newest) match wins; with no
		// match after every row it gives -1.
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (value.equals(row(list, i, key)))
				return i;
		}
		return -1;
	}

	private static View rowView(ListView list, int i) {
		// Asks the adapter for a new view with nothing to recycle, so the view shows the row's
		// current state, such as a detail section expanded by a click.
		return rows(list).getView(i, null, list);
	}

	private static void click(EventActivity screen, int id) {
		screen.findViewById(id).performClick();
		// Lets the work started by the click finish before the caller asserts.
		AppHost.settle();
	}

	@Test
	public void eachTabListsItsTypeOfEventAndMorePagesFollow() {
		EventActivity events = AppHost.start(EventActivity.class, new Intent());
		// Tab 1 starts with the three seeded major events.
		ListView major = page(events, 1);
		assertEquals(3, rows(major).getCount());
		assertTrue(rowOf(major, "Content", "两车追尾，占用超车道，车辆缓行") >= 0);
		// The radio buttons switch pages; each page is read only after its button has been
		// clicked.
		click(events, R.id.rbOutLine);
		assertEquals("贵黄高速节假日小型客车免费通行", row(page(events, 0), 0, "Content"));
		click(events, R.id.rbConstruction);
		assertEquals(2, rows(page(events, 2)).getCount());

		// The backend table is edited in place; seeded records its size so the finally block can
		// cut it back.
		JsonArray table = backend.table("events");
		int seeded = table.size();
		try {
			// Ten copies of the first seeded row, with ids 5100 to 5109, join its three on the
			// major tab, so the first load shows 10 of 13 rows and leaves the load-more footer
			// visible.
			for (int i = 0; i < 10; i++) {
				JsonObject more = table.get(0).getAsJsonObject().deepCopy();
				more.addProperty("eventid", String.valueOf(5100 + i));
				table.add(more);
			}
			events = AppHost.start(EventActivity.class, new Intent());
			major = page(events, 1);
			assertEquals(10, rows(major).getCount());
			View more = major.findViewById(R.id.rlBottom);
			assertEquals(View.VISIBLE, more.getVisibility());
			// The footer loads the next page, 10 + 3 = 13 rows, and with all of them shown it is
			// hidden.
			more.performClick();
			AppHost.settle();
			assertEquals(13, rows(major).getCount());
			assertEquals(View.GONE, more.getVisibility());
		} finally {
			// The copies were appended, so removing at index seeded until the size matches drops
			// only them.
			while (table.size() > seeded)
				table.remove(seeded);
		}
	}

	@Test
	public void anEmptyTabSaysSoAndNoNetworkIsToldAtOnce() {
		JsonArray table = backend.table("events");
		JsonArray seeded = table.deepCopy();
		try {
			// Walks backwards so each removal leaves the indices still to be visited unchanged.
			for (int i = table.size() - 1; i >= 0; i--) {
				// Drops every row with this event type; the construction tab then has no rows and
				// shows its no-data view.
				if (table.get(i).getAsJsonObject().get("eventtype").getAsString().equals("1006002"))
					table.remove(i);
			}
			EventActivity events = AppHost.start(EventActivity.class, new Intent());
			click(events, R.id.rbConstruction);
			Fragment construction = ((FragmentPagerAdapter) ((ViewPager) events.findViewById(R.id.pager)).getAdapter()).getItem(2);
			assertEquals(View.VISIBLE, construction.getView().findViewById(R.id.tvBaseNoData).getVisibility());
		} finally {
			// Restores by clearing the table and re-adding the deep copy, which keeps the seeded
			// order as well as the rows.
			while (table.size() > 0)
				table.remove(0);
			table.addAll(seeded);
		}

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, just opening the screen shows the no-network toast, with no
		// click needed.
		shadowOf(network).setActiveNetworkInfo(null);
		AppHost.start(EventActivity.class, new Intent());
		assertEquals("暂无网络...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aTappedEventOpensAndIsRememberedAsRead() {
		EventActivity events = AppHost.start(EventActivity.class, new Intent());
		ListView major = page(events, 1);
		int accident = rowOf(major, "Content", "两车追尾，占用超车道，车辆缓行");
		// Before the tap, the row's detail section llsecond is hidden.
		assertEquals(View.GONE, rowView(major, accident).findViewById(R.id.llsecond).getVisibility());
		// Passes the row's view together with its data position, so the click handler acts on the
		// accident row.
		major.performItemClick(rowView(major, accident), accident, 0);

		assertEquals(View.VISIBLE, rowView(major, accident).findViewById(R.id.llsecond).getVisibility());
		assertEquals("扎佐 ~ 息烽", ((android.widget.TextView) rowView(major, accident).findViewById(R.id.tvStation)).getText().toString());
		// The read mark is stored in the "events" preferences as "1", keyed by the event's id
		// (5001 for this row); "0" is only this lookup's fallback.
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("events", 0).getString("5001", "0"));
		// A newly started screen has to read the mark back, so after the reload the row's isRead
		// field is "1".
		events = AppHost.start(EventActivity.class, new Intent());
		major = page(events, 1);
		assertEquals("1", row(major, rowOf(major, "Content", "两车追尾，占用超车道，车辆缓行"), "isRead"));
	}

	@Test
	public void aTappedAnnouncementIsRememberedAsRead() {
		EventActivity events = AppHost.start(EventActivity.class, new Intent());
		click(events, R.id.rbOutLine);
		ListView notices = page(events, 0);
		int free = rowOf(notices, "Content", "贵黄高速节假日小型客车免费通行");
		// Tapping an announcement records it the same way, which is checked through its isRead
		// field on a fresh screen.
		notices.performItemClick(rowView(notices, free), free, 0);
		events = AppHost.start(EventActivity.class, new Intent());
		click(events, R.id.rbOutLine);
		notices = page(events, 0);
		assertEquals("1", row(notices, rowOf(notices, "Content", "贵黄高速节假日小型客车免费通行"), "isRead"));
	}

	@Test
	public void anEventsButtonsOpenItsMapItsShareAndItsRoad() {
		EventActivity events = AppHost.start(EventActivity.class, new Intent());
		ListView major = page(events, 1);
		View accident = rowView(major, rowOf(major, "Content", "两车追尾，占用超车道，车辆缓行"));
		accident.findViewById(R.id.btnLocation).performClick();
		// getNextStartedActivity hands back started intents in order, so each button's intent is
		// read right after its click.
		Intent map = shadowOf(events).getNextStartedActivity();
		assertEquals(EventMapDetailActivity.class.getName(), map.getComponent().getClassName());
		// Starting the map screen with that intent centres its camera on the event's position at
		// zoom 14.
		EventMapDetailActivity shown = AppHost.start(EventMapDetailActivity.class, map);
		MapView mapView = (MapView) shown.findViewById(R.id.mMapView);
		CameraPosition camera = mapView.getMap().getCameraPosition();
		assertEquals(26.95, camera.target.latitude, 1e-6);
		assertEquals(106.72, camera.target.longitude, 1e-6);
		assertEquals(14, camera.zoom, 1e-6);

		accident.findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(events).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("两车追尾，占用超车道，车辆缓行", share.getStringExtra(Intent.EXTRA_TEXT));

		// Tapping the row's text opens the road hub for the event's road, id "1".
		accident.findViewById(R.id.tvSimpleContent).performClick();
		Intent hub = shadowOf(events).getNextStartedActivity();
		assertEquals(AllRoadDetailTabActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals("1", hub.getStringExtra("roadoldid"));

		click(events, R.id.rbConstruction);
		ListView construction = page(events, 2);
		// A construction row with no position shows the no-position toast.
		rowView(construction, rowOf(construction, "Content", "清镇至平坝段夜间养护施工，请按指示通行")).findViewById(R.id.btnLocation).performClick();
		assertEquals("无位置信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEventNearMeOnAnUnknownRoadShowsNoRoadName() {
		JsonArray table = backend.table("events");
		// Copies the first row under a new id, with road id "0", which matches no listed road, and
		// with its own text and coordinates.
		JsonObject unknown = table.get(0).getAsJsonObject().deepCopy();
		unknown.addProperty("eventid", "5100");
		unknown.addProperty("roadoldid", "0");
		unknown.addProperty("remark", "地方道路落石");
		unknown.addProperty("coor_x", "108.00");
		unknown.addProperty("coor_y", "27.80");
		table.add(unknown);
		try {
			// Sets the device position and city before the screen opens, so the list is built
			// around that point.
			AppHost.locate(26.86, 106.70, "贵阳市");
			MyNewNearActivity newNear = AppHost.start(MyNewNearActivity.class, new Intent());
			ListView list = (ListView) newNear.findViewById(R.id.listView);
			View row = rowView(list, rowOf(list, "Content", "地方道路落石"));
			// A road id with no matching road gives an empty road name.
			assertEquals("", ((android.widget.TextView) row.findViewById(R.id.tvRoadName)).getText().toString());
		} finally {
			// The copy was appended last, so removing the last element restores the table.
			table.remove(table.size() - 1);
		}
	}

	@Test
	public void eventsNearMeComeNearestFirst() {
		AppHost.locate(26.86, 106.70, "贵阳市");
		MyNearActivity near = AppHost.start(MyNearActivity.class, new Intent());
		// The near screen is a tab host; its first tab's content holds the events list.
		View tab = ((ViewGroup) near.findViewById(android.R.id.tabcontent)).getChildAt(0);
		ListView list = (ListView) tab.findViewById(R.id.listView);
		// At this position the seeded accident is the nearest event, so it leads both lists.
		assertEquals("两车追尾，占用超车道，车辆缓行", row(list, 0, "Content"));

		MyNewNearActivity newNear = AppHost.start(MyNewNearActivity.class, new Intent());
		list = (ListView) newNear.findViewById(R.id.listView);
		// The newer near-me screen lists seven events from the seeded table.
		assertEquals(7, rows(list).getCount());
		assertEquals("两车追尾，占用超车道，车辆缓行", row(list, 0, "Content"));
	}
}
