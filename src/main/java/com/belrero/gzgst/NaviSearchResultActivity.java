/*
 * Searches places by keyword with the AMap POI search and lists them. loadData starts an
 * asynchronous query, and onPoiSearched turns its results into rows through newRow, marking rows
 * already saved as favourites. Subclasses can override loadData to fill mylist another way. A tap
 * saves the row and closes on success when type is home or company; otherwise it expands the
 * tapped row and records it in search history. The current location sets both the search city and
 * each row's distance.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belrero.gzgst.adapter.NaviSearchResultAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.NaviFavMDL;
import com.belrero.gzgst.sqlservice.NaviFavDAL;
import com.belrero.gzgst.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按"keyword"搜索地点的结果。"type"为家或公司时点选一条即保存为该地址；
 * 其他类型点选展开地图、导航按钮，并记入搜索历史。"pointtips"为结果的地点类别
 */
public class NaviSearchResultActivity extends BaseActivity {

	ListView listView;
	/**
	 * Rows are shared with the adapter by reference, so adding rows and then calling
	 * notifyDataSetChanged updates the list.
	 */
	List<HashMap<String, String>> mylist;
	NaviSearchResultAdapter adapter;
	String keyword, type, pointtips;
	AMapLocation mLocation;
	/**
	 * The current query; a result whose query is not this object is treated as a failure.
	 */
	PoiSearch.Query query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		Bundle bundle = getIntent().getExtras();
		keyword = bundle.getString("keyword");
		type = bundle.getString("type");
		pointtips = bundle.getString("pointtips");
		setTitle(keyword);

		listView = (ListView) findViewById(R.id.listView);
		// ArrayList：地图按钮把整个列表序列化传给NaviSearchPoisMapActivity
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new NaviSearchResultAdapter(this, mylist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> map = mylist.get(position);
				if (type.equalsIgnoreCase(NaviSearchActivity.Type_Home)
						|| type.equalsIgnoreCase(NaviSearchActivity.Type_Company)) {
					if (savePoi(map, type))
						finish();
				} else {
					// Only one row is expanded at a time: the tapped row is matched by identity
					// and every other row is collapsed.
					for (HashMap<String, String> row : mylist) {
						row.put("isshow", row == map ? "1" : "0");
					}
					adapter.notifyDataSetChanged();
					// History is written on each tap, but saveHistory skips ids already recorded.
					saveHistory(map);
				}
			}
		});

		// Read before loadData so that the search city and distances can use it; when null, newRow
		// leaves distance empty.
		mLocation = getCurrApplication().getmLocation();
		loadData();
	}

	/**
	 * 在当前城市内搜索(没有定位时全国)，只取第一页
	 */
	protected void loadData() {
		// The category argument is left empty, so the keyword alone drives the search.
		query = new PoiSearch.Query(keyword, "",
				mLocation != null && mLocation.getCityCode() != null ? mLocation
						.getCityCode() : "");
		// Only page 0 with size 20 is requested, so at most 20 rows appear.
		query.setPageSize(20);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(poiSearchListener);
		poiSearch.searchPOIAsyn();
		// The loading state is set after the search starts; onPoiSearched clears it.
		setPageLoading();
	}

	private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
		}

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			// End-of-loading is set first and then replaced by the fail or no-data state where one
			// applies.
			setPageEndLoading();
			// Here rCode 0 counts as success; the identity check drops results belonging to any
			// query other than the current one.
			if (rCode != 0 || result == null || result.getQuery() != query) {
				setPageLoadFail();
				return;
			}
			List<PoiItem> poiItems = result.getPois();
			if (poiItems == null || poiItems.size() == 0) {
				setPageLoadNoData();
				return;
			}
			// 已收藏的地点标为isFav
			List<String> favIds = new ArrayList<String>();
			// Favourite ids are gathered once per result set, so each row's isFav flag is a simple
			// list lookup.
			List<NaviFavMDL> favList = new NaviFavDAL(
					NaviSearchResultActivity.this)
					.SelectByType(NaviSearchActivity.Type_Fav);
			if (favList != null) {
				for (NaviFavMDL fav : favList)
					favIds.add(fav.getPoiid());
			}
			for (PoiItem poi : poiItems) {
				// The address shown is the POI's district name from getAdName; longitude comes
				// before latitude in newRow's arguments.
				mylist.add(newRow(poi.getPoiId(), poi.getTitle(), poi.getAdName(),
						poi.getLatLonPoint().getLongitude(), poi.getLatLonPoint()
								.getLatitude(), type, pointtips,
						favIds.contains(poi.getPoiId()) ? "1" : "0"));
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 结果的一行，键为NaviSearchResultAdapter所读；distance为离当前位置的公里数
	 */
	protected HashMap<String, String> newRow(String id, String name, String address, double lon,
			double lat, String rowType, String pointtype, String isFav) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("name", name);
		map.put("address", address);
		// coor_x为经度，coor_y为纬度
		map.put("coor_x", lon + "");
		map.put("coor_y", lat + "");
		map.put("type", rowType);
		map.put("pointtype", pointtype);
		map.put("isFav", isFav);
		map.put("isshow", "0");
		String dis = "";
		// Distance is skipped when there is no location or either coordinate is not positive, such
		// as a 0,0 point, leaving "" in the row.
		if (mLocation != null && lat > 0 && lon > 0) {
			// calculateLineDistance returns metres; dividing by 1000 and rounding to 2 places
			// gives kilometres, so 12340 m becomes 12.34.
			dis = NumberUtil.round(AMapUtils.calculateLineDistance(
					new LatLng(lat, lon),
					new LatLng(mLocation.getLatitude(),
							mLocation.getLongitude())) / 1000.0f, 2)
					+ "";
		}
		map.put("distance", dis);
		return map;
	}

	/**
	 * 记入搜索历史，已有同一地点时不再记
	 */
	private void saveHistory(HashMap<String, String> map) {
		List<NaviFavMDL> history = new NaviFavDAL(this)
				.SelectByType(NaviSearchActivity.Type_History);
		if (history != null) {
			for (NaviFavMDL fav : history) {
				// Matching is by POI id only, so the same place is not recorded twice even if its
				// name differs.
				if (map.get("id").equals(fav.getPoiid()))
					return;
			}
		}
		savePoi(map, NaviSearchActivity.Type_History);
	}

	/**
	 * Copies a row into a NaviFav record under saveType and returns Insert's result, which the
	 * item click uses to decide whether to close.
	 */
	private boolean savePoi(HashMap<String, String> map, String saveType) {
		NaviFavMDL fav = new NaviFavMDL();
		fav.setName(map.get("name"));
		fav.setCoor_x(map.get("coor_x"));
		fav.setCoor_y(map.get("coor_y"));
		fav.setType(saveType);
		// seq存详细地址
		fav.setSeq(map.get("address"));
		fav.setPoiid(map.get("id"));
		return new NaviFavDAL(this).Insert(fav);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location is turned on at each resume, and each fix is stored on the application object
		// by afterLocation for other screens.
		openLocation(true);
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		getCurrApplication().setmLocation(location);
	}
}
