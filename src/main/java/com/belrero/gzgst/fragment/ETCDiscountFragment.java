/*
 * Shows a pull-to-refresh list of news items fetched from the web service. When the view is
 * created, loadDataTask runs once. On the worker thread it registers the device if no deviceid is
 * held, then it requests the news feed. On the UI thread it stops the refresh spinner and copies
 * the results into the list the adapter was built with. The pull-to-refresh and item-click
 * handlers do nothing.
 */
package com.belrero.gzgst.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.YTCardNewsAdapter;
import com.belrero.gzgst.model.YTCardNewsMDL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.webservice.YTCardWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.SystemUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ETCDiscountFragment extends BaseFragment {
	PullToRefreshListView lvPullList;
	List<YTCardNewsMDL> list;
	YTCardNewsAdapter adapter;

	SharedPreferences spPreferences;
	/**
	 * Only ever null in this class, so the registration in doInBackground runs on every load.
	 */
	String deviceid = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = setBaseContentLayout(R.layout.activity_ytcard);
		lvPullList = (PullToRefreshListView) rootView
				.findViewById(R.id.lvPullList);
		
		// The adapter keeps this same list instance, so loads must change its contents in place
		// rather than replace the reference.
		list = new ArrayList<YTCardNewsMDL>();
		adapter = new YTCardNewsAdapter(getActivity(), list);
		lvPullList.setAdapter(adapter);

		lvPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
			}
		});

		lvPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		loadData();
		return rootView;
	}

	private void init() {
	}

	private void loadData() {
		loadDataTask loadTask = new loadDataTask();
		loadTask.execute("");
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			lvPullList.setRefreshing();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			if(deviceid==null){
				// The registration result only has its status read, and that answer is not used;
				// the news request runs whether or not registration succeeded.
				JSONObject json=new YTCardWS().deviceRegister(SystemUtil.getDeviceId(getActivity()), "高速通", "2");
				JsonUtil.GetJsonStatu(json);
			}
			// The news request is always made with "" as its argument.
			return new YTCardWS().getNews("");
		}

		protected void onPostExecute(JSONObject result) {
			lvPullList.onRefreshComplete();
			// A null reply and an empty list each show a toast. A non-null reply with a failed
			// status shows nothing and keeps the old items.
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {
					List<YTCardNewsMDL> dataList = JsonTransfer.fromJson(
							result, new TypeToken<List<YTCardNewsMDL>>() {
							}.getType());
					if(dataList==null||dataList.size()<=0){
						DialogHelper.showTost(getActivity(), "暂无信息");
					}else{
						list.clear();
						list.addAll(dataList);
						adapter.notifyDataSetChanged();
					}

				}
			} else {
				DialogHelper.showTost(getActivity(), "暂无信息");
			}
			super.onPostExecute(result);
		}
	}
}
