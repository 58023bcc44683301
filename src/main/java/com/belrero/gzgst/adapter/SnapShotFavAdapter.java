/*
 * Lists snapshot pictures from string maps with the keys "name", "picturetime", "picturefile" and
 * "isfavorite", each row with a favourite toggle. The adapter does not handle favourites itself;
 * it sets the toggle's checked state from the map, tags the toggle with its row position and hands
 * changes to the listener supplied by the host. Detaching the listener before setting the state
 * keeps binding from being reported as a user action.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CurrApplication;

import java.util.HashMap;
import java.util.List;

/**
 * 路段监控抓拍列表（可收藏）。Each row is a map read by the keys name, picturefile, picturetime and
 * isfavorite ("1" = 已收藏). The 收藏 toggle carries its row position as tag and reports to the
 * listener given by the host, which does the add/remove request and may flip the button back.
 */
public class SnapShotFavAdapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> mylist;
	/**
	 * The same listener is shared by every row's toggle; it has to read the Integer tag to know
	 * which row changed.
	 */
	CompoundButton.OnCheckedChangeListener favListener;

	public SnapShotFavAdapter(Context mCon, List<HashMap<String, String>> data,
			CompoundButton.OnCheckedChangeListener listener) {
		mContext = mCon;
		mylist = data;
		favListener = listener;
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
					R.layout.view_item_snapshotfav, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tbFav = (ToggleButton) convertView.findViewById(R.id.tbFav);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		HashMap<String, String> map = mylist.get(position);
		holder.tvName.setText(map.get("name"));
		holder.tvTime.setText(map.get("picturetime"));
		CurrApplication.appImages.DisplayImage(map.get("picturefile"),
				holder.imgPic, R.drawable.base_loading, false);
		// 先去掉监听再设置状态，复用的行不会误报收藏操作
		holder.tbFav.setOnCheckedChangeListener(null);
		// The toggle is checked only when "isfavorite" is exactly "1"; a missing value shows as
		// not favourite.
		holder.tbFav.setChecked("1".equals(map.get("isfavorite")));
		// The position tag is refreshed on every bind so that a recycled toggle reports the row it
		// now shows.
		holder.tbFav.setTag(position);
		holder.tbFav.setOnCheckedChangeListener(favListener);
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvTime;
		ImageView imgPic;
		ToggleButton tbFav;
	}
}
