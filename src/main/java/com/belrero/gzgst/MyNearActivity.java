/*
 * Hosts four tabs, each running its own activity for nearby events, service areas, toll stations
 * and gas stations. The screen switches between the tabs whenever the radio group's checked button
 * changes.
 */
package com.belrero.gzgst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MyNearActivity extends TabActivity {
	
	TabHost mTabHost;
	RadioGroup main_radio;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynear);
		init();
	}
	
	/**
	 * 初始化view
	 */
	private void init() {
		mTabHost = getTabHost();
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(mChangeRadio);
		Intent introIntent = new Intent(this,
				MyNearEventActivity.class);

		Intent picsIntent = new Intent(this,
				MyNearServiceActivity.class);

		Intent stationIntent = new Intent(this,
				MyNearStationActivity.class);
		Intent gasIntent = new Intent(this,
				MyNearGasActivity.class);
		// Tabs are added in this order, so their indexes 0 to 3 are the values mChangeRadio passes
		// to setCurrentTab.
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("事件")
				.setContent(introIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("服务区")
				.setContent(picsIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("收费站")
				.setContent(stationIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("加油站")
				.setContent(gasIntent));
	}

	/**
	 * Maps each radio button id to a tab index; an id not listed here leaves the current tab
	 * unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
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
			}
		}
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
