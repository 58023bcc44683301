/*
 * Thin subclass of BasePageAdapter that pages through a list of Views, passing a null Context when
 * built with the one-argument constructor.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.View;

import com.belrero.adapter.BasePageAdapter;

import java.util.List;

/**
 * 广告图等分页，每页为views中的一个View。
 * 调用方往同一个列表里添加View后调用notifyDataSetChanged即可显示。
 */
public class ViewPagerAdapter extends BasePageAdapter {

	public ViewPagerAdapter(List<View> views) {
		super(null, views);
	}

	public ViewPagerAdapter(List<View> views, Context context) {
		super(context, views);
	}

}
