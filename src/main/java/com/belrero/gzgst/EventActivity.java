/*
 * Hosts one TrafficEventFragment in base_content under a fixed title, shows a toast when no
 * network is reported, and raises a global traffic-event flag.
 */
package com.belrero.gzgst;

import android.os.Bundle;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.fragment.TrafficEventFragment;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;

public class EventActivity extends BaseActivity {
	TrafficEventFragment eventFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("事件信息");

		eventFragment = new TrafficEventFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, eventFragment).commit();

		if(!ObjectHelper.isNetConnected(this)){
			DialogHelper.showTost(this, "暂无网络...");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, not just on creation, so the flag is true again whenever this
		// screen comes back to the front.
		GlobalData.isTrafficEvent = true;
	}
}
