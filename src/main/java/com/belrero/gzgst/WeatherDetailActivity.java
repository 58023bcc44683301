/*
 * Shows the detail of one weather entry chosen by the "id" extra in the launching Intent, using
 * two background tasks that run side by side. The title task fetches the header row and fills the
 * period labels. The detail task sends the id, then fills the road name and the w1 to w10 value
 * labels. Each task's doInBackground turns a failed status check into null, and its onPostExecute
 * either shows a failure toast or reads the first element of the "data" array. Only the detail
 * task opens and closes the progress dialog, and onDestroy cancels whichever tasks are still
 * running.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.webservice.WeatherWS;
import com.belrero.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDetailActivity extends BaseActivity {

	/**
	 * Kept as fields so onDestroy can cancel a task that has not finished.
	 */
	loadWeatherDetailTask weatherTask;
	loadTitleTask titleTask;
	
	TextView tvRoadName, tvPeriod, tvPeriod1, tvPeriod2, tvPeriod3, tvPeriod4,
	tvW1, tvW2, tvW3, tvW4, tvW5, tvW6, tvW7, tvW8, tvW9, tvW10;
	/**
	 * Detail id from the Intent extras, passed as the detail task's only parameter.
	 */
	String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_weather_detail);

		tvRoadName = (TextView) findViewById(R.id.tvRoadName);
		tvPeriod = (TextView) findViewById(R.id.tvPeriod);
		tvPeriod1 = (TextView) findViewById(R.id.tvPeriod1);
		tvPeriod2 = (TextView) findViewById(R.id.tvPeriod2);
		tvPeriod3 = (TextView) findViewById(R.id.tvPeriod3);
		tvPeriod4 = (TextView) findViewById(R.id.tvPeriod4);
		tvW1 = (TextView) findViewById(R.id.tvW1);
		tvW2 = (TextView) findViewById(R.id.tvW2);
		tvW3 = (TextView) findViewById(R.id.tvW3);
		tvW4 = (TextView) findViewById(R.id.tvW4);
		tvW5 = (TextView) findViewById(R.id.tvW5);
		tvW6 = (TextView) findViewById(R.id.tvW6);
		tvW7 = (TextView) findViewById(R.id.tvW7);
		tvW8 = (TextView) findViewById(R.id.tvW8);
		tvW9 = (TextView) findViewById(R.id.tvW9);
		tvW10 = (TextView) findViewById(R.id.tvW10);

		// Must run after the views are bound, because both tasks write into these fields when they
		// finish.
		init();
	}

	private void init() {
		setTitle("天气详情");

		Bundle bundle = this.getIntent().getExtras();
		// Without extras neither task starts, and the labels keep their layout text.
		if (bundle != null) {
			id = bundle.getString("id");

			titleTask = new loadTitleTask();
			// The title request takes no input; the empty string only fills the varargs.
			titleTask.execute("");

			weatherTask = new loadWeatherDetailTask();
			weatherTask.execute(id);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭异步进程
		if (weatherTask != null && weatherTask.getStatus() != AsyncTask.Status.FINISHED) {
			weatherTask.cancel(true);
			DialogHelper.closeProgressDialog();
		}
		if (titleTask != null && titleTask.getStatus() != AsyncTask.Status.FINISHED) {
			titleTask.cancel(true);
		}
	}
	
	private class loadTitleTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result == null) {
				showShortToast("查询失败...");
			} else {
				// Stays null when "data" is missing or not an array, and then no label is changed.
				JSONArray items = null;
				try {
					items = result.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (items != null) {
					// Only the first element of the array is read; any further elements are
					// ignored.
					JSONObject item = (JSONObject) items.opt(0);
					tvPeriod.setText(JsonUtil.GetString(item, "period").trim());
					tvPeriod1.setText(JsonUtil.GetString(item, "period1").trim());
					tvPeriod2.setText(JsonUtil.GetString(item, "period2").trim());
					tvPeriod3.setText(JsonUtil.GetString(item, "period3").trim());
					tvPeriod4.setText(JsonUtil.GetString(item, "period4").trim());
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			final WeatherWS ws = new WeatherWS();
			JSONObject result = ws.getWeatherTitle();
			// A response that fails the status check becomes null, so onPostExecute handles it
			// with the same toast as a missing response.
			if (!JsonUtil.GetJsonStatu(result)) {
				result = null;
			}
			return result;
		}
	}

	private class loadWeatherDetailTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Opened on the UI thread before the request; closed in onPostExecute, or in onDestroy
			// if the task is cancelled.
			DialogHelper
					.showProgressDialog(WeatherDetailActivity.this, "正在查询...");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Closed before the result is checked, so the dialog goes away on both success and
			// failure.
			DialogHelper.closeProgressDialog();

			if (result == null) {
				showShortToast("查询失败...");
			} else {
				JSONArray items = null;
				try {
					items = result.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (items != null) {
					JSONObject item = (JSONObject) items.opt(0);
					tvRoadName.setText(JsonUtil.GetString(item, "roadname").trim());
					tvW1.setText(JsonUtil.GetString(item, "w1").trim());
					tvW2.setText(JsonUtil.GetString(item, "w2").trim());
					tvW3.setText(JsonUtil.GetString(item, "w3").trim());
					tvW4.setText(JsonUtil.GetString(item, "w4").trim());
					tvW5.setText(JsonUtil.GetString(item, "w5").trim());
					tvW6.setText(JsonUtil.GetString(item, "w6").trim());
					tvW7.setText(JsonUtil.GetString(item, "w7").trim());
					tvW8.setText(JsonUtil.GetString(item, "w8").trim());
					tvW9.setText(JsonUtil.GetString(item, "w9").trim());
					tvW10.setText(JsonUtil.GetString(item, "w10").trim());
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The id that init passed to execute.
			String detailid = params[0];

			final WeatherWS ws = new WeatherWS();
			JSONObject result = ws.getWeatherDetail(detailid);
			if (!JsonUtil.GetJsonStatu(result)) {
				result = null;
			}
			return result;
		}
	}
}
