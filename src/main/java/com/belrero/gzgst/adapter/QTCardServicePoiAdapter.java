/*
 * Lists service points from string maps, each row showing "name" and then "address" and "phone"
 * prefixed by fixed Chinese labels. Rows are recycled through the ViewHolder tag, and the map list
 * is held by reference.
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
 * 粤通卡服务网点列表。每行读 name、address、phone。
 */
public class QTCardServicePoiAdapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> mylist;

	public QTCardServicePoiAdapter(Context mCon,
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
					R.layout.view_item_qtcard_servicepoi, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		HashMap<String, String> map = mylist.get(position);
		holder.tvName.setText(map.get("name"));
		// String concatenation turns a missing key into the text "null" after the label, rather
		// than leaving the field blank.
		holder.tvAddress.setText("地址：" + map.get("address"));
		holder.tvPhone.setText("电话：" + map.get("phone"));
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvAddress, tvPhone;
	}
}
