/*
 * Shows one point of interest's HTML page in a WebView. onCreate takes "id" and "name" from the
 * extras, uses the name as title, and loadData starts loadHTMLTask, which fetches the page through
 * PoiSiteWS.getPoiHTML behind a progress dialog. A null reply, a failed status or a missing html
 * field shows the load-failure state.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.webservice.PoiSiteWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class SiteDetailActivity extends BaseActivity {
	WebView webView;

	String id;
	String name;

	loadHTMLTask loadHTML;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_sitedetail);
		setTitle("贵州高速通");
		Bundle bundle = this.getIntent().getExtras();
		// With no extras, id stays null, and since loadData filters only the empty string, the
		// task still starts with a null id.
		if (bundle != null) {
			id = bundle.getString("id");
			name = bundle.getString("name");
			this.setTitle(name);
		}
		webView = (WebView) findViewById(R.id.webView);
		loadData();
	}

	private void loadData() {
		if (!"".equals(id)) {
			loadHTML = new loadHTMLTask();
			loadHTML.execute(this.id);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadHTML != null && loadHTML.getStatus() != AsyncTask.Status.FINISHED) {
			loadHTML.cancel(true);
			// The dialog is closed here because AsyncTask skips onPostExecute for a cancelled
			// task, so that path would never close it.
			DialogHelper.closeProgressDialog();
		}
	}

	private class loadHTMLTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(SiteDetailActivity.this, "加载中...");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if (result == null) {
				SiteDetailActivity.this.setPageLoadFail();
			} else {
				try {
					// The HTML is the "html" field of the first "data" element. Any parse error
					// shows the page load-failure state.
					String html = ((JSONObject) result.getJSONArray("data")
							.opt(0)).getString("html");
					// The HTML is loaded as text/html in UTF-8 with empty base and history URLs.
					webView.loadDataWithBaseURL("", html,
							"text/html", "UTF-8", "");
				} catch (Exception e) {
					SiteDetailActivity.this.setPageLoadFail();
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String newid = params[0];
			JSONObject jo = new PoiSiteWS().getPoiHTML(newid);
			// A reply whose status check fails is collapsed to null, which onPostExecute treats as
			// a load failure.
			if (JsonUtil.GetJsonStatu(jo)) {
				return jo;
			}
			return null;
		}
	}
}
