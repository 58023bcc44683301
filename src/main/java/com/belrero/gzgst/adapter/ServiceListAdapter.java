/*
 * Binds the caller's list of HashMap rows to an expandable row layout showing a type icon and the
 * "ServiceAreaName", "Miles", "address", "parknum", "services1" and "roadname" values.
 * PoiTypeEnum.getPoiTypeEnum turns the "PointType" string into an enum value, and each of five
 * values maps to its own icon. The "isShow" value of each row controls the detail section: an
 * empty string collapses it, and anything else expands it, with a slide-down animation only when
 * it was hidden before.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.PoiTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * 服务区列表页面适配器
 */
public class ServiceListAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> mylist;
	Context mContext;
	
	public  ServiceListAdapter(Context context,ArrayList<HashMap<String, String>> data) {
		mContext = context;
		// The new list is discarded on the next line; the adapter keeps the caller's list itself,
		// so the caller's edits to it, such as changing "isShow", are what getView reads.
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
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_servicearealist, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvServiceName = (TextView) convertView.findViewById(R.id.tvServiceName);
			holder.tvServiceCode = (TextView) convertView.findViewById(R.id.tvServiceCode);
			holder.linearContent = (LinearLayout) convertView.findViewById(R.id.linearContent);
			holder.tvRoadName = (TextView) convertView.findViewById(R.id.tvRoadName);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvPark = (TextView) convertView.findViewById(R.id.tvPark);
			holder.tvService1 = (TextView) convertView.findViewById(R.id.tvService1);
			holder.tvService2 = (TextView) convertView.findViewById(R.id.tvService2);
			holder.tvService3 = (TextView) convertView.findViewById(R.id.tvService3);
			holder.tvService4 = (TextView) convertView.findViewById(R.id.tvService4);
			holder.tvPhoneNum = (TextView) convertView.findViewById(R.id.tvPhoneNum);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Stays 0 when PointType matches none of the five values, which clears the icon instead of
		// leaving a recycled one.
		int resId = 0;
		String PointType = mylist.get(position).get("PointType");
		if (PoiTypeEnum.getPoiTypeEnum(PointType) == PoiTypeEnum.全部服务区) {
			resId = R.drawable.ic_listservice_1;
		}else if (PoiTypeEnum.getPoiTypeEnum(PointType) == PoiTypeEnum.只有加油站服务区) {
			resId = R.drawable.ic_listgas;
		}else if (PoiTypeEnum.getPoiTypeEnum(PointType) == PoiTypeEnum.只有吃饭服务区) {
			resId = R.drawable.ic_listeat;
		}else if (PoiTypeEnum.getPoiTypeEnum(PointType) == PoiTypeEnum.停车服务区) {
			resId = R.drawable.ic_listpark;
		}else if (PoiTypeEnum.getPoiTypeEnum(PointType) == PoiTypeEnum.收费站) {
			resId = R.drawable.ic_liststation;
		}
		holder.imgIcon.setImageResource(resId);
		
		holder.tvServiceName.setText(mylist.get(position).get("ServiceAreaName"));
		holder.tvServiceCode.setText(mylist.get(position).get("Miles"));
		holder.tvAddress.setText(mylist.get(position).get("address"));
		holder.tvPark.setText(mylist.get(position).get("parknum"));
		String serviceStr = mylist.get(position).get("services1");
		holder.tvService1.setText(serviceStr);
		holder.tvRoadName.setText(mylist.get(position).get("roadname"));
		// Every row needs a non-null "isShow", because equals is called on it directly.
		if ((mylist.get(position).get("isShow")).equals("")) {
			// Collapsing is immediate, with no animation.
			if (holder.linearContent.getVisibility() == LinearLayout.VISIBLE ) {
				holder.linearContent.setVisibility(View.GONE);
			}
		}else {
			// Expanding checks the current visibility first, so the animation plays only on a
			// hidden-to-visible change; a recycled view that is already open is reused for another
			// expanded row without animating.
			if (holder.linearContent.getVisibility() == LinearLayout.GONE) {
				holder.linearContent.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_in);
				holder.linearContent.startAnimation(animation);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Cached in the row's tag so the lookups above run once per inflated view.
	 */
	class ViewHolder {
		ImageView imgIcon;
		TextView tvServiceName;
		TextView tvServiceCode;
		TextView textView;
		TextView tvRoadName;
		TextView tvAddress;
		TextView tvPark;
		TextView tvService1;
		TextView tvService2;
		TextView tvService3;
		TextView tvService4;
		TextView tvPhoneNum;
		LinearLayout linearContent;
	}

}
