/*
 * Shows a pull-to-refresh grid of 分流图 pictures fetched from the picture web service. Tapping a
 * cell opens FenLiuDetailActivity with that picture's URL, name and remark. The list data is
 * shared by the adapter and the click listener: loadDataTask clears and refills it on the UI
 * thread, then notifies the adapter so grid positions keep matching list indices. The first load
 * in init and every pull-down run the same task.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrero.entity.CCTV;
import com.belrero.gzgst.adapter.FenLiuTuAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.webservice.SimplePicWS;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//分流图
public class FenLiuActivity extends BaseActivity {
	private PullToRefreshGridView gridview;
	private FenLiuTuAdapter adapter;
	/**
	 * Filled by loadDataTask and read by position in the item click listener.
	 */
	private List<CCTV> data;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setBaseContentLayout(R.layout.base_pulltogridview);
		init();
	}

	private void init() {
		setTitle("分流图");
		gridview = (PullToRefreshGridView) findViewById(R.id.gvList);
		// Only pulling down is enabled, so there is no load-more at the bottom; every refresh
		// reloads the whole list.
		gridview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		data = new ArrayList<CCTV>();
		adapter = new FenLiuTuAdapter(this, data);
		gridview.setAdapter(adapter);
		gridview.setOnRefreshListener(refreshListener);
		gridview.setOnItemClickListener(itemClickListener);
		loadData();

	}

	private void loadData() {
		new loadDataTask().execute("");
	}

	PullToRefreshBase.OnRefreshListener<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener<GridView>() {

		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			// The pull indicator is dismissed at once here; the new task's onPreExecute turns it
			// back on until its result arrives.
			gridview.onRefreshComplete();
			loadData();
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the clicked position and indexes data directly.
			CCTV item = data.get(arg2);
			Bundle bundle = new Bundle();
			// These keys must match what FenLiuDetailActivity reads: url for the image, title for
			// the page and caption, footer for the remark.
			bundle.putString("url", item.getImageurl());
			bundle.putString("title", item.getPoiName());
			bundle.putString("footer", item.getRoadName());
			openActivity(FenLiuDetailActivity.class, bundle);
		}
	};

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			SimplePicWS ws = new SimplePicWS();
			return ws.getFenLiu();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			gridview.onRefreshComplete();
			// On a failed status the old items stay on screen and the server's msg is toasted.
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					// The list is cleared only after a successful status. If parsing throws part
					// way, the items added so far stay in the list and the adapter is not
					// notified.
					data.clear();
					JSONArray array = result.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						CCTV item = new CCTV();
						// Server fields map onto CCTV as picid to poiId, name to poiName, url to
						// imageurl, and remark to roadName.
						item.setPoiId(JsonUtil.GetString(obj, "picid"));
						item.setPoiName(JsonUtil.GetString(obj, "name"));
						item.setImageurl(JsonUtil.GetString(obj, "url"));
						item.setRoadName(JsonUtil.GetString(obj, "remark"));
						data.add(item);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showLongToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the refresh spinner while the request runs; onPostExecute clears it with
			// onRefreshComplete.
			gridview.setRefreshing();
		}

	}
}
