/*
 * Shows one service area's details as two tabs, an introduction screen and a picture screen,
 * switched by a radio group instead of the tab indicators. Both tab activities receive the same
 * extras that started this activity.
 */
package com.belrero.gzgst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class ServiceAreaTabActivity extends TabActivity {
	TabHost mTabHost;
	RadioGroup main_radio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_service);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		mTabHost = getTabHost();
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(mChangeRadio);
		Intent iBasic = new Intent(this, ServiceIntroActivity.class);
		// The same extras bundle, such as the poiid from the service list, is forwarded to both
		// tabs.
		iBasic.putExtras(bundle);

		Intent iMovie = new Intent(this, NewServicePicsActivity.class);
		iMovie.putExtras(bundle);

		// Tabs are added in this order, so index 0 is the introduction and index 1 the pictures,
		// as the radio listener expects.
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("简介")
				.setContent(iBasic));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("图集")
				.setContent(iMovie));
	}

	/**
	 * radio监听
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id leaves the current tab unchanged.
			switch (checkedId) {
			case R.id.rbtab1:
				mTabHost.setCurrentTab(0);
				break;
			case R.id.rbtab2:

				mTabHost.setCurrentTab(1);
				break;
			}
		}
	};
}
