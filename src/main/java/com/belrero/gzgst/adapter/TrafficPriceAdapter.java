/*
 * Binds a list of string maps to the rows of a traffic price list, one map per row, reading fixed
 * keys from each map into six text views. Rows are reused through a holder stored as the view's
 * tag.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrafficPriceAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list itself, so later changes to
	 * that list show up once the adapter is notified.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private LayoutInflater mInflater;

	public TrafficPriceAdapter(Context mCon, List<HashMap<String, String>> list) {
		mContext = mCon;
		data = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A null view means there is no row to recycle, so one is inflated, its six text views are
		// looked up once, and they are kept in a holder set as the view's tag.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.view_item_trafficprice_nomap,
					null);
			holder.tvVehtype = (TextView) view.findViewById(R.id.tvVehtype);
			holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
			holder.tvPriceyh = (TextView) view.findViewById(R.id.tvPriceyh);
			holder.tvMiles1 = (TextView) view.findViewById(R.id.tvMiles1);
			holder.tvMiles2 = (TextView) view.findViewById(R.id.tvMiles2);
			holder.tvMiles3 = (TextView) view.findViewById(R.id.tvMiles3);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvVehtype.setText(data.get(position).get("vehtype"));
		// Both price values get the 元 suffix appended, while the vehicle type and the three
		// mileage fields are shown as stored.
		holder.tvPrice.setText(data.get(position).get("price") + "元");
		holder.tvPriceyh.setText(data.get(position).get("priceyh") + "元");
		holder.tvMiles1.setText(data.get(position).get("miles1"));
		holder.tvMiles2.setText(data.get(position).get("miles2"));
		holder.tvMiles3.setText(data.get(position).get("miles3"));
		return view;
	}

	class ViewHolder {
		TextView tvPrice;
		TextView tvPriceyh;
		TextView tvMiles1;
		TextView tvMiles2;
		TextView tvMiles3;
		TextView tvVehtype;
	}
}
