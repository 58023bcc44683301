/*
 * Shows the user's own reports by placing a UserReportFragment with argument "mode" set to "2"
 * into the base frame layout, after setting the screen title.
 */
package com.belrero.gzgst;

import android.os.Bundle;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragment.UserReportFragment;

public class MyReportActivity extends BaseActivity {
	private UserReportFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.base_framelayout);
		init();
	}
	
	private void init(){
		setTitle("我的报料");
		fragment = new UserReportFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mode", "2");
		fragment.setArguments(bundle);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.base_frame,fragment)
				.commitAllowingStateLoss();
	}
}
