/*
 * Lists the roads stored in the local database and opens the service-area screen for a tapped
 * road. RoadListTask reads all RoadOldMDL rows into oldRoads on a background thread. On the main
 * thread it then turns each row into a map for RoadListAdapter. Pulling down ends the refresh at
 * once without reloading. The task is cancelled in onDestroy if it is still running.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gzgst.adapter.RoadListAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.util.ActivityUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceRoadListActivity extends BaseActivity{

	ArrayList<HashMap<String, String>> mylist;
	JSONArray myJson = null;
	RoadListAdapter adapter;
	PullToRefreshListView lvRoadList;
	RoadListTask roadList;
	List<RoadOldMDL> oldRoads;
	List<RoadOldMDL> roads;
	boolean isFav = false;
	String roadName,roadid;
	public void setFav(boolean isFav){
		this.isFav = isFav;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_pulltorefresh_listview);
		this.setTitle("高速列表");
		lvRoadList = (PullToRefreshListView) findViewById(R.id.lvPullList);		
		
		mylist = new ArrayList<HashMap<String, String>>();

		adapter = new RoadListAdapter(this, mylist);
		lvRoadList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lvRoadList.setAdapter(adapter);
		lvRoadList.hideFootView();
		lvRoadList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.onRefreshComplete();
			}
		});
		lvRoadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The mylist index is one less than the list position: position 3 reads mylist
				// index 2. That row's road id is passed on as "roadoldid".
				String roadoldid = mylist.get(arg2-1).get("roadoldid");
				Bundle bundle = new Bundle();
				bundle.putString("roadoldid", roadoldid);
				ActivityUtil.openActivity(ServiceRoadListActivity.this, ServiceAreaActivity.class, bundle);
			}
		});
		
		lvRoadList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				// Only ends the refresh animation; the data is not reloaded.
				lvRoadList.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView, int pageIndex) {
				
			}

			
		});
		loadData();
	}
	
	private void loadData() {
		roadList = new RoadListTask();
		roadList.execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (roadList != null && roadList.getStatus() != AsyncTask.Status.FINISHED) {
			// A cancelled AsyncTask does not run onPostExecute, so the list is not updated after
			// the activity is gone.
			roadList.cancel(true);
		}
	}
	
	private class RoadListTask extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The data travels through the oldRoads field, not through the return value, which is
			// always null.
			oldRoads = new RoadOldDAL(ServiceRoadListActivity.this).Select();
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			setPageEndLoading();
			
			// A null or empty read shows the load-failure page and leaves mylist as it was.
			if (oldRoads == null || oldRoads.size() == 0) {
				setPageLoadFail();
			} else {
				mylist.clear();
				for (RoadOldMDL mdl : oldRoads) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ShortName", mdl.getShortName());
					map.put("StartEnd", mdl.getStartEnd());
					// The condition and event counts are fixed at "0" here.
					map.put("ConCount", "0");
					map.put("EventCount", "0");
					// Concatenating with "" turns these values into strings for the adapter's
					// maps.
					map.put("IcoFile",mdl.getIcoFile()+"");
					map.put("roadoldid",mdl.getRoadOldId()+"");					
					mylist.add(map);
				}
				adapter.notifyDataSetChanged();
			}
			
		}
	};

}
