/*
 * Lists items fetched from the site web service and opens a detail screen for the one tapped.
 * onCreate builds the list, wires the click and starts LoadData with a fixed type code. LoadData
 * shows the loading state, fetches in the background and on a good response replaces the shared
 * list the adapter reads.
 */
package com.belrero.gzgst.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.HandlerDetailsActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.HandlerAdapter;
import com.belrero.gzgst.model.HandlerMDL;
import com.belrero.gzgst.webservice.PoiSiteWS;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HandlerFragment extends BaseFragment {
	ListView lvhandler;
	/**
	 * Shared with the adapter and read by the click handler, so it is refilled in place.
	 */
	List<HandlerMDL> lists = new ArrayList<HandlerMDL>();
	HandlerAdapter handleradapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = setBaseContentLayout(R.layout.handlerlayout);
		lvhandler = (ListView) v.findViewById(R.id.lvhandler);
		handleradapter = new HandlerAdapter(lists, getActivity());
		lvhandler.setAdapter(handleradapter);

		lvhandler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						HandlerDetailsActivity.class);
				// The tapped item's id is passed as "newsid"; the position indexes lists directly.
				intent.putExtra("newsid", lists.get(arg2).getId());
				startActivity(intent);
			}
		});
		new LoadData().execute("1011004");
	}

	private class LoadData extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The loading state ends before the result is checked, on success and on failure
			// alike.
			setEndLoading();
			if (result != null) {
				// A response with a failing status is dropped without a message.
				if (JsonUtil.GetJsonStatu(result)) {
					List<HandlerMDL> data = (List<HandlerMDL>) JsonTransfer
							.fromJson(result,
									new TypeToken<List<HandlerMDL>>() {
									}.getType());
					// An empty or unparsable list keeps the rows already shown and only shows a
					// no-data toast.
					if (data != null && data.size() > 0) {
						lists.clear();
						lists.addAll(data);
						handleradapter.notifyDataSetChanged();
					} else {
						DialogHelper.showTost(getActivity(), "暂无数据");
					}
				}
			} else
				DialogHelper.showTost(getActivity(), "网络不给力");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String newstype = params[0];
			PoiSiteWS serve = new PoiSiteWS();
			JSONObject result = serve.getPoiSite(newstype);
			return result;
		}

	}
}
