/*
 * Shows traffic-event details for one station as swipeable pages in a dialog fragment, with a row
 * of dots under the pager. Callers create it with newInstance and then call loadData to set one
 * event id and an event type. After that, each onStart fetches events of that type in the
 * background and keeps those matching the id. GetEventView builds each page and appends a dot, so
 * views and splots stay index-aligned, and swiping repaints the dots through setSelectSplot.
 */
package com.belrero.gzgst.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

public class ShowControlDetailDialog extends DialogFragment{
	ViewPager pager;
	LinearLayout llSplots;
	TextView pageNo;
	ProgressBar pbLoading;
	BasePageAdapter adapter;
	List<View> views;
	List<ImageView> splots;
	List<String> eventPois;
	int curpoiid;
	List<EventMDL> events;
	String eventtype;
	int index;
	
	/**
	 * newInstance overwrites this on every call, so it holds the latest dialog created.
	 */
	static ShowControlDetailDialog instance;
	
	public static ShowControlDetailDialog newInstance(){
		instance = new ShowControlDetailDialog();
		instance.setStyle(DialogFragment.STYLE_NORMAL, R.style.baseCustomDialog);//设置自定义样式
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialogfragment_highroad_detail_viewpager, container, false);
		
		pager = (ViewPager) view.findViewById(R.id.pager);
		pageNo = (TextView) view.findViewById(R.id.pageNo);
		llSplots = (LinearLayout) view.findViewById(R.id.llSplots);
		pbLoading = (ProgressBar)view.findViewById(R.id.pbLoading);
		
		pageNo.setVisibility(View.GONE);
		
		views = new ArrayList<View>();
		splots = new ArrayList<ImageView>();
		
		// The task later clears and refills this same views list before notifyDataSetChanged.
		adapter = new BasePageAdapter(getActivity(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);
		
		return view;
	}
	
	/**
	 * Keeps the part of the station string before the first slash as the only event id; for
	 * example, 123/4 gives 123. The string must contain a slash, since indexOf returns -1
	 * otherwise and substring(0,-1) throws.
	 */
	public void loadData(RoadStationSiteMDL stationMDL,String eventtype){
		eventPois = new ArrayList<String>();
		this.eventtype = eventtype;
		String pois = stationMDL.getStationevendids();
		pois = pois.substring(0,pois.indexOf("/"));
		eventPois.add(pois);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The fetch runs on every start, but only after loadData has supplied an id.
		if(eventPois!=null&&eventPois.size()>0)
			new GetRoadPoiTask().execute(eventtype);
	}
	
	private class GetRoadPoiTask extends AsyncTask<String, Integer, List<EventMDL>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			pbLoading.setVisibility(View.GONE);
			
			// Pages are rebuilt only for a non-empty result while the fragment is attached, since
			// GetEventView and setSelectSplot need getActivity(); otherwise the earlier pages
			// remain.
			if(result!=null&&result.size()>0&&getActivity()!=null){
				events = result;
				// Clearing first keeps a repeated onStart from doubling the pages and dots.
				views.clear();
				splots.clear();
				llSplots.removeAllViews();
				for (EventMDL event : events) {
					views.add(GetEventView(getActivity(), event));
				}
				
				adapter.notifyDataSetChanged();
				
				// index keeps its default 0 within this class, so the first page opens.
				pager.setCurrentItem(index);
				setSelectSplot(index);
			}
		}
		
		@Override
		protected List<EventMDL> doInBackground(String... params) {
			// The event list is narrowed to the loadData ids, ordered by that id list first.
			JSONObject result = new EventWS().GetTrafficEventsByByLines(0, params[0], 0);
			List<EventMDL> events = new ArrayList<EventMDL>();
			if(JsonUtil.GetJsonStatu(result)){
				List<EventMDL> list = (List<EventMDL>)JsonTransfer.fromJson(result, new TypeToken<List<EventMDL>>(){}.getType());
				for (String poi : eventPois) {
					for (EventMDL event : list) {
						if(poi.equals(event.getEventId())){
							events.add(event);
						}
					}
				}
				
				return events;
			}
			
			// A failed status returns null, and a successful status with no match returns an empty
			// list; onPostExecute shows nothing in either case.
			return null;
		}

	}
	
	/**
	 * Keeps the id of each id/type entry whose type equals eventtype; for example, 12/3 with
	 * eventtype 3 gives 12. Every entry needs a slash, or ids[1] throws.
	 */
	private List<String> GetEventIds(List<String> eventids){
		List<String> list = new ArrayList<String>();
		
		for(int i=0;i<eventids.size();i++){
			String[] ids = eventids.get(i).split("\\/");
			if(eventtype.equals(ids[1])){
				list.add(ids[0]);
			}
		}
		
		return list;
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			setSelectSplot(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * Uses the road short name looked up locally by the event's old road id, and formats the three
	 * times as yyyy-MM-dd HH:mm:ss. It also appends an unselected dot for each page.
	 */
	private View GetEventView(Context mContext,EventMDL eventMDL){
		View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_control_detail, null);
		
		RoadOldMDL road = new RoadOldDAL(mContext).Select(eventMDL.getRoadOldId());
		((TextView)detail.findViewById(R.id.tvRoadName)).setText(road.getShortName());
		
		Drawable draw = getResources().getDrawable(R.drawable.btn_station_contr);
		// setCompoundDrawables draws only within the drawable's bounds, so they are set here
		// first.
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());//里面的数字分别代表图片的 (左，上，右，下)
		((TextView)detail.findViewById(R.id.tvContent)).setCompoundDrawables(draw, null, null, null);
		((TextView)detail.findViewById(R.id.tvContent)).setText(eventMDL.getRemark());
		
		((TextView)detail.findViewById(R.id.tvOcc)).setText(ObjectHelper.Convert2String(eventMDL.getOccTime(), "yyyy-MM-dd HH:mm:ss"));
		((TextView)detail.findViewById(R.id.tvEnd)).setText(ObjectHelper.Convert2String(eventMDL.getOverTime(), "yyyy-MM-dd HH:mm:ss"));
		((TextView)detail.findViewById(R.id.tvDate)).setText(ObjectHelper.Convert2String(eventMDL.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
		
		ImageView splot = new ImageView(getActivity());
		Bitmap bitmap1 = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.base_ic_pager_index_f1);
		splot.setImageBitmap(bitmap1);
		splots.add(splot);
		
		llSplots.addView(splot,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return detail;
	}
	
	/**
	 * Decodes both bitmaps on each call and needs the fragment to be attached.
	 */
	private void setSelectSplot(int position){
		Bitmap bitmap1 = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.base_ic_pager_index_f1);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.base_ic_pager_index_f2);
		
		for(int i=0;i<splots.size();i++){
			if(i!=position){
				splots.get(i).setImageBitmap(bitmap1);
			} else {
				splots.get(i).setImageBitmap(bitmap2);
			}
		}
	}
}
