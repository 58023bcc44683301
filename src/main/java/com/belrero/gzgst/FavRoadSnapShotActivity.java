/*
 * Shows the camera snapshots of one road in a grid fragment, filled from the local device table.
 * Cameras without a picture file are skipped. Paging happens in memory: cctvPois holds every
 * eligible camera and showcctvs holds the shown prefix, which grows six at a time. The first
 * resume runs setPicTask behind a progress dialog, and a non-empty result triggers loadFirstCCTV.
 * Later resumes reload only when the globally selected road differs from the current one.
 */
package com.belrero.gzgst;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CompoundButton;

import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.adapter.SnapShotFavAdapter;
import com.belrero.gzgst.common.BaseHighwayActivity;
import com.belrero.gzgst.common.DeviceTypeEnum;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.fragment.CCTVGridViewFragment;
import com.belrero.gzgst.model.CctvMDL;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DataTrasferUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 实时路况->收藏里路段的监控抓拍
 */
public class FavRoadSnapShotActivity extends BaseHighwayActivity {

	/**
	 * The grid fragment that shows the snapshots; it is placed into content_frame at the end of
	 * init.
	 */
	CCTVGridViewFragment cctv;

	boolean isFirst = true;
	boolean ispause;
	/** 路段oldid */
	String roadOldid;

	/** 路段shortname */
	String ShortName;
	/** 路段是否收藏 */
	boolean isFav;

	SnapShotFavAdapter adapter;
	ArrayList<HashMap<String, String>> favCctvList;
	/**
	 * showcctvs is always a prefix of cctvPois, built by slicing from its current size up to
	 * pageindex * pagesize.
	 */
	List<CCTV> showcctvs;
	List<DevicePoiMDL> cctvPois;

	CompoundButton tempButton;
	RoadOldMDL oldRoad;
	ProgressDialog mProgress;

	/**
	 * pageindex counts the in-memory pages shown, and pagesize is the slice width.
	 */
	int pageindex = 1;
	int pagesize = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseHighwayContentView(R.layout.frame_content);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadCCTV();
		Log.e("FavRoadSnapShotActivity", "loadCCTV()");
	}

	private void init() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		roadOldid = bundle.getString("roadoldid");
		isFav = bundle.getBoolean("isFav");
		RoadOldMDL road = new RoadOldDAL(this).Select(ObjectHelper
				.Convert2Int(roadOldid));
		if (road != null) {
			ShortName = road.getNewCode() + road.getShortName();
		}

		cctvPois = new ArrayList<DevicePoiMDL>();
		favCctvList = new ArrayList<HashMap<String, String>>();
		showcctvs = new ArrayList<CCTV>();
		loadFav(roadOldid, isFav);

		initProgressDialog();
		cctv = new CCTVGridViewFragment(this);
		cctv.setMode(CCTVGridViewFragment.MODE_ONE_IMG);
		cctv.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
			@Override
			public void load(int pageIndex) {
				// A pull-to-refresh re-reads the local table and restarts from page 1.
				loadFirstCCTV();
			}
		});

		cctv.loadMoreInterface(new CCTVGridViewFragment.setLoadMoreInterface() {
			@Override
			public void loadMore() {
				// With 14 eligible cameras and 6 shown, pageindex becomes 2 and indexes 6 to 11
				// are added, giving 12. The next call adds 12 and 13, and after that the toast
				// appears.
				if (showcctvs.size() < cctvPois.size()) {
					pageindex++;
					List<CCTV> cctvs = new ArrayList<CCTV>();
					for (int i = showcctvs.size(); i < cctvPois.size()
							&& i < pageindex * pagesize; i++) {
						DevicePoiMDL device = cctvPois.get(i);
						CCTV cctv = new CCTV();
						cctv.setPoiName(device.getName());
						cctv.setPoiId(device.getDeviceId() + "");
						cctv.setImageurl(device.getPicturefile());
						cctvs.add(cctv);
					}
					showcctvs.addAll(cctvs);
					cctv.loadData(showcctvs);
				} else {
					showShortToast("没有更多");
				}
			}
		});
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, cctv).commit();
	}

	private void loadCCTV() {

		setFavButton(GlobalData.Highway_IsAlreadyFav);
		if (GlobalData.Highway_SelectedRaod != null && !roadOldid
				.equals(GlobalData.Highway_SelectedRaod.getRoadOldId() + "")) {
			roadOldid = GlobalData.Highway_SelectedRaod.getRoadOldId() + "";
			ShortName = GlobalData.Highway_SelectedRaod.getShortName();
			loadData(roadOldid, isFav);
			setTitle(ShortName);
			loadFirstCCTV();
		} else if (isFirst) {
			loadData(roadOldid, isFav);
			setTitle(ShortName);
			new setPicTask().execute("");
			isFirst = false;
		}
	}

	private void loadFirstCCTV() {
		pageindex = 1;
		showcctvs.clear();
		cctv.clearCCTV();
		// cctvPois is refilled before slicing. Because showcctvs was just cleared, the loop takes
		// indexes 0 to 5.
		getCCTVs();
		List<CCTV> cctvs = new ArrayList<CCTV>();
		for (int i = showcctvs.size(); i < cctvPois.size()
				&& i < pageindex * pagesize; i++) {
			DevicePoiMDL device = cctvPois.get(i);
			CCTV cctv = new CCTV();
			cctv.setPoiName(device.getName());
			cctv.setPoiId(device.getDeviceId() + "");
			cctv.setImageurl(device.getPicturefile());
			cctvs.add(cctv);
		}
		showcctvs.addAll(cctvs);
		cctv.loadData(showcctvs);
	}

	private void getCCTVs() {
		List<DevicePoiMDL> pois = new DevicePoiDAL(this).SelectTypeByRoadid(
				roadOldid, DeviceTypeEnum.CCTV.getCode());
		cctvPois.clear();
		if (pois != null && pois.size() > 0) {
			for (DevicePoiMDL poi : pois) {
				// Cameras with an empty picture file are left out of both the count and the
				// paging.
				if (!TextUtils.isEmpty(poi.getPicturefile())) {
					cctvPois.add(poi);
				}
			}
		}
	}

	private void initProgressDialog() {
		mProgress = new ProgressDialog(this);
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setMessage("加载中...");
	}

	@Override
	public void listSelected(RoadOldMDL road) {
		loadCCTV();
	}

	private class setPicTask extends AsyncTask<String, Integer, List<CctvMDL>> {

		@Override
		protected void onPostExecute(List<CctvMDL> result) {
			super.onPostExecute(result);
			// A failed read marks the grid as failed, and an empty list shows "no data". Both
			// checks apply only while pageindex is 1.
			if (result == null) {
				if (pageindex == 1) {
					cctv.setLoadFail();
				}
			} else if (result.size() == 0 && pageindex == 1) {
				cctv.setLoadingNOdata();
			} else {
				cctv.setEndLoading();
				List<CCTV> cctvs = DataTrasferUtil.getFavCCTV(result,
						FavRoadSnapShotActivity.this);
				// The grid is filled only if the converted favourite list is non-empty.
				if (cctvs == null || cctvs.size() <= 0) {
				} else {
					loadFirstCCTV();
				}

			}
			// The dialog is closed on every path of onPostExecute.
			DialogHelper.closeIOSProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showIOSProgressDialog("加载中...",
					FavRoadSnapShotActivity.this);
			super.onPreExecute();
		}

		@Override
		protected List<CctvMDL> doInBackground(String... arg0) {
			List<CctvMDL> list = null;
			try {

				list = new ArrayList<CctvMDL>();
				List<DevicePoiMDL> pois = new DevicePoiDAL(FavRoadSnapShotActivity.this)
						.SelectTypeByRoadid(roadOldid, DeviceTypeEnum.CCTV.getCode());
				// A null query result is iterated as an empty list, and each camera is marked as
				// not favourite.
				for (DevicePoiMDL device : pois != null ? pois : new ArrayList<DevicePoiMDL>()) {
					if (TextUtils.isEmpty(device.getPicturefile())) {
						continue;
					}
					CctvMDL cctv = new CctvMDL();
					cctv.setCctvid(device.getDeviceId() + "");
					cctv.setIsfavorite("0");
					cctv.setPicturefile(device.getPicturefile());
					list.add(cctv);
				}
			} catch (Exception ex) {
				list = null;
			}
			return list;
		}
	}

	@Override
	public void roadFav() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
	}
}
