/*
 * Extends the phone list for rescue numbers by switching to a layout that also has a tvName field
 * and filling it with the map's "name" value after the parent's bind.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrero.gzgst.R;

import java.util.List;
import java.util.Map;

/**
 * 救援电话列表：同电话列表，另有名称(name)
 */
public class RescuePhoneAdapter extends PhoneAdapter {

	public RescuePhoneAdapter(Context context, List<Map<String, String>> data) {
		super(context, data);
		// Setting the layout after super() is enough, because PhoneAdapter reads itemLayout only
		// when it inflates a row in getView.
		itemLayout = R.layout.view_item_rescuephone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent inflates or recycles the row and binds remark, number and call button first;
		// the name field is then looked up by id on every bind, since the parent's holder does not
		// store it.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.tvName)).setText(mylist.get(position).get("name"));
		return view;
	}
}
