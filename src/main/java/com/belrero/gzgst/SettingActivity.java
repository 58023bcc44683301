/*
 * Puts a SettingFragment into the base layout's content container under the settings title.
 * commitAllowingStateLoss lets the commit proceed even after state has been saved.
 */
package com.belrero.gzgst;

import android.os.Bundle;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragments.SettingFragment;

public class SettingActivity extends BaseActivity {

	SettingFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("设置");
		fragment = new SettingFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.base_content, fragment).commitAllowingStateLoss();
	}
}
