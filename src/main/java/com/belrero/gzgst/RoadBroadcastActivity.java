/*
 * Shows the traffic broadcast screen by loading its layout into the base activity and setting the
 * title.
 */
package com.belrero.gzgst;

import android.os.Bundle;

import com.belrero.gzgst.common.BaseActivity;

public class RoadBroadcastActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_roadbroadcast);
		setTitle("交通播报");
	}

}
