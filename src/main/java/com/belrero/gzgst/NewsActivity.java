/*
 * Fetches the news list from NoticeWS in a background task and shows it in a ListView. Each item
 * is copied into a map with the keys title, jpgurl, intime and newsid, which NewsAdapter reads
 * from the shared mylist. BaseActivity's page-loading indicators bracket the request.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.belrero.gzgst.adapter.NewsAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.webservice.NoticeWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity {
	ListView listView;
	NewsAdapter adapter;
	List<HashMap<String, String>> mylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_news);
		setTitle("新闻资讯");
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listView);
		mylist = new ArrayList<HashMap<String, String>>();
		// The adapter keeps mylist itself, so results are written into that list in place and then
		// announced with notifyDataSetChanged.
		adapter = new NewsAdapter(this, mylist);
		listView.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		// The "" argument is ignored by doInBackground.
		new loadNewsTask().execute("");
	}

	private class loadNewsTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setPageEndLoading();
			// A null result means the request failed and shows a network error. A failed status
			// shows the server's msg, and an empty data array shows the no-data page.
			if (result == null) {
				showShortToast("网络出错了");
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					JSONArray arr = JsonUtil.GetArr(result, "data");
					if (arr != null && arr.length() > 0) {
						// The list is cleared only when non-empty data arrives, so earlier rows
						// survive every failure path.
						mylist.clear();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("title", JsonUtil.GetString(obj, "title"));
							map.put("jpgurl", JsonUtil.GetString(obj, "jpgurl"));
							map.put("intime", JsonUtil.GetString(obj, "intime"));
							map.put("newsid", JsonUtil.GetString(obj, "newsid"));
							mylist.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						setPageLoadNoData();
					}

				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			NoticeWS newsws = new NoticeWS();
			return newsws.getNewsList();
		}

	}

}
