/*
 * Backs the road-condition report list. Each row is a string map, and getView binds reporter,
 * relative time, event type and place into one item view. Recycled views are reused through a
 * ViewHolder kept in the view's tag. The adapter keeps the caller's list, so the caller changes it
 * and then notifies the adapter.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 路况播报列表，每行是以 username、occtime、eventtype、occplace 为键的map。
 */
public class BroadcastAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HashMap<String, String>> mylist;

	public BroadcastAdapter(Context context, List<HashMap<String, String>> data) {
		mylist = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// This is the size of the caller's list, which must not be null.
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a row if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already carries its holder in its tag, so inflating and finding child
		// views happen only for new views.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the item root's layout params are not applied
			// from the list.
			convertView = mInflater.inflate(R.layout.view_item_broadcast, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 取值不全的行(缺键)对应项显示为空
		HashMap<String, String> map = mylist.get(position);
		holder.tvTitle.setText(map.get("username"));
		// occtime is passed through TimeUtil.timeAgo and shown as relative time, not raw text.
		holder.tvTime.setText(TimeUtil.timeAgo(map.get("occtime")));
		holder.tvContent.setText(map.get("eventtype"));
		holder.tvAddress.setText(map.get("occplace"));
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;// 播报人
		TextView tvTime;// 发生时间
		TextView tvContent;// 事件类型
		TextView tvAddress;// 发生地点
	}
}
