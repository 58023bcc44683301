package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.widget.MultiDirectionSlidingDrawer;
import com.google.gson.JsonObject;
import com.qozix.tileview.TileView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** The road schematic map, asking about traffic, reporting an incident. */
@RunWith(RobolectricTestRunner.class)
public class SchematicAskReportTest {
	private BackendServer backend;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The picture the map shows now. */
	private static Bitmap shown(TileView map) {
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable && child.getTag() == null)
				return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
		}
		return null;
	}

	@Test
	public void theSchematicMapColoursItsSectionsCountsEventsAndItsRoadMarkersOpenTheHub() {
		AppHost.start(NewMainActivity.class, new Intent());
		NewSimplePicActivity map = AppHost.start(NewSimplePicActivity.class, new Intent());
		assertEquals("3", text(map, R.id.textview_event1));
		assertEquals("2", text(map, R.id.textview_event2));
		assertEquals("1", text(map, R.id.textview_event3));

		TileView picture = (TileView) ((ViewGroup) map.findViewById(R.id.rlsimplepic)).getChildAt(0);
		// the colouring runs on a thread of its own
		for (int i = 0; i < 20 && shown(picture).getPixel(260, 100) != Color.RED; i++)
			AppHost.settle();
		Bitmap coloured = shown(picture);
		assertEquals(Color.RED, coloured.getPixel(260, 100));
		assertEquals(Color.YELLOW, coloured.getPixel(260, 200));
		assertEquals(Color.GREEN, coloured.getPixel(180, 100));
		assertEquals(Color.WHITE, coloured.getPixel(220, 100));

		((MultiDirectionSlidingDrawer) map.findViewById(R.id.drawer)).animateOpen();
		AppHost.settle();
		assertEquals("贵阳", text(map, R.id.areano1));
		assertEquals("2", text(map, R.id.areano1_eventype1));
		assertEquals("黔南", text(map, R.id.areano2));
		assertEquals("1", text(map, R.id.areano2_eventype2));
		String drawer = texts(map.findViewById(R.id.pen_container));
		assertTrue(drawer, drawer.contains("贵黄高速节假日小型客车免费通行"));
		assertTrue(drawer, drawer.contains("两车追尾，占用超车道，车辆缓行"));
		assertTrue(drawer, drawer.contains("养护施工，封闭外侧车道"));

		picture.setScale(2);
		View marker = null;
		for (int i = 0; i < picture.getChildCount(); i++) {
			if ("1".equals(picture.getChildAt(i).getTag()))
				marker = picture.getChildAt(i);
		}
		assertEquals(View.VISIBLE, marker.getVisibility());
		picture.requestLayout();
		AppHost.settle();
		picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, marker.getLeft() + 1 - picture.getScrollX(),
				marker.getTop() + 1 - picture.getScrollY(), 0));
		Intent hub = shadowOf(map).getNextStartedActivity();
		assertEquals(AllRoadDetailTabActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals("1", hub.getStringExtra("roadoldid"));
	}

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
		JsonObject first = backend.table("simplemaps").get(0).getAsJsonObject();
		String url = first.get("url").getAsString();
		try {
			first.addProperty("url", url.replace(".png", ".zip"));
			// as on a device, bytes that are no picture decode to nothing
			ShadowBitmapFactory.setAllowInvalidImageData(false);
			AppHost.start(NewMainActivity.class, new Intent());
			AppHost.start(NewSimplePicActivity.class, new Intent());
			assertEquals("下载简图失败", ShadowToast.getTextOfLatestToast());
		} finally {
			first.addProperty("url", url);
		}
	}
}
