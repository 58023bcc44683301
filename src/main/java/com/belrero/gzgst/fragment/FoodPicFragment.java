/*
 * Shows a pull-to-refresh grid of items for one point of interest, fetched from the service web
 * API. onCreate builds the grid over a shared CCTV list, reads the "poiid" and "type" arguments
 * and starts the first load. Every load, whether first or from a pull, runs loadDataTask, which
 * fetches in the background. On success it rebuilds the list from the response's "data" array and
 * refreshes the adapter, otherwise it shows the response's message.
 */
package com.belrero.gzgst.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.FoodPicAdapter;
import com.belrero.gzgst.webservice.ServiceWS;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodPicFragment extends BaseFragment {

	private PullToRefreshGridView gridview;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place, never replaced.
	 */
	private List<CCTV> data;
	private FoodPicAdapter adapter;
	private String id="";
	private String type="";

	// /////////////事件处理////////////////////
	// 刷新数据
	PullToRefreshBase.OnRefreshListener<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener<GridView>() {
		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			// The pull indicator is closed at once; the task's onPreExecute sets it refreshing
			// again until the response arrives.
			gridview.onRefreshComplete();
			loadData();
		}
	};

	// 获取数据
	private void loadData() {
		new loadDataTask().execute("");
	}

	// ///////////////////异步任务///////////////////

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			ServiceWS service=new ServiceWS();
			JSONObject object=service.fetchServicepis(type+"", id+"");
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			gridview.onRefreshComplete();
			if (JsonUtil.GetJsonStatu(result)) {

				try {
					// Old items are dropped only after a successful response; a failed status
					// leaves the previous grid.
					data.clear();
					JSONArray array=result.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object=array.getJSONObject(i);
							CCTV cctv=new CCTV();
							cctv.setPoiId(JsonUtil.GetString(object, "id"));
							cctv.setPoiName(JsonUtil.GetString(object, "name"));
							cctv.setImageurl(JsonUtil.GetString(object, "pic"));
							// Item fields are reused: the price string goes into roadName for the
							// adapter to show.
							cctv.setRoadName(JsonUtil.GetString(object, "price"));
							data.add(cctv);
						}
					
					if(data.size()==0){
						setLoadingNOdata();
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// A malformed entry stops parsing. The error is logged and the grid shows
					// what was read.
					e.printStackTrace();
					if(data.size()==0){
						setLoadingNOdata();
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				DialogHelper.showTost(getActivity(),
						JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			gridview.setRefreshing();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = setBaseContentLayout(R.layout.base_pulltogridview);
		gridview = (PullToRefreshGridView) v
				.findViewById(R.id.gvList);
		gridview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		data = new ArrayList<CCTV>();

		adapter = new FoodPicAdapter(getActivity(),data);
		gridview.setAdapter(adapter);

		// /////////////事件监听////////////////
		gridview.setOnRefreshListener(refreshListener);
		
		// getArguments() must be set, with both keys, before the fragment is created.
		id=getArguments().getString("poiid");
		type=getArguments().getString("type");
		loadData();
	}
}
