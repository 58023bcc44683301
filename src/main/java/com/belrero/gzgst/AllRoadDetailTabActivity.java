/*
 * Shows four tabs for one road, chosen by the roadoldid extra, plus a badge with that road's event
 * count. init reads the extras, looks up the road's short name locally, and hands roadoldid,
 * ShortName and isFav to each tab's activity through one shared bundle. A RadioGroup switches tabs
 * by index, so the order of the addTab calls must match its mapping. Meanwhile loadEventCountTask
 * fetches the counts for all roads and reveals the badge only for this road.
 */
package com.belrero.gzgst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllRoadDetailTabActivity extends TabActivity {

	Button btnEventcount;// 该高速事件数量

	TabHost mTabHost;
	RadioGroup main_radio;

	loadEventCountTask eventCountTask;
	String roadOldid = "";
	String ShortName = "";
	String EventCount = "";
	String index = "";

	boolean isFav = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_favroaddetail);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras with roadoldid as a string; AllHighwayActivity
		// supplies it along with isFav set to false.
		roadOldid = bundle.getString("roadoldid");

		isFav = bundle.getBoolean("isFav");

		GlobalData.isTrafficEvent = false;
		GlobalData.isLoadRoadList = false;
		// ShortName stays empty when no local record has this id.
		RoadOldMDL mdl = new RoadOldDAL(this).Select(ObjectHelper.Convert2Int(roadOldid));
		if (mdl != null) {
			ShortName = mdl.getShortName();
		}
		// 记住的高速换成本次打开的高速(同AllHighwayActivity), 各页显示的就是这条高速
		if (GlobalData.Highway_SelectedRaod != null)
			GlobalData.Highway_SelectedRaod = mdl;
		mTabHost = getTabHost();

		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(mChangeRadio);
		btnEventcount = (Button) findViewById(R.id.btnEventcount);

		// The count fetch runs on a background thread while the tabs are set up below.
		eventCountTask = new loadEventCountTask();
		eventCountTask.execute("");
		Intent IRoute = null;
		Intent IMore = null;
		Intent ILive = null;
		Intent IMap = null;
		// One bundle is put into all four intents, so every tab receives the same road id, name
		// and favourite flag.
		Bundle myBundle = new Bundle();
		myBundle.putString("roadoldid", roadOldid);
		myBundle.putString("ShortName", ShortName);
		myBundle.putBoolean("isFav", isFav);

		ILive = new Intent(this, SimpleTrafficLiveSiteActivity.class);
		ILive.putExtras(myBundle);

		IRoute = new Intent(this, FavRoadSnapShotActivity.class);
		IRoute.putExtras(myBundle);

		IMore = new Intent(this, FavRoadEventActivity.class);
		IMore.putExtras(myBundle);

		IMap = new Intent(this, FavRoadMapActivity.class);
		IMap.putExtras(myBundle);

		// Tabs get indexes 0 to 3 in the order added, namely live, events, snapshots and map, and
		// mChangeRadio relies on that order.
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("高速快览")
				.setContent(ILive));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("高速事件")
				.setContent(IMore));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("高速快拍")
				.setContent(IRoute));

		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("高速地图")
				.setContent(IMap));
	}

	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			// Unknown ids fall to default and leave the current tab unchanged.
			switch (arg1) {
			case R.id.rbtab1:
				mTabHost.setCurrentTab(0);
				break;
			case R.id.rbtab2:
				mTabHost.setCurrentTab(1);
				break;
			case R.id.rbtab3:
				mTabHost.setCurrentTab(2);
				break;
			case R.id.rbtab4:
				mTabHost.setCurrentTab(3);
				break;

			default:
				break;
			}

		}
	};

	private class loadEventCountTask extends
			AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			try {
				if (json != null) {
					JSONArray jsarr = json.getJSONArray("data");
					for (int i = 0; i < jsarr.length(); i++) {
						JSONObject myJson = (JSONObject) jsarr.opt(i);
						String id = JsonUtil.GetString(myJson,
								"roadoldid");
						// Ids are compared as strings, so they must match exactly as sent; for
						// example 12 does not equal 012.
						if (roadOldid.equals(id)) {
							String EventCount = JsonUtil.GetString(myJson,
									"type1");
							// A count of zero or less leaves the badge in its layout state, and
							// the loop stops at the first matching road with a positive count.
							if (ObjectHelper.Convert2Int(EventCount) > 0) {
								btnEventcount.setVisibility(View.VISIBLE);
								btnEventcount.setText(EventCount);
								break;
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json=new EventWS().GetRoadOldEvent();
			// Same status check as in AllHighwayActivity; a failed status becomes null, and
			// onPostExecute then does nothing.
			if(!JsonUtil.GetJsonStatu(json))
			{
				json=null;
			}
			return json;
		}

	}

}
