/*
 * Shows road events as an expandable list whose footer requests the next page. onCreate builds the
 * list, its footer and the click handling. The host feeds each page of events through loadData,
 * which turns every event into a string map for the adapter. Read state is kept per event id in
 * the "events" preferences. The footer's clicks ask refreshInterface for the next page, and the
 * host calls the setListFoot… methods to switch the footer's spinner and the setHideListFoot
 * method to show or hide the footer row.
 */
package com.belrero.gzgst.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.EventListAdapter;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventFragment extends BaseFragment{
	
	View mapView;
	ListView lvEvent;
	RelativeLayout rlBottom;
	TextView tvMore;
	ProgressBar pbLoading,pbMoreLoading;
	Dialog dialog;
	EventListAdapter adapter;
	/**
	 * The last list given to loadData, kept so onStart can rebuild the rows; null until the first
	 * load.
	 */
	List<EventMDL> eventList=null;
	ArrayList<HashMap<String, String>> mylist;
	String[] isRead;
	boolean isFirstLoad=true;
	Activity activity;
	SharedPreferences preference;
	/**
	 * Counter added to log tags; each logged callback increments it, so successive entries get
	 * distinct tags such as EventFragment0, EventFragment1.
	 */
	int i=0;
	/**
	 * Page last requested; starts at 1, so the first footer tap asks for page 2.
	 */
	int pageindex=1;
	List<Marker> markers=new ArrayList<Marker>();

	public EventFragment(){
		super();
		Log.e("EventFragment"+(i++), "构造函数");
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity=activity;
		try{
			super.onAttach(activity);
		}catch(StackOverflowError e){
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
		}
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.e("EventFragment"+(i++), "onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);
	}
	@Override
	public void onDetach() {
		Log.e("EventFragment"+(i++), "onDetach");
		super.onDetach();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("EventFragment", "onActivityCreated");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.e("EventFragment"+(i++), "onResume");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is built in onCreate, not onCreateView, so lvEvent, the footer and the adapter
		// exist before loadData can be called.
		View v=setBaseContentLayout(R.layout.view_listview);
		v.setId(1010);
		lvEvent=(ListView) v.findViewById(R.id.listView);
		// Private preferences map event id to "1" once the event is opened; a missing id reads as
		// "0", unread.
		preference=getActivity().getSharedPreferences("events", getActivity().MODE_PRIVATE);
		View footView=LayoutInflater.from(getActivity()).inflate(R.layout.view_listview_footview, null,false);
		tvMore=(TextView)footView.findViewById(R.id.tvMore);
		pbMoreLoading=(ProgressBar)footView.findViewById(R.id.pbMoreLoading);
		rlBottom=(RelativeLayout)footView.findViewById(R.id.rlBottom);
		// The footer is added before setAdapter.
		lvEvent.addFooterView(footView);
		mylist=new ArrayList<HashMap<String,String>>();
		adapter=new EventListAdapter(getActivity(), mylist);
		lvEvent.setAdapter(adapter);
		lvEvent.setFooterDividersEnabled(false);
		lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// At most one row is expanded at a time: the tapped row toggles and every other
				// row is collapsed. Example: row 0 expanded, tap row 2, so row 2 becomes "1" and
				// row 0 "". Tapping row 2 again collapses all rows.
				HashMap<String, String> map = (HashMap<String, String>) adapter.getItem(arg2);
				String isShow = map.get("isShow");
				map.remove("isShow");
				if(isShow.equals(""))
					map.put("isShow", "1");
				else
					map.put("isShow", "");
				int len = adapter.getCount();
				for (int i = 0; i < len; i++) {
					if(i!=arg2){
						HashMap<String, String> maptemp = (HashMap<String, String>) adapter.getItem(i);
						maptemp.remove("isShow");
						maptemp.put("isShow", "");
					}
				}
				//当点击事件详情时修改状态为已读
				String eventid = map.get("eventid");
				String isread = preference.getString(eventid, "0");
				// Only the first opening writes to preferences; later taps find "1" and skip the
				// commit.
				if("0".equals(isread)){
					map.remove("isRead");
					map.put("isRead", "1");
					// commit() writes synchronously, so the read flag is stored before the list
					// redraws.
					preference.edit().putString(eventid, "1").commit();
				}
				adapter.notifyDataSetChanged();
			}		
		});
		rlBottom.setOnClickListener(clickListener);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("EventFragment"+(i++), "onDestroy");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("EventFragment"+(i++), "onDestroyView");
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.e("EventFragment"+(i++), "onPause");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.e("EventFragment"+(i++), "onStart");
		// Rebuilding from the kept list when the fragment starts again refreshes each row's read
		// flag from preferences.
		if(this.eventList!=null){
			loadData(eventList);
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		Log.e("EventFragment"+(i++), "onStop");
	}

	
	
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.rlBottom){
				// The counter advances before the request, so a failed load still leaves the next
				// tap one page further on.
				pageindex++;
				refreshInterface.load(pageindex);
			}
		}
	};
	
	
	//加载时调用
	@SuppressWarnings("unchecked")
	public void loadData(List<EventMDL> arraylist){
		// Each call replaces the whole list rather than appending, so the caller must pass every
		// event to show; null leaves the list empty.
		mylist.clear();
		eventList=arraylist;
		if(eventList!=null){
			for (EventMDL ev : eventList) {
				String roadName="";
				String fileName="";
				String picurl="";
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("Content", ev.getRemark());//事件描述
				// Occurrence time formatted as month, day, hour and minute.
				map.put("OpTime", ObjectHelper.Convert2String(ev.getOccTime(), "MM月dd日 HH:mm")+"");//上报时间
				map.put("eventtype", ev.getEventtype());//事件类别
				map.put("status", ev.getEventstatus());//事件状态
				map.put("eventid", ev.getEventId());
				// Announcement rows get blank node and stake fields.
				if(ev.getEventtype().equals(EventTypeEnum.公告.getCode())){//当类别为公告时，路段名称及区间置为空
					map.put("StartNodeName", "");
					map.put("StartStake", "");
					map.put("EndNodeName", "");
					map.put("EndStake", "");
				}else{
					map.put("StartNodeName", ev.getStartnodename());//起始路段
					map.put("StartStake", ev.getStartStake());//起始桩号
					map.put("EndNodeName", ev.getEndNodeName());//结束路段
					map.put("EndStake", ev.getEndStake());//结束桩号
					map.put("roadoldid", ev.getRoadOldId()+"");
					// Builds "start--end" with the last character dropped from each node name,
					// e.g. "AB" and "CD" give "A--C"; if either name is null the field stays "".
					String startnodename=ev.getStartnodename();
					String endnodename=ev.getEndNodeName();
					String startEnd = "";
					if(startnodename!=null && endnodename!=null){
						startEnd = startnodename.substring(0,startnodename.length()-1)+"--"+endnodename.substring(0,endnodename.length()-1);
					}
					map.put("StartEnd", startEnd);//起始--结束路段名称
					
					int roadid=ev.getRoadOldId();
					// The road record is looked up only for a positive id; otherwise, or if no
					// record is found, RoadName, IcoFile and picurl stay "".
					if(roadid>0){
						RoadOldDAL roaddal=new RoadOldDAL(getActivity());
						RoadOldMDL road=roaddal.Select(roadid);
						if(road!=null){
							roadName=road.getShortName();
							fileName=road.getIcoFile();
							picurl=road.getPicurl();
						}
					}
					
				}
				map.put("RoadName", roadName);//路段简称
				map.put("IcoFile", fileName);//ico图标文件名称
				map.put("coor_x", ev.getCoor_x());//X坐标
				map.put("coor_y", ev.getCoor_y());//Y坐标
				map.put("picurl", picurl);//路段图片地址
				String isread=preference.getString(ev.getEventId(), "0");
				map.put("isRead", isread);
				// The first row of every load starts expanded.
				if(mylist.isEmpty())
					map.put("isShow", "1");
				else
					map.put("isShow", "");
				mylist.add(map);
			}
		}
		try{
			adapter.notifyDataSetChanged();
		}catch(StackOverflowError e){
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
		}
	}
	
	/**
	 * Only logs; no loading state is shown here.
	 */
	public void setEventLoad(){
		Log.e("EventFragment"+(i++), "loading");

	}
	
	public void setEventEndLoad(){
		Log.e("EventFragment"+(i++), "endLoad");
	}
	public void setEventLoadFail(){
		setLoadFail();
	}
	public void setHideListFoot(boolean isHide){
		if(isHide)
			rlBottom.setVisibility(View.GONE);
		else
			rlBottom.setVisibility(View.VISIBLE);
	}
	
	public void setListFootLoading(){
		// Each setter changes visibility only when it is in the opposite state.
		if(pbMoreLoading.getVisibility()==View.GONE)
			pbMoreLoading.setVisibility(View.VISIBLE);
	}
	public void setListFootEndLoad(){
		if(pbMoreLoading.getVisibility()==View.VISIBLE)
			pbMoreLoading.setVisibility(View.GONE);
	}

}
