/*
 * Entry screen for destination search, with a search row plus home and company rows backed by the
 * local NaviFav table. onResume reloads the saved home and company, so an address chosen on the
 * selection screen shows on return. Tapping an unset row opens selection, tapping a set one
 * navigates there from the current location, and a long press reopens selection. Located fixes go
 * into mLocation and are copied to the application object so the result and map screens can read
 * them.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.Navi;
import com.belrero.gzgst.model.NaviFavMDL;
import com.belrero.gzgst.sqlservice.NaviFavDAL;
import com.belrero.util.ObjectHelper;

import java.util.List;

/**
 * 导航搜索：搜索目的地，回家、去公司。
 * Type_XXX为NaviFav表type列的值，也是选择地址时传的"type"
 */
public class NaviSearchActivity extends BaseActivity {
	/** 搜索历史 */
	public static final String Type_History = "0";
	/** 收藏地址 */
	public static final String Type_Fav = "1";
	/** 家 */
	public static final String Type_Home = "2";
	/** 公司 */
	public static final String Type_Company = "3";
	/** 其他(搜索目的地) */
	public static final String Type_Other = "4";

	TextView tvSearch, tvHome, tvCompany;
	/**
	 * The latest saved home and company rows, or null when none exist; refreshed in every onResume
	 * and read by the click listener.
	 */
	NaviFavMDL home, company;
	/**
	 * Starts as the application's last known location and is replaced by each fix in
	 * afterLocation; it stays null until one is available.
	 */
	AMapLocation mLocation;
	Navi navi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_navisearch);
		setTitle("导航搜索");
		setRightText("设置");
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvHome = (TextView) findViewById(R.id.tvHome);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvSearch.setOnClickListener(clickListener);
		tvHome.setOnClickListener(clickListener);
		tvCompany.setOnClickListener(clickListener);
		tvHome.setOnLongClickListener(longClickListener);
		tvCompany.setOnLongClickListener(longClickListener);
		navi = new Navi(this);
		mLocation = getCurrApplication().getmLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 选择地址页保存后回到这里，重新读取家和公司
		home = lastOfType(Type_Home);
		company = lastOfType(Type_Company);
		// A null entry shows the prompt to set it instead of a name.
		tvHome.setText(home == null ? "家：点击设置" : "家：" + home.getName());
		tvCompany.setText(company == null ? "公司：点击设置" : "公司："
				+ company.getName());
		// onPause会关闭定位，每次回来重新打开
		openLocation(true);
	}

	/**
	 * 该类型最后保存的一条，没有时为null
	 */
	private NaviFavMDL lastOfType(String type) {
		// The last element of the returned list is used; a null or empty list yields null, which
		// the screen treats as not set.
		List<NaviFavMDL> list = new NaviFavDAL(this).SelectByType(type);
		if (list == null || list.size() == 0)
			return null;
		return list.get(list.size() - 1);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tvSearch) {
				selectAddress(Type_Other);
			} else if (v.getId() == R.id.tvHome) {
				// With no saved home the tap opens selection; otherwise it navigates at once.
				if (home == null)
					selectAddress(Type_Home);
				else
					naviTo(home);
			} else if (v.getId() == R.id.tvCompany) {
				if (company == null)
					selectAddress(Type_Company);
				else
					naviTo(company);
			}
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Only the home and company rows get this listener, so any id other than tvHome means
			// company.
			selectAddress(v.getId() == R.id.tvHome ? Type_Home : Type_Company);
			return true;
		}
	};

	/**
	 * 导航设置
	 */
	@Override
	protected void onRightClick(View v) {
		openActivity(NaviSearchSettingActivity.class);
	}

	private void selectAddress(String type) {
		Bundle bundle = new Bundle();
		// The "type" extra tells the selection screen which NaviFav type to save under; Type_Other
		// means a destination to navigate to rather than save.
		bundle.putString("type", type);
		openActivity(NaviSearchSelectAddressActvitiy.class, bundle);
	}

	/**
	 * 从当前位置导航到保存的地址，coor_y为纬度，coor_x为经度
	 */
	private void naviTo(NaviFavMDL fav) {
		// Without a fix there is no start point, so the user is asked to wait instead of
		// navigating.
		if (mLocation == null) {
			showShortToast("正在定位，请稍候");
			return;
		}
		// LatLng takes latitude first, hence coor_y before coor_x; for example, coor_x "106.71"
		// and coor_y "26.57" become LatLng(26.57, 106.71).
		LatLng end = new LatLng(ObjectHelper.Convert2Double(fav.getCoor_y()),
				ObjectHelper.Convert2Double(fav.getCoor_x()));
		navi.launchNavigator(true, mLocation, end);
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		mLocation = location;
		// 搜索结果页的导航按钮用这个位置
		getCurrApplication().setmLocation(location);
	}
}
