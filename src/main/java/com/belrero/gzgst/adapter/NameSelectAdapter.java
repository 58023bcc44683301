/*
 * Shows a list of string maps as single-line rows, taking the text from the "name" key and
 * highlighting a row when its "select" value equals "1". The map list is held by reference, so
 * whoever owns it changes the "select" values and refreshes the list view to move the highlight.
 * Recycled rows reuse their ViewHolder through the view tag.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;

import java.util.HashMap;
import java.util.List;

/**
 * 路段、收费站名称选择列表。每行读 name 和 select，select 为 "1" 的行高亮。
 */
public class NameSelectAdapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> mylist;

	public NameSelectAdapter(Context mCon, List<HashMap<String, String>> data) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_nameselect, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The row reads its map fresh on every bind, so a "select" value changed since the last
		// draw takes effect on the next refresh.
		HashMap<String, String> map = mylist.get(position);
		holder.tvName.setText(map.get("name"));
		// 复用的行保留旧颜色，两种情况都要设置
		if ("1".equals(map.get("select"))) {
			holder.tvName.setTextColor(mContext.getResources().getColor(R.color.lightblue));
			holder.tvName.setBackgroundColor(mContext.getResources().getColor(R.color.lightgray));
		} else {
			// Unselected text uses a fixed ARGB literal rather than a colour resource, while the
			// highlight colours come from resources.
			holder.tvName.setTextColor(0xff333333);
			holder.tvName.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
