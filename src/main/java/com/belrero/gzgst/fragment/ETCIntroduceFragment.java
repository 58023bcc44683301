/*
 * Fetches a page address for the ETC introduction from the web service and loads it in a WebView.
 * loadHTMLTask shows the base fragment's loading state while the request runs. It then either
 * shows the load-failure state or loads the "url" field from the reply's "data" object.
 */
package com.belrero.gzgst.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.webservice.YTCardWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class ETCIntroduceFragment extends BaseFragment {

	loadHTMLTask loadHTML;
	WebView webView;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.activity_advertdetail);
		
		webView = (WebView)view.findViewById(R.id.webView);
		loadData();
		return view;
	}
	
	private void loadData(){
		loadHTML = new loadHTMLTask();
		loadHTML.execute("");
	}
	
	private class loadHTMLTask extends AsyncTask<String ,String, JSONObject>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setEndLoading();
			// doInBackground turns a failed status into null, so this one check covers both a
			// failed request and an error reply.
			if(result == null)
			{
				setLoadFail();
			}else{
				JSONObject json = JsonUtil.GetJsonObject(result, "data");
				String url = JsonUtil.GetString(json, "url");
				webView.loadUrl(url);
				webView.getSettings().setJavaScriptEnabled(true);
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = new YTCardWS().getETCIntroduce();
			if(!JsonUtil.GetJsonStatu(json)){
				json = null;
			}
			return json;
		}

	}

}
