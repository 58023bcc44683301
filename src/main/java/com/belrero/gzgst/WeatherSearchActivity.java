/*
 * Lists weather entries in two requests that run one after the other. The title task fetches the
 * header row, fills the two period labels, reads its mainid, and only then starts the list task
 * with that id. The list task turns each element of "data" into a map with id, roadname, w1 and
 * w3, adds it to myList, and notifies the adapter. Tapping a row opens WeatherDetailActivity with
 * that row's id. The title task opens the progress dialog, and it is closed either by the list
 * task or by a title failure, so it covers both requests.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.gzgst.adapter.WeatherListAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.WeatherWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSearchActivity extends BaseActivity {

	loadWeatherListTask listTask;
	loadTitleTask titleTask;

	TextView tvPeriod1, tvPeriod2;
	ListView lvWeather;
	
	WeatherListAdapter adapter;
	/**
	 * Shared with the adapter and changed in place, never replaced, so the adapter always sees the
	 * current rows.
	 */
	List<HashMap<String, String>> myList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_weather);
		setTitle("天气预报");

		init();
	}

	private void init() {

		// 绑定控件
		tvPeriod1 = (TextView) findViewById(R.id.tvPeriod1);
		tvPeriod2 = (TextView) findViewById(R.id.tvPeriod2);
		lvWeather = (ListView) findViewById(R.id.lvWeather);

		myList = new ArrayList<HashMap<String, String>>();
		adapter = new WeatherListAdapter(WeatherSearchActivity.this,myList);
		lvWeather.setAdapter(adapter);
		
		// This only shows a warning; the title request still starts.
		if (!ObjectHelper.isNetConnected(WeatherSearchActivity.this)) {
			DialogHelper.showTost(WeatherSearchActivity.this, "暂无网络...");
		}

		titleTask = new loadTitleTask();
		titleTask.execute("");
		
		// 点击列表，查看详情
		lvWeather.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				// Reads the id stored by the list task; the row position indexes myList the same
				// way the adapter does.
				bundle.putString("id", myList.get(position).get("id"));
				openActivity(WeatherDetailActivity.class, bundle);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭异步进程
		if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED) {
			listTask.cancel(true);
			DialogHelper.closeProgressDialog();
		}
		if (titleTask != null && titleTask.getStatus() != AsyncTask.Status.FINISHED) {
			titleTask.cancel(true);
			DialogHelper.closeProgressDialog();
		}
	}

	private class loadTitleTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			DialogHelper.showProgressDialog(WeatherSearchActivity.this,
					"正在查询...");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// The list task will not run after a title failure, so the dialog must be closed here.
			if (result == null) {
				DialogHelper.closeProgressDialog();
				showShortToast("查询失败...");
			} else {
				JSONArray items = null;
				try {
					items = result.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogHelper.closeProgressDialog();
					showShortToast("查询失败...");
				}

				if (items != null) {
					JSONObject item = (JSONObject) items.opt(0);
					tvPeriod1.setText(JsonUtil.GetString(item, "period1").trim());
					tvPeriod2.setText(JsonUtil.GetString(item, "period2").trim());
					// mainid links the header to the list; the list task starts only when the
					// title response has a "data" array.
					String mainid = JsonUtil.GetString(item, "mainid").trim();
					listTask = new loadWeatherListTask();
					listTask.execute(mainid);
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			final WeatherWS ws = new WeatherWS();
			JSONObject result = ws.getWeatherTitle();
			if (!JsonUtil.GetJsonStatu(result)) {
				result = null;
			}
			return result;
		}
	}

	private class loadWeatherListTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Closes the dialog that the title task opened.
			DialogHelper.closeProgressDialog();

			if (result == null) {
				DialogHelper.showTost(WeatherSearchActivity.this, "查询失败...");
			} else {
				JSONArray items = null;
				try {
					items = result.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (items != null) {
					// Only four keys are copied from each element, and unlike the title labels the
					// values are not trimmed.
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = (JSONObject) items.opt(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", JsonUtil.GetString(item, "id"));
						map.put("roadname",
								JsonUtil.GetString(item, "roadname"));
						map.put("w1", JsonUtil.GetString(item, "w1"));
						map.put("w3", JsonUtil.GetString(item, "w3"));

						myList.add(map);
					}
				}
				// Runs even when items is null, so a list cleared in doInBackground then shows as
				// empty.
				adapter.notifyDataSetChanged();
				
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String mainid = params[0];

			// Cleared before the request so new rows do not add to old ones; the list is cleared
			// even when the request then fails.
			myList.clear();
			
			final WeatherWS ws = new WeatherWS();
			JSONObject result = ws.getWeatherList(mainid);
			if (!JsonUtil.GetJsonStatu(result)) {
				result = null;
			}
			return result;
		}
	}
}
