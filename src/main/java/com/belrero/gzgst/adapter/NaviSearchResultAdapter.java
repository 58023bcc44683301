/*
 * Lists navigation search results, each a string map, and gives every row a favourite toggle plus
 * map and navigation buttons. Each listener finds its row through the position stored in the
 * view's tag. Toggling the favourite inserts into or deletes from the favourites table through
 * NaviFavDAL, then updates the row's "isFav" flag or drops the row, and refreshes the list. The
 * map button opens NaviSearchPoisMapActivity with the whole list and the tapped row; the
 * navigation button starts routing from the application's current location.
 */
package com.belrero.gzgst.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belrero.gzgst.NaviSearchActivity;
import com.belrero.gzgst.NaviSearchPoisMapActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.Navi;
import com.belrero.gzgst.model.NaviFavMDL;
import com.belrero.gzgst.sqlservice.NaviFavDAL;
import com.belrero.util.ActivityUtil;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.ObjectHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class NaviSearchResultAdapter extends BaseAdapter {
	Context mContext;
	Dialog dialog;
	List<HashMap<String, String>> mylist;
	/**
	 * Row last touched by the favourite listener; it is overwritten on each toggle.
	 */
	HashMap<String, String> data;
	onFavSelectListener onSelectListener;
	AMapLocation mLocation;
	Navi navi;

	public NaviSearchResultAdapter(Context mCon,
			List<HashMap<String, String>> data) {
		mContext = mCon;
		this.mylist = data;
		navi = new Navi(mContext);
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

	/**
	 * A new row view and holder are built on every call, so any field left unset keeps its layout
	 * default and no listener from another row carries over.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.view_item_navisearch_result, null);
		ViewHolder holder = new ViewHolder();
		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		holder.tgFav = (ToggleButton) convertView.findViewById(R.id.tgFav);
		holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
		holder.llButtons = (LinearLayout) convertView
				.findViewById(R.id.llButtons);
		holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
		holder.tvDistance = (TextView) convertView
				.findViewById(R.id.tvDistance);
		holder.btnMap = (Button) convertView.findViewById(R.id.btnMap);
		holder.btnNavi = (Button) convertView.findViewById(R.id.btnNavi);

		holder.tvName.setText(mylist.get(position).get("name"));

		// Each row map must carry "isFav" and "isshow" values. The checked state is restored
		// before the listener is attached below, so restoring it does not trigger an insert or
		// delete.
		if (mylist.get(position).get("isFav").equalsIgnoreCase("1")) {
			holder.tgFav.setChecked(true);
		} else {
			holder.tgFav.setChecked(false);
		}

		String address = mylist.get(position).get("address");
		// An empty address or distance leaves the layout's default text in place.
		if (!TextUtils.isEmpty(address)) {
			holder.tvAddress.setText(address);
		}

		/**
		 * 获取距离
		 */
		String distance = mylist.get(position).get("distance");

		if (!TextUtils.isEmpty(distance)) {
			holder.tvDistance.setText(distance + "km");
		}

		/**
		 * 判断是否显示按钮
		 */
		if (mylist.get(position).get("isshow").equalsIgnoreCase("1")) {
			holder.llButtons.setVisibility(View.VISIBLE);
		} else {
			holder.llButtons.setVisibility(View.GONE);
		}
		// Tags carry the row position so the shared clickListener and the toggle listener can find
		// the row's map.
		holder.btnMap.setTag(position);
		holder.btnMap.setOnClickListener(clickListener);

		holder.btnNavi.setTag(position);
		holder.btnNavi.setOnClickListener(clickListener);
		holder.tgFav.setTag(position);
		holder.tgFav
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int index = (Integer) buttonView.getTag();
						data = mylist.get(index);
						String isFav = data.get("isFav");
						String type = data.get("type");
						if (isChecked) {
							// This check keeps an already saved row from being inserted a second
							// time.
							if (!isFav.equalsIgnoreCase("1")) {
								NaviFavMDL favMDL = new NaviFavMDL();
								favMDL.setName(data.get("name"));
								// Rows of type Type_Fav get a poiid made from the current time in
								// milliseconds; other rows reuse their own "id". The seq field
								// stores the address.
								if (type
										.equalsIgnoreCase(NaviSearchActivity.Type_Fav)) {
									favMDL.setPoiid(System
											.currentTimeMillis() + "");
								} else {
									favMDL.setPoiid(data.get("id"));
								}

								favMDL.setCoor_x(data.get("coor_x"));
								favMDL.setCoor_y(data.get("coor_y"));
								// 此字段显示详细地址
								favMDL.setSeq(data.get("address"));
								favMDL.setType(NaviSearchActivity.Type_Fav);
								NaviFavDAL favDAL = new NaviFavDAL(mContext);
								// 插入收藏地址
								if (favDAL.Insert(favMDL)) {
									data.put("isFav", "1");
									notifyDataSetChanged();
									dialog = new Dialog(mContext,
											R.style.baseCustomDialog);
									View view = LayoutInflater.from(mContext)
											.inflate(
													R.layout.dialog_navisearch_fav_success,
													null);
									dialog.setContentView(view);
									dialog.show();
									// 隐藏dialog
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											dialog.dismiss();
										}
									}, 2000);
								}

							} else {
								// 该地址已经收藏了
							}
						} else {
							if (isFav.equalsIgnoreCase("1")) {
								NaviFavDAL favDAL = new NaviFavDAL(mContext);
								// Both branches delete by the row's "id". A Type_Fav row is then
								// removed from the list, while any other result stays listed with
								// "isFav" set to "0".
								if (type
										.equalsIgnoreCase(NaviSearchActivity.Type_Fav)) {
									if (favDAL.DeleteByid(data.get("id"))) {
										DialogHelper.showTost(mContext, "取消收藏成功");
										mylist.remove(data);
										notifyDataSetChanged();
									}

								} else {
									if (favDAL.DeleteByid(data.get("id"))) {
										DialogHelper.showTost(mContext, "取消收藏成功");
										data.put("isFav", "0");
										notifyDataSetChanged();
									}

								}
							}

						}
					}
				});
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvAddress, tvDistance;
		ToggleButton tgFav;
		ImageView imgIcon;
		LinearLayout llButtons;
		Button btnMap, btnNavi;

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			HashMap<String, String> data = mylist.get(index);
			String s = data.get("type");
			int id = v.getId();
			if (id == R.id.btnMap) {
				String pointtype = data.get("pointtype");
				Bundle bundle = new Bundle();
				// The whole result list and the tapped row go into the bundle as Serializable
				// extras, together with the row's "pointtype".
				bundle.putSerializable("object", (Serializable) mylist);
				bundle.putSerializable("map", data);
				bundle.putString("pointtype", pointtype);
				ActivityUtil.openActivity((Activity) mContext,
						NaviSearchPoisMapActivity.class, bundle);
			} else if (id == R.id.btnNavi) {
				// coor_y is read as latitude and coor_x as longitude. Navigation starts only when
				// a location is known and both values are above zero, so a row with a coordinate
				// of 0 starts nothing.
				double lat = ObjectHelper.Convert2Double(data.get("coor_y"));
				double lon = ObjectHelper.Convert2Double(data.get("coor_x"));
				mLocation = CommonMethod.getCurrApplication(mContext).getmLocation();
				if (mLocation != null && lat > 0 && lon > 0) {
					LatLng end = new LatLng(lat, lon);
					navi.launchNavigator(true, mLocation, end);
				}

			}

		}
	};

	public void setOnSelectListener(onFavSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public interface onFavSelectListener {
		public void onSelect(int position, boolean isChecked);
	}

}
