/*
 * Shows service areas near the device, fetched from ServiceWS once the first location fix arrives.
 * afterLocation starts loadServiceListTask only once; the task calls the web service off the main
 * thread, then maps each JSON entry to a string map with a computed distance and refreshes
 * ServiceAdapter. Tapping a row opens ServiceAreaTabActivity with that row's poiid.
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
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.ServiceWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNearServiceActivity extends BaseActivity {
	ListView lvService;
	private ServiceAdapter sAdapter;
	/**
	 * Rows shared with sAdapter; replaced as a whole on each successful load.
	 */
	private List<HashMap<String, String>> dataList;

	/**
	 * Null until the first fix; afterLocation checks it so that later fixes do not start another
	 * load.
	 */
	AMapLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		setTitle("附近服务区");

		lvService = (ListView) findViewById(R.id.listView);
		dataList = new ArrayList<HashMap<String, String>>();
		sAdapter = new ServiceAdapter(MyNearServiceActivity.this, dataList);
		lvService.setAdapter(sAdapter);
		lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				bundle.putString("poiid", dataList.get(position).get("poiid"));
				openActivity(ServiceAreaTabActivity.class, bundle);
			}
		});

		// No cached location is read here, so the list loads only through afterLocation.
		openLocation(true);
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		if (mLocation == null && location != null) {
			mLocation = location;			
			// "0" reaches GetService unchanged as its third argument.
			new loadServiceListTask().execute("0");
		}
	}

	class loadServiceListTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// When no location is set, null coordinates are sent instead of strings.
			if (mLocation == null) {
				return new ServiceWS().GetService(null, null, params[0], "");
			} else {
				return new ServiceWS().GetService(mLocation.getLatitude() + "",
						mLocation.getLongitude() + "", params[0], "");
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setPageEndLoading();
			// A failed status only shows the server's "msg" text and keeps the rows already shown.
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					JSONArray arr = result.getJSONArray("data");
					// Cleared only after the "data" array has been read, so a missing array leaves
					// the old rows in place.
					dataList.clear();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject object = arr.optJSONObject(i);
						HashMap<String, String> maMap = new HashMap<String, String>();
						maMap.put("poiid", JsonUtil.GetString(object, "poiid"));
						// The service's longitude and latitude are stored under coor_x and coor_y,
						// the keys ServiceAdapter rows share with the other screens.
						maMap.put("coor_x",
								JsonUtil.GetString(object, "longitude"));
						maMap.put("coor_y",
								JsonUtil.GetString(object, "latitude"));
						maMap.put("name", JsonUtil.GetString(object, "name"));
						maMap.put("shortname",
								JsonUtil.GetString(object, "shortname"));
						maMap.put("type", PoiTypeEnum.全部服务区.getCode());
						// Coordinates are parsed from strings; if either is not positive, the
						// distance stays "".
						double lat = ObjectHelper.Convert2Double(JsonUtil
								.GetString(object, "latitude"));
						double lon = ObjectHelper.Convert2Double(JsonUtil
								.GetString(object, "longitude"));
						String dis = "";
						if (lat > 0 && lon > 0
								&& MyNearServiceActivity.this.mLocation != null) {
							LatLng A = new LatLng(lat, lon);
							LatLng B = new LatLng(
									MyNearServiceActivity.this.mLocation
											.getLatitude(),
									MyNearServiceActivity.this.mLocation
											.getLongitude());
							// Metres to kilometres, e.g. 12500 m becomes 12.5, which
							// NumberUtil.round is given with 2 digits.
							dis = NumberUtil.round(
									AMapUtils.calculateLineDistance(A, B) / 1000.0f,2)
									+ "";						
						}
						maMap.put("distance", dis);
						maMap.put("picurl",
								JsonUtil.GetString(object, "picurl"));
						dataList.add(maMap);
					}
					sAdapter.notifyDataSetChanged();
				} catch (Exception ex) {
					// Rows added before the failure stay in the list and are shown.
					sAdapter.notifyDataSetChanged();
					showLongToast("数据加载失败");

				}
			}else{
				showLongToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view shown here is ended at the top of onPostExecute, whatever the
			// outcome.
			setPageLoading();
		}
	}
}
