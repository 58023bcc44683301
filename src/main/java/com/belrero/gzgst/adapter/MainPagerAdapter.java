/*
 * Pages a list of views through BasePageAdapter; instantiateItem only forwards to the parent
 * class.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.View;

import com.belrero.adapter.BasePageAdapter;

import java.util.List;

public class MainPagerAdapter extends BasePageAdapter {

	public MainPagerAdapter(Context context, List<View> views) {
		super(context, views);
	}

	@Override
	public Object instantiateItem(View view, int position) {
		return super.instantiateItem(view, position);
	}

}
