/*
 * Shows the live-site pictures for one road in a RoadTPicFragment, keyed by the "roadoldid" extra.
 * onCreate reads the extras, looks the road up in the local road table for its short name and new
 * code, attaches the fragment with the same bundle and then runs loadFragmentData. onResume and
 * listSelected also run loadFragmentData. The isFirst flag makes the first run set the title and
 * load the given road, while later runs reload only when GlobalData.Highway_SelectedRaod names a
 * different road id. RoadListCountTask fetches per-road counts from EventWS, merges them into the
 * locally read road list and hands the current road's event count to the fragment.
 */
package com.belrero.gzgst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.belrero.gzgst.common.AllEntitiesOperater;
import com.belrero.gzgst.common.BaseHighwayActivity;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.fragment.RoadTPicFragment;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DataTrasferUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleTrafficLiveSiteActivity extends BaseHighwayActivity {
	RoadTPicFragment roadTPicFragment;
	String roadoldid;
	String shortName;
	String newCode;
	String EventCount;
	boolean isFav;
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		Log.i("SimpleTrafficLiveSiteActivity", "onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFragmentData();
		Log.i("SimpleTrafficLiveSiteActivity", "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("SimpleTrafficLiveSiteActivity", "onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("SimpleTrafficLiveSiteActivity", "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("SimpleTrafficLiveSiteActivity", "onDestroy");
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The id is kept as text, which is why loadFragmentData converts the selected road's
		// numeric id to a string before comparing.
		roadoldid = bundle.getString("roadoldid");
		isFav = bundle.getBoolean("isFav");
		RoadOldDAL roadOldDAL = new RoadOldDAL(this);
		RoadOldMDL roadOldMDL = roadOldDAL.Select(ObjectHelper
				.Convert2Int(roadoldid));
		// When no row matches, shortName and newCode stay null until a later selection replaces
		// them.
		if (roadOldMDL != null) {
			shortName = roadOldMDL.getShortName();
			newCode = roadOldMDL.getNewCode();
		}
		loadFav(roadoldid, isFav);
		roadTPicFragment = new RoadTPicFragment();
		// The fragment gets the same extras, so it sees the same roadoldid and isFav as the
		// activity.
		roadTPicFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, roadTPicFragment)
				.commitAllowingStateLoss();
		// This first call consumes isFirst, so the onResume call that follows creation takes the
		// changed-road branch only.
		loadFragmentData();
	}

	private void loadFragmentData() {
		// The favourite button is refreshed from the shared flag on every call, even when the road
		// does not change.
		setFavButton(GlobalData.Highway_IsAlreadyFav);
		// Example: opened with "12", the user then selects road 15 elsewhere; on resume "12"
		// differs from "15", so the fields, the title and the fragment switch to 15. If the
		// selection is null or is still 12, nothing reloads.
		if (!isFirst
				&& GlobalData.Highway_SelectedRaod != null
				&& !roadoldid.equals(new StringBuilder()
						.append(GlobalData.Highway_SelectedRaod.getRoadOldId())
						.toString())) {
			roadoldid = new StringBuilder().append(
					GlobalData.Highway_SelectedRaod.getRoadOldId()).toString();
			shortName = GlobalData.Highway_SelectedRaod.getShortName();
			newCode = GlobalData.Highway_SelectedRaod.getNewCode();
			setTitle(new StringBuilder().append(newCode).append(shortName)
					.toString());
			loadData(roadoldid, isFav);
			roadTPicFragment.loadData(roadoldid);
		}
		// Runs only on the first call, from init, using the values read from the extras and the
		// road table.
		if (isFirst) {
			setTitle(new StringBuilder().append(newCode).append(shortName)
					.toString());
			loadData(roadoldid, isFav);
			isFirst = false;
		}
	}

	@Override
	public void listSelected(RoadOldMDL oldMDL) {
		loadFragmentData();
	}

	@Override
	public void roadFav() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
	}

	/**
	 * The background step reports success or null, and onPostExecute turns null into the
	 * fragment's load-failure state.
	 */
	private class RoadListCountTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			roadTPicFragment.setEndLoading();
			if (result == null) {
				roadTPicFragment.setLoadFail();
			} else {
				try {
					// When "data" reads as an empty string, the merge is skipped and the counts
					// already on the local rows are used.
					String jobject = JsonUtil.GetString(result, "data");
					RoadOldDAL roadOldDAL = new RoadOldDAL(
							SimpleTrafficLiveSiteActivity.this);
					// The counts are written only onto these in-memory rows, which are read fresh
					// from the road table on each run.
					List<RoadOldMDL> oldMDLs = roadOldDAL.Select();
					if (!"".equals(jobject)) {
						JSONArray jsonArray = result.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							// In each element, "type1" is stored as the event count and "type2" as
							// the con count for the row with the matching roadoldid; ids with no
							// local row are ignored.
							JSONObject jo = (JSONObject) jsonArray.opt(i);
							int roadoldid = ObjectHelper.Convert2Int(JsonUtil
									.GetString(jo, "roadoldid"));
							int eventcount = ObjectHelper.Convert2Int(JsonUtil
									.GetString(jo, "type1"));
							int concount = ObjectHelper.Convert2Int(JsonUtil
									.GetString(jo, "type2"));
							RoadOldMDL oldMDL = AllEntitiesOperater
									.GetRoadOldByID(roadoldid, oldMDLs);
							if (oldMDL != null) {
								oldMDL.setConCount(concount);
								oldMDL.setEventCount(eventcount);
							}
						}
					}
					// The current road is looked up in the same merged list, so its count reflects
					// this reply.
					RoadOldMDL roadOldMDL = DataTrasferUtil.GetRoadOldByID(
							ObjectHelper.Convert2Int(roadoldid), oldMDLs);
					EventCount = new StringBuilder().append(
							roadOldMDL.getEventCount()).toString();
					roadTPicFragment.loadEventCount(EventCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			roadTPicFragment.setLoading();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			object = new EventWS().GetRoadOldEvent();
			// A reply whose status check fails is collapsed to null, the same as no reply.
			if (JsonUtil.GetJsonStatu(object)) {
				return object;
			}
			return null;
		}
	}
}
