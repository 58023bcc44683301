/*
 * Builds a list of road POIs for given POI ids, each with its straight-line distance from a set
 * point, in one of two row layouts chosen by isStation. onCreate picks ChargeStationListAdapter or
 * ServiceListAdapter over nearbystationlist. setPoint stores the origin, and loadData stores the
 * ids and starts loadDataTask, which builds rows on a worker thread and appends them in
 * onPostExecute. setPoint has to come before loadData for rows with coordinates, since mPoint is
 * read during the background work.
 */
package com.belrero.gzgst.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.ChargeStationListAdapter;
import com.belrero.gzgst.adapter.ServiceListAdapter;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearTollFragment extends BaseFragment {

	List<String> idStrings;
	private ArrayList<HashMap<String, String>> nearbystationlist;
	ChargeStationListAdapter adapter;
	ServiceListAdapter adapter1;
	private List<RoadPoiMDL> stations;
	String newRoadName = "";
	LatLng mPoint;
	private PullToRefreshListView lvRoad;
	/**
	 * Chooses both the adapter and the row fields; it stays false when the no-argument constructor
	 * is used.
	 */
	boolean isStation;
	private Context mContext;
	
	/**
	 * The given context, not getActivity(), is used for the adapters and every DAL lookup; a
	 * fragment that the system recreates uses its activity.
	 */
	public NearTollFragment(Context context,boolean isStatioin) {
		this.isStation=isStatioin;
		mContext=context;

	}

	public NearTollFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = setBaseContentLayout(R.layout.view_nearbystation);

		nearbystationlist=new ArrayList<HashMap<String, String>>();
		// Falls back to the activity when the no-argument constructor left mContext unset.
		if (mContext == null) {
			mContext = getActivity();
		}
		lvRoad = (PullToRefreshListView) view.findViewById(R.id.lvLineStation);
		if(isStation){
			adapter = new ChargeStationListAdapter(mContext, nearbystationlist);
			lvRoad.setAdapter(adapter);
		}else{
			adapter1 = new ServiceListAdapter(mContext, nearbystationlist);
			lvRoad.setAdapter(adapter1);
		}
		
		lvRoad.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh ends at once without reloading anything.
				lvRoad.onRefreshComplete();
			}

		});
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (itemClickInterface != null && nearbystationlist != null) {
					// The position is shifted by one, so arg2 of 1 selects row 0 of
					// nearbystationlist.
					HashMap<String, String> item = nearbystationlist
							.get(arg2 - 1);
					itemClickInterface.onItemClick(arg0, arg1, arg2, arg3, item);
				}
			}
		});
	}
	
	public void setPoint(LatLng point) {
		mPoint = point;
	}
	
	
	public void loadData(List<String> ids){
		// Each call starts a new task whose rows are appended to those already shown, because
		// nearbystationlist is never cleared.
		idStrings = ids;
		new loadDataTask().execute("");
	}
	
	class loadDataTask extends AsyncTask<String, String, ArrayList<HashMap<String, String>>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			setEndLoading();
			// The rows are built on the worker thread and added to the adapter's list here.
			nearbystationlist.addAll(result);
			// Results are added before this check, so the no-data state appears only when there
			// are no rows at all, old or new.
			if(nearbystationlist.size()==0){
				setLoadingNOdata();
			}else{
				if (isStation) {
					adapter.notifyDataSetChanged();
				}else{
					adapter1.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (isStation) {
				// All POIs are read once and matched to each id by comparing the id with the POI
				// id as a string; rows follow the order of ids, and a repeated id yields a
				// repeated row.
				stations = new RoadPoiDAL(mContext).Select();
				for (String id : idStrings) {
					for (RoadPoiMDL roadPoiMDL : stations) {
						if (id.equals(roadPoiMDL.getPoiId() + "")) {
							HashMap<String, String> map = new HashMap<String, String>();

							map.put("ServiceAreaName", roadPoiMDL.getName());
							map.put("PointType", roadPoiMDL.getPointType());
							map.put("PoiId", roadPoiMDL.getPoiId() + "");
							String miles = "";
							String coor_x="";
							String coor_y="";
							// Without both coordinates the row gets an empty distance and empty
							// coor_x and coor_y; otherwise coor_y is parsed as latitude and coor_x
							// as longitude.
							if (roadPoiMDL.getCoor_y() != null
									&& roadPoiMDL.getCoor_x() != null) {
								coor_x=roadPoiMDL.getCoor_x();
								coor_y=roadPoiMDL.getCoor_y();
								double lat = Double.parseDouble(roadPoiMDL.getCoor_y());
								double lon = Double.parseDouble(roadPoiMDL.getCoor_x());
								LatLng startPoint = mPoint;
								LatLng endPoint = new LatLng(lat, lon);
								// calculateLineDistance gives metres, so 12345 m becomes 12.345 km
								// before NumberUtil.round with 2 digits, and the text ends in 公里.
								miles = NumberUtil
										.round(
												AMapUtils
														.calculateLineDistance(
																startPoint,
																endPoint) / 1000.0F,
												2)
										+ "公里";
							}
							map.put("Miles", miles);
							map.put("IsTag", "0");
							map.put("isShow", "");
							// One RoadOldDAL lookup per row supplies the road's short name.
							RoadOldMDL oldMDL = new RoadOldDAL(mContext).Select(roadPoiMDL.getRoadOldId());
							map.put("roadname", oldMDL.getShortName());
							map.put("coor_x", coor_x);
							map.put("coor_y", coor_y);
							map.put("roadname", oldMDL.getShortName());
							map.put("address", roadPoiMDL.getAddress());
							map.put("phone", roadPoiMDL.getPhone());
							// Station rows also carry lane counts, entrance and exit names and the
							// external road.
							map.put("exportlanes",
									roadPoiMDL.getExportetclanes() + "");
							map.put("entralanes", roadPoiMDL.getEntralanes()
									+ "");
							map.put("exportetclanes",
									roadPoiMDL.getExportetclanes() + "");
							map.put("entraetclanes",
									roadPoiMDL.getEntraetclanes() + "");
							map.put("exportnames", roadPoiMDL.getExportnames());
							map.put("entranames", roadPoiMDL.getEntranames());
							map.put("externalroad", roadPoiMDL.getExternalroad());
							rows.add(map);
						}
					}
				}
				// Station rows are returned here, so the code below runs only for service-area
				// rows.
				return rows;
			}
			stations = new RoadPoiDAL(mContext).Select();
			for (String id : idStrings) {
				for (RoadPoiMDL roadPoiMDL : stations) {
					if (id.equals(roadPoiMDL.getPoiId() + "")) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("ServiceAreaName", roadPoiMDL.getName());
						map.put("PointType", roadPoiMDL.getPointType());
						map.put("PoiId", roadPoiMDL.getPoiId() + "");
						String miles = "";
						String coor_x="";
						String coor_y="";
						if (roadPoiMDL.getCoor_y() != null
								&& roadPoiMDL.getCoor_x() != null) {
							coor_x=roadPoiMDL.getCoor_x();
							coor_y=roadPoiMDL.getCoor_y();
							double lat = Double.parseDouble(roadPoiMDL.getCoor_y());
							double lon = Double.parseDouble(roadPoiMDL.getCoor_x());
							LatLng startPoint = mPoint;
							LatLng endPoint = new LatLng(lat, lon);
							miles = NumberUtil.round(
									AMapUtils.calculateLineDistance(
											startPoint, endPoint) / 1000.0F, 2)
									+ "公里";
						}
						map.put("Miles", miles);
						map.put("IsTag", "0");
						map.put("isShow", "");
						RoadOldMDL oldMDL = new RoadOldDAL(mContext).Select(roadPoiMDL.getRoadOldId());
						map.put("roadname", oldMDL.getShortName());
						map.put("coor_x", coor_x);
						map.put("coor_y", coor_y);
						// Address, phone and the services1 text come from a further RoadPoiDAL
						// lookup by this POI id.
						RoadPoiMDL	mdl = new RoadPoiDAL(mContext)
								.Select(roadPoiMDL.getPoiId());
						map.put("address", mdl.getAddress());
						map.put("phone", mdl.getPhone());
						// parknum is always empty for service-area rows.
						map.put("parknum", "");
						map.put("services1", mdl.getRemark());
						rows.add(map);
					}
				}
			}
			return rows;
		}
		
	}

}
