/*
 * Shows two paged lists of events for one road, the 重大事件 list and the 计划施工 list, as two
 * EventFragment pages in a ViewPager kept in step with a radio group. The road id comes from the
 * roadoldid argument. Each list is fetched by its own AsyncTask from EventWS; results are appended
 * to events or constructs and the whole list is handed to its page. The first page of a list is
 * fetched only when its radio button is first checked, and later pages are requested by the page
 * fragment through IFragmentRefreshInterface.load. Tasks still pending or running are cancelled in
 * onDestroy.
 */
package com.belrero.gzgst.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.belrero.adapter.FragmentAdapter;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.model.NoticeMDL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighwayEventFragment extends BaseFragment {
	ViewPager pager;
	FragmentAdapter adapter;
	List<Fragment> views;
	EventFragment eventView;
	EventFragment constructionView;
	RadioGroup rbgEventType;
	RadioButton rbTrafficEvent, rbConstruction;

	ConstructionTask constructTask;
	EventTask eventTask;
	loadNearRoadByTask task;

	int textIndex = 0;
	/**
	 * Sent with every request; stays "0" without arguments, and Bundle.getString gives null if the
	 * arguments lack the key.
	 */
	String roadoldid = "0";
	/**
	 * Each flag turns false once page 1 of that list has been requested, so switching tabs again
	 * doesn't refetch it.
	 */
	boolean isConstrFirst = true;
	boolean isEventFirst = true;
	
	List<EventMDL> events;//重大事件
	List<EventMDL> constructs;//计划施工
	List<NoticeMDL> eventList;
	List<NoticeMDL> construList;
	
	/**
	 * Last page requested for each list; page 1 comes from loadConstruction or loadEvent, and each
	 * load call moves on by one.
	 */
	int constructionpage=1;
	int eventpage=1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("TrafficEvent", "onResume");
		loadData();
	}

	/**
	 * Creates both page fragments and the data lists; it must run before loadData, which sets
	 * callbacks on these fragments. The order added, events at 0 and construction at 1, is what
	 * the page and radio listeners rely on.
	 */
	private void init() {
		constructionView = new EventFragment();
		eventView = new EventFragment();
		
		events=new ArrayList<EventMDL>();
		constructs=new ArrayList<EventMDL>();
		
		views.add(eventView);
		views.add(constructionView);

		adapter.notifyDataSetChanged();

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the radio group in step with swipes; checking a button fires the
				// checked-change listener, which calls GetCheckedChanged.
				if (position == 0) {
					rbTrafficEvent.setChecked(true);
				} else if (position == 1) {
					rbConstruction.setChecked(true);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.fragment_highway_event);

		Bundle bundle = getArguments();
		if (bundle != null) {
			this.roadoldid = bundle.getString("roadoldid");
		}
		rbgEventType = (RadioGroup) view.findViewById(R.id.rbgEventType);
		rbTrafficEvent = (RadioButton) view.findViewById(R.id.rbTrafficEvent);
		rbConstruction = (RadioButton) view.findViewById(R.id.rbConstruction);
		pager = (ViewPager) view.findViewById(R.id.pager);
		views = new ArrayList<Fragment>();
		adapter = new FragmentAdapter(getChildFragmentManager(), views);
		pager.setAdapter(adapter);
		init();

		return view;
	}

	/**
	 * Runs on every onResume, so both refresh callbacks are reassigned each time; loadEvent
	 * fetches only once, so later resumes don't refetch page 1.
	 */
	private void loadData() {
		
		constructionView.setRefreshInterface(new IFragmentRefreshInterface() {
			
			@Override
			public void load(int pageIndex) {
				// An AsyncTask can be executed only once, so a new task is made unless the current
				// one has not started yet.
				if(constructTask==null || constructTask.getStatus()!=AsyncTask.Status.PENDING){
					constructTask=new ConstructionTask();
				}
				// The counter, not the pageIndex argument, picks the page: after page 1 the first
				// load asks for page 2. A null result steps it back so the same page is asked for
				// again.
				constructionpage++;
				constructTask.execute(roadoldid,EventTypeEnum.计划施工.getCode(),constructionpage+"");
			}
		});
		
		eventView.setRefreshInterface(new IFragmentRefreshInterface() {
			
			@Override
			public void load(int pageIndex) {
				if (eventTask==null || eventTask.getStatus()!=AsyncTask.Status.PENDING) {
					eventTask=new EventTask();
				}
				eventpage++;
				eventTask.execute(roadoldid,EventTypeEnum.重大事件.getCode(),eventpage+"");
			}
		});

		// After 500 ms, checking the event button moves the pager to page 0 and, through
		// GetCheckedChanged, fetches the first event page.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rbTrafficEvent.setChecked(true);
			}
		}, 500);

	}

	/**
	 * Fetches page 1 of 计划施工 only the first time the construction tab is chosen.
	 */
	private void loadConstruction() {
		if (isConstrFirst) {
			constructTask = new ConstructionTask();
			constructTask.execute(roadoldid,EventTypeEnum.计划施工.getCode(),1+"");
			isConstrFirst = false;
		}
	}

	private void loadEvent() {
		if (isEventFirst) {
			eventTask = new EventTask();
			eventTask.execute(roadoldid,EventTypeEnum.重大事件.getCode(),1+"");
			isEventFirst = false;
		}
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("TrafficEvent", "onPause");
		// Stops any task not yet finished so it doesn't post results to the page fragments after
		// this fragment is destroyed.
		if (constructTask != null
				&& constructTask.getStatus() != AsyncTask.Status.FINISHED) {
			constructTask.cancel(true);
		}
		
		if (eventTask != null
				&& eventTask.getStatus() != AsyncTask.Status.FINISHED) {
			eventTask.cancel(true);
		}
		
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}

	private class ConstructionTask extends
			AsyncTask<String, Integer, List<EventMDL>> {

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			constructionView.setEndLoading();
			// A failed later page steps the counter back, e.g. a failed page 3 leaves
			// constructionpage at 2, so the next load asks for page 3 again.
			if (result==null && constructionpage>1) {
				constructionpage--;
			}
			// The no-data state appears only when nothing has been loaded at all; a failure after
			// earlier pages leaves the existing rows in place, and an empty result still redraws
			// the page.
			if (result==null && constructs.size()==0) {
				constructionView.setLoadingNOdata();
			}else{
				if (result != null) {
					constructs.addAll(result);
					// The accumulated list is passed each time, so the page shows every page
					// loaded so far.
					constructionView.loadData(constructs);
				}
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground and puts the page in its loading state.
			constructionView.setLoading();
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid=params[0];
			String eventcode=params[1];
			String pageindex=params[2];
			try {
				// Road id and page arrive as strings and are converted with
				// ObjectHelper.Convert2Int; the response is parsed into EventMDL objects only when
				// JsonUtil.GetJsonStatu accepts it.
				JSONObject result=new EventWS().GetTrafficEventsByByLines(ObjectHelper.Convert2Int(roadoldid),eventcode, ObjectHelper.Convert2Int(pageindex));
				if (JsonUtil.GetJsonStatu(result)) {
					return (List<EventMDL>) JsonTransfer.fromJson(result, new TypeToken<List<EventMDL>>(){}.getType());
				}
			} catch (Exception e) {
				// Any exception is logged and falls through to null, which onPostExecute treats as
				// a failed page.
				Log.e("Exception", ""+e);
			}
			return null;
		}

	}

	private class EventTask extends
			AsyncTask<String, Integer, List<EventMDL>> {

	
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			eventView.setEndLoading();
			if (result==null && eventpage>1) {
				eventpage--;
			}
			if (result==null && events.size()==0) {
				eventView.setLoadingNOdata();
			}else{
				if (result != null) {
					events.addAll(result);
					eventView.loadData(events);
				}
				Log.e("EventTask", "重大事件");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			eventView.setLoading();
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid=params[0];
			String eventcode=params[1];
			String pageindex=params[2];
			// A page-1 request starts the event list over before fetching, so a fresh first fetch
			// doesn't duplicate rows; ConstructionTask has no such step.
			if (pageindex.equals("1")) {
				events.clear();
			}
			try {
				JSONObject result=new EventWS().GetTrafficEventsByByLines(ObjectHelper.Convert2Int(roadoldid),eventcode, ObjectHelper.Convert2Int(pageindex));
				if (JsonUtil.GetJsonStatu(result)) {
					return (List<EventMDL>) JsonTransfer.fromJson(result, new TypeToken<List<EventMDL>>(){}.getType());
				}
			} catch (Exception e) {
				Log.e("Exception", ""+e);
			}
			return null;
		}
	}

	/**
	 * Moves the pager to the checked button's page and fetches that list's first page if it hasn't
	 * been requested yet.
	 */
	private void GetCheckedChanged() {
		if (rbTrafficEvent.isChecked()) {
			pager.setCurrentItem(0);
			loadEvent();
		} else if (rbConstruction.isChecked()) {
			pager.setCurrentItem(1);
			loadConstruction();
		}
	}

	class loadNearRoadByTask extends AsyncTask<Integer, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			return null;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null && JsonUtil.GetJsonStatu(result)) {
				try {

					JSONArray jsonRoad = result.getJSONArray("roadoldid");
					if (jsonRoad.length() > 0) {
						JSONObject item = (JSONObject) jsonRoad.opt(0);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

}
