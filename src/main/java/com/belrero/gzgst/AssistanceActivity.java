/*
 * Hosts two tab pages, a CustomerPhoneActivity page and an AssistancePoiActivity page, and
 * switches between them from a RadioGroup. The radio listener maps rbtab1 to tab index 0 and
 * rbtab2 to index 1, so those indices follow the order of the addTab calls.
 */
package com.belrero.gzgst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class AssistanceActivity extends TabActivity {
	RadioGroup main_radio;
	TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_assistance);
		init();
	}

	private void init() {
		mTabHost = getTabHost();
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(mChangeRadio);
		Intent introIntent = new Intent(this, CustomerPhoneActivity.class);
		Intent picsIntent = new Intent(this, AssistancePoiActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("事件")
				.setContent(introIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("服务区")
				.setContent(picsIntent));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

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
