/*
 * Reuses the search-result list and its click handling, but loadData fills the rows from saved
 * favourites in the NaviFav table instead of running a search. Each row has type Type_Fav and
 * isFav "1".
 */
package com.belrero.gzgst;

import com.belrero.gzgst.model.NaviFavMDL;
import com.belrero.gzgst.sqlservice.NaviFavDAL;
import com.belrero.util.ObjectHelper;

import java.util.List;

/**
 * 收藏的地址，列表和点选同搜索结果：行取自本地收藏(NaviFav表)
 */
public class NaviSearchFavActivity extends NaviSearchResultActivity {

	@Override
	protected void loadData() {
		setTitle("收藏夹");
		List<NaviFavMDL> favList = new NaviFavDAL(this)
				.SelectByType(NaviSearchActivity.Type_Fav);
		if (favList != null) {
			for (NaviFavMDL fav : favList) {
				// 收藏时seq存的是详细地址
				mylist.add(newRow(fav.getPoiid(), fav.getName(), fav.getSeq(),
						ObjectHelper.Convert2Double(fav.getCoor_x()),
						ObjectHelper.Convert2Double(fav.getCoor_y()),
						NaviSearchActivity.Type_Fav, "收藏", "1"));
			}
		}
		// A null or empty favourite list leaves the no-data state shown; the adapter is refreshed
		// in either case.
		if (mylist.size() == 0)
			setPageLoadNoData();
		adapter.notifyDataSetChanged();
	}
}
