/*
 * Lists saved navigation addresses from string maps, with the "name" key on the first line and the
 * "seq" key as an optional second line. A row collapses to one line when "seq" is null or empty.
 * Recycled rows keep their ViewHolder in the view tag, and the map list is held by reference.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;

import java.util.HashMap;
import java.util.List;

/**
 * 导航选择地址的历史记录。每行读 name 和 seq（收藏时 seq 存的是详细地址）。
 */
public class NaviSearchAddressAdapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> mylist;

	public NaviSearchAddressAdapter(Context mCon,
			List<HashMap<String, String>> data) {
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
					R.layout.view_item_navisearch_address, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		HashMap<String, String> map = mylist.get(position);
		holder.tvName.setText(map.get("name"));
		// The second line's text comes from the "seq" key, not from an "address" key.
		String address = map.get("seq");
		// 没有地址时隐藏第二行
		if (TextUtils.isEmpty(address)) {
			holder.tvAddress.setVisibility(View.GONE);
		} else {
			// VISIBLE has to be set again here because a recycled row may have been hidden by an
			// earlier item that had no address.
			holder.tvAddress.setVisibility(View.VISIBLE);
			holder.tvAddress.setText(address);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvAddress;
	}
}
