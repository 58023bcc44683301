/*
 * Lists hot road lines fetched from LineWS in a background task. Tapping a row opens
 * HotLineDetailActivity with the line's start-end text as the title and its roadline URL. The
 * adapter is built once over mylist, so each load changes that list's contents and then notifies
 * the adapter.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.adapter.HotLineAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.HotLineMDL;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotLineActivity extends BaseActivity {
	ListView listView;
	List<HotLineMDL> mylist;
	HotLineAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview_nodivider);
		setTitle("热点路段");
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listView);
		mylist = new ArrayList<HotLineMDL>();
		adapter = new HotLineAdapter(this, mylist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HotLineMDL hotline=mylist.get(position);
				Bundle bundle=new Bundle();
				bundle.putString("title", hotline.getStartend());
				bundle.putString("url", hotline.getRoadlineurl());
				openActivity(HotLineDetailActivity.class, bundle);
			}
		});
		loadData();
	}

	private void loadData() {
		// The empty-string argument is ignored by doInBackground.
		new loadDataTask().execute("");
	}

	private class loadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			setPageEndLoading();

			if (json == null) {
				setPageLoadFail();
			} else if (JsonUtil.GetJsonStatu(json)) {
				mylist.clear();
				List<HotLineMDL> list = (List<HotLineMDL>) JsonTransfer.fromJson(json,
						new TypeToken<List<HotLineMDL>>() {
						}.getType());
				if (list != null) {
					mylist.addAll(list);
					adapter.notifyDataSetChanged();
				}
				if (mylist.size() == 0)
					setPageLoadNoData();
			} else {
				setPageLoadNoData();
				showShortToast(JsonUtil.GetString(json, "msg"));
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = new LineWS().getHotLine();
			return json;
		}

	}
}
