/*
 * Shows the road POIs of one road as a tappable list and opens ServiceAreaTabActivity for the
 * tapped one. init builds the list and its adapter over mylist. The first onResume starts
 * LoadServiceTask, which reads every POI on a worker thread. setAdapter then refills mylist with
 * the rows that pass the filter chosen by isServiceOnly.
 */
package com.belrero.gzgst.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.ServiceAreaTabActivity;
import com.belrero.gzgst.adapter.StationAndServiceAdapter;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.util.ActivityUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyLineServiceAreaFragment extends BaseFragment{
	PullToRefreshListView lvPullList;
	StationAndServiceAdapter adapter;
	ArrayList<HashMap<String, String>> mylist;
	String roadoldid;
	String fromstation,tostation,fromcity,tocity,roadlineid,direction;
	LoadServiceTask task;
	/**
	 * Cleared by the first loadData, so later resumes keep the rows already shown instead of
	 * querying again.
	 */
	boolean isFirst=true;
	boolean isServiceOnly=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		Log.i("MyLineServiceAreaFragment", "creat"+isServiceOnly);
	}
	@Override
	public void onResume() {
		super.onResume();
		loadData();
		Log.i("MyLineServiceAreaFragment", "onResume"+isServiceOnly);
	}
	private void init(){
		View view=setBaseContentLayout(R.layout.fragment_servicearea_listview);
		Bundle bundle=getArguments();
		if(bundle!=null){
			// Used only by the service-only filter in setAdapter, where it is compared as a string
			// with each POI's road old id.
			roadoldid=bundle.getString("roadoldid");
		}
		lvPullList = (PullToRefreshListView) view.findViewById(R.id.lvPullList);
		mylist=new ArrayList<HashMap<String,String>>();
		adapter = new StationAndServiceAdapter(getActivity(), mylist);
		lvPullList.setMode(PullToRefreshBase.Mode.DISABLED);
		lvPullList.hideFootView();
		lvPullList.setAdapter(adapter);
		lvPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle=new Bundle();
				// The click position is one past the mylist index, so position 1 opens the row at
				// index 0; the poiid key is the one written by setAdapter.
				bundle.putString("poiid", mylist.get(position - 1).get("poiid"));
				ActivityUtil.openActivity(getActivity(),
						ServiceAreaTabActivity.class, bundle);
			}
		});
	}
	private void loadData(){
		if(isFirst){
			loadService();
			isFirst=false;
		}
	}
	private void loadService(){
		task=new LoadServiceTask();
		task.execute(roadlineid,direction);
	}
	private class LoadServiceTask extends AsyncTask<String, Integer, List<RoadPoiMDL>>{
		@Override
		protected void onPostExecute(List<RoadPoiMDL> result) {
			super.onPostExecute(result);
			setEndLoading();
			// An empty or null result shows the load-failure state and leaves mylist as it was.
			if(result==null || result.size()==0){
				setLoadFail();
			}else{
				setAdapter(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}
		@Override
		protected List<RoadPoiMDL> doInBackground(String... params) {
			// Reads every POI in the table; setAdapter applies the road filter afterwards, on the
			// UI thread, through onPostExecute.
			List<RoadPoiMDL> roadpois= new RoadPoiDAL(getActivity()).Select();
			return roadpois;
		}
		
	}
	public void loadServiceArea(boolean isServiceArea) {
		// Only sets the flag and reloads nothing; the choice counts only if it is set before the
		// task's results reach setAdapter.
		isServiceOnly=isServiceArea;
		Log.i("MyLineServiceAreaFragment", "loadServiceArea "+isServiceOnly);
	}
	public void setAdapter(List<RoadPoiMDL> roadpois){
		mylist.clear();
		if(roadpois!=null){
			for (int i = 0; i < roadpois.size(); i++) {
				try {
					// Service-only mode drops PoiTypeEnum.收费站 and 互通立交 entries and keeps only this
					// road: a POI with road old id 12 matches when roadoldid is "12". If roadoldid
					// is null, every entry that passes the type checks throws here and is skipped.
					if(isServiceOnly){
						if(!roadpois.get(i).getPointType().equals(PoiTypeEnum.收费站.getCode())
								&&!roadpois.get(i).getPointType().equals(PoiTypeEnum.互通立交.getCode())
								&& roadoldid.equals(roadpois.get(i).getRoadOldId()+"")){
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("PointType", roadpois.get(i).getPointType());
							map.put("ServiceAreaName", roadpois.get(i).getName());
							map.put("poiid", roadpois.get(i).getPoiId() + "");
							mylist.add(map);
						}
					}else{
						// Otherwise only 互通立交 entries are dropped, whatever their road.
						if(!roadpois.get(i).getPointType().equals(PoiTypeEnum.互通立交.getCode())){
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("PointType", roadpois.get(i).getPointType());
							map.put("ServiceAreaName", roadpois.get(i).getName());
							map.put("poiid", roadpois.get(i).getPoiId() + "");
							mylist.add(map);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// When no rows match, the no-data state is shown instead of refreshing the adapter.
		if(mylist.size()==0){
			setLoadingNOdata();
		}else{
			adapter.notifyDataSetChanged();
		}
	}
}
