/*
 * Shows a list of events built from a passed-in list of EventMDL and tracks per-event read state
 * in the "events" SharedPreferences file. newInstance stores the list in the arguments, and
 * onCreate builds the list view and footer and then hands that list to loadData. loadData turns
 * each event into a string map for EventListAdapter. It also looks up road details through
 * RoadOldDAL and is re-run from onStart with the last list it was given. Row clicks toggle which
 * row is expanded and mark the event read. The footer methods and the footer click drive paging
 * through refreshInterface.
 */
package com.belrero.gzgst.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.belrero.gzgst.adapter.EventListAdapter;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewEventFragment extends BaseFragment {
	ArrayList<HashMap<String, String>> mylist;
	ListView lvEvent;
	EventListAdapter adapter;
	SharedPreferences preference;
	String[] isRead;
	Activity activity;
	List<EventMDL> eventList = null;
	boolean isFirstLoad = true;
	RelativeLayout rlBottom;
	TextView tvMore;
	ProgressBar pbLoading,pbMoreLoading;
	/**
	 * Counter appended to the log tag; each logged callback bumps it, so tags read EventFragment0,
	 * EventFragment1 and so on.
	 */
	int i = 0;
	/**
	 * Page number, starting at 1; the first footer click requests page 2.
	 */
	int pageindex = 1;

	/**
	 * The list goes into the arguments under "datas", where onCreate reads it back, so the
	 * caller's list must be Serializable or the cast fails.
	 */
	public static NewEventFragment newInstance(List<EventMDL> datas) {
		NewEventFragment f = new NewEventFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("datas", (Serializable)datas);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept before calling super so the reference exists even if super throws.
		this.activity=activity;
		try {
			super.onAttach(activity);
		} catch (StackOverflowError e) {
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
		}

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.e("EventFragment" + i++, "onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDetach() {
		Log.e("EventFragment" + i++, "onDetach");
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=null;
		try {
			// A StackOverflowError from the base layout is caught and replaced with an empty View,
			// so creation still returns a view.
			view = super.onCreateView(inflater, container, savedInstanceState);
		} catch (StackOverflowError e) {
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
			view=new View(getActivity());
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("EventFragment", "onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("EventFragment" + i++, "onResume");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built here rather than in onCreateView, so loadData can fill the adapter
		// before the view is requested.
		View view = setBaseContentLayout(R.layout.view_listview);
		view.setId(1010);
		lvEvent = (ListView) view.findViewById(R.id.listView);
		preference = getActivity().getSharedPreferences("events",
				getActivity().MODE_PRIVATE);
		// Footer holding the "more" text, its progress bar and the clickable bottom area used by
		// the footer methods below.
		View footView=LayoutInflater.from(getActivity()).inflate(R.layout.view_listview_footview, null, false);
		tvMore=(TextView)footView.findViewById(R.id.tvMore);
		pbMoreLoading=(ProgressBar)footView.findViewById(R.id.pbMoreLoading);
		rlBottom=(RelativeLayout)footView.findViewById(R.id.rlBottom);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new EventListAdapter(getActivity(), mylist);
		lvEvent.setAdapter(adapter);
		lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> data = (HashMap<String, String>) adapter
						.getItem(position);
				String isShow = data.get("isShow");
				data.remove("isShow");
				// Flipping the clicked row and then clearing every other row leaves at most one
				// row expanded.
				if (isShow.equals(""))// 只控制状态是否被点击 不硬论是否改变原状态
					data.put("isShow", "1");
				else
					data.put("isShow", "");

				int len = adapter.getCount();
				for (int i = 0; i < len; i++) {
					if (i != position) {
						HashMap<String, String> item = (HashMap<String, String>) adapter
								.getItem(i);
						item.remove("isShow");
						item.put("isShow", "");
					}
				}
				String eventid = data.get("eventid");
				// Read state is stored per event id with "0" as unread, so an event is written as
				// "1" only on its first click.
				String isread = preference.getString(eventid, "0");
				if ("0".equals(isread)) {
					data.remove("isRead");
					data.put("isRead", "1");
					preference.edit().putString(eventid, "1").commit();
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		rlBottom.setOnClickListener(clickListener);
		// Rows are built only for a non-empty list; otherwise the adapter keeps its empty list.
		List<EventMDL> datas=(List<EventMDL>)getArguments().getSerializable("datas");
		if(datas!=null&&datas.size()>0)
			loadData(datas);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("EventFragment" + i++, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("EventFragment" + i++, "onDestroyView");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("EventFragment" + i++, "onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("EventFragment" + i++, "onStart");
		// Rebuilds the rows from the last loaded list, so read flags are re-read from preferences
		// on each start.
		if (eventList != null)
			loadData(eventList);

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("EventFragment" + i++, "onStop");
	}

	// 加载数据
	public void loadData(List<EventMDL> arraylist) {
		// Rows are replaced, not appended, and the given list becomes the one onStart reloads.
		mylist.clear();

		String roadName = "";
		String fileName = "";
		String picurl = "";
		eventList = arraylist;
		if (arraylist != null) {
			for (EventMDL event : eventList) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Reset for each event so road data from a previous event never carries over to
				// one without a road.
				roadName = ""; fileName = ""; picurl = "";
				map.put("Content", event.getRemark());
				map.put("OpTime", ObjectHelper.Convert2String(event.getOccTime(), "MM月dd日 HH:mm") + "");
				map.put("eventtype", event.getEventtype());
				map.put("status", event.getEventstatus());
				map.put("eventid", event.getEventId());
				// Announcements get blank node and stake fields and no "roadoldid" entry.
				if (event.getEventtype().equals(
						EventTypeEnum.公告.getCode())) {
					map.put("StartNodeName", "");
					map.put("StartStake", "");
					map.put("EndNodeName", "");
					map.put("EndStake", "");
				} else {
					map.put("StartNodeName", event.getStartnodename());
					map.put("StartStake", event.getStartStake());
					map.put("EndNodeName", event.getEndNodeName());
					map.put("EndStake", event.getEndStake());
					map.put("roadoldid", event.getRoadOldId() + "");
					String startName = event.getStartnodename();
					String endName = event.getEndNodeName();
					String startEnd = "";
					// Each name loses its last character before joining, so "NodeA1" and "NodeB2"
					// give "NodeA--NodeB"; if either name is null the field stays empty.
					if (startName != null && endName != null)
						startEnd = startName.substring(0,
								startName.length() - 1)
								+ "--"
								+ endName.substring(0, endName.length() - 1);
					map.put("StartEnd", startEnd);
					int roadid = event.getRoadOldId();
					// Road details are queried only for a positive id; otherwise RoadName, IcoFile
					// and picurl stay empty.
					if (roadid > 0) {
						RoadOldDAL roaddal = new RoadOldDAL(getActivity());
						RoadOldMDL road = roaddal.Select(roadid);
						if (road != null) {
							roadName = road.getShortName();
							fileName = road.getIcoFile();
							picurl = road.getPicurl();
						}
					}
				}
				map.put("RoadName", roadName);
				map.put("IcoFile", fileName);
				map.put("coor_x", event.getCoor_x());
				map.put("coor_y", event.getCoor_y());
				map.put("picurl", picurl);
				String isread = preference.getString(event.getEventId(),"0");
				map.put("isRead", isread);
				// mylist is empty only while the first event is processed, so only the first row
				// starts expanded.
				if (mylist.isEmpty())
					map.put("isShow", "1");// 设置ListView是否只显示第一个收缩内容
				else
					map.put("isShow", "");
				mylist.add(map);
			}
		}
		try {
			// Guarded like onCreateView, so a StackOverflowError while redrawing shows a toast
			// instead of crashing.
			adapter.notifyDataSetChanged();
		} catch (StackOverflowError e) {
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
		}

	}

	public void setEventLoad() {
		Log.e("EventFragment" + i++, "loading");
	}

	public void setEventEndLoad() {
		Log.e("EventFragment" + i++, "endLoad");
	}

	public void setEventLoadFail() {
		setLoadFail();
	}
	
	/**
	 * Disabling rlBottom stops its click listener from requesting further pages; enabling it
	 * restores paging.
	 */
	public void setHideListFoot(boolean isHide) {
		if(isHide){
			rlBottom.setEnabled(false);
			tvMore.setText("没有更多信息");
			tvMore.setTextColor(Color.GRAY);
		}else{
			rlBottom.setEnabled(true);
			tvMore.setText("加载更多");
			tvMore.setTextColor(Color.BLACK);
		}
	}
	
	public void setListFootLoading() {
		// Each call changes the progress bar only when it is in the opposite state, so repeated
		// calls do nothing.
		if(pbMoreLoading.getVisibility()==View.GONE)
			pbMoreLoading.setVisibility(View.VISIBLE);
	}
	
	public void setListFootEndLoad() {
		if(pbMoreLoading.getVisibility()==View.VISIBLE)
			pbMoreLoading.setVisibility(View.GONE);
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.rlBottom){
				// The page number is raised before the request, so every click asks for the next
				// page.
				pageindex++;
				refreshInterface.load(pageindex);
			}
		}
	};
	

}
