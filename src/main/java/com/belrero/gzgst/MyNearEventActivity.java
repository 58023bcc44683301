/*
 * Shows nearby traffic events in an EventFragment, loaded from EventWS for the current location. A
 * location cached on the application is used at once. Otherwise openLocation is requested, and
 * afterLocation starts the first load when a fix arrives. The fragment's refresh callback repeats
 * the same query once a location is known.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragment.EventFragment;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyNearEventActivity extends BaseActivity {

	EventFragment eventFragment;
	List<EventMDL> listevent = new ArrayList<EventMDL>();
	AMapLocation mLocation = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("附近事件");
		eventFragment = new EventFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.base_content,
						eventFragment).setTransition(
						FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commitAllowingStateLoss();
		
		mLocation = getCurrApplication().getCurrlocation();
		if (mLocation==null)
			openLocation(true);
		else
			new loadmynearevent().execute(mLocation.getLongitude() + "",mLocation.getLatitude() +"");
		// The page index is ignored: each refresh repeats the query for the stored location and
		// does nothing before one is known.
		eventFragment.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
			@Override
			public void load(int pageIndex) {
				if (mLocation!=null)
				new loadmynearevent().execute(mLocation.getLongitude() + "",mLocation.getLatitude() +"");
			}
		});
	}
	

	
	@Override
	protected void afterLocation(AMapLocation location) {
		// Only the first fix is used, and it is also cached on the application, where onCreate
		// reads it.
		if (this.mLocation==null && location!=null)
		{
			this.mLocation = location;
			getCurrApplication().setCurrlocation(location);
			new loadmynearevent().execute(location.getLongitude() + "",location.getLatitude() +"");
		}
	}
	private class loadmynearevent extends
	AsyncTask<String, Void, JSONObject> {

@SuppressWarnings("unchecked")
@Override
protected void onPostExecute(JSONObject result) {
	super.onPostExecute(result);
	// Loading ends on any reply; a null result leaves the list and the fragment as they were.
	eventFragment.setEndLoading();
	if (result != null) {
		listevent.clear();
		eventFragment.setHideListFoot(true);

		if (result == null) {
			eventFragment.setLoadFail();
		} else if (JsonUtil.GetJsonStatu(result)) {
			// The parsed list replaces listevent; a null or empty list shows the no-data state
			// instead.
			listevent = (List<EventMDL>) JsonTransfer.fromJson(result,
					new TypeToken<List<EventMDL>>() {
					}.getType());
			if (listevent != null && listevent.size() != 0) {
				eventFragment.loadData(listevent);
				eventFragment.setHideListFoot(true);
			} else {
				eventFragment.setLoadingNOdata();
			}

		} else {
			showShortToast(JsonUtil.GetString(result, "msg"));

		}

	}
}

@Override
protected void onPreExecute() {
	super.onPreExecute();
	eventFragment.setLoading();
}

@Override
protected JSONObject doInBackground(String... params) {
	// params are longitude, then latitude, as strings, which is the order every execute call in
	// this class uses.
	String x =  params[0];
	String y =  params[1];
	JSONObject result = new EventWS().getNearEvent(x ,y);
	return result;
}

}
}
