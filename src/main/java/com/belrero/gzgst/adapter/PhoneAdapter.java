/*
 * Lists phone entries from string maps, showing "remark" and "phonenumber", with a call button
 * that passes the row's number to SystemUtil.CallPhone. The row layout is kept in a protected
 * field so a subclass can swap it and add fields on top of the same bind. One listener serves
 * every call button and finds its row through the Integer position stored as the button's tag.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.util.SystemUtil;

import java.util.List;
import java.util.Map;

/**
 * 电话列表。每行读 remark 和 phonenumber，点"拨打"打开拨号界面。
 */
public class PhoneAdapter extends BaseAdapter {
	Context mContext;
	List<Map<String, String>> mylist;
	// 每行的布局
	protected int itemLayout = R.layout.view_item_phone;

	public PhoneAdapter(Context mCon, List<Map<String, String>> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(itemLayout,
					null);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.tvCall = (TextView) convertView.findViewById(R.id.tvCall);
			// The listener is attached once per inflated row; the tag set on each bind is what
			// ties it to the current item.
			holder.tvCall.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		Map<String, String> map = mylist.get(position);
		holder.tvRemark.setText(map.get("remark"));
		holder.tvPhone.setText(map.get("phonenumber"));
		// 拨打按钮记住行的位置
		holder.tvCall.setTag(position);
		return convertView;
	}

	class ViewHolder {
		TextView tvRemark, tvPhone, tvCall;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is unboxed from the Integer set in getView, so the button must have been
			// bound at least once before it is clicked.
			int index = (Integer) v.getTag();
			SystemUtil.CallPhone(mContext, mylist.get(index).get("phonenumber"));
		}
	};
}
