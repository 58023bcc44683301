/*
 * A two-page favourites screen: page 0 lists favourite highway sections in a HighRoadFragment, and
 * page 1 shows favourite cameras in a CCTVGridViewFragment. A radio group and the ViewPager are
 * kept in step by two listeners, and switching to a page triggers its load. The text on the right
 * title button serves as the current mode. It opens the road favourites screen on page 0 and
 * toggles the grid's delete mode on page 1. loadRoadDataTask merges the server's favourite road
 * ids with local RoadOldDAL records and event counts. loadCCTVDataTask resolves favourite camera
 * ids through DevicePoiDAL and then fetches picture data per device. Deleting a camera reloads the
 * grid in delete mode.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.belrero.adapter.FragmentAdapter;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.fragments.CCTVGridViewFragment;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragment.HighRoadFragment;
import com.belrero.gzgst.model.CctvMDL;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DataTrasferUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.CctvWS;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavActivity extends BaseActivity {
	List<Fragment> views;
	FragmentAdapter adapter;

	private ViewPager pager;
	private RadioGroup rbgEventType;
	private RadioButton rb0, rb1;

	HighRoadFragment highway;
	CCTVGridViewFragment cctv;
	private List<CCTV> cctvs;
	private List<RoadOldMDL> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentLayout(R.layout.activity_myfav);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		setTitle("我的关注");

		pager = (ViewPager) findViewById(R.id.pager);
		rbgEventType = (RadioGroup) findViewById(R.id.rbgEventType);
		rb0 = (RadioButton) findViewById(R.id.rb0);
		rb1 = (RadioButton) findViewById(R.id.rb1);

		views = new ArrayList<Fragment>();
		highway = new HighRoadFragment();
		cctv = new CCTVGridViewFragment();
		views.add(highway);
		views.add(cctv);
		adapter = new FragmentAdapter(getSupportFragmentManager(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(pageChangeListener);
		rbgEventType.setOnCheckedChangeListener(changeListener);

		// The button's label decides what a click does, so the labels set here and in
		// changeListener must match the strings compared in onClick.
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setText("高速收藏");
		getRightButton().setBackgroundResource(0);
		getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = ((Button) v).getText().toString();
				if (text.equalsIgnoreCase("高速收藏")) {
					openActivity(FavRoadActivity.class);
				} else if (text.equalsIgnoreCase("编辑")) {

					cctv.showDelete();

					getRightButton().setText("完成");
				} else if (text.equalsIgnoreCase("完成")) {

					getRightButton().setText("编辑");

					cctv.hideDelete();
				}
			}
		});

		// This delayed load only fetches if dataList is still null after 500 ms; a load already
		// started from onResume has set it by then.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadRoadData();
			}
		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// userid is refreshed on each resume and is the id that deletefavcctv and its follow-up
		// reload use.
		userid = getCurrApplication().getUserLoginer(this).getUserid();

		// dataList is reset only while page 0 is shown, so returning from the road favourites
		// screen refetches the highway list.
		if (pager.getCurrentItem() == 0) {
			dataList = null;
			loadRoadData();
		}
	}

	String userid = "";
	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Moving to the camera page resets the label to edit and hides the delete controls, so
			// the grid always starts outside delete mode.
			if (checkedId == R.id.rb0) {
				pager.setCurrentItem(0);
				getRightButton().setText("高速收藏");
			} else if (checkedId == R.id.rb1) {
				pager.setCurrentItem(1);

				getRightButton().setText("编辑");
				cctv.hideDelete();
			}
		}
	};
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Swiping checks the matching radio button and loads that page's data.
			if (position == 0) {
				rb0.setChecked(true);
				loadRoadData();
			} else if (position == 1) {
				rb1.setChecked(true);
				loadCCTVData();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	/**
	 * Given to the camera fragment so it can ask for a reload; the index argument is ignored.
	 */
	BaseFragment.IFragmentRefreshInterface refreshInterface = new BaseFragment.IFragmentRefreshInterface() {

		@Override
		public void load(int index) {
			cctvs = null;
			loadCCTVData();
		}
	};

	private void loadRoadData() {

		// dataList doubles as a load flag: once a task has started it is non-null, and further
		// calls do nothing until onResume clears it.
		if (dataList == null) {
			new loadRoadDataTask().execute(getCurrApplication()
					.getUserLoginer(this).getUserid());
		}
	}

	private void loadCCTVData() {
		if (cctvs == null) {
			new loadCCTVDataTask().execute(getCurrApplication()
					.getUserLoginer(this).getUserid());
		}
	}

	/**
	 * params[0] is the camera id and an optional params[1] the display mode. After a success
	 * status the grid is reloaded with the same mode; a failed deletion shows nothing.
	 */
	class deletefavcctv extends AsyncTask<String, String, JSONObject>{
    	
    	String dmode="";
		@Override
		protected JSONObject doInBackground(String... params) {
			if(params.length>1)dmode=params[1];
			return new CctvWS().deleteFavouriteCCTV(userid,params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if(JsonUtil.GetJsonStatu(result)){
				showShortToast("取消收藏成功！");
    			new loadCCTVDataTask().execute(userid,dmode);
			}
			super.onPostExecute(result);
		}
    	
    }
	/** 我收藏的CCTV分类 */
	class loadCCTVDataTask extends AsyncTask<String, String, List<CctvMDL>> {
		String dmode="";
		@Override
		protected List<com.belrero.gzgst.model.CctvMDL> doInBackground(
				String... params) {
			// Both web calls take params[0], the user id; the second converts it to an int.
			JSONObject json = new CctvWS().getFavouriteCCTV(params[0]);
			if(params.length>1)dmode=params[1];
			if (JsonUtil.GetJsonStatu(json)) {
				try {
					JSONArray jarray = json.getJSONArray("data");
					List<DevicePoiMDL> datas = new ArrayList<DevicePoiMDL>();
					// Favourite ids with no local DevicePoiDAL record are skipped, so the grid
					// shows only cameras known on the device.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject obj = jarray.getJSONObject(i);
						String cctvid = JsonUtil.GetString(obj, "cctvid");
						int id = ObjectHelper.Convert2Int(cctvid);
						DevicePoiMDL poiMDL = new DevicePoiDAL(MyFavActivity.this).Select(id);
						if (poiMDL != null)
							datas.add(poiMDL);
					}

					List<CctvMDL> cctv = new ArrayList<CctvMDL>();
					// One picture request is made per matched device, in sequence, and every
					// returned list is appended. A false status for one device just leaves out its
					// cameras.
					for (DevicePoiMDL devicePoiMDL : datas) {
						JSONObject cctvobj = new CctvWS().GetCCTVPictureURL(
								devicePoiMDL.getDeviceId() + "",
								ObjectHelper.Convert2Int(params[0]));
						if (JsonUtil.GetJsonStatu(cctvobj)) {

							List<CctvMDL> tmpCCTVs = JsonTransfer.fromJson(
									cctvobj, new TypeToken<List<CctvMDL>>() {
									}.getType());

							cctv.addAll(tmpCCTVs);
						}
					}

					return cctv;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// null is returned on a false favourites status or a JSONException; a favourites list
			// that matches nothing yields an empty list instead.
			return null;
		}

		@Override
		protected void onPostExecute(List<CctvMDL> result) {
			super.onPostExecute(result);

			cctv.setEndLoading();

			// A null result and an empty result both show the fragment's no-data state.
			if (result == null || result.size() == 0) {
				cctv.setLoadingNOdata();
			} else {
				cctv.setRefreshInterface(refreshInterface);
				List<CCTV> showcctvs = DataTrasferUtil.getFavCCTV(result,
						MyFavActivity.this);
				cctv.setInterface(new CCTVDialog.ICCTVDialogInfaterface() {

					@Override
					public void onRightClick(CCTV data, int index) {

					}

					@Override
					public void onLeftClick(CCTV data, CompoundButton button,
							boolean isCheck) {
					}

					@Override
					public void delFav(String id) {
						// Deletion passes "delete" as the mode so the reload comes back with
						// delete controls still marked.
						new deletefavcctv().execute(id,"delete");
					}
				});
				// In delete mode each converted CCTV gets the tag "showdelelte" before loading;
				// otherwise the converted list is loaded as it is.
				if(dmode.equals("delete")){
					if(showcctvs!=null){
	    				List<CCTV> cctvs=new ArrayList<CCTV>();
	    				for (CCTV cctv2 : showcctvs) {
							cctv2.setTag("showdelelte");
							cctvs.add(cctv2);
						}
	    				cctv.loadData(cctvs);
		    		}
				}else{
					cctv.loadData(showcctvs);
				}
				
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cctv.setLoading();
		}

	}

	/*
	 * 收藏高速事件
	 */
	class loadRoadDataTask extends
			AsyncTask<String, String, List<RoadOldMDL>> {

		@Override
		protected List<RoadOldMDL> doInBackground(String... params) {
			// Two requests run: one for all road event counts and one for the user's favourite
			// road ids.
			JSONObject json = new EventWS().GetRoadOldEvent();
			JSONObject favJson = new UserWS().GetUserHighWayFav(params[0]);
			List<RoadOldMDL> list = new ArrayList<RoadOldMDL>();
			// Assigned before filling, so loadRoadData treats a load as done as soon as this task
			// runs.
			dataList = list;
			try {
				JSONArray jarray = favJson.getJSONArray("data");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject obj = jarray.getJSONObject(i);
					String roadoldid = JsonUtil.GetString(obj, "roadoldid");
					// A non-numeric id makes parseInt throw. The catch below ends the loop and
					// keeps the records found so far.
					int id = Integer.parseInt(roadoldid);
					RoadOldMDL oldMDL = new RoadOldDAL(MyFavActivity.this).Select(id);
					if (oldMDL != null)
						list.add(oldMDL);
				}
			} catch (Exception e) {
			}

			try {
				JSONArray jarray = json.getJSONArray("data");
				/* 根据返回的数据进行匹配，获取事件数量 */
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject obj = (JSONObject) jarray.opt(i);
					int roadOldId = ObjectHelper.Convert2Int(JsonUtil
							.GetString(obj, "roadoldid"));
					int eventCount = ObjectHelper.Convert2Int(JsonUtil
							.GetString(obj, "type1"));
					int conCount = ObjectHelper.Convert2Int(JsonUtil
							.GetString(obj, "type2"));
					// Counts are copied onto each favourite with the same id; e.g. an entry with
					// roadoldid "12", type1 "3" and type2 "1" gives record 12 an eventCount of 3
					// and a conCount of 1. Favourites with no matching entry keep their counts
					// unchanged.
					for (RoadOldMDL oldMDL : list) {
						if (oldMDL != null
								&& oldMDL.getRoadOldId() == roadOldId) {
							oldMDL.setConCount(conCount);
							oldMDL.setEventCount(eventCount);
						}
					}
				}

			} catch (Exception e) {

			}
			
			return list;
		}

		@Override
		protected void onPostExecute(List<RoadOldMDL> result) {
			super.onPostExecute(result);
			highway.setEndLoading();
			if (result == null || result.size() == 0)
				highway.setLoadingNOdata();
			else {
				highway.loadData(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			highway.setLoading();
		}
	}
}
