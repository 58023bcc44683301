/*
 * Lists every road record stored locally, with event and control counts refreshed from the web
 * service when a network is available. onCreate loads the local records into oldRoads, then either
 * shows them at once or starts RoadListTask, whose result writes the counts into those same
 * objects before the list is rebuilt. mylist is the one list the adapter reads, so every refresh
 * clears and refills it and then notifies the adapter. The search bar filters oldRoads by code and
 * short name, and tapping a row opens the tabbed detail screen for that road.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrero.gzgst.adapter.RoadListAdapter;
import com.belrero.gzgst.common.AllEntitiesOperater;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllHighwayActivity extends BaseActivity {

	/**
	 * Kept so onDestroy can cancel a fetch that is still running.
	 */
	RoadListTask roadList;
	JSONArray myJson = null;
	ListView lvRoadList;
	/**
	 * Row maps keyed ShortName, StartEnd, ConCount, EventCount, IcoFile, roadoldid and picurl;
	 * this same instance is handed to the adapter, so it is cleared and refilled rather than
	 * replaced.
	 */
	ArrayList<HashMap<String, String>> mylist;
	RoadListAdapter adapter;
	LinearLayout llSearch;
	EditText etSearch;
	Button btnSearch;
	/**
	 * Road models read from the local database in onCreate; the fetch task writes counts into
	 * these objects, and search filters them.
	 */
	List<RoadOldMDL> oldRoads;
	String roadid;
	String roadName;
	boolean isFav = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.fragment_highway_list);
		setTitle("高速列表");
		lvRoadList = (ListView) findViewById(R.id.lvHighway);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new RoadListAdapter(AllHighwayActivity.this, mylist);
		lvRoadList.setAdapter(adapter);
		setRightBtn("", R.drawable.icon_highway_search);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowOrHideSearchMenu();
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Only an emptied box restores the full list; typed text does not filter until the
				// search button is pressed.
				if (TextUtils.isEmpty(arg0.toString())) {
					setRoadAdapter(oldRoads);
				}

			}

		});

		lvRoadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 indexes mylist, which holds exactly the rows the adapter shows,
				// including after a search.
				String roadoldid = mylist.get(arg2).get("roadoldid");
				Bundle bundle = new Bundle();
				bundle.putString("roadoldid", roadoldid);
				bundle.putBoolean("isFav", false);

				// A remembered road is replaced with the tapped one, read from the database; when
				// none is remembered it stays null.
				if (GlobalData.Highway_SelectedRaod != null) {
					RoadOldMDL road = new RoadOldDAL(AllHighwayActivity.this)
							.Select(ObjectHelper.Convert2Int(roadoldid));
					GlobalData.Highway_SelectedRaod = road;
				}
				ActivityUtil.openActivity(AllHighwayActivity.this,
						AllRoadDetailTabActivity.class, bundle);

			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String keyword = etSearch.getText().toString().trim();
				// Blank or whitespace-only input is ignored, leaving the current list as it is.
				if (!TextUtils.isEmpty(keyword)) {
					selectHighway(keyword);
				}
			}
		});

		// Loaded before the branch so both the offline path and the later fetch work on the same
		// list.
		oldRoads = new RoadOldDAL(this).Select();
		if (!ObjectHelper.isNetConnected(this)) {
			DialogHelper.showTost(AllHighwayActivity.this, "暂无网络...");
			setRoadAdapter(oldRoads);
		} else {
			loadData();
		}
	}

	private void loadData() {
		roadList = new RoadListTask();
		roadList.execute("");
	}

	/**
	 * Rebuilds every row from the models, so counts updated in place appear after the notify.
	 */
	private void setRoadAdapter(List<RoadOldMDL> oldRoads2) {
		mylist.clear();
		for (RoadOldMDL r : oldRoads2) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ShortName", r.getShortName());
			map.put("StartEnd", r.getStartEnd());
			map.put("ConCount", r.getConCount() + "");
			map.put("EventCount", r.getEventCount() + "");
			map.put("IcoFile", r.getIcoFile() + "");
			map.put("roadoldid", r.getRoadOldId() + "");
			map.put("picurl", r.getPicurl());
			mylist.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	private void selectHighway(String keyword) {
		mylist.clear();
		for (RoadOldMDL mdl : oldRoads) {
			// Matching is a case-sensitive substring test on the code joined to the short name;
			// for example code G75 with name Lanhai gives G75Lanhai, which the keyword 75 or
			// Lanhai matches but g75 does not.
			String roadname = mdl.getNewCode() + mdl.getShortName();

			if (roadname.contains(keyword)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ShortName", mdl.getShortName());
				map.put("StartEnd", mdl.getStartEnd());
				map.put("ConCount", mdl.getConCount() + "");
				map.put("EventCount", mdl.getEventCount() + "");
				map.put("IcoFile", mdl.getIcoFile() + "");
				map.put("roadoldid", mdl.getRoadOldId() + "");
				map.put("picurl", mdl.getPicurl() + "");
				mylist.add(map);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void ShowOrHideSearchMenu() {
		// Any state other than GONE, including INVISIBLE, hides the bar.
		if (llSearch.getVisibility() == View.GONE) {
			llSearch.setVisibility(View.VISIBLE);
		} else {
			llSearch.setVisibility(View.GONE);
		}
	}

	private class RoadListTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = new EventWS().GetRoadOldEvent();
			// A response whose status check fails is turned into null so onPostExecute takes the
			// failure branch.
			if(!JsonUtil.GetJsonStatu(json))
			{
				json=null;
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The loading indicator is ended first on both outcomes.
			setPageEndLoading();
			if (result == null) {
				setPageLoadFail();
			} else {
				try {

					JSONArray jsonArray = result.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.opt(i);
						String Roadoldid = JsonUtil.GetString(jo, "roadoldid");
						// 1=事件数
						String EventCount = JsonUtil.GetString(jo, "type1");
						// 2=管制数
						String ConCount = JsonUtil.GetString(jo, "type2");

						
									// Entries whose id has no matching local road are skipped.
									RoadOldMDL mdl = AllEntitiesOperater
											.GetRoadOldByID(
													ObjectHelper.Convert2Int(Roadoldid),
													oldRoads);
									if (mdl != null) {
										mdl.setConCount(ObjectHelper.Convert2Int(ConCount));
										mdl.setEventCount(ObjectHelper.Convert2Int(EventCount));
									}
								
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, so entries parsed before the error keep their
				// new counts and the rest keep their stored ones.
				setRoadAdapter(oldRoads);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from touching the views of a destroyed activity, since
		// AsyncTask calls onCancelled instead.
		if (roadList != null && roadList.getStatus() != AsyncTask.Status.FINISHED) {
			roadList.cancel(true);
		}

	}

}
