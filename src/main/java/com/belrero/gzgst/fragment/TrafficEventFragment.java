/*
 * Hosts a four-page tab screen where the radio buttons and the ViewPager mirror each other:
 * checking a button moves the pager, and swiping the pager checks the button. onCreateView builds
 * the pager and adapter, and init fills the adapter with three EventFragment lists and one
 * UserReportFragment and wires both listeners. The first time a list's tab is shown, an AsyncTask
 * fetches page 1 once, and that list's load-more callback fetches the next page with the same task
 * type. Each task appends its page to a list owned by this fragment and hands the whole list to
 * its EventFragment. Per-list flags choose between the footer spinner and the full loading view.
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
import android.widget.ImageView;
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

public class TrafficEventFragment extends BaseFragment {
	RadioGroup rbgEventType;
	RadioButton rbOutLine, rbTrafficEvent,rbConstruction,rbBroadcast;
	List<NoticeMDL> eventList,construList,tipsList;
	FragmentAdapter adapter;
	ViewPager pager;
	EventFragment tipsEventView,eventView,constructionView;
	UserReportFragment broadcastView;
	List<Fragment> views;
	ImageView ivLine1, ivLine2, ivLine3,ivLine4;
	int textIndex = 0;
	/**
	 * Rows collected for the announcement, event and construction pages. Each task appends its
	 * latest page here and passes the whole list to its view, so after two full pages of 10 a list
	 * holds 20 rows.
	 */
	List<EventMDL> events,constructs,tips;
	loadNearRoadByTask task;
	EventTipTask eventTipTask;
	ConstructionTask constructTask;
	EventTask eventTask;
	
	/**
	 * True while a load-more request for that list is pending. The refresh callbacks set it before
	 * executing, so onPreExecute shows the footer spinner instead of the full loading view, and
	 * onPostExecute clears it.
	 */
	boolean isTipsLoadMore=false,isEventLoadMore=false,isConstrLoadMore=false,isBroadcastLoadMore=false;
	/**
	 * Once-only guards: the first selection of a tab starts its page-1 fetch, and later selections
	 * do nothing until init resets them.
	 */
	boolean isTipFirst=true,isConstrFirst=true,isEventFirst=true,isBroadcastFirst=true;
	/**
	 * Last page requested for each list. Load-more increments the counter before executing, so the
	 * first load-more asks for page 2.
	 */
	int tipsEventpage=1,constructionpage=1,eventpage=1,broadcastpage=1;
	boolean isPlay = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
	}
	
	boolean isFirst=true;
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("TrafficEvent","onResume");
		// Runs loadData once per fragment view, so coming back to the screen does not
		// re-register callbacks or reselect a tab.
		if (isFirst) {
			loadData();
			isFirst=false;
		}
	}
	/**
	 * Builds the four child pages and must run after onCreateView has created the views, adapter
	 * and pager, because it adds to the list the adapter was built on and then notifies the
	 * adapter. It also resets the once-only flags and page counters, so a recreated view starts
	 * again from page 1.
	 */
	private void init() {
	
		tipsEventView=new EventFragment();
		constructionView=new EventFragment();
		eventView=new EventFragment();
		broadcastView=new UserReportFragment();
	
		Bundle bundle = new Bundle();
		bundle.putString("mode", "1");
		// Mode "1" makes UserReportFragment load all broadcasts rather than the current user's
		// reports.
		broadcastView.setArguments(bundle);
		
		tips=new ArrayList<EventMDL>();
		events=new ArrayList<EventMDL>();
		constructs=new ArrayList<EventMDL>();
		isFirst=true;
		isTipFirst=isConstrFirst=isEventFirst=isBroadcastFirst=true;
		tipsEventpage=constructionpage=eventpage=broadcastpage=1;
		// The order of these additions defines page indices 0 to 3, which onPageSelected and
		// GetCheckedChanged both map to radio buttons, so all three must change together.
		views.add(tipsEventView);
		views.add(eventView);
		views.add(constructionView);
		views.add(broadcastView);
		adapter.notifyDataSetChanged();
		// Swiping checks the matching radio button, which fires the group listener below and runs
		// GetCheckedChanged for the same page, so the first swipe to a tab also starts that tab's
		// first load.
		pager.setOnPageChangeListener((new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					rbOutLine.setChecked(true);
				} else if(arg0==1)  {
					rbTrafficEvent.setChecked(true);
				} else if (arg0 == 2) {
					rbConstruction.setChecked(true);

				}else if (arg0 == 3) {
					rbBroadcast.setChecked(true);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		}));

		rbgEventType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						GetCheckedChanged();
					}
				});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.activity_trafficevent);
		rbgEventType = (RadioGroup) view.findViewById(R.id.rbgEventType);
		rbOutLine = (RadioButton) view.findViewById(R.id.rbOutLine);
		rbTrafficEvent = (RadioButton) view.findViewById(R.id.rbTrafficEvent);
		rbConstruction= (RadioButton) view.findViewById(R.id.rbConstruction);
		rbBroadcast= (RadioButton) view.findViewById(R.id.rbBroadcast);
		
		pager = (ViewPager) view.findViewById(R.id.pager);
		ivLine1 = (ImageView) view.findViewById(R.id.ivLine1);
		ivLine2 = (ImageView) view.findViewById(R.id.ivLine2);
		ivLine3 = (ImageView) view.findViewById(R.id.ivLine3);
		ivLine4 = (ImageView) view.findViewById(R.id.ivLine4);
	
		// The adapter keeps this list, so the pages that init adds later reach the pager through
		// notifyDataSetChanged.
		views = new ArrayList<Fragment>();
		adapter = new FragmentAdapter(getChildFragmentManager(), views);
		pager.setAdapter(adapter);
		
		init();
		return view;
	}

	/**
	 * Hides all four tab indicator lines, then shows only the given one, so one line is visible
	 * after each tab change.
	 */
	private void initLine(ImageView iv) {
		ivLine1.setVisibility(View.INVISIBLE);
		ivLine2.setVisibility(View.INVISIBLE);
		ivLine3.setVisibility(View.INVISIBLE);
		ivLine4.setVisibility(View.INVISIBLE);
		iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Registers the load-more callback of each EventFragment list. The broadcast page gets none,
	 * because UserReportFragment pages through its own footer.
	 */
	private void loadData() {
		tipsEventView.setRefreshInterface(new IFragmentRefreshInterface() {
			
			@Override
			public void load(int index) {
				isTipsLoadMore=true;
				if (eventTipTask!=null) {
					eventTipTask=new TrafficEventFragment.EventTipTask();
				}
				// The counter moves before the request, so it names the page being asked for.
				tipsEventpage++;
				// Arguments are road id "0", the category code and the page number as text, in the
				// order doInBackground reads them back.
				eventTipTask.execute("0", EventTypeEnum.公告.getCode()
						,tipsEventpage+"");
				
			}
		});
		constructionView.setRefreshInterface(new IFragmentRefreshInterface() {
			
			@Override
			public void load(int index) {
				isConstrLoadMore=true;
				if (constructTask!=null) {
					constructTask=new TrafficEventFragment.ConstructionTask();
				}
				constructionpage++;
				constructTask.execute("0", EventTypeEnum.计划施工.getCode()
						,constructionpage+"");
				
			}
		});
		
		eventView.setRefreshInterface(new IFragmentRefreshInterface() {
			
			@Override
			public void load(int index) {
				isEventLoadMore=true;
				if (eventTask!=null) {
					eventTask=new TrafficEventFragment.EventTask();
				}
				eventpage++;
				eventTask.execute("0", EventTypeEnum.重大事件.getCode()
						,eventpage+"");
				
			}
		});
		
		// Checking rbTrafficEvent fires GetCheckedChanged, which moves to page 1 and starts the
		// first events fetch, 500 ms after this runs.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				rbTrafficEvent.setChecked(true);
			}
		}, 500);
		
	}

	/**
	 * Starts the page-1 announcement fetch only on the first selection of that tab; later
	 * selections keep what is already loaded.
	 */
	private void loadEventTip() {
		if (isTipFirst) {
			eventTipTask=new EventTipTask();
			eventTipTask.execute("0", EventTypeEnum.公告.getCode(),"1");
			isTipFirst=false;
		}
	}
	private void loadConstruction() {
		if (isConstrFirst) {
			constructTask=new ConstructionTask();
			constructTask.execute("0", EventTypeEnum.计划施工.getCode(),"1");
			isConstrFirst=false;
		}
	}
	private void loadEvent() {
		if (isEventFirst) {
			eventTask=new EventTask();
			eventTask.execute("0", EventTypeEnum.重大事件.getCode(),"1");
			isEventFirst=false;
		}
	}
	/**
	 * Cancels fetches that are still pending so their onPostExecute does not run after this
	 * fragment is gone. The announcement task is cancelled only while RUNNING; the others are
	 * cancelled in any state but FINISHED.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("TrafficEvent","onPause");
		if (eventTipTask!=null&&eventTipTask.getStatus()==AsyncTask.Status.RUNNING) {
			eventTipTask.cancel(true);
		}
		if (constructTask!=null&&constructTask.getStatus()!=AsyncTask.Status.FINISHED) {
			constructTask.cancel(true);
		}
		if (eventTask!=null&&eventTask.getStatus()!=AsyncTask.Status.FINISHED) {
			eventTask.cancel(true);
		}
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}
	private void showAlarmDialog() {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		task = new loadNearRoadByTask();
		task.execute(0);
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
						JSONObject roadEntity = (JSONObject) jsonRoad.opt(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Maps the checked button to a page index, an indicator line and a first-load call. The
	 * broadcast page has no load call here because UserReportFragment fetches on its own resume.
	 */
	private void GetCheckedChanged() {
		if (rbOutLine.isChecked()) {
			pager.setCurrentItem(0);
			initLine(ivLine1);
			loadEventTip();
		} else if(rbTrafficEvent.isChecked()){
			pager.setCurrentItem(1);
			initLine(ivLine2);
			loadEvent();
		}else if (rbConstruction.isChecked()) {
			pager.setCurrentItem(2);
			initLine(ivLine3);
			loadConstruction();
		} else if (rbBroadcast.isChecked()) {
			pager.setCurrentItem(3);
			initLine(ivLine4);
		}
	}
	
	/**
	 * 公告数据
	 *
	 */
	private class EventTipTask extends AsyncTask<String, Integer, List<EventMDL>> {

		/**
		 * Runs on the UI thread and first closes whichever indicator onPreExecute opened. A null
		 * result with nothing loaded shows the no-data view. A page of fewer than 10 rows, for
		 * example 7, hides the footer as the last page. A null result after earlier pages only
		 * hides the footer and keeps the rows already shown.
		 */
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			if (isTipsLoadMore) {
				tipsEventView.setListFootEndLoad();
				isTipsLoadMore=false;
			} else {
				tipsEventView.setEndLoading();
			}
			if (result == null && tips.size()==0) {
				tipsEventView.setLoadingNOdata();
			} else {
				if (result != null) {
					if (result.size()<10) {
						tipsEventView.setHideListFoot(true);
					}
					tips.addAll( result);
					tipsEventView.loadData(tips);
				}else{
					tipsEventView.setHideListFoot(true);
				}
				if (tips == null || tips.size() == 0) {
					tipsEventView.setLoadingNOdata();
				}

			}
		}

		/**
		 * The load-more flag picks the footer spinner for next pages and the full loading view for
		 * a first load.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isTipsLoadMore) {
				tipsEventView.setListFootLoading();
			} else {
				tipsEventView.setLoading();
			}
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid = params[0];
			String eventcode = params[1];
			String pageindex = params[2];
			// A page-1 request starts the list afresh, so a first load does not append to older
			// rows.
			if ("1".equals(pageindex)) {
				tips.clear();
			}
			try {
				EventWS ws = new EventWS();
				// Road id and page are converted from the string parameters; the category code is
				// passed through as a string.
				JSONObject result = ws.GetTrafficEventsByByLines(
						ObjectHelper.Convert2Int(roadoldid), eventcode,
						ObjectHelper.Convert2Int(pageindex));
				// Only a response whose status JsonUtil reports as successful is parsed. Any other
				// response, or an exception, returns null, which onPostExecute treats as no new
				// rows.
				boolean isSuccess = JsonUtil.GetJsonStatu(result);
				if (isSuccess) {
					List<EventMDL> entityList = JsonTransfer.fromJson(result,
							new TypeToken<List<EventMDL>>() {
							}.getType());
					
					return entityList;
				}
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
			return null;
		}
	}
	/**
	 * 施工数据
	 *
	 */
	private class ConstructionTask extends AsyncTask<String, Integer, List<EventMDL>> {

		/**
		 * Follows the same rules as the announcement task, applied to constructs and
		 * constructionView.
		 */
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			if (isConstrLoadMore) {
				constructionView.setListFootEndLoad();
				isConstrLoadMore=false;
			} else {
				constructionView.setEndLoading();
			}
			if (result == null && constructs.size()==0) {
				constructionView.setLoadingNOdata();
			} else {
				if (result != null) {
					if (result.size()<10) {
						constructionView.setHideListFoot(true);
					}
					constructs.addAll( result);
					constructionView.loadData(constructs);
				}else{
					constructionView.setHideListFoot(true);
				}
				if (constructs == null || constructs.size() == 0) {
					constructionView.setLoadingNOdata();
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

		/**
		 * Unlike the other two tasks, this one does not clear its list for page 1, so rows already
		 * in constructs stay ahead of the new page.
		 */
		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid = params[0];
			String eventcode = params[1];
			String pageindex = params[2];
			try {
				EventWS ws = new EventWS();
				JSONObject result = ws.GetTrafficEventsByByLines(
						ObjectHelper.Convert2Int(roadoldid), eventcode,
						ObjectHelper.Convert2Int(pageindex));
				boolean isSuccess = JsonUtil.GetJsonStatu(result);
				if (isSuccess) {
					List<EventMDL> entityList = JsonTransfer.fromJson(result,
							new TypeToken<List<EventMDL>>() {
							}.getType());
					
					return entityList;
				}
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
			return null;
		}
	}
	/**
	 * 事件数据
	 *
	 */
	private class EventTask extends AsyncTask<String, Integer, List<EventMDL>> {

		/**
		 * Follows the same rules as the announcement task, applied to events and eventView.
		 */
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			
			if (isEventLoadMore) {
				eventView.setListFootEndLoad();
				isEventLoadMore=false;
			} else {
				eventView.setEndLoading();
			}
			if (result == null && events.size()==0) {
				eventView.setLoadingNOdata();
			} else {
				if (result != null) {
					if (result.size()<10) {
						eventView.setHideListFoot(true);
					}
					events.addAll( result);
					eventView.loadData(events);
				}else{
					eventView.setHideListFoot(true);
				}
				if (events == null || events.size() == 0) {
					eventView.setLoadingNOdata();
				}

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
			if (pageindex.equals("1")) {
				events.clear();
			}
			try {
				EventWS ws = new EventWS();
				JSONObject result = ws.GetTrafficEventsByByLines(
						ObjectHelper.Convert2Int(roadoldid), eventcode,
						ObjectHelper.Convert2Int(pageindex));
				boolean isSuccess = JsonUtil.GetJsonStatu(result);
				if (isSuccess) {
					List<EventMDL> entityList = JsonTransfer.fromJson(result,
							new TypeToken<List<EventMDL>>() {
							}.getType());
					
					return entityList;
				}
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
			return null;
		}
	}
}
