/*
 * Binds a list of HotLineMDL objects to rows of view_item_hotline, each showing only the object's
 * getStartend() text. The list is held by reference, so changes made to it through the caller show
 * once the list view is refreshed.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.model.HotLineMDL;

import java.util.List;

/**
 * 热点路段列表，每行显示起止地点
 */
public class HotLineAdapter extends BaseAdapter {
	Context mContext;
	List<HotLineMDL> mylist;

	public HotLineAdapter(Context mCon, List<HotLineMDL> data) {
		mContext = mCon;
		mylist = data;
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first time a row is needed it is inflated and its TextView is looked up once; a
		// recycled row gets the same holder back from its tag, so no lookup is repeated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_hotline, null);
			holder.tvStartEnd = (TextView) convertView
					.findViewById(R.id.tvStartEnd);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.tvStartEnd.setText(mylist.get(position).getStartend());
		return convertView;
	}

	class ViewHolder {
		TextView tvStartEnd;
	}
}
