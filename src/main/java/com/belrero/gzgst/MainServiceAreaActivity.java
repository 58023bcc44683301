/*
 * Lists highway roads under two numbering schemes, new and old, each in its own ListView filled
 * from RoadNewDAL and RoadOldDAL. The title bar's right button swaps which list is visible and
 * records the choice in type. A tapped row is looked up again by position in the active DAL. Its
 * road id is passed with the scheme name to ServiceAreaActivity.
 */
package com.belrero.gzgst;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gzgst.adapter.RoadOldListAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.RoadNewMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.ServiceAreaMDL;
import com.belrero.gzgst.sqlservice.RoadNewDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 服务设施
 *
 */
public class MainServiceAreaActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    ListView lvNewRoadList;
	ListView lvOldRoadList;
	RoadNewListAdapter adapterNew;
	ArrayList<HashMap<String, String>> myNewlist;
	RoadOldListAdapter adapterOld;
	ArrayList<HashMap<String, String>> myOldlist;
	List<RoadNewMDL> roadNewMDLs;
	List<RoadOldMDL> roadOldMDLs;
	List<ServiceAreaMDL> serviceAreas;
	/**
	 * Holds "RoadOldID" or "RoadNewID"; it selects both the DAL used on item clicks and the
	 * roadtype extra sent on.
	 */
	String type="";//RoadOldID,RoadNewID
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_mainservicearea);
		init();
	}
	private void init() {
		setTitle("服务设施");		
		lvNewRoadList = (ListView) findViewById(R.id.lvNewRoadList);
		lvOldRoadList = (ListView) findViewById(R.id.lvOldRoadList);
		type="RoadOldID";
		
		myNewlist = new ArrayList<HashMap<String, String>>();
		// The from array names four map keys while the to array gives two view ids;
		// RoadNewListAdapter decides how they are bound.
		adapterNew = new RoadNewListAdapter(this, myNewlist,R.layout.view_item_mainservicearealist_new, new String[]{ "ShortName","Name","Code","IcoFile"}, 
				new int[]{ R.id.tvShortName, R.id.tvName});
		lvNewRoadList.setAdapter(adapterNew);
		

		// The warning does not stop loading; both lists are filled from the DAL calls below
		// regardless.
		if (!ObjectHelper.isNetConnected(this)) {
			DialogHelper.showTost(this,"暂无网络...");
		}
		setRoadNewData();
		
		myOldlist = new ArrayList<HashMap<String, String>>();
		adapterOld = new RoadOldListAdapter(this, myOldlist,R.layout.view_item_mainservicearealist_old, new String[]{"ShortName", "StartEnd"}, 
				new int[]{ R.id.tvShortName,R.id.tvNewRoadName});
		lvOldRoadList.setAdapter(adapterOld);
		SetRoadOldData();
		
		
		getRightButton().setOnClickListener(this);
		lvNewRoadList.setOnItemClickListener(this);
		lvOldRoadList.setOnItemClickListener(this);
	}
	
	/********************加载RoadNewMDL数据**********************/
	
	private void setRoadNewData() {
		// A null result returns early and leaves the list as it was, which is empty on the first
		// call.
		roadNewMDLs=new RoadNewDAL(this).Select();
		if (roadNewMDLs == null)
			return;
		myNewlist.clear();
		for (int i = 0; i < roadNewMDLs.size(); i++) {
			
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("ShortName", roadNewMDLs.get(i).getShortName());
			map1.put("Name",  roadNewMDLs.get(i).getName());
			map1.put("Code",roadNewMDLs.get(i).getCode());
			map1.put("IcoFile",  roadNewMDLs.get(i).getIcoFile());
			
			// These keys are stored in each row map but are not in the adapter's from array.
			map1.put("miles",  roadNewMDLs.get(i).getMiles());
			map1.put("diretion",  roadNewMDLs.get(i).getDirection());
			map1.put("passpoint",  roadNewMDLs.get(i).getPasspoint());
			
			myNewlist.add(map1);
		}
		adapterNew.notifyDataSetChanged();

	}
	
	/********************加载RoadOldMDL数据**********************/
	private void SetRoadOldData() {
		roadOldMDLs=new RoadOldDAL(this).Select();
		if (roadOldMDLs == null)
			return;
		myOldlist.clear();
		for (int i = 0; i < roadOldMDLs.size(); i++) {
			
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("ShortName", roadOldMDLs.get(i).getShortName());
			map1.put("NewRoadName", roadOldMDLs.get(i).getStartEnd());
			// Appending an empty string converts the value to a String for the map.
			map1.put("IcoFile",roadOldMDLs.get(i).getIcoFile()+"");

			myOldlist.add(map1);
		}
		adapterOld.notifyDataSetChanged();

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBaseRight:
			// The button text names the list it will switch to: with the text "新国标" a tap shows
			// the new list and relabels it "旧国标", and any other text shows the old list.
			if (getRightButton().getText().toString().equals("新国标")) {
				type="RoadNewID";
				lvNewRoadList.setVisibility(View.VISIBLE);
				lvOldRoadList.setVisibility(View.INVISIBLE);
				setRightText("旧国标");
			}else
			{
				type="RoadOldID";
				lvNewRoadList.setVisibility(View.INVISIBLE);
				lvOldRoadList.setVisibility(View.VISIBLE);
				setRightText("新国标");
			}
			break;

		default:
			break;
		}		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int roadId = 0;
		
		// The row is fetched by position from a fresh Select call, which assumes the DAL returns
		// rows in the same order used to build the list.
		if (type.equals("RoadNewID")) {
			RoadNewMDL roadNewMDL = new RoadNewDAL(this).Select().get(position);
			if (roadNewMDL==null) {
				return;
			}
			roadId = roadNewMDL.getRoadNewId();
			
		}else {
			RoadOldMDL roadOldMDL = new RoadOldDAL(this).Select().get(position);
			if (roadOldMDL==null) {
				return;
			}
			roadId = roadOldMDL.getRoadOldId();
			
		}
		Intent i = new Intent(this, ServiceAreaActivity.class);
		i.putExtra("roadtype", type);
		// The id is sent as a string, for example a road id of 12 becomes "12".
		i.putExtra("id", roadId+"");
		startActivity(i);
		
	}

}
