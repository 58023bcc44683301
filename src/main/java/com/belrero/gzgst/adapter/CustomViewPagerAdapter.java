/*
 * Pages ready-made View objects by passing the list to BasePageAdapter with a null first argument.
 */
package com.belrero.gzgst.adapter;

import android.view.View;

import com.belrero.adapter.BasePageAdapter;

import java.util.List;

/**
 * 导航地图上的弹出信息(快拍、事件)分页，每页为views中的一个View。
 * views增删后调用notifyDataSetChanged，所有页面重新加载。
 */
public class CustomViewPagerAdapter extends BasePageAdapter {

	public CustomViewPagerAdapter(List<View> views) {
		super(null, views);
	}

}
