/*
 * Shows one news article by fetching its HTML from NoticeWS, using the intent's "newsid" extra,
 * and loading it into a WebView with JavaScript enabled. Links tapped inside the page open in the
 * same WebView.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.webservice.NoticeWS;
import com.belrero.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.base_webview);
		init();
	}
	private void init(){
		webView = (WebView)findViewById(R.id.webtrafficnews);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

		});
		setTitle("详情");
		String newsid = getIntent().getExtras().getString("newsid");
		new loadDetailTask().execute(newsid);
	}
	private class loadDetailTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result==null){
				showShortToast("网络出错了");
			}else{
				if(JsonUtil.GetJsonStatu(result)){
					JSONArray arr = JsonUtil.GetArr(result, "data");
					// Only the first element of the data array is shown.
					JSONObject obj = arr.optJSONObject(0);
					
					String html1 = JsonUtil.GetString(obj, "html");
					// An empty html field shows a toast instead of a blank page.
					if(html1.equals("")){
						showShortToast("暂无详细信息");
						return;
					}
					// With a null base URL, relative links in the HTML have nothing to resolve
					// against.
					webView.loadDataWithBaseURL(null, html1, "text/html", "utf-8", null);
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String newsid = params[0];
			NoticeWS newsws = new NoticeWS();
			return newsws.getNewsDetail(newsid);
		}
		
	}
}
