/*
 * Feeds a ViewPager from a list of ready-made views, one view per page, using each view itself as
 * the page key. After the list changes, notifyDataSetChanged drops and rebuilds every page,
 * because getItemPosition never reports a page as kept.
 */
package com.belrero.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器，每页为views中的一个View。
 * 修改views后调用notifyDataSetChanged，所有页面重新加载。
 */
public class BasePageAdapter extends PagerAdapter {

	protected Context mContext;
	/**
	 * Held by reference, so the caller's later edits to this list appear after
	 * notifyDataSetChanged; a null list gives zero pages.
	 */
	protected List<? extends View> views;

	public BasePageAdapter(Context context, List<? extends View> views) {
		this.mContext = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = views.get(position);
		((ViewGroup) container).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 页面可能已被替换，全部重新加载
		return POSITION_NONE;
	}
}
