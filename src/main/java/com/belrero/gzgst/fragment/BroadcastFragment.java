/*
 * Shows a paged list of broadcast events built from a JSON array, with a footer row that asks for
 * the next page. A caller hands the whole array to loadData, which rebuilds the row maps bound to
 * the adapter and keeps the array so that item clicks can pass the matching JSON object to
 * itemClickInterface. Tapping the footer raises pageindex and calls refreshInterface.load with it.
 * The caller then drives the footer's spinner and visibility through the three footer methods and
 * supplies the new array.
 */
package com.belrero.gzgst.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.BroadcastAdapter;
import com.belrero.gzgst.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastFragment extends BaseFragment {
	
	ListView lvBroadcast;
	ArrayList<HashMap<String,String>> mylist;
	BroadcastAdapter adapter;
	TextView tvMore;
	ProgressBar pbMoreLoading;
	RelativeLayout rlBottom;
	
	/**
	 * Last array given to loadData; item clicks index into it and onStart rebinds it, so it must
	 * match the rows on screen.
	 */
	JSONArray myJson = null;
	/**
	 * Starts at 1, so the first footer tap requests page 2.
	 */
	int pageindex=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.view_listview);
		view.setTag("BroadcastFragment");
		
		lvBroadcast = (ListView)view.findViewById(R.id.listView);
		
		View footView = LayoutInflater.from(getActivity()).inflate(R.layout.view_listview_footview, null,false);
		tvMore = (TextView)footView.findViewById(R.id.tvMore);
		pbMoreLoading = (ProgressBar)footView.findViewById(R.id.pbMoreLoading);
		rlBottom = (RelativeLayout)footView.findViewById(R.id.rlBottom);
		lvBroadcast.addFooterView(footView);
		lvBroadcast.setFooterDividersEnabled(false);
		
		mylist = new ArrayList<HashMap<String,String>>();
		adapter = new BroadcastAdapter(getActivity(), mylist);
		lvBroadcast.setAdapter(adapter);
		
		lvBroadcast.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A click before any data arrives gives no callback, and a position past the
				// array's end makes getJSONObject throw a JSONException that is only logged.
				if (itemClickInterface != null && myJson != null) {
					try {
						JSONObject json = myJson.getJSONObject(position);
						itemClickInterface.onItemClick(parent, view, position, id, json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		rlBottom.setOnClickListener(clickListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds the rows from the kept array when the fragment starts again, so a restart shows
		// the last data.
		if (myJson != null) {
			loadData(myJson);
		}
	}
	
	public void loadData(JSONArray json){
		myJson = json;
		// Replaces rather than appends, so for paging the caller must pass the whole accumulated
		// array.
		mylist.clear();
		for (int i = 0  ; i < json.length() ; i++) {
			JSONObject jsonObject = (JSONObject) json.opt(i);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// A row missing a key keeps the keys read before it and is still added; with no
			// occplace, the map holds only occtime and username.
			try {
				hashMap.put("occtime", jsonObject.getString("occtime"));
				hashMap.put("username", jsonObject.getString("username"));
				hashMap.put("occplace", jsonObject.getString("occplace"));
				hashMap.put("eventtype", jsonObject.getString("eventtype"));
				hashMap.put("coor_y", jsonObject.getString("coor_y"));
				hashMap.put("coor_x", jsonObject.getString("coor_x"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mylist.add( hashMap);
		}
		
		try{
			adapter.notifyDataSetChanged();
		}catch(StackOverflowError e){   
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
        }
	}
	
	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlBottom:
				// Raised before the call and kept even if load throws, since any exception is
				// swallowed.
				pageindex++;
				try{	
					refreshInterface.load(pageindex);
				}catch(Exception e){}
				break;
			}
		}
	};
	
	public void setHideListFoot(boolean isHide){
		if (isHide) {
			rlBottom.setVisibility(View.GONE);
		}else{
			rlBottom.setVisibility(View.VISIBLE);
		}
	}
	public void setListFootLoading(){
		if (pbMoreLoading.getVisibility() == View.GONE) {
			pbMoreLoading.setVisibility(View.VISIBLE);
		}
	}
	public void setListFootEndLoad(){
		if (pbMoreLoading.getVisibility() == View.VISIBLE) {
			pbMoreLoading.setVisibility(View.GONE);
		}
	}
}
