package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.common.UpdateDataHelper;
import com.belrero.gzgst.sqlservice.LoadPageSettingDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.WeatherCityDAL;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the launcher NewMainActivity (and the older home MainActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private static final String SHA1_123456 = "7c4a8d09ca3762af61e59520943dc26494f8941b";

	private BackendServer backend;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheAdvertsTheNoticesAndTheWeatherOfTheHostsCity() {
		NewMainActivity home = AppHost.start(NewMainActivity.class, new Intent());
		// The fix arrives after the screen is up, and the weather fields below must reflect it;
		// the city passed as "遵义市" is shown as "遵义".
		AppHost.locate(27.73, 106.93, "遵义市");

		assertTrue(home.getApplication() instanceof CurrApplication);
		assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("贵遵高速扩容工程全线通车", text(home, R.id.tvName));
		ViewFlipper notices = (ViewFlipper) home.findViewById(R.id.flipper);
		assertEquals(2, notices.getChildCount());
		assertEquals("贵遵高速扎佐至息烽段因凝冻实行交通管制，请绕行", ((TextView) notices.getChildAt(0)).getText().toString());
		assertEquals("遵义", text(home, R.id.tvaddress));
		assertEquals("0~5", text(home, R.id.tvwendu));
		assertEquals("雨夹雪转阴", text(home, R.id.tvdesc));
		assertEquals("贵州高速路况简图", text(home, R.id.tvsytxt));
	}

	@Test
	public void backOnHomeAsksBeforeLeaving() {
		NewMainActivity home = AppHost.start(NewMainActivity.class, new Intent());
		// Both halves of the key press are sent, and settle lets the screen react before the
		// checks: it must stay open behind a dialog.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.settle();
		assertFalse(home.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startBringsTheLocalDictionariesUpToTheServersVersions() {
		NewMainActivity home = AppHost.start(NewMainActivity.class, new Intent());

		assertEquals(3, new RoadOldDAL(home).Select().size());
		assertEquals("101260201", new WeatherCityDAL(home).SelectByName("遵义").getId());
		assertEquals("贵州高速路况简图", new LoadPageSettingDAL(home).Select("mapid1").getText());
		// Version 2 of SQL_ROADOLDVER must no longer count as an update once the start has synced
		// the tables.
		assertFalse(new UpdateDataHelper(home).isUpdate(2, "SQL_ROADOLDVER"));
	}

	@Test
	public void aSavedLoginLogsInAgainAtStart() {
		saveLogin("13885100001", SHA1_123456);
		NewMainActivity home = AppHost.start(NewMainActivity.class, new Intent());

		CurrApplication app = (CurrApplication) home.getApplication();
		assertTrue(app.isLogin());
		assertEquals("黔路行", app.getUserLoginerNoLogin(home).getUsername());
	}

	@Test
	public void aSavedLoginThatTheServerRefusesLeavesTheUserLoggedOut() {
		saveLogin("13885100001", "wrong");
		NewMainActivity home = AppHost.start(NewMainActivity.class, new Intent());

		CurrApplication app = (CurrApplication) home.getApplication();
		assertFalse(app.isLogin());
		assertNull(app.getUserLoginerNoLogin(home));
	}

	private static void saveLogin(String ucode, String password) {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the values are stored before the
		// test starts the screen.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0).edit()
				.putString("ucode", ucode).putString("password", password).commit();
	}

	@Test
	public void aNewerVersionOnTheServerBringsTheDownloadPromptAndTheSameVersionDoesNot() {
		AppHost.start(NewMainActivity.class, new Intent());
		// Empty means no open dialog with a message, so the server's version at this point brings
		// no prompt.
		assertEquals("", dialogTexts());

		JsonObject apk = null;
		// Picks the row whose filetype is 1001002; if several match the last wins, and if none
		// does, apk stays null and the try block throws.
		for (JsonElement e : backend.table("fileversions")) {
			if (e.getAsJsonObject().get("filetype").getAsString().equals("1001002"))
				apk = e.getAsJsonObject();
		}
		try {
			// Raising the row to 1.1 makes a second start find a newer version; the finally block
			// writes 1.0 back, whatever the row held before.
			apk.addProperty("versionno", "1.1");
			AppHost.start(NewMainActivity.class, new Intent());
			assertEquals("检查到新版本黔通途V1.1，是否下载？", dialogTexts());
		} finally {
			apk.addProperty("versionno", "1.0");
		}
	}

	/** The message of each dialog shown that is still open, or was answered (the update's progress closes by itself). */
	private static String dialogTexts() {
		StringBuilder texts = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			// Closed dialogs and those without the standard message view add nothing; texts are
			// joined with no separator.
			if (dialog.isShowing() && message != null)
				texts.append(message.getText());
		}
		return texts.toString();
	}

	@Test
	public void eachHomeTileOpensItsScreenAndTheReportTileAsksForALogin() {
		NewMainActivity home = AppHost.start(NewMainActivity.class, new Intent());
		// Parallel arrays of 15 entries: tile i must start screen i. AppHost.next takes each
		// started intent off the queue, so every click is checked against its own start; the
		// report tile leads to LoginActivity because no one is logged in.
		int[] tiles = { R.id.rlitme2_left, R.id.rlrightitem2_top_jingdian, R.id.rlrightitem2_top_techang, R.id.llrightitem2_bottom,
				R.id.llrightitem3_top, R.id.llrightitem3_bottom_server, R.id.llrightitem3_bottom_lufei, R.id.rlitme3_right,
				R.id.rlitem4_mynear, R.id.llrightitem4_right, R.id.rlitem5left, R.id.rlitem5_baoliao, R.id.rlitem5ask,
				R.id.rlitem5huiyuan, R.id.rlitem5_more };
		String[] screens = { "EventActivity", "SiteActivity", "SpecialityActivity", "NaviActivity", "ETCTabActivity",
				"ServiceAreaActivity", "TrafficPriceNoMapActivity", "WeatherNewActivity", "MyNearActivity", "AssistanceActivity",
				"NewSimplePicActivity", "LoginActivity", "AskMeActivity", "VIPCenterActivity", "SettingActivity" };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(screens[i], AppHost.next(home));
		}
	}

	@Test
	public void theOlderHomesVoiceButtonWithNoNoticesReadsNothing() {
		JsonArray notices = backend.table("notices");
		// Emptied in place and refilled in the finally block right after the start, so only this
		// screen loads with no notices.
		JsonArray kept = notices.deepCopy();
		while (notices.size() > 0)
			notices.remove(0);
		MainActivity home;
		try {
			home = AppHost.start(MainActivity.class, new Intent());
		} finally {
			notices.addAll(kept);
		}
		home.findViewById(R.id.ivBroadcast).performClick();
		AppHost.settle();
		assertFalse(home.isFinishing());
	}

	@Test
	public void theOlderHomeShowsTheNewsTipAndNoticesAndItsMenuOpensEachScreen() {
		// the tip is the newest highway news item, and its badge counts them all
		JsonArray news = backend.table("highwaynews");
		// news.get(1) needs at least two rows; the copy keeps that row's other fields and gets a
		// new id, title and the latest date.
		JsonObject newest = news.get(1).getAsJsonObject().deepCopy();
		newest.addProperty("newsid", "3");
		newest.addProperty("title", "贵新高速龙里段恢复双向通行");
		newest.addProperty("intime", "2026-12-16");
		news.add(newest);
		MainActivity home;
		try {
			home = AppHost.start(MainActivity.class, new Intent());
		} finally {
			// Dropped once the screen has loaded; the badge below reads 3, the two stored items
			// plus this one.
			news.remove(news.size() - 1);
		}
		assertEquals("贵新高速龙里段恢复双向通行", text(home, R.id.tvNews));
		assertEquals("3", text(home, R.id.tvNum));
		assertEquals("+2", text(home, R.id.tvCount));

		// Parallel arrays of 11 entries, checked one tap at a time as above; tvReport leads to
		// LoginActivity while logged out.
		int[] menu = { R.id.tvNavi, R.id.tvHighway, R.id.tvPrice, R.id.tvReport, R.id.rlSimplemap, R.id.rlMynear,
				R.id.rlHighwayService, R.id.flipper, R.id.tvNews, R.id.ivUser, R.id.ivSetting };
		String[] screens = { "NaviActivity", "HighwayTabActivity", "NewTrafficPriceMapActivity_1", "LoginActivity",
				"NewSimplePicActivity", "MyNearActivity", "HighwayServiceActivity", "EventActivity", "MainNewsActivity",
				"VIPCenterActivity", "SettingActivity" };
		for (int i = 0; i < menu.length; i++) {
			home.findViewById(menu[i]).performClick();
			assertEquals(screens[i], AppHost.next(home));
		}
	}
}
