/*
 * Shows a map of service sites near the device and a cascading filter panel for querying sites.
 * When the map reports a location fix, initMap stores it in mLocation, lon, lat and point, then
 * loadDataTask fetches nearby sites and showOverlays drops one marker per site. At the same time,
 * loadCityDataTask fetches four lookup arrays and builds the area and site-type dialogs. Picking
 * an area builds the city dialog, and picking a city builds the region dialog, so the dialogs must
 * be opened in that order. searchTask reads the shared filter fields (cityid, areaid, type, lon,
 * lat) and needs point to be set before its results arrive.
 */
package com.belrero.gzgst.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.YTCardShopMDL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.MapHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.YTCardWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ETCBusinessNetWorkFragment extends BaseFragment {
	MapView mMapView;// 定义一个MapView
	AMap aMap;
	LocationManagerProxy mAMapLocationManager;
	AMapLocation mLocation;

	/**
	 * Kept so onDestroy can cancel the lookup load if it is still running.
	 */
	loadCityDataTask loadcityTask;//加载网点条件

	/**
	 * Sites from the nearby query. The list is refilled in place and only when the server returns
	 * at least one item.
	 */
	List<YTCardShopMDL> list;
	List<Marker> markers;//当前显示的覆盖物
	//下级
	AlertDialog.Builder cityBuilder;//城市
	/**
	 * Rebuilt by setPlaceDialog each time a city is chosen.
	 */
	AlertDialog.Builder placeBuilder;//区域
	AlertDialog.Builder nwtypeBuilder;//网点类型
	//上级
	AlertDialog.Builder aeraDialog;//片区
	/**
	 * aeraArray and nwtypeArray start empty, so their dialogs are still built with no items when a
	 * lookup fails. cityArray and placeArray stay null until their lookups succeed.
	 */
	JSONArray aeraArray = new JSONArray();
	JSONArray cityArray;
	JSONArray placeArray;
	JSONArray nwtypeArray = new JSONArray();
	
	TextView tvAera;
	TextView tvCity;
	TextView tvPlace;
	TextView tvNWType;
	Button btnQuery;
	Button btnSearch;

	LinearLayout llQuery;
	/**
	 * Each filter value uses "" to mean "not chosen". search() refuses to run while cityid, lon or
	 * lat is still "".
	 */
	String cityid = "";
	/**
	 * Holds the id of the region chosen in the region dialog, not the area. The area id is passed
	 * straight to setCityDialog instead.
	 */
	String areaid = "";
	String type = "";
	String lon = "", lat = "";
	Boolean isShow = false;
	GeoPoint point;
	/**
	 * Fetches sites near the device. The two params are longitude then latitude, in the order
	 * loadData passes them.
	 */
	class loadDataTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			YTCardWS ws = new YTCardWS();
			JSONObject json = ws.getNearSite(params[0], params[1]);
			return json;
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(getActivity(), "正在获取数据");
			super.onPreExecute();
		}

		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			if (JsonUtil.GetJsonStatu(result)) {
				List<YTCardShopMDL> mdl = JsonTransfer.fromJson(result,
						new TypeToken<List<YTCardShopMDL>>() {
						}.getType());
				// An empty reply only shows a toast and leaves the previous list and markers as
				// they were.
				if (mdl == null || mdl.size() == 0) {
					DialogHelper.showTost(getActivity(), "暂无数据");
				} else {
					list.clear();
					list.addAll(mdl);
				}
				// Runs even when nothing new arrived. showOverlays returns early when the list is
				// empty.
				showOverlays();
			} else {
				DialogHelper.showTost(getActivity(), "网络错误，请稍后重试");
			}
			super.onPostExecute(result);
		}
	}

	class loadCityDataTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			// All four lookups run one after another on the worker thread. A failed status just
			// leaves that array at its earlier value.
			JSONObject ytImagejson = new YTCardWS().getUnittollArea();//片区
			JSONObject provincejson = new YTCardWS().getUnittollCity();//城市
			JSONObject issuejson = new YTCardWS().getUnittollRegion();//区域
			JSONObject cardjson = new YTCardWS().getUnittollSiteType();//网点类型
			try {
				if (JsonUtil.GetJsonStatu(ytImagejson)) {
					aeraArray = ytImagejson.getJSONArray("data");
				}
				if (JsonUtil.GetJsonStatu(provincejson)) {
					cityArray = provincejson.getJSONArray("data");
				}
				if (JsonUtil.GetJsonStatu(issuejson)) {
					placeArray = issuejson.getJSONArray("data");
				}
				if (JsonUtil.GetJsonStatu(cardjson)) {
					nwtypeArray = cardjson.getJSONArray("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Nothing is returned because the arrays are written straight into the fragment's
			// fields, which onPostExecute then reads on the UI thread.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(JSONObject result) {
			// Entries that are not objects or lack "areaname" still take a slot, so each dialog
			// index matches the same index in aeraArray.
			String[] aeraStrings = new String[aeraArray.length()];
			for (int i = 0; i < aeraArray.length(); i++) {
				JSONObject json = aeraArray.optJSONObject(i);
				aeraStrings[i] = JsonUtil.GetString(json, "areaname");
			}
			aeraDialog.setTitle("请选择片区");
			// Index 0 is shown as checked, but no area is selected until the user taps an item.
			aeraDialog.setSingleChoiceItems(aeraStrings, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								JSONObject json = aeraArray.getJSONObject(which);
								tvAera.setText(json.getString("areaname"));
								// Builds the city dialog from only the cities whose "areaid"
								// matches this area's "id".
								setCityDialog(JsonUtil.GetString(json, "id"));
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});

			String[] cardStrings = new String[nwtypeArray.length()];
			for (int i = 0; i < nwtypeArray.length(); i++) {
				JSONObject json = nwtypeArray.optJSONObject(i);
				cardStrings[i] = JsonUtil.GetString(json, "name");
			}
			nwtypeBuilder.setTitle("请选择网点类型");
			nwtypeBuilder.setSingleChoiceItems(cardStrings, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								JSONObject json = nwtypeArray.getJSONObject(which);
								// The site-type id goes straight into the filter used by
								// searchTask.
								type = json.getString("id");
								tvNWType.setText(json.getString("name"));
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});
			super.onPostExecute(result);
		}

	}

	/**
	 * Runs the filtered site query. Its params are ignored and it reads cityid, areaid, type, lon
	 * and lat from the fragment.
	 */
	class searchTask extends AsyncTask<String, Integer, List<YTCardShopMDL>> {

		@Override
		protected List<YTCardShopMDL> doInBackground(String... params) {
			YTCardWS ws = new YTCardWS();
			// The fourth argument is always passed as "".
			JSONObject json = ws.querySite(cityid, areaid, type, "", lon, lat);
			List<YTCardShopMDL> mdl = JsonTransfer.fromJson(json,
					new TypeToken<List<YTCardShopMDL>>() {
					}.getType());
			return mdl;
		}

		@Override
		protected void onPostExecute(List<YTCardShopMDL> result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if (result != null) {
				for (YTCardShopMDL item : result) {
					GeoPoint point = ObjectHelper.Convert2GeoPoint(
							item.getArealat(), item.getArealon());
					// GeoPoint holds degrees times one million, so dividing by 1E6 gives degrees
					// again, e.g. 23123456 becomes 23.123456.
					LatLng start = new LatLng((point.getLatitudeE6() / 1E6),
							(point.getLongitudeE6() / 1E6));
					// Uses the fragment's point from the location callback; search() only lets
					// this task start after lon and lat are set, which happens in that same
					// callback.
					LatLng end = new LatLng((ETCBusinessNetWorkFragment.this.point.getLatitudeE6() / 1E6),
							(ETCBusinessNetWorkFragment.this.point.getLongitudeE6()  / 1E6));
					// The distance from MapHelper is turned into text with "km" appended, e.g. 3.2
					// becomes "3.2km".
					item.setDis(String.valueOf(MapHelper.getDistance(
							start, end)) + "km");
				}
				// Results are handed to shared global state rather than drawn on this map.
				GlobalData.YTCard_network = result;

			} else {
				DialogHelper.showTost(getActivity(), "查询出错...");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(getActivity(), "查询中...");
		}

	}

	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning false leaves the map's default marker-click behaviour in place.
			return false;
		}
	};

	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null here makes the map keep its default window frame and ask
			// getInfoContents for the body.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View v = MapHelper.showInfoWindow(getActivity(), mMapView, marker,
					4);
			return v;
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSearch:
				showOrHideSearch();
				break;
			case R.id.tvCity:
				// The city dialog only exists after an area has been picked, so this waits for the
				// area label to be non-empty. The region check below works the same way against
				// the city label.
				if (!"".equals("" + tvAera.getText())) {
					cityBuilder.show();
				} else {
					DialogHelper.showTost(getActivity(), "请先选择片区！");
				}
				break;
			case R.id.tvAera:
				aeraDialog.show();
				break;
			case R.id.tvPlace:
				if (!"".equals("" + tvCity.getText())) {
					placeBuilder.show();
				} else {
					DialogHelper.showTost(getActivity(), "请先选择城市！");
				}
				break;
			case R.id.tvNWType:
				nwtypeBuilder.show();
				break;
			case R.id.btnQuery:
				search();
				break;
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initMap runs before mMapView.onCreate, so the location callback is registered before the
		// map view is started.
		View rootView = setBaseContentLayout(R.layout.view_ytcardmap);
		mMapView = (MapView) rootView.findViewById(R.id.mapView);
		initMap(mMapView);
		mMapView.onCreate(savedInstanceState);

		tvAera = (TextView) rootView.findViewById(R.id.tvAera);
		tvCity = (TextView) rootView.findViewById(R.id.tvCity);
		tvPlace = (TextView) rootView.findViewById(R.id.tvPlace);
		tvNWType = (TextView) rootView.findViewById(R.id.tvNWType);
		btnQuery = (Button) rootView.findViewById(R.id.btnQuery);
		btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
		llQuery = (LinearLayout) rootView.findViewById(R.id.llQuery);
		list = new ArrayList<YTCardShopMDL>();
		markers = new ArrayList<Marker>();

		btnSearch.setOnClickListener(clickListener);
		tvAera.setOnClickListener(clickListener);
		tvCity.setOnClickListener(clickListener);
		tvPlace.setOnClickListener(clickListener);
		tvNWType.setOnClickListener(clickListener);
		btnQuery.setOnClickListener(clickListener);
		aeraDialog = new AlertDialog.Builder(getActivity());
		cityBuilder = new AlertDialog.Builder(getActivity());
		placeBuilder = new AlertDialog.Builder(getActivity());
		nwtypeBuilder = new AlertDialog.Builder(getActivity());
		// The lookup data loads as soon as the view is created, so the filter dialogs are usually
		// filled in before the user opens them.
		loadcityTask = new loadCityDataTask();
		loadcityTask.execute("");
		return rootView;
	}

	/**
	 * The lifecycle overrides pass each event on to MapView, which has to receive them to manage
	 * its own rendering state.
	 */
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	public void onDestroy() {
		super.onDestroy();
		// Once a task is cancelled, its onPostExecute does not run, so no dialogs are built
		// against a destroyed fragment.
		if (loadcityTask != null
				&& loadcityTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadcityTask.cancel(true);
		}
		mMapView.onDestroy();
	}

	/**
	 * The location fix arrives through a callback. If it is null, the progress dialog closes but
	 * lon and lat stay "", so search() stays disabled.
	 */
	private void initMap(MapView mapView) {
		aMap = mMapView.getMap();

		DialogHelper
				.showProgressDialog(ETCBusinessNetWorkFragment.this.getActivity(), "正在定位...");
		MapHelper.setOnGetLocationInterface(new MapHelper.OnGetLocationInterface() {

			@Override
			public void setLocation(AMapLocation amapLocation) {
				DialogHelper.closeProgressDialog();
				if (null != amapLocation) {
					// 定位点：周边网点、查询条件和距离都用它
					mLocation = amapLocation;
					lon = "" + amapLocation.getLongitude();
					lat = "" + amapLocation.getLatitude();
					point = ObjectHelper.Convert2GeoPoint(lat, lon);
					loadData();
					LatLng latlng = new LatLng(amapLocation.getLatitude(),
							amapLocation.getLongitude());
					// Moves the camera to the fix over 1000 ms, with zoom 10, tilt 0 and bearing
					// 30.
					aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition(latlng, 10, 0,
									30)), 1000, null);
					// Location updates stop after the first non-null fix.
					MapHelper.closeLocation();
				}
			}
		});

	}

	/**
	 * isShow mirrors llQuery's visibility, so each press of the search button flips the panel
	 * between shown and hidden.
	 */
	private void showOrHideSearch() {
		if (isShow) {
			llQuery.setVisibility(View.GONE);
			isShow = false;
		} else {
			llQuery.setVisibility(View.VISIBLE);
			isShow = true;
		}
	}

	private void search() {
		if (cityid.equals("") || lon.equals("") || lat.equals("")) {
			return;
		}
		searchTask search = new searchTask();
		search.execute("");
	}

	/**
	 * markers only tracks the markers added in this pass. Each site in list gets one marker placed
	 * at its converted coordinates.
	 */
	private void showOverlays() {
		if (list == null || (list != null && list.size() <= 0)) {
			return;
		}
		markers.clear();

		for (YTCardShopMDL item : list) {
			GeoPoint point = ObjectHelper.Convert2GeoPoint(item.getArealat(),
					item.getArealon());
			LatLng end = new LatLng(point.getLatitudeE6() / 1E6,
					point.getLongitudeE6() / 1E6);

			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(end);
			markerOption.title(item.getAreaname()).snippet(item.getAreatype());
			markerOption.perspective(true);
			markerOption.draggable(true);
			markerOption
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_map_marker));
			markers.add(aMap.addMarker(markerOption));
		}
	}

	/**
	 * mLocation must be set before this is called; the location callback sets it just before
	 * calling here.
	 */
	private void loadData() {
		new loadDataTask().execute("" + mLocation.getLongitude(), ""
				+ mLocation.getLatitude());
	}

	/**
	 * The parameter is the chosen area's id and hides the field of the same name. The field is
	 * cleared separately when a city is picked.
	 */
	private void setCityDialog(String areaid) {
		List<JSONObject> tempList = new ArrayList<JSONObject>();
		for (int i = 0; i < cityArray.length(); i++) {
			JSONObject json = cityArray.optJSONObject(i);
			if (JsonUtil.GetString(json, "areaid").equals(areaid)) {
				tempList.add(json);
			}
		}

		final String[] array1 = new String[tempList.size()];
		// Kept final so the click listener can map the clicked index back to the filtered JSON
		// object.
		final List<JSONObject> list = tempList;
		for (int j = 0; j < tempList.size(); j++) {
			JSONObject json1 = tempList.get(j);
			array1[j] = JsonUtil.GetString(json1, "cityname");
		}

		cityBuilder.setTitle("请选择城市");
		cityBuilder.setSingleChoiceItems(array1, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							tvCity.setText(array1[which]);
							cityid = JsonUtil.GetString(list.get(which), "id");
							// A newly chosen city makes the previously chosen region invalid, so
							// the region id and its label are cleared before the region dialog is
							// rebuilt for the new city.
							ETCBusinessNetWorkFragment.this.areaid = "";
							tvPlace.setText("");
							setPlaceDialog(cityid);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

				});
	}

	private void setPlaceDialog(String cityid) {
		List<JSONObject> tempList = new ArrayList<JSONObject>();
		for (int i = 0; i < placeArray.length(); i++) {
			JSONObject json = placeArray.optJSONObject(i);
			if (JsonUtil.GetString(json, "cityid").equals(cityid)) {
				tempList.add(json);
			}
		}

		// One extra slot holds the "all regions" entry at index 0. For example, 3 matching regions
		// give 4 items.
		final String[] array2 = new String[tempList.size() + 1];
		final List<JSONObject> list = tempList;
		JSONObject json1 = null;
		array2[0] = "全部";
		for (int j = 0; j < tempList.size(); j++) {
			json1 = tempList.get(j);
			array2[j + 1] = JsonUtil.GetString(json1, "name");
		}
		placeBuilder.setTitle("请选择区域");
		placeBuilder.setSingleChoiceItems(array2, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (which == 0) {
								// "" sends no region filter, so the query covers the whole city.
								areaid = "";
							} else {
								// item 0 is "全部", so list entries are shifted by one
								JSONObject json = list.get(which - 1);
								areaid = JsonUtil.GetString(json, "id");
							}
							tvPlace.setText(array2[which]);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

				});
	}
}
