/*
 * Drives the schematic road map, the ask screen and the incident report screen under Robolectric,
 * checking texts, pixel colours, started screens, toasts and the rows written to the backend
 * tables. Every test starts NewMainActivity before the screen it checks. Tests that edit a backend
 * table undo the edit in a finally block, so the seeded rows stay in place for the other tests.
 * Small helpers read a TextView by id, find the map's base picture among the TileView's children,
 * gather all text under a view, and read the newest answer or report a screen shows.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.fragment.UserReportFragment;
import com.belrero.gzgst.model.ReportMDL;
import com.belrero.gzgst.widget.MultiDirectionSlidingDrawer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qozix.tileview.TileView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The road schematic map, asking about traffic, reporting an incident. */
@RunWith(RobolectricTestRunner.class)
public class SchematicAskReportTest {
	/**
	 * Set by AppHost.ready before each test; tests read and edit its tables, such as simplemaps
	 * and reports, directly.
	 */
	private BackendServer backend;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
	}

	/**
	 * The id must name a TextView under root: another view type throws ClassCastException, and an
	 * absent id throws NullPointerException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view, so ids anywhere in the window, including inside the sliding
	 * drawer, are found.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The picture the map shows now. */
	private static Bitmap shown(TileView map) {
		// Takes the first child that is an ImageView holding a BitmapDrawable and has no tag;
		// tagged children, such as the road marker found by its tag below, are passed over.
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable && child.getTag() == null)
				return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
		}
		// Null when no untagged bitmap child exists yet, so a caller that reads a pixel straight
		// away would throw NullPointerException.
		return null;
	}

	@Test
	public void theSchematicMapColoursItsSectionsCountsEventsAndItsRoadMarkersOpenTheHub() {
		AppHost.start(NewMainActivity.class, new Intent());
		NewSimplePicActivity map = AppHost.start(NewSimplePicActivity.class, new Intent());
		// These counters are checked before any settle, so they must already be filled when start
		// returns.
		assertEquals("3", text(map, R.id.textview_event1));
		assertEquals("2", text(map, R.id.textview_event2));
		assertEquals("1", text(map, R.id.textview_event3));

		// The TileView is assumed to be the first child of rlsimplepic; if another view comes
		// first, this cast fails.
		TileView picture = (TileView) ((ViewGroup) map.findViewById(R.id.rlsimplepic)).getChildAt(0);
		// the colouring runs on a thread of its own
		for (int i = 0; i < 20 && shown(picture).getPixel(260, 100) != Color.RED; i++)
			AppHost.settle();
		// The loop above settles at most 20 times waiting for red at (260, 100); if red never
		// appears, it ends and the asserts below report the colour actually drawn instead of
		// hanging.
		Bitmap coloured = shown(picture);
		// Each sample point is expected to take a different colour, so the asserts fail if a
		// section is drawn with the wrong one.
		assertEquals(Color.RED, coloured.getPixel(260, 100));
		assertEquals(Color.YELLOW, coloured.getPixel(260, 200));
		assertEquals(Color.GREEN, coloured.getPixel(180, 100));
		assertEquals(Color.WHITE, coloured.getPixel(220, 100));

		((MultiDirectionSlidingDrawer) map.findViewById(R.id.drawer)).animateOpen();
		// The settle after animateOpen lets the drawer lay out and fill its rows before they are
		// read.
		AppHost.settle();
		assertEquals("贵阳", text(map, R.id.areano1));
		assertEquals("2", text(map, R.id.areano1_eventype1));
		assertEquals("黔南", text(map, R.id.areano2));
		assertEquals("1", text(map, R.id.areano2_eventype2));
		// All texts under pen_container are joined with newlines, so each contains check passes
		// whichever row holds the line.
		String drawer = texts(map.findViewById(R.id.pen_container));
		assertTrue(drawer, drawer.contains("贵黄高速节假日小型客车免费通行"));
		// the latest major event and the latest construction
		assertTrue(drawer, drawer.contains("故障车占用应急车道"));
		assertTrue(drawer, drawer.contains("清镇至平坝段夜间养护施工，请按指示通行"));

		picture.setScale(2);
		// If several children carry the tag "1", the last one wins; if none does, marker stays
		// null and the visibility assert throws NullPointerException.
		View marker = null;
		for (int i = 0; i < picture.getChildCount(); i++) {
			if ("1".equals(picture.getChildAt(i).getTag()))
				marker = picture.getChildAt(i);
		}
		assertEquals(View.VISIBLE, marker.getVisibility());
		// requestLayout and settle give the marker its final left and top at scale 2 before the
		// touch point is worked out from them.
		picture.requestLayout();
		AppHost.settle();
		// The ACTION_UP lands one pixel inside the marker's top-left corner; the map's scroll
		// offset is subtracted to turn content coordinates into touch coordinates.
		picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, marker.getLeft() + 1 - picture.getScrollX(),
				marker.getTop() + 1 - picture.getScrollY(), 0));
		// The tap must start AllRoadDetailTabActivity with roadoldid equal to the marker's tag
		// "1".
		Intent hub = shadowOf(map).getNextStartedActivity();
		assertEquals(AllRoadDetailTabActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals("1", hub.getStringExtra("roadoldid"));
	}

	/**
	 * Depth-first: a TextView gives its text plus a newline and is not searched further; a
	 * ViewGroup joins its children's results in order; any other view gives the empty string.
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	@Test
	public void aSchematicPictureThatIsNoPictureSaysItCouldNotBeHad() {
		// Edits the first simplemaps row in place, swapping ".png" for ".zip" in its url; the
		// finally block writes the old url back so later tests get the picture.
		JsonObject first = backend.table("simplemaps").get(0).getAsJsonObject();
		String url = first.get("url").getAsString();
		try {
			first.addProperty("url", url.replace(".png", ".zip"));
			// as on a device, bytes that are no picture decode to nothing
			ShadowBitmapFactory.setAllowInvalidImageData(false);
			AppHost.start(NewMainActivity.class, new Intent());
			AppHost.start(NewSimplePicActivity.class, new Intent());
			// The failed download is shown only through this toast, which is the single thing
			// checked.
			assertEquals("下载简图失败", ShadowToast.getTextOfLatestToast());
		} finally {
			first.addProperty("url", url);
		}
	}

	/** The last answer the screen gave. */
	private static String lastAnswer(AskMeActivity ask) {
		// Walks llmain's rows from the last to the first so the newest answer wins; rows without
		// tvAnswerContent are skipped, and null means no row has an answer.
		ViewGroup talk = (ViewGroup) ask.findViewById(R.id.llmain);
		for (int i = talk.getChildCount() - 1; i >= 0; i--) {
			View answer = talk.getChildAt(i).findViewById(R.id.tvAnswerContent);
			if (answer != null)
				return ((TextView) answer).getText().toString();
		}
		return null;
	}

	/**
	 * Types the words, presses send and settles, then returns whatever AppHost.next reports for
	 * the screen; the tests treat null as no screen started.
	 */
	private static String ask(AskMeActivity ask, String words) {
		((EditText) ask.findViewById(R.id.etInput)).setText(words);
		ask.findViewById(R.id.btnSend).performClick();
		AppHost.settle();
		return AppHost.next(ask);
	}

	@Test
	public void askingOpensTheScreenThatMatchesTheWordsAndSaysWhenNothingDoes() {
		AppHost.start(NewMainActivity.class, new Intent());
		AskMeActivity ask = AppHost.start(AskMeActivity.class, new Intent());
		assertEquals("AllRoadDetailTabActivity", ask(ask, "贵新高速堵不堵"));
		assertEquals("NaviActivity", ask(ask, "我的附近路况"));
		assertEquals("EventActivity", ask(ask, "交通事件"));

		// The row count is taken before the empty ask, so the assert below proves an empty ask
		// adds no row and starts nothing.
		int said = ((ViewGroup) ask.findViewById(R.id.llmain)).getChildCount();
		assertNull(ask(ask, ""));
		assertEquals(said, ((ViewGroup) ask.findViewById(R.id.llmain)).getChildCount());
		// Words that match nothing start no screen and add an answer that quotes the words.
		assertNull(ask(ask, "明天天气"));
		assertEquals("暂时无法搜索到\"明天天气\"的相关信息", lastAnswer(ask));

		ask.findViewById(R.id.btnCallXunfei).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		// The voice dialog's EditText and button are reached as the first and second child of the
		// content's first child, so this depends on that exact dialog layout.
		ViewGroup words = (ViewGroup) voice.findViewById(android.R.id.content);
		((EditText) ((ViewGroup) words.getChildAt(0)).getChildAt(0)).setText("看看路况简图");
		((ViewGroup) words.getChildAt(0)).getChildAt(1).performClick();
		AppHost.settle();
		// Text entered in the voice dialog is handled like typed text and opens the schematic map
		// screen.
		assertEquals("NewSimplePicActivity", AppHost.next(ask));
	}

	@Test
	public void aReportGoesWithItsTypePhotoAndPlaceAndThenShowsInBothReportLists() throws Exception {
		AppHost.start(NewMainActivity.class, new Intent());
		ReportActivity report = AppHost.start(ReportActivity.class, new Intent());
		// Sending before a login opens LoginActivity instead of sending the report.
		report.findViewById(R.id.btnSend).performClick();
		assertEquals("LoginActivity", AppHost.next(report));

		AppHost.logIn("13985100002", "123456");
		JsonArray reports = backend.table("reports");
		// Row count before this test's reports; the finally block removes every row from this
		// index on, so both reports sent here are dropped even if an assert fails.
		int seeded = reports.size();
		try {
			report = AppHost.start(ReportActivity.class, new Intent());
			// The location is set before the type and photo are picked; its longitude comes back
			// as coor_x in the sent row.
			AppHost.locate(26.46, 107.05, "黔南布依族苗族自治州");
			report.findViewById(R.id.tgWater).performClick();
			Uri photo = Uri.parse("content://media/external/images/media/7");
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// A 1200 by 900 JPEG is registered under the content URI, so the picker result below
			// resolves to real image bytes.
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			shadowOf(report.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
			report.findViewById(R.id.ivPhoto).performClick();
			// Item 1 of the photo dialog starts a picker; its result is fed back with RESULT_OK
			// and the URI as data, as a picker would return it.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
			((EditText) report.findViewById(R.id.etDes)).setText("龙里服务区出口积水较深");
			report.findViewById(R.id.btnSend).performClick();
			AppHost.settle();
			// A successful send shows a toast and finishes the report screen.
			assertEquals("报料成功", ShadowToast.getTextOfLatestToast());
			assertTrue(report.isFinishing());

			// The report just sent is the last row of the reports table.
			JsonObject sent = reports.get(reports.size() - 1).getAsJsonObject();
			assertEquals("积水", sent.get("eventtype").getAsString());
			assertEquals("筑城司机", sent.get("username").getAsString());
			assertEquals("107.05", sent.get("coor_x").getAsString());
			assertTrue(sent.get("filename").getAsString().endsWith(".jpg"));

			// one without a photo keeps no picture, and lists before the one sent the same minute
			report = AppHost.start(ReportActivity.class, new Intent());
			AppHost.locate(26.46, 107.05, "黔南布依族苗族自治州");
			report.findViewById(R.id.tgJam).performClick();
			((EditText) report.findViewById(R.id.etDes)).setText("龙里收费站出口缓行");
			report.findViewById(R.id.btnSend).performClick();
			AppHost.settle();
			// Without a photo, filename is stored as the empty string rather than left out.
			assertEquals("", reports.get(reports.size() - 1).getAsJsonObject().get("filename").getAsString());

			MyReportActivity mine = AppHost.start(MyReportActivity.class, new Intent());
			assertEquals("龙里收费站出口缓行", firstReport(mine));
			EventActivity all = AppHost.start(EventActivity.class, new Intent());
			// On EventActivity the reports list sits behind the rbBroadcast tab, which must be
			// clicked and settled before the list can be read.
			all.findViewById(R.id.rbBroadcast).performClick();
			AppHost.settle();
			assertEquals("龙里收费站出口缓行", firstReport(all));
		} finally {
			while (reports.size() > seeded)
				reports.remove(seeded);
		}
	}

	/** The newest report of the screen's reports list. */
	private static String firstReport(FragmentActivity screen) {
		// Checks each top-level fragment's child fragments and then the fragment itself, and
		// returns the remark of item 0 from the first UserReportFragment's lvRoad list; null when
		// no such fragment exists.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			List<Fragment> all = new ArrayList<Fragment>(f.getChildFragmentManager().getFragments());
			all.add(f);
			for (Fragment g : all) {
				if (g instanceof UserReportFragment) {
					ListView list = (ListView) g.getView().findViewById(R.id.lvRoad);
					return ((ReportMDL) list.getAdapter().getItem(0)).getRemark();
				}
			}
		}
		return null;
	}
}
