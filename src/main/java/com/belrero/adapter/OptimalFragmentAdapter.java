/*
 * Feeds a ViewPager from FragmentInfo entries and builds each fragment only when the pager first
 * asks for its page, using the stored class name and argument bundle.
 */
package com.belrero.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belrero.entity.FragmentInfo;

import java.util.List;

/**
 * ViewPager的适配器，只保存Fragment的类和参数，显示到该页时才创建Fragment
 */
public class OptimalFragmentAdapter extends FragmentPagerAdapter {

	private Context mContext;
	private List<FragmentInfo> infos;

	public OptimalFragmentAdapter(Context context, FragmentManager fm,
			List<FragmentInfo> infos) {
		super(fm);
		this.mContext = context;
		this.infos = infos;
	}

	@Override
	public Fragment getItem(int position) {
		FragmentInfo info = infos.get(position);
		// Fragment.instantiate creates the class by reflection, so each listed class needs a
		// public no-argument constructor.
		return Fragment.instantiate(mContext, info.getClss().getName(),
				info.getArgs());
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}
}
