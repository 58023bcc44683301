/*
 * Shows a pull-to-refresh list of reports fetched page by page: all broadcasts, or the logged-in
 * user's own reports when the "mode" argument is "2". onCreate builds the list, footer and
 * adapter; onResume and a pull restart at page 1, and tapping the footer fetches the next page.
 * Each loadDataTask shares the pageindex field with these triggers, and its callbacks read it to
 * choose between the full loading view and the footer spinner and to decide whether to clear the
 * list or append to it.
 */
package com.belrero.gzgst.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.UserReportAdapter;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.ReportMDL;
import com.belrero.gzgst.webservice.NoticeWS;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserReportFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipeLayout;
	RelativeLayout rlBottom;
	ProgressBar pbLoading;
	private UserReportAdapter adapter;
	/**
	 * Backing list given to the adapter; rows are added to it in place, and notifyDataSetChanged
	 * redraws the list.
	 */
	private List<ReportMDL> data;
	private ListView listView;
	private loadDataTask task;
	private int index = 0;
	/**
	 * Stays empty unless the arguments carry "mode"; only the value "2" selects the user's
	 * reports.
	 */
	private String mode="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.base_newpulltorefreshlistview);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
		
		listView = (ListView) view.findViewById(R.id.lvRoad);
		
		View footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_listview_footview, null);
		rlBottom = (RelativeLayout) footer.findViewById(R.id.rlBottom);
		pbLoading = (ProgressBar) footer.findViewById(R.id.pbMoreLoading);
		listView.addFooterView(footer);
		listView.setFooterDividersEnabled(false);
		data = new ArrayList<ReportMDL>();
		adapter = new UserReportAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mode=bundle.getString("mode");
		}
		// A footer tap advances pageindex before executing, so the task asks for the next page; a
		// failed request steps it back.
		rlBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageindex++;
				task = new loadDataTask();
				task.execute(pageindex+"");

			}
		});
	}

	/**
	 * Each resume cancels any pending task and reloads page 1, so coming back to this page
	 * refreshes it instead of keeping the older pages.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (task != null) {
			task.cancel(true);
		}
		task = new loadDataTask();
		pageindex=1;
		task.execute(pageindex+"");
	}

	/**
	 * Pulling down does the same page-1 reload and also hides the footer spinner, in case a
	 * cancelled load-more had shown it.
	 */
	@Override
	public void onRefresh() {
		if (task != null) {
			task.cancel(true);
			pbLoading.setVisibility(View.GONE);
		}
		task = new loadDataTask();
		pageindex=1;
		task.execute(pageindex+"");
		
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result ;
			// Both modes ask for the page they were given; mode "2" asks for the member's own reports.
			if(mode.equals("2")){
				String userid= CurrApplication.getInstance_2().getUserLoginer(getActivity()).getUserid();
				 result = new UserWS().GetMyReport(userid,params[0]);
			}else{
				String pageindex = params[0];
				 result = new NoticeWS().getAllBroadcast(pageindex);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Reads the shared pageindex, not the request parameter, to decide which indicator to
			// close.
			if(pageindex==1){
				setEndLoading();
				swipeLayout.setRefreshing(false);
			}else {
				pbLoading.setVisibility(View.GONE);
			}
			
			// A null response, like a failed status below, steps pageindex back after a load-more,
			// for example from 3 to 2, so the next footer tap asks for page 3 again.
			if (result == null) {
				if (pageindex>1) {
					pageindex--;
				}
				setLoadFail();
			} else {
				boolean isSuccess = JsonUtil.GetJsonStatu(result);
				if (isSuccess) {
					
					List<ReportMDL> details = JsonTransfer.fromJson(result,
							new TypeToken<List<ReportMDL>>() {
							}.getType());
					// An empty page 1 shows the no-data view; an empty later page only hides the
					// footer and keeps the rows already shown.
					if (details==null||details.size()==0) {
						if (pageindex==1) {
							setLoadingNOdata();
						}else{
							rlBottom.setVisibility(View.GONE);
						}
						
					} else {
						// Page 1 replaces the list and later pages append to it. A page of fewer
						// than 10 rows hides the footer as the last page; a full page keeps the
						// footer tappable.
						if (pageindex==1) {
							data.clear();
							
						}
						if (details != null) {
							if(details.size()<10){
								rlBottom.setVisibility(View.GONE);
							}else{
								rlBottom.setVisibility(View.VISIBLE);
							}
							data.addAll(details);
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					if (pageindex>1) {
						pageindex--;
					}
					DialogHelper.showTost(getActivity(),
							JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pageindex==1) {
				setLoading();
			}else {
				pbLoading.setVisibility(View.VISIBLE);
			}
		}
	}
	int pageindex=1;
	
}
