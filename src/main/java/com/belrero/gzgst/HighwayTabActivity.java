/*
 * Hosts three tabs, each backed by its own activity launched through an Intent, and switches
 * between them when a RadioGroup button is checked.
 */
package com.belrero.gzgst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

@SuppressWarnings("deprecation")
public class HighwayTabActivity extends TabActivity {

	TabHost mTabHost;
	RadioGroup main_radio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_highway);
		init();
	}

	/**
	 * Tabs are added in the order 0, 1, 2, and checkedListener selects them by these indices, so
	 * rbtab0 to rbtab2 must stay matched to this order.
	 */
	private void init() {
		mTabHost=getTabHost();
		main_radio=(RadioGroup)findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(checkedListener);
		// 为每一个Tab设置文字和内容
		Intent intent_0 = new Intent(this, HotLineActivity.class);
		Intent intent_1 = new Intent(this, AllHighwayActivity.class);
		Intent intent_2 = new Intent(this, NearCCTVActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("tab0")
				.setIndicator("热点路线")
				.setContent(intent_0));
		mTabHost.addTab(mTabHost.newTabSpec("tab1")
				.setIndicator("所有高速")
				.setContent(intent_1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2")
				.setIndicator("附近快拍")
				.setContent(intent_2));
	}

	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id leaves the current tab unchanged.
			if (checkedId == R.id.rbtab0)
				mTabHost.setCurrentTab(0);
			else if (checkedId == R.id.rbtab1)
				mTabHost.setCurrentTab(1);
			else if (checkedId == R.id.rbtab2)
				mTabHost.setCurrentTab(2);
		}
	};
}
