/*
 * Lists petrol stations near the user's cached location by running an AMap keyword POI search and
 * turning each result into a string map shown through ServiceAdapter. onCreate wires the list,
 * then searchByKey builds the query and search object and loadData starts page 0.
 * poiSearchListener appends each returned page to mylist. Scrolling to the bottom while idle
 * requests the next page until the result's page count runs out, and tapping a row hands its map
 * to MapPoiActivity.
 */
package com.belrero.gzgst;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belrero.gzgst.adapter.ServiceAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.util.NumberUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyNearGasActivity extends BaseActivity {

	ListView listView;

	ProgressDialog mProgress;

	AMapLocation mLocation;
	/**
	 * Replaced on every searchByKey call; the listener compares each result's query against it, so
	 * only results of the current search are kept.
	 */
	PoiSearch.Query query = null;// Poi查询条件类
	PoiSearch poiSearch = null;// POI搜索
	/**
	 * Rows fed to ServiceAdapter; each page is appended here, so the list grows while paging and
	 * is emptied only in searchByKey.
	 */
	private List<HashMap<String, String>> mylist;// 设置源
	private ServiceAdapter adapter;
	/**
	 * Zero-based page last requested; page 0 uses the page-level loading view, later pages use the
	 * progress dialog.
	 */
	int currentPage = 0;
	/**
	 * Last accepted result, kept for its page count when deciding whether another page exists.
	 */
	PoiResult mCurrentPoiResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentLayout(R.layout.view_listview);
		setTitle("附近加油站");

		listView = (ListView) findViewById(R.id.listView);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new ServiceAdapter(this, mylist);
		listView.setAdapter(adapter);

		// Read once from the application; if null, the search runs with no bound and an empty city
		// code, and every distance is left blank.
		mLocation = getCurrApplication().getCurrlocation();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The whole row HashMap goes over as a Serializable, so the target screen reads
				// the same keys such as "coor_x" and "name".
				bundle.putSerializable("object", (Serializable) mylist.get(position));
				openActivity(MapPoiActivity.class, bundle);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// No paging until a first result has been accepted.
						if (query != null && poiSearch != null
								&& mCurrentPoiResult != null) {
							// Example: with a page count of 3, pages are fetched while currentPage
							// is 0 or 1; at 2, 3 - 1 > 2 fails and the toast shows instead.
							if (mCurrentPoiResult.getPageCount() - 1 > currentPage) {
								currentPage++;
								loadData(currentPage);
							} else {
								showShortToast("没有更多信息");
							}
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Created before searching because loadData and the listener use mProgress for every page
		// after the first.
		initProgressDialog();
		openLocation(true);
		searchByKey("加油站");
	}

	private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
		@Override
		public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
			// Ends whichever loading state loadData started: the page view for page 0, the dialog
			// otherwise.
			if (currentPage == 0) {
				setPageEndLoading();
			} else {
				closeProgressDialog();
			}
		}

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			if (currentPage == 0) {
				setPageEndLoading();
			} else {
				closeProgressDialog();
			}
			// Only rCode 0 counts as success; other codes just end the loading state and leave the
			// list as it was.
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					// Drops results that belong to an older query.
					if (result.getQuery().equals(query)) {// 是否是同一条
						mCurrentPoiResult = result;
						List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
						result.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息
						if (poiItems != null && poiItems.size() > 0) {
							for (int i = 0; i < poiItems.size(); i++) {
								PoiItem poi = poiItems.get(i);
								HashMap<String, String> dataHashMap = new HashMap<String, String>();

								dataHashMap.put("poiid", poi.getPoiId());
								// coor_x holds longitude and coor_y latitude, the same keys the
								// other list screens give ServiceAdapter.
								dataHashMap.put("coor_x", poi.getLatLonPoint()
										.getLongitude() + "");
								dataHashMap.put("coor_y", poi.getLatLonPoint()
										.getLatitude() + "");
								dataHashMap.put("name", poi.getTitle());
								dataHashMap.put("shortname", poi.getAdName());

								double lat = poi.getLatLonPoint().getLatitude();
								double lon = poi.getLatLonPoint()
										.getLongitude();
								String dis = "";
								// Distance is computed only when both coordinates are positive and
								// a location exists; otherwise the row gets "".
								if (lat > 0 && lon > 0 && mLocation != null) {
									LatLng A = new LatLng(lat, lon);
									LatLng B = new LatLng(
											mLocation.getLatitude(),
											mLocation.getLongitude());
									// calculateLineDistance returns metres, so 2345 m becomes
									// 2.345 before NumberUtil.round is given 2 digits.
									dis = NumberUtil.round(
											AMapUtils.calculateLineDistance(A,
													B) / 1000.0f, 2) + "";
								}
								dataHashMap.put("distance", dis);
								dataHashMap.put("type", "加油站");
								dataHashMap.put("address", poi.getAdName());
								mylist.add(dataHashMap);
							}
							adapter.notifyDataSetChanged();
						} else {
							// A page with no POIs switches to the no-data view.
							setPageLoadNoData();
						}
					}
				} 
			}
		}
	};

	/**
	 * Starts a search from scratch: empties the list, builds a 20-per-page query for the
	 * location's city code, bounds it to a radius of 10000 around the location when one is known,
	 * and loads the page held in currentPage, which is 0 on the first call.
	 */
	private void searchByKey(String keyWord) {
		mylist.clear();
		query = new PoiSearch.Query(keyWord, "",
				mLocation != null ? mLocation.getCityCode() : "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询页码
		poiSearch = new PoiSearch(this, query);
		if (mLocation != null) {
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
					mLocation.getLatitude(), mLocation.getLongitude()), 10000));// 设置周边搜索的中心点以及区域
		}
		// The listener must be in place before loadData starts the asynchronous search.
		poiSearch.setOnPoiSearchListener(poiSearchListener);// 设置数据返回的监听器
		loadData(currentPage);
	}

	/**
	 * Sets the page on the shared query so the same PoiSearch fetches it; the search returns
	 * asynchronously and the listener closes the indicator shown here.
	 */
	private void loadData(int pageindex) {
		query.setPageNum(pageindex);
		poiSearch.searchPOIAsyn();
		if (pageindex == 0) {
			setPageLoading();
		} else {
			mProgress.show();
		}
	}

	private void initProgressDialog() {
		mProgress = new ProgressDialog(this);
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(true);
		// The back button can cancel the dialog, but a touch outside it cannot.
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setMessage("正在搜索");
	}

	private void closeProgressDialog() {
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
}
