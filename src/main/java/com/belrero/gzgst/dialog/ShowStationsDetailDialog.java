/*
 * Shows a paged dialog with one detail page per station. loadData stores the site list, the poi id
 * to open on and the service flag, then a background task looks up each site's poi record. When
 * the task finishes, a detail page is built for each record found, the pager jumps to the record
 * whose id matches, and a "current/total" counter follows the page. onCreateView must have run
 * before the task finishes, because the result path writes into views, adapter, pager and pageNo.
 */
package com.belrero.gzgst.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.RoadStationSiteMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;

import java.util.ArrayList;
import java.util.List;

public class ShowStationsDetailDialog extends DialogFragment {

	ViewPager pager;
	TextView pageNo;
	RelativeLayout rlBackground;
	BasePageAdapter adapter;
	List<View> views;
	List<RoadStationSiteMDL> stationsites;
	List<RoadPoiMDL> stations;
	int index;
	int curpoiid;
	boolean isService=false;
	/**
	 * Holds the instance most recently created by newInstance; each call replaces it.
	 */
	static ShowStationsDetailDialog f; 
	
	/**
	 * Applies the shared custom dialog style before the fragment is shown.
	 */
	public static ShowStationsDetailDialog newInstance() {
		f = new ShowStationsDetailDialog();
		f.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.baseCustomDialog);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.dialogfragment_highroad_detail_viewpager, container,
				false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pageNo = (TextView) view.findViewById(R.id.pageNo);
		rlBackground = (RelativeLayout)view.findViewById(R.id.rlBackground);
		// The adapter holds this same list, so pages added to it later appear only after
		// notifyDataSetChanged.
		views = new ArrayList<View>();
		adapter = new BasePageAdapter(getActivity(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);
		return view;
	}

	/**
	 * With a null or empty list no task starts and the pager stays empty. Example: with three
	 * sites and poiid matching the second record, the dialog opens on page 2 of 3.
	 */
	public void loadData(List<RoadStationSiteMDL> stationMDL,int poiid,boolean isService) {
		this.isService = isService;
		this.stationsites = stationMDL;
		this.curpoiid = poiid;
		if (stationsites != null && stationsites.size() > 0)
			new GetRoadPoiTask().execute("");
	}
	private class GetRoadPoiTask extends
	AsyncTask<String, Integer, List<RoadPoiMDL>> {

@Override
protected void onPostExecute(List<RoadPoiMDL> result) {
	super.onPostExecute(result);
	// If the fragment has been detached by the time the lookup ends, no pages are built.
	if (result != null && result.size() > 0 && getActivity() != null) {
		stations = result;
		for(int i=0;i<stations.size();i++){
			RoadPoiMDL station = stations.get(i);
			// If several records match, the last one wins; if none match, index keeps its previous
			// value, which is 0 on a fresh instance.
			if(station.getPoiId()==curpoiid){
				ShowStationsDetailDialog.this.index = i;
			}
			views.add(GetStationView(getActivity(), station));
		}
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(index);
		// Example: index 1 with three stations shows "2/3".
		pageNo.setText(String.valueOf(index + 1) + "/"
				+ String.valueOf(stations.size()));
	}
}

@Override
protected void onPreExecute() {
	super.onPreExecute();
	
}

@Override
protected List<RoadPoiMDL> doInBackground(String... params) {
	// This local list shadows the field. Sites whose lookup returns null are dropped, so the page
	// count can be lower than the site count, and index counts positions in this filtered list.
	List<RoadPoiMDL> stations = new ArrayList<RoadPoiMDL>();
	for(int i=0;i<stationsites.size();i++){
		// A new DAL is created for each site, and the query runs off the main thread.
		RoadPoiMDL road =new RoadPoiDAL(getActivity()).Select(stationsites.get(i).getPoiId()); 
		if(road!=null)
			stations.add(road);
	}
	return stations;
}}
	private View GetStationView(Context mContext, RoadPoiMDL eventMDL) {
		View detail = null;
		// The flag picks both the page layout and the dialog background. The background is reset
		// for every page, but the value is the same throughout one load.
		if(isService){
			detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_servicedetail_2, null);
			rlBackground.setBackgroundResource(R.drawable.base_memory_white);
		}else{
			detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_servicedetail, null);
			rlBackground.setBackgroundResource(R.drawable.base_memory_bg);
		}
			
		// The page is made transparent so the rlBackground drawable shows through.
		detail.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		RoadOldMDL road = new RoadOldDAL(mContext).Select(eventMDL.getRoadOldId());
		ImageView imgIcon = (ImageView) detail.findViewById(R.id.icon);
		CommonMethod.getCurrApplication(mContext).appImages.DisplayImage(road.getPicurl(), imgIcon, 0,true);
		TextView tvName = (TextView) detail.findViewById(R.id.tvName);
		tvName.setText(eventMDL.getName());
		TextView tvRoadName = (TextView) detail.findViewById(R.id.tvRoadName);
		tvRoadName.setText(road.getShortName());
		TextView tvAddress = (TextView) detail.findViewById(R.id.tvAddress);
		tvAddress.setText(eventMDL.getAddress());
		TextView tvCKCDS = (TextView) detail.findViewById(R.id.tvCKCDS);
		tvCKCDS.setText(String.valueOf(eventMDL.getExportlanes()));
		TextView tvRKCDS = (TextView) detail.findViewById(R.id.tvRKCDS);
		tvRKCDS.setText(String.valueOf(eventMDL.getEntralanes()));
		TextView tvCKETCCDS = (TextView) detail.findViewById(R.id.tvCKETCCDS);
		tvCKETCCDS.setText(String.valueOf(eventMDL.getExportetclanes()));
		TextView tvRKETCCDS = (TextView) detail.findViewById(R.id.tvRKETCCDS);
		tvRKETCCDS.setText(String.valueOf(eventMDL.getEntraetclanes()));
		TextView tvStakes = (TextView) detail.findViewById(R.id.tvStakes);
		// The stake label is "K" followed by the miles value as formatted by Convert2Miles.
		tvStakes.setText("K"+CommonMethod.Convert2Miles(eventMDL.getMiles()));
		Button btnDraw = (Button) detail.findViewById(R.id.btnDraw);
		// The draw and navigation buttons in the shared layout are hidden in this dialog.
		btnDraw.setVisibility(View.GONE);
		Button btnNavi = (Button) detail.findViewById(R.id.btnNavi);
		btnNavi.setVisibility(View.GONE);
		return detail;
	}
	 
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Reads stations.size(), which is set before any page exists, so a page change always
			// has a count to show.
			pageNo.setText(String.valueOf(position + 1) + "/"
					+ String.valueOf(stations.size()));
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
