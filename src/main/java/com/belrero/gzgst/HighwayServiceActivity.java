/*
 * Shows the highway-services hub: a row of shortcut links to other screens, a one-time guide
 * overlay, and a list of nearby service areas and assistance points. init wires the views and then
 * calls openLocation. afterLocation takes the first location, keeps it in mLocation and starts
 * loadNearTask. That task fetches both kinds of nearby points in the background and turns them
 * into string maps with getPois. The same datas list backs the adapter and the item-click handler,
 * which branches on each entry's "type" value, and the top shortcut area is hidden while the list
 * is scrolled past its first row.
 */
package com.belrero.gzgst;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belrero.gzgst.adapter.HighwayServiceAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.gzgst.webservice.ServiceWS;
import com.belrero.stickylistheaders.StickyListHeadersListView;
import com.belrero.util.JsonUtil;
import com.belrero.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HighwayServiceActivity extends BaseActivity {
	TextView tvService, tvETC, tvSave, tvPhone, tvSite, tvSpecial, tvMall,
			tvSaveFast,tvWeather;
	StickyListHeadersListView listView;
	View header;
	ImageView ivLoading, ivtest, ivtouch;
	AMapLocation mLocation;
	TextView tvBaseTitle;
	Button btnBaseLeft;
	LinearLayout llTop;
	SharedPreferences sp;

	HighwayServiceAdapter adapter;
	/**
	 * Changed only on the UI thread, in onPostExecute; the click handler reads it by list
	 * position, so its order must match the adapter's rows.
	 */
	List<HashMap<String, String>> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because every findViewById call there reads from it.
		setBaseContentLayoutWidthOutTitle(R.layout.activity_highwayservice);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		tvService = (TextView) findViewById(R.id.tvService);
		tvETC = (TextView) findViewById(R.id.tvETC);
		tvSave = (TextView) findViewById(R.id.tvSave);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvSite = (TextView) findViewById(R.id.tvSite);
		tvSpecial = (TextView) findViewById(R.id.tvSpecial);
		tvMall = (TextView) findViewById(R.id.tvMall);
		tvSaveFast = (TextView) findViewById(R.id.tvSaveFast);
		tvWeather=(TextView)findViewById(R.id.tvWeather);
		listView = (StickyListHeadersListView) findViewById(R.id.listview);
		tvBaseTitle = (TextView) findViewById(R.id.tvBaseTitle);
		ivLoading = (ImageView) findViewById(R.id.ivLoading);
		ivtest = (ImageView) findViewById(R.id.ivtest);
		ivtouch = (ImageView) findViewById(R.id.ivtouch);
		btnBaseLeft = (Button) findViewById(R.id.btnBaseLeft);
		llTop = (LinearLayout) findViewById(R.id.llTop);

		tvBaseTitle.setText("高速服务");
		datas = new ArrayList<HashMap<String, String>>();

		// 无实体菜单键的机型使用另一张操作提示图
		if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
			ivtest.setBackgroundResource(R.drawable.bg_main_test_4_1);
		}
		sp = getSharedPreferences(GlobalData.File_Common_Name, MODE_PRIVATE);
		// The default is an empty string when the key is absent, which means the guide has not
		// been dismissed yet, so the overlay is shown; any non-empty value hides it.
		String isFirst = sp.getString(GlobalData.Name_Guide_2, "");
		if (!TextUtils.isEmpty(isFirst)) {
			ivtest.setVisibility(View.GONE);
		} else {
			ivtest.setVisibility(View.VISIBLE);
		}
		ivtouch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true marks each touch on ivtouch as consumed, so the event stream
				// stops at this view.
				return true;
			}
		});
		tvService.setOnClickListener(clickListener);
		tvETC.setOnClickListener(clickListener);
		tvSave.setOnClickListener(clickListener);
		tvPhone.setOnClickListener(clickListener);
		tvSite.setOnClickListener(clickListener);
		tvSpecial.setOnClickListener(clickListener);
		ivtest.setOnClickListener(clickListener);
		btnBaseLeft.setOnClickListener(clickListener);
		tvMall.setOnClickListener(clickListener);
		tvSaveFast.setOnClickListener(clickListener);
		tvWeather.setOnClickListener(clickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only entries tagged "save" or "service" by getPois open a screen, compared
				// without case; a save point passes its poiid under the key "deviceid", a service
				// under "poiid".
				if (datas.get(position).get("type")
						.equalsIgnoreCase("save")) {
					Bundle bundle = new Bundle();
					bundle.putString("deviceid", datas.get(position)
							.get("poiid"));
					openActivity(QTCardServicePoiMapActivity.class, bundle);
				} else if (datas.get(position).get("type")
						.equalsIgnoreCase("service")) {
					Bundle bundle = new Bundle();
					bundle.putString("poiid", datas.get(position).get("poiid"));
					openActivity(ServiceAreaTabActivity.class, bundle);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int last = view.getLastVisiblePosition();
				int first = view.getFirstVisiblePosition();
				Log.e("(first,last)", first + "," + last);
				// Checked only when the scroll state changes, not on every scrolled frame. llTop
				// shows while the first row is visible (first is 0) and hides once it has scrolled
				// off; for example, first = 3 hides it.
				if (first <= 0) {
					if (llTop.getVisibility() == LinearLayout.GONE) {
						llTop.setVisibility(LinearLayout.VISIBLE);
					}
				} else {
					if (llTop.getVisibility() == LinearLayout.VISIBLE) {
						llTop.setVisibility(LinearLayout.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Posted so the read happens after the view has been laid out; reading the measured height
		// directly in init would still give 0.
		llTop.post(new Runnable() {

			@Override
			public void run() {
				height = llTop.getMeasuredHeight();
			}
		});
		// Loading the list waits for afterLocation, so nothing is fetched until a location
		// arrives.
		openLocation(true);
	}

	int height = 0;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id: each shortcut opens its screen, the left title button closes
			// this one, and any other id does nothing.
			if (v.getId() == R.id.tvService)
				openActivity(ServiceAreaActivity.class);
			else if (v.getId() == R.id.tvETC)
				openActivity(ETCTabActivity.class);
			else if (v.getId() == R.id.tvSave)
				openActivity(AssistancePoiActivity.class);
			else if (v.getId() == R.id.tvPhone)
				openActivity(CustomerPhoneActivity.class);
			else if (v.getId() == R.id.tvSite)
				openActivity(SiteActivity.class);
			else if (v.getId() == R.id.tvSpecial)
				openActivity(SpecialityActivity.class);
			else if (v.getId() == R.id.btnBaseLeft)
				finish();
			else if (v.getId() == R.id.tvMall)
				openActivity(MallActivity.class);
			else if (v.getId() == R.id.tvSaveFast)
				openActivity(SaveFastActivity.class);
			else if (v.getId() == R.id.tvWeather){
				String tag="贵阳";
				Bundle bundle=new Bundle();
				bundle.putString("tag", tag);
				openActivity(WeatherNewActivity.class,bundle);
			}
			else if (v.getId() == R.id.ivtest) {
				// Writing "1" makes the key non-empty, so init hides the guide on every later
				// visit. The view is set to GONE only after 1000 ms, which matches the fade's
				// duration.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(GlobalData.Name_Guide_2, "1");
				editor.commit();
				ObjectAnimator.ofFloat(ivtest, "alpha", 1, 0)
						.setDuration(1000).start();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ivtest.setVisibility(View.GONE);
					}
				}, 1000);
			}
		}
	};

	/**
	 * 异步加载数据，更新界面
	 */
	private class loadNearTask extends
			AsyncTask<String, Integer, List<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ivLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			super.onPostExecute(result);
			ivLoading.setVisibility(View.GONE);
			// An empty result leaves the previous rows and adapter as they were; otherwise datas
			// is refilled and a new adapter is set over it.
			if (result.size() > 0) {
				datas.clear();
				datas.addAll(result);
				adapter = new HighwayServiceAdapter(HighwayServiceActivity.this,
						datas);
				listView.setAdapter(adapter);
			}
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(String... params) {

			String latitude = params[0];
			String longitude = params[1];
			// The two requests run one after the other off the UI thread. Service entries are
			// added before save entries, which fixes the order of the list.
			JSONObject json_service = new ServiceWS().GetNearService(latitude,
					longitude);
			JSONObject json_save = new ServiceWS().GetNearSave(latitude,
					longitude);
			List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			List<HashMap<String, String>> temp;

			temp = getPois(json_service, "service");
			if (temp.size() > 0) {
				data.addAll(temp);
			}
			temp = getPois(json_save, "save");
			if (temp.size() > 0) {
				data.addAll(temp);
			}
			return data;
		}

	}

	/**
	 * Turns the "data" array of a response into one map per item, or returns an empty list when
	 * the array is missing or empty. distance is the straight-line distance from mLocation in
	 * kilometres: 12345 m gives 12.345 before NumberUtil.round keeps two places. It stays empty
	 * when there is no location or either coordinate is not positive.
	 */
	private List<HashMap<String, String>> getPois(JSONObject json,
			String poitype) {

		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		JSONArray arr = JsonUtil.GetArr(json, "data");
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject tempJson = arr.optJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("poiid", JsonUtil.GetString(tempJson, "poiid"));
				map.put("name", JsonUtil.GetString(tempJson, "name"));
				map.put("longitude", JsonUtil.GetString(tempJson, "longitude"));
				map.put("latitude", JsonUtil.GetString(tempJson, "latitude"));
				map.put("shortname", JsonUtil.GetString(tempJson, "shortname"));
				map.put("picurl", JsonUtil.GetString(tempJson, "picurl"));

				String disStr = "";
				double lat = ObjectHelper.Convert2Double(JsonUtil.GetString(
						tempJson, "latitude"));
				double lon = ObjectHelper.Convert2Double(JsonUtil.GetString(
						tempJson, "longitude"));
				if (mLocation != null && lat > 0 && lon > 0) {
					LatLng start = new LatLng(lat, lon);
					LatLng end = new LatLng(mLocation.getLatitude(),
							mLocation.getLongitude());
					float dis = AMapUtils.calculateLineDistance(start, end)
							/ 1000;
					disStr = NumberUtil.round(dis, 2) + "";
				}
				map.put("distance", disStr);
				map.put("type", poitype);
				// Id and address depend on poitype: services take their address from shortname,
				// save points from address.
				if (poitype.equalsIgnoreCase("service")) {
					map.put("Id", "1");
					map.put("address", JsonUtil.GetString(tempJson, "shortname"));
				} else if (poitype.equalsIgnoreCase("save")) {
					map.put("Id", "2");
					map.put("address", JsonUtil.GetString(tempJson, "address"));
				}
				data.add(map);
			}
			return data;
		} else
			return data;
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		// Only the first non-null location is used. mLocation is set before the task starts, so
		// getPois can measure distances against it, and disableMyLocation is called afterwards.
		if (mLocation == null && location != null) {
			mLocation = location;
			new loadNearTask().execute(location.getLatitude() + "",
					location.getLongitude() + "");
			disableMyLocation();
		}
	}

}
