/*
 * Shows a list of service-area specialities fetched from PoiSiteWS and opens a detail screen for
 * the tapped item. onCreateView binds the adapter to myList and starts loadSpecialityTask through
 * loadData. The task's result is appended to myList on the UI thread. The click reads myList by
 * position and passes poiid, id and title to SiteDetailActivity. onDestroy cancels an unfinished
 * task.
 */
package com.belrero.gzgst.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.SiteDetailActivity;
import com.belrero.gzgst.adapter.SpecialityAdapter;
import com.belrero.gzgst.model.SpecialityOrSiteMDL;
import com.belrero.gzgst.webservice.PoiSiteWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServiceAreaSpecialityFragment extends BaseFragment {
	ListView lvSpeciality;
	SpecialityAdapter adapter;
	List<SpecialityOrSiteMDL> myList;
	loadSpecialityTask loadTask;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.view_listview);
		lvSpeciality = (ListView) view.findViewById(R.id.listView);
		myList = new ArrayList<SpecialityOrSiteMDL>();
		adapter = new SpecialityAdapter(getActivity(), myList);
		lvSpeciality.setAdapter(adapter);
		lvSpeciality.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("poiid", myList.get(position).getPoiid());
				bundle.putString("id", myList.get(position).getId());
				bundle.putString("name", myList.get(position).getTitle());
				ActivityUtil.openActivity(getActivity(),SiteDetailActivity.class,bundle);
			}
		});
		loadData();
		return view;
	}


	private void loadData() {
		// Cancels the previous task so that two loads do not both append to myList.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new loadSpecialityTask();
		loadTask.execute("1011001");
	}

	class loadSpecialityTask extends AsyncTask<String, Integer, List<SpecialityOrSiteMDL>>{

		@Override
		protected List<SpecialityOrSiteMDL> doInBackground(String... params) {
			String newstype = params[0];
			List<SpecialityOrSiteMDL> arrList = null;
			JSONObject result = new PoiSiteWS().getPoiSite(newstype);
			// A failed status returns null, which onPostExecute shows as a load failure.
			if (JsonUtil.GetJsonStatu(result)) {
				arrList = (List<SpecialityOrSiteMDL>) JsonTransfer.fromJson(
						result,
						new TypeToken<List<SpecialityOrSiteMDL>>() {
						}.getType());
			}
			return arrList;
		}

		@Override
		protected void onPostExecute(List<SpecialityOrSiteMDL> result) {
			super.onPostExecute(result);
			setEndLoading();
			if (result == null) {
				setLoadFail();
			} else {
				// Appends without clearing, so rows already in myList stay. The adapter shares
				// this list and is told to redraw.
				myList.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only a task that is still pending or running, so a finished result is left
		// alone.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}
	
}
