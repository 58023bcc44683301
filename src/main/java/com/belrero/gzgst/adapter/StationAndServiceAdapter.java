/*
 * Binds the caller's list of HashMap rows to a compact row with an icon and the "ServiceAreaName"
 * text. The icon is chosen from "PointType": a value that PoiTypeEnum.getPoiTypeEnum maps to
 * PoiTypeEnum.收费站 gets the station drawable, and every other value gets the service drawable.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.PoiTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;

public class StationAndServiceAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> mylist;
	Context mContext;

	public StationAndServiceAdapter(Context context,
			ArrayList<HashMap<String, String>> data) {
		mContext = context;
		// Replaced on the next line; the adapter keeps and reads the caller's list directly.
		mylist = new ArrayList<HashMap<String, String>>();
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
		String PointType;
		PointType = mylist.get(position).get("PointType");
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_stationandservce, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvServiceName = (TextView) convertView.findViewById(R.id.tvServiceName);
			holder.tvServiceCode = (TextView) convertView.findViewById(R.id.tvServiceCode);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The service drawable is the default, so unmatched types fall back to it. The icon is set
		// on every bind, so a recycled row never shows the previous row's icon.
		int resId = R.drawable.btn_mapmenu_service_f2;
		if (PoiTypeEnum.getPoiTypeEnum(PointType) == PoiTypeEnum.收费站) {
			resId = R.drawable.btn_mapmenu_station_f2;
		}
		holder.imgIcon.setImageResource(resId);
		holder.tvServiceName.setText(mylist.get(position).get("ServiceAreaName"));
		
		return convertView;
	}

	/**
	 * Holds the row's views in the tag; only imgIcon, tvServiceName and tvServiceCode are looked
	 * up in getView.
	 */
	class ViewHolder {
		ImageView imgIcon;
		TextView tvServiceName;
		TextView tvServiceCode;

		TextView textView;

		TextView tvPhone;
		TextView tvRoadName;
		TextView tvAddress;
		TextView tvService1;
		TextView tvService2;
		TextView tvService3;
		TextView tvService4;
		TextView tvPhoneNum;
		TextView tvEntraNames;
		TextView tvEntraLanes;
		TextView tvEntraETCLanes;
		TextView tvExportNames;
		TextView tvExportLanes;
		TextView tvExportETCLanes;
		TextView tvServiceRoadName;
		TextView tvServiceAddress;
		TextView tvServicePark;
		TextView tvExternalroad;
		LinearLayout linearStationContent;
		LinearLayout linearServiceContent;
	}

}
