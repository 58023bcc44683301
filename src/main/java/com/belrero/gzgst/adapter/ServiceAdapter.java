/*
 * Binds HashMap rows to a layout with a name, a road short name, a distance and a picture area.
 * The "type" value picks the picture: the code of PoiTypeEnum.收费站 shows a fixed drawable, the
 * literal "加油站" hides the picture area, and any other type loads the "picurl" image through
 * CurrApplication.appImages, or clears the image when no URL is given.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.common.PoiTypeEnum;

import java.util.HashMap;
import java.util.List;

/** 
 * 服务区、收费站适配器
 */
public class ServiceAdapter extends BaseAdapter{
	List<HashMap<String, String>> mylist;
	Context mContext;;
	
	public ServiceAdapter(Context mCon, List<HashMap<String, String>> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_service, null, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvRoad = (TextView) convertView.findViewById(R.id.tvRoad);
			holder.tvDis = (TextView) convertView.findViewById(R.id.tvDis);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.imgFront = (ImageView) convertView.findViewById(R.id.imgFront);
			holder.rlPic = (RelativeLayout) convertView.findViewById(R.id.rlPic);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row needs a "type" entry; equalsIgnoreCase is called on it, so a missing key
		// throws.
		String type = mylist.get(position).get("type");
		if (type.equalsIgnoreCase(PoiTypeEnum.收费站.getCode())) {
			holder.rlPic.setVisibility(View.VISIBLE);
			holder.imgIcon.setImageResource(R.drawable.img_station);
		}else if (type.equalsIgnoreCase("加油站")) {
			holder.rlPic.setVisibility(View.GONE);
		}else {
			holder.rlPic.setVisibility(View.VISIBLE);
			String picurl = mylist.get(position).get("picurl");
			if (TextUtils.isEmpty(picurl)) {
				// Resource id 0 clears the image so a recycled row does not keep a previous
				// picture.
				holder.imgIcon.setImageResource(0);
				holder.imgFront.setVisibility(View.GONE);
			}else {
				// The same pixel size is passed as both width and height, so pictures are
				// requested square.
				int width = mContext.getResources().getDimensionPixelSize(R.dimen.space_size_xxxlarge);
				// Its return value is not used; the image loader is reached through the static
				// CurrApplication.appImages.
				CommonMethod.getCurrApplication(mContext);
				CurrApplication.appImages.DisplayImage(picurl, holder.imgIcon, 0, true, true, width, width);
				holder.imgFront.setVisibility(View.VISIBLE);
			}
		}
		holder.tvName.setText(mylist.get(position).get("name"));
		if (!TextUtils.isEmpty(mylist.get(position).get("distance"))) {
			// A "distance" of "12.5" shows as "12.5km"; an empty or missing value shows nothing.
			holder.tvDis.setText(new StringBuilder(String.valueOf(mylist.get(position).get("distance"))).append("km").toString());
		}else {
			holder.tvDis.setText("");
		}
		String shortname = mylist.get(position).get("shortname");
		if (!TextUtils.isEmpty(shortname)) {
			holder.tvRoad.setText(shortname);
			holder.tvRoad.setVisibility(View.VISIBLE);
		}else {
			holder.tvRoad.setText("");
			holder.tvRoad.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tvName;
		TextView tvRoad;
		TextView tvDis;
		ImageView imgIcon;
		ImageView imgFront;
		RelativeLayout rlPic;
	}
}
