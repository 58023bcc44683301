/*
 * Lists toll stations near the device by asking LineWS for nearby roads. Each station is enriched
 * with lane counts, road code and mileage from local tables through RoadPoiDAL and RoadOldDAL.
 * onCreate uses the application's cached location when there is one, or starts locating, and
 * afterLocation takes the first fix and caches it. loadStationListTask fetches off the main thread
 * and rebuilds the list on the main thread, and tapping a row passes its whole map to
 * MapPoiActivity.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belrero.gzgst.adapter.ServiceAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNearStationActivity extends BaseActivity {
	ListView lvStation;
	private List<HashMap<String, String>> dataList;
	private ServiceAdapter adapter;

	/**
	 * Set once, from the cache or the first fix; later fixes are ignored.
	 */
	AMapLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentLayout(R.layout.view_listview);
		setTitle("附近收费站");

		lvStation = (ListView) findViewById(R.id.listView);

		dataList = new ArrayList<HashMap<String, String>>();
		adapter = new ServiceAdapter(this, dataList);
		lvStation.setAdapter(adapter);

		// When a cached location exists, the list loads at once and afterLocation ignores any
		// later fix because mLocation is already set.
		mLocation = getCurrApplication().getCurrlocation();
		if (mLocation == null) {
			openLocation(true);
		} else {
			// Parameters are latitude then longitude, the order doInBackground reads them in.
			new loadStationListTask().execute(mLocation.getLatitude() + "",
					mLocation.getLongitude() + "");
		}

		lvStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("object", (Serializable) dataList.get(position));
				openActivity(MapPoiActivity.class, bundle);
			}
		});
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		if (mLocation == null && location != null) {
			mLocation = location;
			// Saves the fix on the application, where getCurrlocation hands it to screens that
			// read the cached location.
			getCurrApplication().setCurrlocation(location);
			new loadStationListTask().execute(mLocation.getLatitude() + "",
					mLocation.getLongitude() + "");
		}
	}

	class loadStationListTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String lat = params[0];
			String lon = params[1];
			// getRoadNearby takes longitude first, so the two parameters are swapped here.
			return new LineWS().getRoadNearby(lon, lat);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setPageEndLoading();
			// A null result shows the fail view; a failed status only shows the server message.
			if (result == null) {
				setPageLoadFail();
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					try {
						dataList.clear();
						JSONObject jsonObject = result.getJSONObject("data");
						JSONArray stationArray = jsonObject
								.getJSONArray("stationid");
						for (int i = 0; i < stationArray.length(); i++) {
							JSONObject object = stationArray.getJSONObject(i);
							HashMap<String, String> dataHashMap = new HashMap<String, String>();

							// The stationid is stored as poiid and is also used below as the
							// integer key into the local station table.
							dataHashMap.put("poiid",
									JsonUtil.GetString(object, "stationid"));
							dataHashMap.put("coor_x",
									JsonUtil.GetString(object, "coor_x"));
							dataHashMap.put("coor_y",
									JsonUtil.GetString(object, "coor_y"));
							dataHashMap.put("name",
									JsonUtil.GetString(object, "name"));

							// coor_y is read as latitude and coor_x as longitude for the distance
							// check.
							double lat = ObjectHelper.Convert2Double(JsonUtil
									.GetString(object, "coor_y"));
							double lon = ObjectHelper.Convert2Double(JsonUtil
									.GetString(object, "coor_x"));
							String dis = "";
							if (lat > 0 && lon > 0 && mLocation != null) {
								LatLng A = new LatLng(lat, lon);
								LatLng B = new LatLng(
										mLocation.getLatitude(),
										mLocation.getLongitude());
								dis = NumberUtil.round(
										AMapUtils.calculateLineDistance(A, B) / 1000.0f, 2)
										+ "";
							}
							// Each row needs two local lookups: the station record by its id, then
							// the road record by that station's road id. Together they fill exit,
							// entrance, address, stack and shortname.
							RoadPoiDAL pdal = new RoadPoiDAL(
									MyNearStationActivity.this);
							RoadPoiMDL pmdl = pdal
									.Select(ObjectHelper
											.Convert2Int(JsonUtil.GetString(
													object, "stationid")));
							RoadOldDAL ddal = new RoadOldDAL(
									MyNearStationActivity.this);
							RoadOldMDL roadOldMDL = ddal.Select(pmdl
									.getRoadOldId());

							dataHashMap.put("distance", dis);
							dataHashMap.put("type", PoiTypeEnum.收费站.getCode());
							// Example: 4 exit lanes and 2 ETC lanes give "出口车道数：4    出口ETC车道数：2".
							dataHashMap.put("exit",
									"出口车道数：" + pmdl.getExportlanes() + "    "
											+ "出口ETC车道数："
											+ pmdl.getExportetclanes());
							dataHashMap.put("entrance",
									"入口车道数：" + pmdl.getEntralanes() + "    "
											+ "入口ETC车道数："
											+ pmdl.getEntraetclanes());
							dataHashMap.put(
									"address",
									roadOldMDL.getNewCode()
											+ roadOldMDL.getShortName());

							// Mileage from CommonMethod.Convert2Miles, prefixed with "K".
							dataHashMap.put("stack",
									"K"
											+ CommonMethod.Convert2Miles(pmdl
													.getMiles()));

							// shortname and address hold the same road code plus short name.
							dataHashMap.put(
									"shortname",
									roadOldMDL.getNewCode()
											+ roadOldMDL.getShortName()); 
							dataList.add(dataHashMap);
						}
						adapter.notifyDataSetChanged();
						// A successful reply with an empty array shows the no-data view.
						if (dataList.size() == 0) {
							setPageLoadNoData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dataList.clear();
						adapter.notifyDataSetChanged();
						setPageLoadFail();
					}
				}else{
					showLongToast(JsonUtil.GetString(result, "msg"));
				}
			}

		}
	}
}
