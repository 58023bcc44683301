/*
 * Backs the favourite-highway list. Each row is a string map showing a road name, a checkbox for
 * the favourite flag and an icon loaded by the shared image loader. Views are recycled through a
 * ViewHolder kept in the tag. The list is held by reference, so the caller updates it and then
 * notifies the adapter.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CurrApplication;

import java.util.List;
import java.util.Map;

/**
 * 高速收藏列表，每行是以 roadName、isFav、picurl 为键的map。
 */
public class FavRoadAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, String>> roadList;

	public FavRoadAdapter(Context context, List<Map<String, String>> data) {
		mContext = context;
		roadList = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return roadList.size();
	}

	@Override
	public Object getItem(int position) {
		return roadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookups happen only for new rows; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_item_favroad, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvRoadName = (TextView) convertView.findViewById(R.id.tvRoadName);
			holder.cbFav = (CheckBox) convertView.findViewById(R.id.cbFav);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = roadList.get(position);
		// A missing roadName key gives null, which shows as empty text.
		holder.tvRoadName.setText(map.get("roadName"));
		// isFav 为 "1" 表示已收藏
		holder.cbFav.setChecked("1".equals(map.get("isFav")));
		// 道路图标，没有地址时清空(复用的行不留旧图)
		CurrApplication.appImages.DisplayImage(map.get("picurl"), holder.imgIcon, 0, false);
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvRoadName;
		CheckBox cbFav;
	}
}
