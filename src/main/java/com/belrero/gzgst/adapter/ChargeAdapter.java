package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;

import java.util.List;

/**
 * 充值点列表，每行一个名称(充值点分类或充值点名称)
 */
public class ChargeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mylist;

	public ChargeAdapter(Context context, List<String> data) {
		mylist = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns the size of the caller's list, which the adapter holds by reference.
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
		ViewHolder holder = null;
		// New rows inflate the layout and store their holder in the tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_item_charge, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The string is shown as is, with no formatting.
		holder.tvName.setText(mylist.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
