/*
 * Shows CCTV snapshots near the user in a grid fragment. onCreate puts the fragment in place and
 * requests a location; the first fix with positive latitude and longitude stops further updates
 * and starts loadCCTVTask with longitude then latitude. The task fetches from CctvWS.getNearCCTV
 * in the background, then on the UI thread either fills the grid through getCCTVs or moves the
 * fragment into a failure or no-data state with a toast.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragment.CCTVGridViewFragment;
import com.belrero.gzgst.webservice.CctvWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearCCTVActivity extends BaseActivity {
	// GridView
	CCTVGridViewFragment fragment;
	// Location
	AMapLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new CCTVGridViewFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, fragment)
				.commitAllowingStateLoss();

		// The fragment must exist before init, because init registers callbacks on it.
		openLocation(true);
		init();
	}

	private void init() {
		setTitle("附近快拍");
		fragment.loadMoreInterface(new CCTVGridViewFragment.setLoadMoreInterface() {

			@Override
			public void loadMore() {
			}
		});
		fragment.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

			@Override
			public void load(int page) {
			}
		});
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		if (mLocation == null) {
			// The positive check rejects a 0,0 fix, and with it any position with a negative
			// latitude or longitude.
			if (location.getLatitude() > 0 && location.getLongitude() > 0) {
				mLocation = location;
				// Stops further location callbacks; the non-null mLocation also keeps a later fix
				// from starting a second task.
				disableMyLocation();
				// Longitude goes first; doInBackground reads it as x and latitude as y.
				new loadCCTVTask().execute(mLocation.getLongitude() + "",
						mLocation.getLatitude() + "");
			}
		}
	}

	/**
	 * Builds one CCTV per element of the "data" array, taking its picture file, device id and
	 * name; a missing array yields an empty list rather than null.
	 */
	private List<CCTV> getCCTVs(JSONObject object) {
		List<CCTV> cctvs = new ArrayList<CCTV>();
		JSONArray arr = JsonUtil.GetArr(object, "data");
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				CCTV cctv = new CCTV();
				cctv.setImageurl(JsonUtil.GetString(obj, "picturefile"));
				cctv.setPoiId(JsonUtil.GetString(obj, "deviceid"));
				cctv.setPoiName(JsonUtil.GetString(obj, "name"));
				cctvs.add(cctv);
			}
		}
		return cctvs;
	}

	private class loadCCTVTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.setLoading();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Loading ends before the result is checked, so the spinner is cleared on success and
			// on failure alike.
			fragment.setEndLoading();
			// A null result means the request failed outright; a non-null result with a false
			// status shows the server's msg and the no-data state.
			if (result == null) {
				fragment.setLoadFail();
				showShortToast("网络出错了");
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					List<CCTV> cctvs = getCCTVs(result);
					fragment.loadData(cctvs);
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
					fragment.setLoadingNOdata();
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String x = params[0], y = params[1];
			CctvWS ws = new CctvWS();
			return ws.getNearCCTV(x, y);
		}
	}
}
