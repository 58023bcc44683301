/*
 * Lets the user choose a start and an end toll station for the route fare screen, then stores the
 * pair and closes. A station can be picked in three ways: by typing into either field, which
 * filters the full station list into lv_search; by tapping a road and then one of its stations in
 * the rlSelect panel; or by tapping an entry in the history list. The focus flags decide which
 * field a pick fills, and isClick stops the text watchers from treating programmatic setText calls
 * as typing. Chosen ids live in GlobalData.Price_StartPoiid and Price_EndPoiid, and pressing go
 * appends any new ids to a comma-separated history kept in SharedPreferences.
 */
package com.belrero.gzgst;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.gzgst.adapter.NameSelectAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrafficPriceSelectStartEndActivity extends BaseActivity {
	
	EditText et_start,et_end;
	ListView lv_search,lv_highway,lv_station,lv_history;
	ImageView ivStart,ivEnd,ivChange;
	LinearLayout ll_highway,ll_station,ll_history;
	TextView tv_showhighway;
	RelativeLayout rlSelect;
	ImageView iv_goback;
	/**
	 * Road records from RoadOldDAL, filled on the first showRoadSelect call.
	 */
	List<RoadOldMDL> roadMDLs;
	/**
	 * Each row is a map with "name", "roadoldid" and "select", plus "stationcode" and "poiid" for
	 * stations or "picurl" for roads; the lists are handed to NameSelectAdapter in init, so they
	 * are cleared and refilled in place, never replaced.
	 */
	List<HashMap<String, String>> selectStations,searchStations,roads,historyStations;
	NameSelectAdapter stationAdapter,searchAdapter,roadAdapter,historyAdapter;
	/**
	 * Exactly one of isStartFocus and isEndFocus is true, because every handler sets them as a
	 * pair. isClick is raised just before code calls setText, so the next onTextChanged clears it
	 * instead of running a search.
	 */
	boolean isStartFocus=true,isEndFocus=false,isClick=false;
	int index=0,roadIndex=0;
	/**
	 * stations holds every station of the enum type and is the source for text search;
	 * roadStations holds those of the last tapped road.
	 */
	List<RoadPoiMDL> roadStations,stations;
	Button btn_go;
	/**
	 * Comma-separated poi ids, read once in init and written back on go.
	 */
	String historyPois="";
	SharedPreferences sp;
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v.getId()==R.id.ivStart) {
				isStartFocus=true;
				isEndFocus=false;
				isClick=true;
				showRoadSelect();
			}else if(v.getId()==R.id.ivEnd) {
				isClick=true;
				isStartFocus=false;
				isEndFocus=true;
				showRoadSelect();
			}else if(v.getId()==R.id.iv_goback) {
				ll_station.setVisibility(View.GONE);
			}else if(v.getId()==R.id.ivChange) {
				isClick=true;
				String start=et_start.getText().toString();
				et_start.setText(et_end.getText().toString());
				isClick=true;
				et_end.setText(start);
				String pid=GlobalData.Price_StartPoiid;
				GlobalData.Price_StartPoiid=GlobalData.Price_EndPoiid;
				GlobalData.Price_EndPoiid=pid;
			}else if(v.getId()==R.id.btn_go) {
				// Both ids must be non-empty and different; otherwise a toast is shown and the
				// screen stays open.
				if(TextUtils.isEmpty(GlobalData.Price_StartPoiid)) {
					showShortToast("请选择起始站");
				}else if(TextUtils.isEmpty(GlobalData.Price_EndPoiid)) {
					showShortToast("请选择终点站");
				}else if(GlobalData.Price_StartPoiid.equalsIgnoreCase(GlobalData.Price_EndPoiid)) {
					showShortToast("起始站和终点站不能相同");
				}else {
					SharedPreferences.Editor editor=sp.edit();
					String newHistory = "";
					// match whole ids in the comma-separated history
					String history = "," + historyPois + ",";
					// Each id is appended only if it is not already present. Example: historyPois
					// "3,15", start 5, end 15 gives history ",3,15,"; ",5," is absent and ",15,"
					// present, so the third branch yields "3,15,5".
					if (TextUtils.isEmpty(historyPois)) {
						newHistory = GlobalData.Price_StartPoiid + "," + GlobalData.Price_EndPoiid;
					} else if (!history.contains("," + GlobalData.Price_StartPoiid + ",") && !history.contains("," + GlobalData.Price_EndPoiid + ",")) {
						newHistory = historyPois + "," + GlobalData.Price_StartPoiid + "," + GlobalData.Price_EndPoiid;
					}else if (!history.contains("," + GlobalData.Price_StartPoiid + ",")) {
						newHistory = historyPois + "," + GlobalData.Price_StartPoiid;
					}
					else if (!history.contains("," + GlobalData.Price_EndPoiid + ",")) {
						newHistory = historyPois + "," + GlobalData.Price_EndPoiid;
					}else  {
						newHistory = historyPois;
					}
					editor.putString(GlobalData.Name_Station_History, newHistory);
					// commit writes synchronously before finish, so the history is saved before
					// the screen closes; no result intent is set, and the choice stays in
					// GlobalData.
					editor.commit();	
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_trafficprice_startend);
		setTitle("路径路费");
		init();
	}
	
	private void init() {
		et_start=(EditText) findViewById(R.id.et_start);
		et_end=(EditText) findViewById(R.id.et_end);
		lv_search=(ListView) findViewById(R.id.lv_search);
		lv_highway=(ListView) findViewById(R.id.lv_highway);
		lv_station=(ListView) findViewById(R.id.lv_station);
		lv_history=(ListView) findViewById(R.id.lv_history);
		ivStart=(ImageView) findViewById(R.id.ivStart);
		ivEnd=(ImageView) findViewById(R.id.ivEnd);
		ivChange=(ImageView) findViewById(R.id.ivChange);
		ll_history=(LinearLayout) findViewById(R.id.ll_history);
		ll_highway=(LinearLayout) findViewById(R.id.ll_highway);
		ll_station=(LinearLayout) findViewById(R.id.ll_station);
		rlSelect=(RelativeLayout) findViewById(R.id.rlSelect);
		tv_showhighway=(TextView) findViewById(R.id.tv_showhighway);
		iv_goback=(ImageView) findViewById(R.id.iv_goback);
		btn_go=(Button) findViewById(R.id.btn_go);
		roads=new ArrayList<HashMap<String,String>>();
		roadAdapter=new NameSelectAdapter(this, roads);
		lv_highway.setAdapter(roadAdapter);
		selectStations=new ArrayList<HashMap<String,String>>();
		stationAdapter=new NameSelectAdapter(this, selectStations);
		lv_station.setAdapter(stationAdapter);
		searchStations=new ArrayList<HashMap<String,String>>();
		searchAdapter=new NameSelectAdapter(this, searchStations);
		lv_search.setAdapter(searchAdapter);
		historyStations=new ArrayList<HashMap<String,String>>();
		historyAdapter=new NameSelectAdapter(this, historyStations);
		lv_history.setAdapter(historyAdapter);
		// Loads the full station list once; every keystroke filters this in memory instead of
		// querying again.
		stations=new RoadPoiDAL(this).SelectByType(PoiTypeEnum.收费站.getCode());
		// Mode 0 is Context.MODE_PRIVATE.
		sp=getSharedPreferences(GlobalData.File_Common_Name, 0);
		historyPois=sp.getString(GlobalData.Name_Station_History, "");
		loadHistory();
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fills whichever field last had focus; the other field and its id are left
				// unchanged.
				if(isStartFocus) {
					isClick=true;
					et_start.setText(historyStations.get(position).get("name"));
					GlobalData.Price_StartPoiid=historyStations.get(position).get("poiid");
				}
				if(isEndFocus) {
					isClick=true;
					et_end.setText(historyStations.get(position).get("name"));
					GlobalData.Price_EndPoiid=historyStations.get(position).get("poiid");
				}
			}
		});
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isStartFocus) {
					isClick=true;
					isStartFocus=true;
					isEndFocus=false;
					et_start.setText(searchStations.get(position).get("name"));
					GlobalData.Price_StartPoiid=searchStations.get(position).get("poiid");
					lv_search.setVisibility(View.GONE);
				}
				if(isEndFocus) {
					isClick=true;
					isEndFocus=true;
					isStartFocus=false;
					et_end.setText(searchStations.get(position).get("name"));
					GlobalData.Price_EndPoiid=searchStations.get(position).get("poiid");
					lv_search.setVisibility(View.GONE);
				}
			}
		
		});
		et_start.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					isStartFocus=true;
					isEndFocus=false;
				}else{
					lv_search.setVisibility(View.GONE);
				}	
			}});
		et_start.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing clears the start id, so a typed name is never paired with an earlier pick
				// until a list row is tapped. Matching is a plain substring test on the name, so
				// an empty field lists every station.
				if(!isClick) {
					lv_search.setVisibility(View.VISIBLE);
					String key=s.toString();
					GlobalData.Price_StartPoiid="";
					searchStations.clear();
					for(RoadPoiMDL mdl:stations) {
						if(mdl.getName().contains(key)) {
							HashMap<String, String> d=new HashMap<String, String>();
							d.put("name", mdl.getName());
							d.put("roadoldid", mdl.getRoadOldId()+"");
							d.put("select", "");
							d.put("stationcode", mdl.getStationCode());
							d.put("poiid", mdl.getPoiId()+"");
							searchStations.add(d);
						}
					}
					searchAdapter.notifyDataSetChanged();
				}else {
					// A programmatic setText lands here: the flag is consumed and focus is pinned
					// to the start field.
					isClick=false;
					isStartFocus=true;
					isEndFocus=false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					isEndFocus=true;
					isStartFocus=false;
				}else{
					lv_search.setVisibility(View.GONE);
				}			
			}
			});
		et_end.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirror of the start watcher, clearing the end id instead.
				if(!isClick) {
					lv_search.setVisibility(View.VISIBLE);
					String key=s.toString();
					GlobalData.Price_EndPoiid="";
					searchStations.clear();
					for(RoadPoiMDL mdl:stations) {
						if(mdl.getName().contains(key)) {
							HashMap<String, String> d=new HashMap<String, String>();
							d.put("name", mdl.getName());
							d.put("roadoldid", mdl.getRoadOldId()+"");
							d.put("select", "");
							d.put("stationcode", mdl.getStationCode());
							d.put("poiid", mdl.getPoiId()+"");
							searchStations.add(d);
						}
					}
					searchAdapter.notifyDataSetChanged();
				}else {
					isClick=false;
					isStartFocus=false;
					isEndFocus=true;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		lv_highway.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Loads that road's stations and shows its name above the station list; roadIndex
				// remembers the tapped position.
				HashMap<String, String> map=roads.get(position);
				String roadoldid=map.get("roadoldid");
				loadStations(roadoldid);
				roadIndex=position;
				tv_showhighway.setText(map.get("name"));
			}
		});
		lv_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String,String> map=selectStations.get(position);
				// setText runs before the id is assigned, so if the watcher clears the id during
				// setText, the assignment that follows restores it.
				if(isStartFocus) {
					et_start.setText(map.get("name"));
					GlobalData.Price_StartPoiid=map.get("poiid");
				}
				if(isEndFocus){
					et_end.setText(map.get("name"));
					GlobalData.Price_EndPoiid=map.get("poiid");
				}
				isClick=false;
				// Hides the whole road and station panel once a station is chosen.
				rlSelect.setVisibility(View.GONE);
			}});
		ivStart.setOnClickListener(clickListener);
		ivEnd.setOnClickListener(clickListener);
		iv_goback.setOnClickListener(clickListener);
		ivChange.setOnClickListener(clickListener);
		btn_go.setOnClickListener(clickListener);
	}
	
	/**
	 * Rebuilds the history rows from historyPois, one database lookup per id, in stored order. Ids
	 * without a record are skipped. The adapter is notified only when the history is non-empty.
	 */
	private void loadHistory() {
		historyStations.clear();
		if(!TextUtils.isEmpty(historyPois)) {
			String[] pois=historyPois.split(",");
			for(int i=0;i<pois.length;i++) {
				RoadPoiMDL mdl = new RoadPoiDAL(TrafficPriceSelectStartEndActivity.this).Select(ObjectHelper.Convert2Int(pois[i]));
				if (mdl != null) {
					HashMap<String, String> d = new HashMap<String, String>();
					d.put("name", mdl.getName());
					d.put("roadoldid", mdl.getRoadOldId() + "");
					d.put("select", "");
					d.put("stationcode", mdl.getStationCode());
					d.put("poiid", mdl.getPoiId() + "");
					historyStations.add(d);
				}
			}
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	private void showRoadSelect() {
		rlSelect.setVisibility(View.VISIBLE);
		loadRoads(roadIndex);
	}
	
	/**
	 * Roads are read from the database only while the list is empty, so later calls just refresh
	 * the adapter over the cached rows.
	 */
	private void loadRoads(int index) {
		if(roads==null || roads.size()==0) {
			roadMDLs=new RoadOldDAL(this).Select();
			for(RoadOldMDL mdl:roadMDLs) {
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("name", mdl.getNewCode()+mdl.getShortName());
				map.put("roadoldid", mdl.getRoadOldId()+"");
				map.put("select", "");
				map.put("picurl", mdl.getPicurl());
				roads.add(map);
			}			
		}
		roadAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows the station panel and replaces its rows with the stations of the given road. A null or
	 * empty query result leaves the list empty.
	 */
	private void loadStations(String roadoldid) {
		if(ll_station.getVisibility()!=View.VISIBLE) {
			ll_station.setVisibility(View.VISIBLE);
		}
		roadStations=new RoadPoiDAL(this).SelectPois(PoiTypeEnum.收费站.getCode(), roadoldid);
		selectStations.clear();
		if(roadStations!=null && roadStations.size()>0) {
			for(RoadPoiMDL mdl:roadStations) {
				HashMap<String, String> d=new HashMap<String, String>();
				d.put("name", mdl.getName());
				d.put("roadoldid", mdl.getRoadOldId()+"");
				d.put("select", "");
				d.put("stationcode", mdl.getStationCode());
				d.put("poiid", mdl.getPoiId()+"");
				selectStations.add(d);
			}
		}
		stationAdapter.notifyDataSetChanged();
	}

}
