/*
 * Lists HandlerMDL guides by title only, one TextView per row, recycling views through a
 * ViewHolder kept in the tag. The list is held by reference, so the caller updates it and then
 * notifies the adapter.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.model.HandlerMDL;

import java.util.List;

/**
 * 办理指南列表，每行显示标题，点击进入详细信息
 */
public class HandlerAdapter extends BaseAdapter {
	List<HandlerMDL> lists;
	LayoutInflater linflater;

	/**
	 * Note the argument order here: the list comes first and the context second.
	 */
	public HandlerAdapter(List<HandlerMDL> lists, Context ct) {
		this.lists = lists;
		linflater = LayoutInflater.from(ct);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertview, ViewGroup viewgroup) {
		ViewHolder vholder = null;
		// Only new rows inflate the layout; recycled rows reuse the holder stored in their tag.
		if (convertview == null) {
			convertview = linflater.inflate(R.layout.view_item_handler, null);
			vholder = new ViewHolder();
			vholder.tvTitle = (TextView) convertview.findViewById(R.id.tvTitle);
			convertview.setTag(vholder);
		} else {
			vholder = (ViewHolder) convertview.getTag();
		}
		// The title is set on every call, so a recycled row shows the current item rather than the
		// old one.
		vholder.tvTitle.setText(lists.get(pos).getTitle());
		return convertview;
	}

	class ViewHolder {
		TextView tvTitle;
	}
}
