/*
 * Opens the weather, news, announcement and mall screens through AppHost and checks the text, list
 * rows and web loads they show from the backend's seeded tables. A screen is either started
 * directly or reached as a user would reach it: open() clicks a view, and follow() starts whatever
 * intent that click queued. Each test begins from ready(), which brings the backend up and starts
 * the launcher as home. A test that edits a table restores it from a deep copy in a finally block.
 * offline() clears the active network and makes the server unreachable for every screen started
 * inside it.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.model.MainNewsMDL;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


/** Weather (city forecast, districts, roads), news and announcements, highway news and the mall. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
	/**
	 * The backend from AppHost.ready; tests that need other data edit its tables in place.
	 */
	private BackendServer backend;
	/**
	 * The launcher, started before each test; screens that depend on location are opened from it.
	 */
	private NewMainActivity home;

	@Before
	public void ready() throws Exception {
		backend = AppHost.ready();
		home = AppHost.start(NewMainActivity.class, new Intent());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		// Searches from the window's decor view, which covers the whole screen.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Clicks a view of the screen and starts the screen that it opened. */
	private static Activity open(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// The click only queues an intent on the shadow; follow() is what creates and starts the
		// next activity.
		return follow(screen);
	}

	@SuppressWarnings("unchecked")
	private static Activity follow(Activity screen) throws Exception {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// Takes the next intent the screen started and starts its class by name with that same
		// intent, so the extras pass through unchanged; if no intent was started, intent is null
		// and this throws.
		return AppHost.start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Taps row i of a list as the user does and gives the row as the list then shows it. */
	private static View tap(AdapterView<?> list, int i) {
		// Clicks with the child at i, using i as both position and id, settles, then reads the
		// child at i again, since the adapter may have rebuilt its rows; a child index matches a
		// position only while the list sits at its top.
		list.performItemClick(list.getChildAt(i), i, i);
		AppHost.settle();
		return list.getChildAt(i);
	}

	private static ShadowWebView web(Activity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id));
	}

	/** The page of the news screen: 0 新闻, 1 公告. */
	private static Fragment page(Activity news, int i) {
		// The adapter's item at i is taken as the page already on screen, because callers go on to
		// read its view.
		return ((FragmentPagerAdapter) ((ViewPager) news.findViewById(R.id.pager)).getAdapter()).getItem(i);
	}

	/** Runs the calls of body with the server out of reach and no network. */
	private static void offline(Runnable body) throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes connectivity checks report no network; unreachable then runs
		// body while the server does not answer.
		shadowOf(network).setActiveNetworkInfo(null);
		AppHost.unreachable(body);
	}

	@Test
	public void theCityForecastOpensOnTheHostsCityAndAnotherCityIsPicked() throws Exception {
		// The host is placed in a city before the forecast opens, so the forecast opens on that
		// city.
		AppHost.locate(27.73, 106.93, "遵义市");
		Activity weather = open(home, R.id.rlitme3_right);
		assertEquals("遵义", text(weather, R.id.cityname));
		assertEquals("2026-12-16", text(weather, R.id.daydate));
		assertEquals("雨夹雪转阴\t0~5", text(weather, R.id.tvwdetail));
		assertEquals("0~5", text(weather, R.id.tvdaywendu1));
		assertEquals("-1~4", text(weather, R.id.tvdaywendu2));
		assertEquals("1~7", text(weather, R.id.tvdaywendu3));

		AdapterView<?> cities = (AdapterView<?>) weather.findViewById(R.id.gvcitys);
		int anshun = 0;
		// The grid's order is not assumed: rows are built from the adapter one at a time until one
		// shows the wanted name.
		while (!"安顺".equals(text(cities.getAdapter().getView(anshun, null, cities), R.id.tvweathercity)))
			anshun++;
		tap(cities, anshun);
		assertEquals("安顺", text(weather, R.id.cityname));
		assertEquals("多云转晴\t4~11", text(weather, R.id.tvwdetail));

		Activity hub = AppHost.start(HighwayServiceActivity.class, new Intent());
		// Opened from the service hub's weather link, the forecast shows 贵阳 even though the host
		// is located in another city.
		assertEquals("贵阳", text(open(hub, R.id.tvWeather), R.id.cityname));
	}

	@Test
	public void aCityWithoutAForecastOpensTheScreenWithNoneChosen() throws Exception {
		// The seed holds three cities, so the fallback position 3 is past the grid.
		Activity weather = AppHost.start(WeatherNewActivity.class, new Intent().putExtra("tag", "毕节"));
		assertEquals(3, ((AdapterView<?>) weather.findViewById(R.id.gvcitys)).getAdapter().getCount());
		// With no matching city, the city name stays empty.
		assertEquals("", text(weather, R.id.cityname));
	}

	@Test
	public void aDistrictRowOpensWithItsForecastAndClosesOnASecondTap() throws Exception {
		Activity weather = AppHost.start(WeatherNewActivity.class, new Intent().putExtra("tag", "贵阳"));
		Activity districts = open(weather, R.id.daydetail);
		ListView list = (ListView) districts.findViewById(R.id.lvweather);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("花溪", text(list.getAdapter().getView(1, null, list), R.id.tvcitysubname));

		// The first tap opens row 1's detail panel; a second tap on the same row sets it back to
		// GONE.
		View row = tap(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rldetail).getVisibility());
		assertEquals("1~7\t阴转阴", text(row, R.id.tvweatherdetail1));
		assertEquals("2~9\t多云转晴", text(row, R.id.tvweatherdetail3));
		assertEquals(View.GONE, tap(list, 1).findViewById(R.id.rldetail).getVisibility());
	}

	@Test
	public void theRoadWeatherListsEachRoadAndOneRoadShowsItsDetail() throws Exception {
		Activity roads = AppHost.start(WeatherSearchActivity.class, new Intent());
		// The road weather screen labels its first period column before any row is tapped.
		assertEquals("今天白天", text(roads, R.id.tvPeriod1));
		ListView list = (ListView) roads.findViewById(R.id.lvWeather);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("阴", text(list.getAdapter().getView(0, null, list), R.id.tvWeather2));

		// The row click queues the detail screen, and follow() starts it with that road's extras.
		list.performItemClick(null, 1, 1);
		Activity detail = follow(roads);
		assertEquals("贵新高速", text(detail, R.id.tvRoadName));
		assertEquals("2026-12-16 06:00发布", text(detail, R.id.tvPeriod));
		assertEquals("明天夜间", text(detail, R.id.tvPeriod4));
		assertEquals("3~9℃", text(detail, R.id.tvW2));
		assertEquals("路面干燥", text(detail, R.id.tvW9));
	}

	@Test
	public void theNewsAndTheAnnouncementsOpenTheirPages() throws Exception {
		// llNews on MainActivity opens the news screen, whose pager holds news at 0 and
		// announcements at 1.
		Activity news = open(AppHost.start(MainActivity.class, new Intent()), R.id.llNews);
		ListView list = (ListView) page(news, 0).getView().findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("120次", text(list.getAdapter().getView(0, null, list), R.id.tvViewPoint));
		list.performItemClick(null, 1, 1);
		Activity web = follow(news);
		assertEquals("http://203.0.113.1/gde/news/802.html", web(web, R.id.webView).getLastLoadedUrl());

		// rb1 switches the pager to announcements; settling lets that page load its list.
		news.findViewById(R.id.rb1).performClick();
		AppHost.settle();
		list = (ListView) page(news, 1).getView().findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		// The row's model is read directly instead of its view.
		assertEquals("关于元旦假期小型客车免费通行的公告", ((MainNewsMDL) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void theHighwayNewsListOpensAnArticle() throws Exception {
		Activity news = AppHost.start(NewsActivity.class, new Intent());
		ListView list = (ListView) news.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("贵州高速ETC发行网点延长服务时间", text(list.getAdapter().getView(1, null, list), R.id.tvTitle));
		// Here the row view itself takes the click, unlike the lists elsewhere, which use
		// performItemClick.
		list.getAdapter().getView(1, null, list).performClick();
		Activity article = follow(news);
		// The article body is loaded as HTML data with a base URL rather than fetched from a URL.
		assertEquals("<p>全省ETC发行网点服务时间延长至20时。</p>", web(article, R.id.webtrafficnews).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void theMallLoadsItsPageAndItsButtonsGoBackForwardRefreshAndClose() throws Exception {
		Activity mall = open(AppHost.start(HighwayServiceActivity.class, new Intent()), R.id.tvMall);
		WebView view = (WebView) mall.findViewById(R.id.webView);
		assertEquals("http://203.0.113.1/gde/mall/index.html", shadowOf(view).getLastLoadedUrl());
		// A link in the page opens in the view; Robolectric's WebView fetches nothing, so the test keeps its history.
		shadowOf(view).pushEntryToHistory(view.getUrl());
		// Calls the client the way a link tap would; the mall's client loads the link in the same
		// view.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://203.0.113.1/gde/mall/item1.html");
		assertEquals("http://203.0.113.1/gde/mall/item1.html", shadowOf(view).getLastLoadedUrl());
		// The second page is pushed too, so history holds both pages with the second one current.
		shadowOf(view).pushEntryToHistory(view.getUrl());

		// Back and then forward move between the two history entries.
		mall.findViewById(R.id.tvPre).performClick();
		assertEquals("http://203.0.113.1/gde/mall/index.html", view.getUrl());
		mall.findViewById(R.id.tvNext).performClick();
		assertEquals("http://203.0.113.1/gde/mall/item1.html", view.getUrl());
		mall.findViewById(R.id.tvRefresh).performClick();
		// Refresh triggers exactly one reload.
		assertEquals(1, shadowOf(view).getReloadInvocations());
		mall.findViewById(R.id.tvClose).performClick();
		assertTrue(mall.isFinishing());
	}

	@Test
	public void aDistrictWithoutAForecastKeepsLoadingAndNoAnnouncementsSaySo() throws Exception {
		Activity districts = AppHost.start(NewWeatherDetailActivity.class, new Intent().putExtra("cityname", "贵阳"));
		View row = tap((ListView) districts.findViewById(R.id.lvweather), 2);
		assertEquals("清镇", text(row, R.id.tvcitysubname));
		// Row 2's district has no forecast in the seed, so after a tap its progress bar stays
		// visible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.pbloading).getVisibility());

		JsonArray table = backend.table("mainnews");
		JsonArray seeded = table.deepCopy();
		try {
			// Removing the table's third row leaves no announcements, and the announcement page
			// then shows its no-data view.
			table.remove(2);
			Activity news = AppHost.start(MainNewsActivity.class, new Intent());
			news.findViewById(R.id.rb1).performClick();
			AppHost.settle();
			assertEquals(View.VISIBLE, page(news, 1).getView().findViewById(R.id.tvBaseNoData).getVisibility());
		} finally {
			while (table.size() > 0)
				table.remove(0);
			table.addAll(seeded);
		}
	}

	@Test
	public void offlineEachScreenSaysItFailed() throws Exception {
		// Every screen in this block starts offline; ShadowToast.reset between screens keeps one
		// screen's toast from being taken for the next one's.
		offline(() -> {
			AppHost.start(WeatherSearchActivity.class, new Intent());
			// This screen shows two toasts, no network and then query failure, so showedToast
			// checks each one rather than only the latest.
			assertTrue(ShadowToast.showedToast("暂无网络..."));
			assertTrue(ShadowToast.showedToast("查询失败..."));
			ShadowToast.reset();
			// The road detail screen, started with an id extra, reports a query failure.
			AppHost.start(WeatherDetailActivity.class, new Intent().putExtra("id", "3011"));
			assertEquals("查询失败...", ShadowToast.getTextOfLatestToast());

			Activity news = AppHost.start(MainNewsActivity.class, new Intent());
			assertEquals("网络出错了", ShadowToast.getTextOfLatestToast());
			// Besides the toast, the news page shows its load-failure view.
			assertEquals(View.VISIBLE, page(news, 0).getView().findViewById(R.id.tvBaseLoadFail).getVisibility());
			ShadowToast.reset();
			AppHost.start(NewsActivity.class, new Intent());
			assertEquals("网络出错了", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			AppHost.start(NewsDetailActivity.class, new Intent().putExtra("newsid", "1"));
			assertEquals("网络出错了", ShadowToast.getTextOfLatestToast());
			// The mall's own full-screen layout holds no failure text: its page stays empty.
			assertNull(web(AppHost.start(MallActivity.class, new Intent()), R.id.webView).getLastLoadedUrl());
		});
	}
}
