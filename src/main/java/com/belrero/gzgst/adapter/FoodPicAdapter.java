/*
 * Extends the diversion grid with a price. The constructor switches to the food layout, and
 * getView adds the price text after the parent binds image and name.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrero.entity.CCTV;
import com.belrero.gzgst.R;

import java.util.List;

/**
 * 服务区美食图片表格：同分流图表格，另有价格(放在roadName里)
 */
public class FoodPicAdapter extends FenLiuTuAdapter {

	public FoodPicAdapter(Context context, List<CCTV> data) {
		super(context, data);
		// This works after super because nothing is inflated until getView runs.
		itemLayout = R.layout.view_item_foodpic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The price view is looked up on each call, since the parent's holder has no field for it;
		// the food layout must contain tvPrice.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.tvPrice)).setText(mylist.get(position).getRoadName());
		return view;
	}
}
