/*
 * Shows a dialog that pages through the details of the traffic events at one road station site,
 * one page per event, with a row of dot indicators under the pager. The caller gets the dialog
 * from newInstance and then calls loadData with the site and an event type code; loadData keeps
 * only the event IDs of that type. When the dialog starts with no pages, GetRoadPoiTask fetches
 * events of that type from the web service on a background thread and keeps those whose IDs were
 * selected. It then builds one page and one dot per event on the UI thread. Stopping the dialog
 * cancels an unfinished fetch.
 */
package com.belrero.gzgst.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.adapter.BasePageAdapter;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadStationSiteMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShowEventDetailDialog extends DialogFragment {
	ViewPager pager;
	TextView pageNo;
	ProgressBar pbLoading;
	/**
	 * The running fetch, or null once onStop has cancelled it.
	 */
	GetRoadPoiTask taks=null;
	LinearLayout llSplots;
	List<View> views;
	BasePageAdapter adapter;
	List<ImageView> splots;
	int curpoiid ;
	/**
	 * Picks the page and dot selected after loading; nothing in this class assigns it, so it is 0
	 * unless set from elsewhere.
	 */
	int index;
	static ShowEventDetailDialog instance;
	List<EventMDL> events;
	String eventtype;
	List<String> eventPois;
	public static ShowEventDetailDialog newInstance() {
		// Each call replaces the static instance with the new dialog.
		instance = new ShowEventDetailDialog();
		instance.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.baseCustomDialog);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.dialogfragment_highroad_detail_viewpager, container,
				false);
		pager = (ViewPager) v.findViewById(R.id.pager);
		pageNo = (TextView) v.findViewById(R.id.pageNo);
		llSplots = (LinearLayout) v.findViewById(R.id.llSplots);
		pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
		pageNo.setVisibility(View.GONE);
		
		views = new ArrayList<View>();
		splots = new ArrayList<ImageView>();
		adapter = new BasePageAdapter(getActivity(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);

		return v;
	}
	public void loadData(RoadStationSiteMDL stationMDL,String eventtype){
		// This must be set before GetEventIds runs, because that method filters against it.
		this.eventtype = eventtype;
		eventPois = GetEventIds(stationMDL.getEventIds());
	
	}
	@Override
	public void onStart() {
		super.onStart();
		// Because of the views.isEmpty check, a restart after pages were built does not fetch
		// again. A fetch cancelled by onStop before any pages existed is retried. If loadData was
		// never called, eventPois is null and nothing loads.
		if (views.isEmpty()&&eventPois!=null&&eventPois.size()>0) {
			taks = new GetRoadPoiTask();
			taks.execute(eventtype);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A cancelled AsyncTask does not run onPostExecute, so no pages are added after the dialog
		// stops.
		if (taks != null && taks.getStatus() != AsyncTask.Status.FINISHED) {
			taks.cancel(true);
			taks = null;
		}
	}
	// 每项形如“事件ID/事件类型”，只保留当前类型的事件ID
	private List<String> GetEventIds(List<String> eventids){
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < eventids.size(); i++) {
			// An entry such as "17/A" splits into ["17","A"]; an entry with no slash has no
			// ids[1], and the lookup throws.
			String[] ids = eventids.get(i).split("\\/");
			if (eventtype.equals(ids[1])) {
				list.add(ids[0]);
			}
		}
		return list;
	}
	private View GetEventView(Context mContext,EventMDL eventMDL) {

		View detail = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_eventdetail, null);
		RoadOldDAL roadOldDAL = new RoadOldDAL(mContext);
		// The road name and start-end text come from the local database, looked up by the event's
		// road ID.
		RoadOldMDL roadO = roadOldDAL.Select(eventMDL.getRoadOldId());

		// Only these two type codes change the icon; any other type keeps the layout's default.
		if (eventtype.equals(EventTypeEnum.计划施工.getCode())) {
			((ImageView) detail.findViewById(R.id.icon))
					.setBackgroundResource(R.drawable.btn_map_construction_f1);
		} else if (eventtype.equals(EventTypeEnum.重大事件.getCode())) {
			((ImageView) detail.findViewById(R.id.icon))
					.setBackgroundResource(R.drawable.btn_map_event_f1);
		}

		((TextView) detail.findViewById(R.id.tvStartStation)).setText(roadO.getStartEnd());
		((TextView) detail.findViewById(R.id.tvRoadName)).setText(roadO.getShortName());
		((TextView) detail.findViewById(R.id.tvContent)).setText(eventMDL
				.getRemark());
		((TextView) detail.findViewById(R.id.tvStation)).setText(eventMDL
				.getStartNodeName()
				+ "~"
				+ eventMDL.getEndNodeName());
		((TextView) detail.findViewById(R.id.tvStocks)).setText(eventMDL
				.getStartStake()
				+ "~"
				+ eventMDL.getEndStake());
		((TextView) detail.findViewById(R.id.tvDate)).setText(ObjectHelper
				.Convert2String(eventMDL.getOccTime(), "yyyy-MM-dd HH:mm:ss"));
		
		// A dot is appended each time a page is built, so splots and views share the same order
		// and dot i belongs to page i.
		ImageView splot = new ImageView(getActivity());
		Bitmap normalBitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.base_ic_pager_index_f1);
		splot.setImageBitmap(normalBitmap);
		splots.add(splot);

		
		llSplots.addView(splot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return detail;
	}
	private void setSelectSplot(int position) {
		Bitmap normalBitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.base_ic_pager_index_f1);
		Bitmap selectedBitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.base_ic_pager_index_f2);
		// Exactly one dot gets the selected image; a position past the end leaves every dot
		// normal.
		for (int i = 0; i < splots.size(); i++) {
			if (i != position) {
				splots.get(i).setImageBitmap(normalBitmap);

			} else {
				splots.get(i).setImageBitmap(selectedBitmap);
			}
		}
	}
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int i) {
			setSelectSplot(i);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private class GetRoadPoiTask extends AsyncTask<String, Integer, List<EventMDL>> {
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			// 8 is View.GONE; onPreExecute shows the spinner with 0, View.VISIBLE.
			pbLoading.setVisibility(8);
			// On a failed or empty fetch the spinner is hidden and the pager stays empty.
			if (result == null || result.size()<=0) {
				return;
			}
			events = result;
			for (EventMDL eventMDL : events) {
				views.add(GetEventView(getActivity(),eventMDL));
			}
			// The adapter wraps the same views list, so it must be told that pages were appended.
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(index);
			setSelectSplot(index);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(0);
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			EventWS eventWS = new EventWS();
			// This fetches every event of the requested type; the selection by ID happens below.
			JSONObject jo =eventWS.GetTrafficEventsByByLines(0, params[0], 0);
			List<EventMDL> listsource=new ArrayList<EventMDL>();
			if (JsonUtil.GetJsonStatu(jo)) {
				List<EventMDL> lists = JsonTransfer.fromJson(jo,
						new TypeToken<List<EventMDL>>() {
						}.getType());
				// The outer loop runs over eventPois, so pages follow the site's ID order; an ID
				// with no match is dropped, and a repeated ID gives a repeated page.
				for (String eventid : eventPois) {
					for (EventMDL eventMDL : lists) {
						if (eventid.equals(eventMDL.getEventId())) {
							listsource.add(eventMDL);
						}
					}
				}
				return listsource;
			}else{
				// A null result makes onPostExecute return without building pages.
				return null;
			}
		}
	}
}
