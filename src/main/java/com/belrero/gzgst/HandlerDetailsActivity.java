/*
 * Shows one item's detail page as server-supplied HTML. The newsid extra goes to the POI site web
 * service in a background task, and the html field of the first element of the response's data
 * array is loaded into a JavaScript-enabled WebView. A progress bar replaces the WebView while the
 * request runs, and a toast reports a null response or unparseable data.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.webservice.PoiSiteWS;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细信息页面
 */
public class HandlerDetailsActivity extends BaseActivity {

	WebView wv;
	ProgressBar pbloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.handlerdetaillayout);
		setTitle("详细信息");
		init();
	}

	private void init() {
		wv = (WebView) findViewById(R.id.wv);
		pbloading = (ProgressBar) findViewById(R.id.pbwvloading);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		// A null newsid is passed unchanged to getPoiHTML.
		String newsid = getIntent().getStringExtra("newsid");
		new LoadDataWithId().execute(newsid);
	}

	private class LoadDataWithId extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The loading state ends before the result is checked, so every outcome hides the
			// progress bar and shows the WebView.
			pbloading.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);
			if (result != null) {
				// A non-null response with a failed status leaves the WebView visible but empty,
				// with no message.
				if (JsonUtil.GetJsonStatu(result)) {
					try {
						JSONArray array = result.getJSONArray("data");
						// Only the first entry of data is used; an empty array or a missing html
						// field throws JSONException and shows 暂无详细信息.
						JSONObject obj = array.getJSONObject(0);
						String htmltxt = obj.getString("html");
						String mimeType = "text/html";
						String encoding = "UTF-8";
						// Loads the HTML string directly, with empty base and history URLs,
						// instead of navigating to a page.
						wv.loadDataWithBaseURL("", htmltxt, mimeType, encoding,
								"");
					} catch (JSONException e) {
						e.printStackTrace();
						DialogHelper.showTost(HandlerDetailsActivity.this, "暂无详细信息");
					}
				}
			} else {
				DialogHelper.showTost(HandlerDetailsActivity.this, "网络不给力");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbloading.setVisibility(View.VISIBLE);
			wv.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String id = params[0];
			PoiSiteWS bws = new PoiSiteWS();
			JSONObject json = bws.getPoiHTML(id);
			return json;
		}
	}
}
