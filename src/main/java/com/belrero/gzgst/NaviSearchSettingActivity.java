/*
 * Shows four map toggles that mirror static flags in GlobalData and writes each change straight
 * back to them, plus a link to the offline-map screen. The toggles get their initial state from
 * the flags before the listener is attached, so that setup does not fire writes. The network
 * toggle is inverted against isGPS: checked means isGPS is false.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.GlobalData;

public class NaviSearchSettingActivity extends BaseActivity {

	ToggleButton tgNetWork;
	ToggleButton tgTilt;
	ToggleButton tgRoadTraff;
	ToggleButton tgBroadcast;
	TextView tvOffLineMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_navisearch_setting);
		setTitle("地图设置");
		init();
	}

	private void init() {

		tgNetWork = (ToggleButton) findViewById(R.id.tgNetWork);
		tgTilt = (ToggleButton) findViewById(R.id.tgTilt);
		tgRoadTraff = (ToggleButton) findViewById(R.id.tgRoadTraff);
		tgBroadcast = (ToggleButton) findViewById(R.id.tgBroadcast);
		tvOffLineMap = (TextView) findViewById(R.id.tvOffLineMap);

		// Must run before the listeners are attached below, otherwise each setChecked call here
		// would fire checkListener and rewrite the same flags.
		initButton();

		tgNetWork.setOnCheckedChangeListener(checkListener);
		tgTilt.setOnCheckedChangeListener(checkListener);
		tgRoadTraff.setOnCheckedChangeListener(checkListener);
		tgBroadcast.setOnCheckedChangeListener(checkListener);
		tvOffLineMap.setOnClickListener(clickListener);
	}

	/**
	 * Copies the flags onto the toggles; the network toggle is checked exactly when isGPS is
	 * false, while the other three follow their flags directly.
	 */
	private void initButton() {
		if (GlobalData.isGPS) {
			tgNetWork.setChecked(false);
		} else {
			tgNetWork.setChecked(true);
		}
		if (GlobalData.isBroadcast) {
			tgBroadcast.setChecked(true);
		} else {
			tgBroadcast.setChecked(false);
		}
		if (GlobalData.isRoadTraff) {
			tgRoadTraff.setChecked(true);
		} else {
			tgRoadTraff.setChecked(false);
		}
		if (GlobalData.isTilt) {
			tgTilt.setChecked(true);
		} else {
			tgTilt.setChecked(false);
		}
	}

	/**
	 * One listener serves all four toggles and tells them apart by view id; each change takes
	 * effect in GlobalData at once, with no save step.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.tgNetWork) {
				// Inverted mapping: switching network on turns GPS off, and switching it off turns
				// GPS on.
				if (isChecked) {
					GlobalData.isGPS = false;
				} else {
					GlobalData.isGPS =true;
				}
			} else if (buttonView.getId() == R.id.tgTilt) {
				if (isChecked) {
					GlobalData.isTilt = true;
				} else {
					GlobalData.isTilt = false;
				}
			} else if (buttonView.getId() == R.id.tgRoadTraff) {
				if (isChecked) {
					GlobalData.isRoadTraff = true;
				} else {
					GlobalData.isRoadTraff = false;
				}
			} else if (buttonView.getId() == R.id.tgBroadcast) {
				if (isChecked) {
					GlobalData.isBroadcast = true;
				} else {
					GlobalData.isBroadcast = false;
				}
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tvOffLineMap) {
				openActivity(NewOffLineMapActivity.class);
			}
		}
	};

}
