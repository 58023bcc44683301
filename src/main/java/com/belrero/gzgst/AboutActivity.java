/*
 * Shows the about screen inside the shared base layout, with its title set and the left text left
 * empty.
 */
package com.belrero.gzgst;

import android.os.Bundle;

import com.belrero.gzgst.common.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_about);
		setTitle("关于我们");
        setLeftText("");
	}

}
