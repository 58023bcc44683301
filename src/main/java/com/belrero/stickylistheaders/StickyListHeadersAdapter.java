package com.belrero.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头部的列表适配器。相邻且头部id相同的行为一组，头部显示在每组第一行的上方
 */
public interface StickyListHeadersAdapter extends ListAdapter {
	/**
	 * position所在组的头部视图
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * position所在组的id
	 */
	long getHeaderId(int position);
}
