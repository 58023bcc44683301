/*
 * Shows a SavePhoneFrament as the whole content area under a fixed title; commitAllowingStateLoss
 * lets the replace go ahead even after state has been saved.
 */
package com.belrero.gzgst;

import android.os.Bundle;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragment.SavePhoneFrament;

public class AssistancePoiActivity extends BaseActivity {

	SavePhoneFrament fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("高速救援");
		fragment = new SavePhoneFrament();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, fragment).commitAllowingStateLoss();
	}

}
