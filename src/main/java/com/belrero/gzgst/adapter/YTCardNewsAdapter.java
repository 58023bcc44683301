/*
 * Lists YTCardNewsMDL items as rows of view_item_ytcardnews showing the title and publish time.
 * The list is held by reference and rows are recycled through the ViewHolder tag; the adapter adds
 * no click handling of its own.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.model.YTCardNewsMDL;

import java.util.List;

/**
 * ETC优惠资讯列表：每行标题(title)和发布时间(intime)。
 */
public class YTCardNewsAdapter extends BaseAdapter {
	Context mContext;
	List<YTCardNewsMDL> mylist;

	public YTCardNewsAdapter(Context mCon, List<YTCardNewsMDL> data) {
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
					R.layout.view_item_ytcardnews, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Both fields come from the same model object, so a refreshed list shows the current title
		// and time together.
		YTCardNewsMDL news = mylist.get(position);
		holder.tvTitle.setText(news.getTitle());
		holder.tvTime.setText(news.getIntime());
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle, tvTime;
	}
}
