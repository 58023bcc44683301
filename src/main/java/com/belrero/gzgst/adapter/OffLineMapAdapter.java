/*
 * Shows offline-map cities from string maps with the keys "name", "status" and "percent", and
 * turns the percent value into a label and an optional progress bar. getView binds the text fields
 * and then hands the percent string to showPercent, which a subclass can override to show progress
 * differently. The map list is held by reference, so a caller that updates "percent" and refreshes
 * the list moves the bars.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.gzgst.R;

import java.util.HashMap;
import java.util.List;

/**
 * 离线地图城市列表。每行读 name、status（大小或"等待下载"）、percent（"0"~"100"）。
 * 下载和删除由界面的点击事件处理，这里只显示状态。
 */
public class OffLineMapAdapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> mylist;

	public OffLineMapAdapter(Context mCon, List<HashMap<String, String>> data) {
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
					R.layout.view_item_offlinemap, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvPercent = (TextView) convertView
					.findViewById(R.id.tvPercent);
			holder.pbPercent = (ProgressBar) convertView
					.findViewById(R.id.pbPercent);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		HashMap<String, String> map = mylist.get(position);
		holder.tvName.setText(map.get("name"));
		holder.tvStatus.setText(map.get("status"));
		// The raw string is passed on unparsed; only showPercent decides what it means.
		showPercent(holder, map.get("percent"));
		return convertView;
	}

	/**
	 * 下载进度：100已下载，0未下载，其余为正在下载
	 */
	protected void showPercent(ViewHolder holder, String percent) {
		// Exactly "100" and exactly "0" are special cases; anything else is treated as a number in
		// progress. For example "37" shows "37%" with the bar at 37. A null, empty or non-integer
		// value makes Integer.parseInt throw NumberFormatException.
		if ("100".equals(percent)) {
			// 已下载，点击可删除
			holder.tvPercent.setText("已下载");
			// The bar is hidden in both end states so that a recycled row does not keep a bar from
			// a city that was downloading.
			holder.pbPercent.setVisibility(View.GONE);
		} else if ("0".equals(percent)) {
			holder.tvPercent.setText("下载");
			holder.pbPercent.setVisibility(View.GONE);
		} else {
			// 正在下载
			holder.tvPercent.setText(percent + "%");
			holder.pbPercent.setVisibility(View.VISIBLE);
			holder.pbPercent.setProgress(Integer.parseInt(percent));
		}
	}

	class ViewHolder {
		TextView tvName, tvStatus, tvPercent;
		ProgressBar pbPercent;
	}
}
