/*
 * Shows traffic events near the device in a NewEventFragment, chosen through a bottom RadioGroup.
 * Checking the event button reuses the loaded events, fetches events for the cached location, or
 * starts locating; afterLocation then stops locating and fetches. loadmynearevent calls EventWS
 * off the main thread, parses the JSON into EventMDL objects with Gson and swaps the fragment in.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.fragment.NewEventFragment;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyNewNearActivity extends BaseActivity {

	RadioButton rbevent;

	RadioGroup rgp;
	NewEventFragment allroadfragment;

	/**
	 * Last parsed events; while non-empty, checking the button again shows them without a new
	 * request.
	 */
	List<EventMDL> listevent = new ArrayList<EventMDL>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentLayout(R.layout.newnearlayout);
		init();
	}

	private void init() {
		rgp = (RadioGroup) findViewById(R.id.rgbottom);
		rbevent = (RadioButton) findViewById(R.id.rbevent);
		rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbevent) {
					if (CurrApplication.getInstance_2().getCurrlocation() != null) {
						if (listevent != null && listevent.size() > 0) {
							gotoeventfragmen(listevent);
						} else {
							// Longitude goes first and latitude second, read as x and y in
							// doInBackground.
							new loadmynearevent().execute(String.valueOf(
									CurrApplication.getInstance_2()
											.getCurrlocation().getLongitude()),
									String.valueOf(CurrApplication
											.getInstance_2()
											.getCurrlocation().getLatitude()));
						}
					} else {
						enableMyLocation();
					}
				}
			}
		});
		// Called after the listener is attached, so this check triggers the first load.
		rbevent.setChecked(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the activity instead of popping fragments from the back
		// stack.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void gotoeventfragmen(List<EventMDL> listevent) {
		allroadfragment = NewEventFragment.newInstance(listevent);
		// Each call puts a new fragment built from the list into flcontent.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flcontent, allroadfragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		// Locating stops after the fix, so one fix leads to one fetch.
		this.disableMyLocation();
		new loadmynearevent().execute(String.valueOf(location.getLongitude()),
				String.valueOf(location.getLatitude()));
	}

	private class loadmynearevent extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closecusProgressDialog();
			if (result != null) {
				// Emptied for any non-null result, so a failed status leaves the list empty and
				// the next check of the button fetches again.
				listevent.clear();
				if (JsonUtil.GetJsonStatu(result)) {
					// The TypeToken gives JsonTransfer.fromJson the generic List<EventMDL> type,
					// and the parsed list replaces the field's list object.
					listevent = (List<EventMDL>) JsonTransfer.fromJson(result,
							new TypeToken<List<EventMDL>>() {
							}.getType());
					gotoeventfragmen(listevent);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showCustomerDialog("正在加载...", MyNewNearActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String x = params[0];
			String y = params[1];
			JSONObject result = new EventWS().getNearEvent(x, y);
			return result;
		}
	}
}
