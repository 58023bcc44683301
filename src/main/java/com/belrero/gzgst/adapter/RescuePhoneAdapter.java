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
 * 救援电话列表。Each row is a map read by the keys name, phonenumber and remark; the 拨打 label
 * opens the dialer with that row's number, while a tap elsewhere on the row is left to the list.
 */
public class RescuePhoneAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, String>> phoneList;

	public RescuePhoneAdapter(Context context, List<Map<String, String>> data) {
		mContext = context;
		phoneList = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return phoneList.size();
	}

	@Override
	public Object getItem(int position) {
		return phoneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_item_rescuephone, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			holder.tvCall = (TextView) convertView.findViewById(R.id.tvCall);
			holder.tvCall.setOnClickListener(callListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = phoneList.get(position);
		holder.tvName.setText(map.get("name"));
		holder.tvPhone.setText(map.get("phonenumber"));
		holder.tvRemark.setText(map.get("remark"));
		// 拨打按钮记下当前号码，行被复用时随之更新
		holder.tvCall.setTag(map.get("phonenumber"));
		return convertView;
	}

	// 拨打电话（只打开拨号界面）
	private View.OnClickListener callListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SystemUtil.CallPhone(mContext, (String) v.getTag());
		}
	};

	class ViewHolder {
		TextView tvName;
		TextView tvPhone;
		TextView tvRemark;
		TextView tvCall;
	}
}
