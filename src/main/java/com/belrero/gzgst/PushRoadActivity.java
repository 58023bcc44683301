/*
 * Lists all locally stored roads and lets the logged-in user switch push notifications on or off
 * for each. setPushRoadTask fetches the user's pushed road ids from the push web service and reads
 * roads from the local database in the background, then rebuilds roadList with haspush set to "1"
 * for pushed roads and records their ids in myPushRoad. Tapping a row runs addPushRoadTask or
 * deletePushRoadTask, which call the service and, on success, update both myPushRoad and that
 * row's haspush flag. The row position travels through each task as a string so the result lands
 * on the tapped row.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gzgst.adapter.PushRoadAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.PushWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushRoadActivity extends BaseActivity {

	ListView lvRoad;
	private String userid;

	/**
	 * Road ids reported as pushed for this user; kept alongside each row's haspush so a tap is
	 * sent only when both agree.
	 */
	List<String> myPushRoad;

	List<RoadOldMDL> roads;

	PushRoadAdapter adapter;

	/**
	 * Rows with IcoFile, roadId, roadName and haspush keys, where haspush is "1" or "0".
	 */
	private List<Map<String, String>> roadList; // 路段集合

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_pushroad);
		init();
		loadRoadList();
	}

	private void init() {
		setTitle("推送设置");
		lvRoad = (ListView) findViewById(R.id.lvRoad);
		// Lists, adapter and userid are set up only for a logged-in user.
		if (getCurrApplication().isLogin()) {
			UserMDL user = getCurrApplication().getUserLoginer(this);
			userid = user.getUserid();
			roadList = new ArrayList<Map<String, String>>();
			myPushRoad = new ArrayList<String>();
			adapter = new PushRoadAdapter(this, roadList);
			lvRoad.setAdapter(adapter);
		}

		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String roadid = roadList.get(position).get("roadId");
				boolean ispush = roadList.get(position).get("haspush")
						.equalsIgnoreCase("1");
				// A request is sent only when haspush and myPushRoad agree, e.g. haspush "0" with
				// the id absent sends an add; any mismatch ignores the tap.
				if (!ispush) {
					if (!myPushRoad.contains(roadid)) {
						new addPushRoadTask().execute(userid, roadid, position
								+ "");
					}
				} else {
					if (myPushRoad.contains(roadid)) {
						new deletePushRoadTask().execute(userid, roadid,
								position + "");
					}
				}
			}
		});
	}

	/**
	 * 加载路段列表
	 */
	private void loadRoadList() {
		// userid is still null here when no user is logged in.
		new setPushRoadTask().execute(userid);
	}

	/**
	 * Every road starts unpushed; setPushRoadTask then sets matching ids to "1".
	 */
	private void getAllRoads() {
		// roads stays null until doInBackground assigns it.
		if (roads != null) {
			for (RoadOldMDL r : roads) {
				Map<String, String> road = new HashMap<String, String>();
				road.put("IcoFile", r.getIcoFile());
				road.put("roadId", r.getRoadOldId() + "");
				road.put("roadName", r.getShortName());
				road.put("haspush", "0");
				roadList.add(road);
			}
		}
	}

	private class setPushRoadTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setPageEndLoading();
			if (result == null) {
				setPageLoadFail();
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					// Cleared before rebuilding so a repeated load does not duplicate rows.
					roadList.clear();
					myPushRoad.clear();
					getAllRoads();
					JSONArray arr = null;
					// A missing or non-array data field is swallowed, leaving every road unpushed.
					try {
						arr = result.getJSONArray("data");
					} catch (Exception e) {
					}
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.optJSONObject(i);
							String roadoldid = JsonUtil.GetString(obj,
									"roadoldid");
							// Each returned id is recorded even when no local road matches it.
							myPushRoad.add(roadoldid);
							for (int j = 0; j < roadList.size(); j++) {
								Map<String, String> map = roadList.get(j);
								if (map.get("roadId").equalsIgnoreCase(
										roadoldid)) {
									map.put("haspush", "1");
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			setPageLoading();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			JSONObject result = new PushWS().getPushRoad(userid);
			// Read on the background thread after the web call; onPostExecute uses roads only
			// after this returns.
			roads = new RoadOldDAL(PushRoadActivity.this).Select();
			return result;
		}
	}

	private class addPushRoadTask extends AsyncTask<String, Integer, Boolean> {

		String roadid;
		int position = -1;

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure neither list changes; the progress dialog closes in both cases.
			if (result == false)
				DialogHelper.showTost(PushRoadActivity.this, "添加推送失败！");
			else {
				DialogHelper.showTost(PushRoadActivity.this, "添加推送成功！");
				myPushRoad.add(roadid);
				// position is the tapped row, carried as a string through params[2].
				roadList.get(position).put("haspush", "1");
				adapter.notifyDataSetChanged();
			}
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(PushRoadActivity.this, "正在处理...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				PushWS pushws = new PushWS();
				userid = params[0];
				roadid = params[1];
				// Fields are set in the background so onPostExecute can update the tapped row.
				position = ObjectHelper.Convert2Int(params[2]);
				JSONObject result = pushws.addPushRoad(userid, roadid);
				// Any exception, such as a failed network call, counts as failure.
				return JsonUtil.GetJsonStatu(result);
			} catch (Exception e) {
				return false;
			}
		}
	}

	private class deletePushRoadTask extends
			AsyncTask<String, Integer, Boolean> {
		String roadid;
		int position = -1;

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == false)
				DialogHelper.showTost(PushRoadActivity.this, "取消推送失败！");
			else {
				DialogHelper.showTost(PushRoadActivity.this, "取消推送成功！");
				myPushRoad.remove(roadid);
				// Mirrors the add task: the id leaves myPushRoad and the row goes back to "0".
				roadList.get(position).put("haspush", "0");
				adapter.notifyDataSetChanged();
			}
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(PushRoadActivity.this, "正在处理...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				PushWS pushws = new PushWS();
				String userid = params[0];
				roadid = params[1];
				position = ObjectHelper.Convert2Int(params[2]);
				JSONObject result = pushws.deletePushRoad(userid, roadid);
				return JsonUtil.GetJsonStatu(result);
			} catch (Exception e) {
				// Any exception is reported as failure and leaves the row unchanged.
				return false;
			}
		}
	}
}
