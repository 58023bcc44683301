package com.belrero.gzgst;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belrero.gzgst.adapter.NaviSearchResultAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.NaviFavMDL;
import com.belrero.gzgst.sqlservice.NaviFavDAL;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏的地址。"type"为家或公司时点选一条即保存为该地址；其他类型点选展开地图、导航按钮
 */
public class NaviSearchFavActivity extends BaseActivity {

	ListView listView;
	List<HashMap<String, String>> mylist;
	NaviSearchResultAdapter adapter;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		setTitle("收藏夹");
		type = getIntent().getExtras().getString("type");
		listView = (ListView) findViewById(R.id.listView);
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
					savePoi(map);
				} else {
					// 只展开点中的一行
					for (HashMap<String, String> row : mylist) {
						row.put("isshow", row == map ? "1" : "0");
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		loadData();
	}

	private void loadData() {
		List<NaviFavMDL> favList = new NaviFavDAL(this)
				.SelectByType(NaviSearchActivity.Type_Fav);
		AMapLocation mLocation = getCurrApplication().getmLocation();
		mylist.clear();
		if (favList != null) {
			for (NaviFavMDL fav : favList) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", fav.getPoiid());
				map.put("name", fav.getName());
				// 收藏时seq存的是详细地址
				map.put("address", fav.getSeq());
				map.put("coor_x", fav.getCoor_x());
				map.put("coor_y", fav.getCoor_y());
				map.put("type", NaviSearchActivity.Type_Fav);
				map.put("pointtype", "收藏");
				map.put("isFav", "1");
				map.put("isshow", "0");
				String dis = "";
				double lat = ObjectHelper.Convert2Double(fav.getCoor_y());
				double lon = ObjectHelper.Convert2Double(fav.getCoor_x());
				if (mLocation != null && lat > 0 && lon > 0) {
					dis = NumberUtil.round(AMapUtils.calculateLineDistance(
							new LatLng(lat, lon),
							new LatLng(mLocation.getLatitude(),
									mLocation.getLongitude())) / 1000.0f, 2)
							+ "";
				}
				map.put("distance", dis);
				mylist.add(map);
			}
		}
		if (mylist.size() == 0)
			setPageLoadNoData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 保存为家或公司，成功后关闭
	 */
	private void savePoi(HashMap<String, String> map) {
		NaviFavMDL fav = new NaviFavMDL();
		fav.setName(map.get("name"));
		fav.setCoor_x(map.get("coor_x"));
		fav.setCoor_y(map.get("coor_y"));
		fav.setType(type);
		fav.setSeq(map.get("address"));
		fav.setPoiid(map.get("id"));
		if (new NaviFavDAL(this).Insert(fav)) {
			finish();
		}
	}
}
