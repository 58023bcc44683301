/*
 * Lists every road from the local RoadOldDAL table and lets the logged-in user mark or unmark each
 * one as a favorite on the server. onCreate loads the local roads, then searchFavRoadTask fetches
 * the user's favorite ids, and setAdapter builds one row per road, marking the matches. A row
 * click starts an add or delete task, chosen by the row's isFav value. Only on success does that
 * task update both favRoadids and the row, then refresh the adapter. linelist and favRoadids are
 * kept in step this way, and all changes happen on the UI thread in onPostExecute.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gzgst.adapter.FavRoadAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavRoadActivity extends BaseActivity {
	ListView lvRoadList;

	private FavRoadAdapter adapter;
	private List<RoadOldMDL> allRoads;
	/**
	 * Holds the roadId of every row whose isFav is "1"; the click handler checks it before
	 * starting a task.
	 */
	private List<String> favRoadids;
	/**
	 * Row maps keyed IcoFile, roadId, roadName, isFav ("0" or "1") and picurl; the adapter holds
	 * this same list, so edits show after notifyDataSetChanged.
	 */
	List<Map<String, String>> linelist;
	String userid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_favroad);
		init();
		loadRoadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		setTitle("高速收藏");
		lvRoadList = (ListView) findViewById(R.id.lvRoadList);

		// Loaded synchronously here, before the favorites request starts, because setAdapter needs
		// allRoads to build the rows.
		allRoads = new RoadOldDAL(this).Select();
		favRoadids = new ArrayList<String>();
		linelist = new ArrayList<Map<String, String>>();
		adapter = new FavRoadAdapter(this, linelist);
		lvRoadList.setAdapter(adapter);
		
		// Kept in a field for the click handler, which starts tasks long after init returns.
		userid=getCurrApplication().getUserLoginer(this).getUserid();
		
		lvRoadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String roadid=linelist.get(position).get("roadId");
				boolean isChecked=linelist.get(position).get("isFav").equalsIgnoreCase("1");
				if(!isChecked){
					//未选中，添加收藏
					if(!favRoadids.contains(roadid)){
						new addFavRoadTask(position).execute(userid,roadid);
					}
				}else{
					//已选中，取消收藏
					if(favRoadids.contains(roadid)){
						new deleteFavRoadTask(position).execute(userid,roadid);
					}
				}
			}
		});
	}
	
	private void loadRoadData() {
		String userid = getCurrApplication().getUserLoginer(this).getUserid();
		new searchFavRoadTask().execute(userid);
	}
	
	/**
	 * Reads the "roadoldid" string from each element of the "data" array. On any exception the
	 * whole result is replaced by an empty list. For example, if the third element has no
	 * roadoldid, the two ids already read are dropped and every row shows as not favorite.
	 */
	private List<String> getRoadOldids(JSONObject result){
		List<String> list=new ArrayList<String>();
		try {
			JSONArray jsonArray=result.getJSONArray("data");
			for(int i=0;i<jsonArray.length();i++){
				list.add(((JSONObject)jsonArray.opt(i)).getString("roadoldid"));
			}
		} catch (Exception e) {
			list=new ArrayList<String>();
		}
		return list;
	}
	
	/**
	 * 设置适配器
	 * @param roadoldids
	 */
	private void setAdapter(List<String> roadoldids){
		// Rows follow allRoads order and all start unfavorited, so a row's position is its index
		// in allRoads.
		for (RoadOldMDL road : allRoads) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("IcoFile", road.getIcoFile());
			map.put("roadId", String.valueOf(road.getRoadOldId()));
			map.put("roadName", road.getShortName());
			map.put("isFav", "0");
			map.put("picurl", road.getPicurl());
			
			linelist.add(map);
		}
		
		// Ids are compared as case-insensitive strings against String.valueOf(getRoadOldId()); a
		// server id that matches no local road is ignored.
		for(String favid:roadoldids){
			for(int i=0;i<linelist.size();i++){
				Map<String, String> map = linelist.get(i);
				if(favid.equalsIgnoreCase(map.get("roadId"))){
					map.put("isFav", "1");
					favRoadids.add(map.get("roadId"));
				}
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	private class searchFavRoadTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			// null covers a thrown exception or a response that GetJsonStatu rejects; in that case
			// no rows are built.
			if (result == null) {
				setPageLoadFail();
			} else {
				List<String> roadoldids=getRoadOldids(result);
				setAdapter(roadoldids);
			}
			// Loading state is ended on both success and failure.
			setPageEndLoading();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			setPageLoading();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String userid = params[0];
				JSONObject result = new UserWS().GetUserHighWayFav(userid);
				if (JsonUtil.GetJsonStatu(result)) {
					return result;
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}

	}
	
	private class addFavRoadTask extends AsyncTask<String, Integer, Boolean> {
		String roadoldid;
		/**
		 * Index of the clicked row in linelist, captured at click time and used after the request
		 * to update that row.
		 */
		int position=-1;
		
		public addFavRoadTask(int index){
			position=index;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String userid = params[0];
				// Stored in a field so onPostExecute, which only receives the Boolean, knows which
				// id to add.
				roadoldid = params[1];

				JSONObject result = new UserWS().addUserHighWayFav(userid,
						roadoldid);
				return JsonUtil.GetJsonStatu(result);
			} catch (Exception e) {
				// An exception gives null rather than false, and onPostExecute treats both as
				// failure.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null || result == false) {
				DialogHelper.showTost(FavRoadActivity.this, "添加收藏失败！");
			} else {
				DialogHelper.showTost(FavRoadActivity.this, "添加收藏成功！");
				// Local state changes only after the server confirms, so a failed request leaves
				// the row as it was.
				favRoadids.add(roadoldid);
				linelist.get(position).put("isFav", "1");
				adapter.notifyDataSetChanged();
			}
			// Closes the dialog opened in onPreExecute, whether the request succeeded or failed.
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(FavRoadActivity.this, "");
			super.onPreExecute();
		}
	}
	
	private class deleteFavRoadTask extends AsyncTask<String, Integer, Boolean> {
		String roadoldid;
		int position=-1;
		
		public deleteFavRoadTask(int index){
			position=index;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String userid = params[0];
				roadoldid = params[1];

				JSONObject result = new UserWS().deleteUserHighWayFav(userid,
						roadoldid);
				return JsonUtil.GetJsonStatu(result);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null || result == false) {
				DialogHelper.showTost(FavRoadActivity.this, "取消收藏失败！");
			} else {
				DialogHelper.showTost(FavRoadActivity.this, "取消收藏成功！");
				// remove(Object) drops the first entry equal to this id string.
				favRoadids.remove(roadoldid);
				linelist.get(position).put("isFav", "0");
				adapter.notifyDataSetChanged();
			}
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(FavRoadActivity.this, "");
			super.onPreExecute();
		}
	}
}
