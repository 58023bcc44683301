/*
 * Lists road weather from string maps, with the road name from "roadname" and two forecast columns
 * from "w1" and "w3". Rows are recycled through the ViewHolder tag, and the map list is held by
 * reference.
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
 * 路段天气列表。Each row is a map read by the keys roadname, w1 (first period) and w3 (second
 * period), shown in the same three columns as the header of activity_weather.
 */
public class WeatherListAdapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> mylist;

	public WeatherListAdapter(Context mCon, List<HashMap<String, String>> data) {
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
					R.layout.view_item_weatherlist, null);
			holder.tvRoadName = (TextView) convertView.findViewById(R.id.tvRoadName);
			holder.tvWeather1 = (TextView) convertView.findViewById(R.id.tvWeather1);
			holder.tvWeather2 = (TextView) convertView.findViewById(R.id.tvWeather2);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		HashMap<String, String> map = mylist.get(position);
		holder.tvRoadName.setText(map.get("roadname"));
		holder.tvWeather1.setText(map.get("w1"));
		// The second column reads the "w3" key; there is no "w2" lookup in this adapter.
		holder.tvWeather2.setText(map.get("w3"));
		return convertView;
	}

	class ViewHolder {
		TextView tvRoadName;
		TextView tvWeather1; // 时段一天气
		TextView tvWeather2; // 时段二天气
	}
}
