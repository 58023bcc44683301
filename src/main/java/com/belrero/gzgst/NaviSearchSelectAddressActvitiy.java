/*
 * Lets the user pick an address for the purpose given by the launching intent's "type" extra, by
 * reusing a history entry, searching a keyword, opening favourites or the map, or taking the
 * current location. History rows are read from NaviFavDAL into mylist, which the adapter shares,
 * so loadData must run after init has built both. A chosen point either goes on as a keyword to
 * NaviSearchResultActivity (Other type) or is stored through savePoi under the current type, which
 * closes the screen once the insert succeeds. The location arrives later through afterLocation,
 * and only the first fix is kept.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.belrero.gzgst.adapter.NaviSearchAddressAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.NaviFavMDL;
import com.belrero.gzgst.sqlservice.NaviFavDAL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaviSearchSelectAddressActvitiy extends BaseActivity {

	Button btnBack, btnSearch;
	TextView tvFav, tvMap;
	EditText etSearch;
	ListView lvHistory;
	/**
	 * Rows shown by the adapter, each keyed id, name, seq, coor_x, coor_y and type; the adapter
	 * holds this same list, so it is refilled in place rather than replaced.
	 */
	List<HashMap<String, String>> mylist;
	NaviSearchAddressAdapter adapter;
	/**
	 * Taken from the "type" extra, which the launching intent must supply; it decides whether a
	 * picked row becomes a search or a saved point.
	 */
	String type;
	// Myloc
	TextView tvMyLoc;
	/**
	 * Stays null until the first fix reaches afterLocation and is never overwritten afterwards.
	 */
	AMapLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWidthOutTitle(R.layout.activity_navisearch_selectaddress);
		init();
		loadData();
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		tvFav = (TextView) findViewById(R.id.tvFav);
		tvMap = (TextView) findViewById(R.id.tvMap);
		etSearch = (EditText) findViewById(R.id.etSearch);
		lvHistory = (ListView) findViewById(R.id.lvHistory);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new NaviSearchAddressAdapter(this, mylist);
		lvHistory.setAdapter(adapter);
		type = getIntent().getExtras().getString("type");
		btnBack.setOnClickListener(clickListener);
		btnSearch.setOnClickListener(clickListener);
		tvFav.setOnClickListener(clickListener);
		tvMap.setOnClickListener(clickListener);

		tvMyLoc = (TextView) findViewById(R.id.tvMyLoc);
		tvMyLoc.setOnClickListener(clickListener);

		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mylist directly, which matches the rows because the adapter
				// wraps the same list.
				HashMap<String, String> map = mylist.get(position);
				// For the Other type a history row is reused as a fresh search keyword instead of
				// being saved, and this picker closes behind the result screen.
				if (type.equalsIgnoreCase(NaviSearchActivity.Type_Other)) {
					Bundle bundle = new Bundle();
					bundle.putString("keyword", map.get("name"));
					bundle.putString("type", type);
					bundle.putString("pointtips", "其他");
					openActivity(NaviSearchResultActivity.class, bundle);
					finish();
				} else
					savePoi(map);
			}
		});
		// On a fresh creation mLocation is still null, so a fix is requested here and handled in
		// afterLocation.
		if (mLocation == null) {
			openLocation(true);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnBack) {
				finish();
			} else if (v.getId() == R.id.btnSearch) {
				// Trimming makes whitespace-only input count as empty, which shows a toast instead
				// of opening a search.
				String keyword = etSearch.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					showShortToast("请输入查询内容");
				} else {
					etSearch.setText("");
					Bundle bundle = new Bundle();
					bundle.putString("keyword", keyword);
					bundle.putString("type", type);
					bundle.putString("pointtips", "其他");
					openActivity(NaviSearchResultActivity.class, bundle);
					finish();
				}
			} else if (v.getId() == R.id.tvFav) {
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				openActivity(NaviSearchFavActivity.class, bundle);
				// For home or company the picker closes once favourites opens; for other types it
				// stays on the back stack.
				if(type.equalsIgnoreCase(NaviSearchActivity.Type_Home)||type.equalsIgnoreCase(NaviSearchActivity.Type_Company)){
					finish();
				}
			} else if (v.getId() == R.id.tvMap) {
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				openActivity(NaviSearchMapActivity.class, bundle);
				if(type.equalsIgnoreCase(NaviSearchActivity.Type_Home)||type.equalsIgnoreCase(NaviSearchActivity.Type_Company)){
					finish();
				}
			} else if (v.getId() == R.id.tvMyLoc) {
				// Until a fix has arrived the tap only shows a toast; coordinates become strings
				// by concatenation, so a longitude of 113.26 is stored as "113.26".
				if (mLocation != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", mLocation.getPoiId());
					map.put("name", mLocation.getAddress());
					map.put("seq", "");
					map.put("coor_x", mLocation.getLongitude() + "");
					map.put("coor_y", mLocation.getLatitude() + "");
					map.put("type", type);
					savePoi(map);
				} else {
					showShortToast("正在搜索我的当前位置");
				}
			}
		}
	};

	/**
	 * Copies the row into a NaviFavMDL, always taking the type from the field rather than the
	 * map's own type key, so a history row is saved under the current purpose. The screen closes
	 * only when Insert returns true; otherwise it stays open with no message.
	 */
	private void savePoi(HashMap<String, String> map) {
		NaviFavMDL fav = new NaviFavMDL();
		NaviFavDAL favDAL = new NaviFavDAL(this);
		fav.setName(map.get("name"));
		fav.setCoor_x(map.get("coor_x"));
		fav.setCoor_y(map.get("coor_y"));
		fav.setType(type);
		fav.setSeq(map.get("seq"));
		fav.setPoiid(map.get("id"));
		if (favDAL.Insert(fav)) {
			finish();
		}
	}

	/**
	 * Fills the list from entries of the History type; a null or empty result leaves mylist and
	 * the adapter untouched.
	 */
	private void loadData() {
		NaviFavDAL favDAL = new NaviFavDAL(this);
		List<NaviFavMDL> favList = favDAL
				.SelectByType(NaviSearchActivity.Type_History);
		if (favList != null && favList.size() > 0) {
			mylist.clear();
			for (NaviFavMDL fav : favList) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", fav.getPoiid());
				map.put("name", fav.getName());
				map.put("seq", fav.getSeq());
				map.put("coor_x", fav.getCoor_x());
				map.put("coor_y", fav.getCoor_y());
				map.put("type", fav.getType());
				mylist.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		if (mLocation == null) {
			mLocation = location;
			getCurrApplication().setmLocation(mLocation);
			tvMyLoc.setText(mLocation.getAddress());
		}
	}
}
