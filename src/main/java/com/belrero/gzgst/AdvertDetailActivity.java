/*
 * Shows one advert's HTML in a WebView. onCreate sets up the page and starts loadDetailTask with
 * the "id" extra. The task fetches JSON from PoiSiteWS.getPoiHTML off the main thread. Back on the
 * UI thread, it switches the page to a failed, no-data or loaded state.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.webservice.PoiSiteWS;
import com.belrero.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页广告详情：按extras中的"id"取广告的HTML内容显示
 */
public class AdvertDetailActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_advertdetail);
		setTitle("详情");
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Callers must put "id" in the extras, because getExtras() returns null when an intent
		// carries none.
		new loadDetailTask().execute(getIntent().getExtras().getString("id"));
	}

	private class loadDetailTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return new PoiSiteWS().getPoiHTML(params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The status check runs before setPageEndLoading, so a failed result goes straight
			// from the loading state to the fail state.
			if (!JsonUtil.GetJsonStatu(result)) {
				setPageLoadFail();
				return;
			}
			setPageEndLoading();
			// 取data第一条的html
			JSONArray arr = JsonUtil.GetArr(result, "data");
			JSONObject obj = arr == null ? null : arr.optJSONObject(0);
			if (obj == null) {
				setPageLoadNoData();
			} else {
				// The HTML string is loaded as data rather than by URL; with a null base URL,
				// relative links in it have no site to resolve against.
				webView.loadDataWithBaseURL(null,
						JsonUtil.GetString(obj, "html"), "text/html", "utf-8",
						null);
			}
		}
	}
}
