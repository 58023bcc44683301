/*
 * Shows a CustomPhoneFragment in the base content area under a fixed title;
 * commitAllowingStateLoss avoids an exception if state was already saved.
 */
package com.belrero.gzgst;

import android.os.Bundle;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragment.CustomPhoneFragment;

public class CustomerPhoneActivity extends BaseActivity {

	CustomPhoneFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("高速救援");
		fragment = new CustomPhoneFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, fragment).commitAllowingStateLoss();
	}
}
