/*
 * Shows two paged lists for one road, traffic events on pager page 0 and planned construction on
 * page 1, with radio buttons and swipes kept in sync. The road id comes from the intent extras and
 * is replaced whenever the globally selected road differs. Each list is fetched one page at a time
 * by its own AsyncTask from EventWS and appended to a shared list that the fragment redraws in
 * full. The first-load flags make a tab fetch page 1 only once until loadAll or a cancelled first
 * load resets them. The load-more flags tell each task whether to drive the list footer or the
 * full-screen loading state.
 */
package com.belrero.gzgst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.belrero.adapter.FragmentAdapter;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.common.BaseHighwayActivity;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.fragment.EventFragment;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 实时路况的交通事件
 */
public class FavRoadEventActivity extends BaseHighwayActivity {

	/** 路段short名 */
	String shortname;
	/** 路段的oldid */
	String roadoldid;
	/** 路段是否收藏 */
	boolean isFav;
	boolean isTipFirst = true;
	/**
	 * When true, the next loadConstruction or loadEvent call requests page 1. The flag is cleared
	 * as the task starts and set again by loadAll, or by cancelTask if a first-page load is
	 * interrupted.
	 */
	boolean isConstrFirst = true;
	boolean isEventFirst = true;
	boolean isBroadcastFirst = true;
	/**
	 * loadAll fetches events right away only while this is true.
	 */
	boolean isFirstLoad = true;

	boolean isTipsLoadMore = false;
	/**
	 * Set by the fragment refresh callbacks just before a next-page request and cleared in
	 * onPostExecute. The tasks use them to choose between the footer and the full-screen
	 * indicator, and cancelTask uses them to decide whether to re-arm the first-load flag.
	 */
	boolean isEventLoadMore = false;
	boolean isConstrLoadMore = false;
	boolean isBroadcastLoadMore = false;

	/** 是否是初次进入此页面 */
	boolean isFirst = true;

	int tipsEventpage = 1;
	/**
	 * Number of the last page requested, 1-based. loadAll resets it to 1, and each load-more
	 * increments it before the request, so after page 1 the first load-more asks for page 2.
	 */
	int constructionpage = 1;
	int eventpage = 1;
	int broadcastpage = 1;
	/**
	 * Pages accumulated so far for each tab. A task's background step clears its list when it is
	 * asked for page "1".
	 */
	List<EventMDL> events;
	List<EventMDL> constructs;
	List<Fragment> views;

	FragmentAdapter adapter;
	EventFragment eventView;
	EventFragment constructionView;
	GeoPoint mGeoPoint;
	EventTask eventTask;
	ConstructionTask constructTask;

	LinearLayout llLines;
	ViewPager pager;
	RadioGroup rbgEventType;
	RadioButton rbOutLine;
	RadioButton rbTrafficEvent;
	RadioButton rbConstruction;
	RadioButton rbBroadcast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseHighwayContentView(R.layout.activity_trafficevent);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// loadEventData may switch roads and reset the flags. The visible tab is then fetched, and
		// the first-load flag turns this into a no-op when that tab is already loaded.
		loadEventData();
		if (pager.getCurrentItem() == 0) {
			loadEvent();
		} else {
			loadConstruction();
		}
		Log.e("FavRoadEventActivity", "loadData()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Running tasks are cancelled so they do not finish against a paused screen.
		cancelTask();
	}

	private void init() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must exist and carry "roadoldid" and "isFav"; a missing bundle fails at
		// getString.
		roadoldid = bundle.getString("roadoldid");
		isFav = bundle.getBoolean("isFav");
		RoadOldMDL road = new RoadOldDAL(this).Select(ObjectHelper
				.Convert2Int(roadoldid));
		if (road != null) {
			// The title is the road's new code followed by its short name. It stays null when the
			// local table has no row for this id.
			shortname = road.getNewCode() + road.getShortName();
		}
		loadFav(roadoldid, isFav);
		llLines = (LinearLayout) this.findViewById(R.id.llLines);
		llLines.setVisibility(View.GONE);
		rbgEventType = (RadioGroup) findViewById(R.id.rbgEventType);
		rbOutLine = (RadioButton) findViewById(R.id.rbOutLine);
		rbTrafficEvent = (RadioButton) findViewById(R.id.rbTrafficEvent);
		rbConstruction = (RadioButton) findViewById(R.id.rbConstruction);
		rbBroadcast = (RadioButton) findViewById(R.id.rbBroadcast);
		pager = (ViewPager) findViewById(R.id.pager);
		// The shared layout has four buttons: the first two are relabelled for events and
		// construction, and the other two are hidden.
		rbOutLine.setText("交通事件");
		rbTrafficEvent.setText("计划施工");
		rbConstruction.setVisibility(View.GONE);
		rbBroadcast.setVisibility(View.GONE);
		constructionView = new EventFragment();
		eventView = new EventFragment();
		events = new ArrayList<EventMDL>();
		constructs = new ArrayList<EventMDL>();
		views = new ArrayList<Fragment>();
		// The order of insertion fixes the pager indexes (0 events, 1 construction) that onResume,
		// onPageSelected and GetCheckedChanged rely on.
		views.add(eventView);
		views.add(constructionView);
		adapter = new FragmentAdapter(getSupportFragmentManager(), views);
		pager.setAdapter(adapter);

		constructionView
				.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
					@Override
					public void load(int pageIndex) {
						isConstrLoadMore = true;
						if (constructTask != null) {
							constructTask = new ConstructionTask();
						}
						constructionpage = constructionpage + 1;
						constructTask.execute(roadoldid,
								EventTypeEnum.计划施工.getCode(), String
										.valueOf(constructionpage));
					}
				});

		eventView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
			@Override
			public void load(int pageIndex) {
				isEventLoadMore = true;
				if (eventTask != null) {
					eventTask = new EventTask();
				}
				eventpage = eventpage + 1;
				eventTask.execute(roadoldid, EventTypeEnum.重大事件.getCode(), String
						.valueOf(eventpage));
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Checking a button fires onCheckedChanged, which calls GetCheckedChanged. That
				// sets the pager to the same page and loads the tab lazily, so swiping to a tab
				// fetches it the first time.
				if (arg0 == 0) {
					rbOutLine.setChecked(true);
				} else if (arg0 == 1) {
					rbTrafficEvent.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		rbgEventType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				GetCheckedChanged();
			}
		});
	}

	private void loadEventData() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
		// If another road was selected globally, the screen switches to it and reloads. isFirst is
		// cleared so that the block below does not load a second time.
		if ((GlobalData.Highway_SelectedRaod != null && !roadoldid
				.equals(GlobalData.Highway_SelectedRaod.getRoadOldId() + ""))) {
			roadoldid = GlobalData.Highway_SelectedRaod.getRoadOldId() + "";
			shortname = GlobalData.Highway_SelectedRaod.getShortName();
			loadData(roadoldid, isFav);
			setTitle(shortname);
			loadAll();
			isFirst = false;
		}
		if (isFirst) {
			loadData(roadoldid, isFav);
			setTitle(shortname);
			loadAll();
			isFirst = false;
		}
	}

	private void loadAll() {
		// Both tabs go back to page 1. Only events are fetched here; construction is fetched when
		// its tab is shown.
		isConstrFirst = true;
		isEventFirst = true;
		constructionpage = 1;
		eventpage = 1;
		if (isFirstLoad) {
			loadEvent();
		} else {
			isFirstLoad = false;
		}
	}

	private void loadConstruction() {
		// The flag is cleared before execute, so checking the tab again while the request is in
		// flight does not start a duplicate.
		if (isConstrFirst) {
			isConstrFirst = false;
			constructTask = new ConstructionTask();
			constructTask.execute(roadoldid, EventTypeEnum.计划施工.getCode(), "1");
		}
	}

	private void loadEvent() {
		if (isEventFirst) {
			eventTask = new EventTask();
			isEventFirst = false;
			eventTask.execute(roadoldid, EventTypeEnum.重大事件.getCode(), "1");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TrafficEvent", "onPause");
	}

	private void GetCheckedChanged() {
		if (rbOutLine.isChecked()) {
			pager.setCurrentItem(0);
			loadEvent();
		} else if (rbTrafficEvent.isChecked()) {
			pager.setCurrentItem(1);
			loadConstruction();
		}
	}

	@Override
	public void listSelected(RoadOldMDL road) {
		loadEventData();
	}

	private void cancelTask() {
		// Only running tasks are cancelled. An interrupted first-page load re-arms its flag so
		// that onResume retries it, while an interrupted load-more leaves the flag untouched.
		if (constructTask != null
				&& constructTask.getStatus() == AsyncTask.Status.RUNNING) {
			constructTask.cancel(true);
			if (!isConstrLoadMore) {
				isConstrFirst = true;
			}
		}
		if (eventTask != null && eventTask.getStatus() == AsyncTask.Status.RUNNING) {
			eventTask.cancel(true);
			if (!isEventLoadMore) {
				isEventFirst = true;
			}
		}
	}

	@Override
	public void roadFav() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
	}

	private class ConstructionTask extends
			AsyncTask<String, Integer, List<EventMDL>> {
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			// This ends whichever indicator onPreExecute started, the footer for a next page or
			// the full-screen state for page 1.
			if (isConstrLoadMore) {
				constructionView.setListFootEndLoad();
				isConstrLoadMore = false;
			} else {
				constructionView.setEndLoading();
			}
			// A null result, from a failed status or an exception, is shown the same way as an
			// empty page.
			if (result == null || result.size() == 0) {
				constructionView.setLoadingNOdata();
			} else {
				if (result != null) {
					// A page shorter than 10 rows is treated as the last one, so a 7-row reply
					// hides the "more" footer.
					if (result.size() < 10) {
						constructionView.setHideListFoot(true);
					}
					// The page is appended to the accumulated list, and the whole list is handed
					// to the fragment.
					constructs.addAll(result);
					constructionView
							.loadData(constructs);
				} else {
					constructionView.setHideListFoot(true);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isConstrLoadMore) {
				constructionView.setListFootLoading();
			} else {
				constructionView.setLoading();
			}
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid = params[0];
			String eventcode = params[1];
			String pageindex = params[2];
			// 第一页时清空旧数据
			if (pageindex.equals("1")) {
				constructs.clear();
			}
			try {
				EventWS webservice = new EventWS();
				JSONObject result = webservice.GetTrafficEventsByByLines(
						ObjectHelper.Convert2Int(roadoldid), eventcode,
						ObjectHelper.Convert2Int(pageindex));
				// If the JSON status check fails, execution falls through and the task returns
				// null.
				if (JsonUtil.GetJsonStatu(result)) {
					List<EventMDL> list = (List<EventMDL>) JsonTransfer.fromJson(result,
							new TypeToken<List<EventMDL>>() {
							}.getType());
					return list;
				}
			} catch (Exception ex) {
				Log.e("Exception", "" + ex);
			}
			return null;
		}
	}

	private class EventTask extends
			AsyncTask<String, Integer, List<EventMDL>> {
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			// This mirrors ConstructionTask, but for the major-event code and the events tab.
			if (isEventLoadMore) {
				eventView.setListFootEndLoad();
				isEventLoadMore = false;
			} else {
				eventView.setEndLoading();
			}
			if (result == null || result.size() == 0) {
				eventView.setLoadingNOdata();
			} else {
				if (result != null) {
					if (result.size() < 10) {
						eventView.setHideListFoot(true);
					}
					events.addAll(result);
					eventView.loadData(events);
				} else {
					eventView.setHideListFoot(true);
				}
				Log.e("EventTask", "重大事件");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isEventLoadMore) {
				eventView.setListFootLoading();
			} else {
				eventView.setLoading();
			}
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid = params[0];
			String eventcode = params[1];
			String pageindex = params[2];
			// Requesting page "1" discards previously accumulated events before the fetch.
			if (pageindex.equals("1")) {
				events.clear();
			}
			try {
				EventWS webservice = new EventWS();
				JSONObject result = webservice.GetTrafficEventsByByLines(
						ObjectHelper.Convert2Int(roadoldid), eventcode,
						ObjectHelper.Convert2Int(pageindex));
				if (JsonUtil.GetJsonStatu(result)) {
					List<EventMDL> list = (List<EventMDL>) JsonTransfer.fromJson(result,
							new TypeToken<List<EventMDL>>() {
							}.getType());
					return list;
				}
			} catch (Exception ex) {
				Log.e("Exception", "" + ex);
			}
			return null;
		}
	}
}
