/*
 * Lists car-team members from CarTeamMateMDL items, showing name and phone as text and an avatar
 * loaded by the shared image loader on the application class. Views are recycled through a
 * ViewHolder kept in the tag.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.CarTeamMateMDL;

import java.util.List;

/**
 * 车队成员：头像、昵称、电话
 */
public class CarTeamMateAdapter extends BaseAdapter {
	List<CarTeamMateMDL> lists;
	LayoutInflater linflater;

	/**
	 * Note the argument order here: the list comes first and the context second.
	 */
	public CarTeamMateAdapter(List<CarTeamMateMDL> lists, Context ct) {
		this.lists = lists;
		linflater = LayoutInflater.from(ct);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertview, ViewGroup viewgroup) {
		ViewHolder vholder = null;
		// Only a new row inflates the layout and looks up its three views; a recycled row takes
		// its holder from the tag.
		if (convertview == null) {
			convertview = linflater.inflate(R.layout.view_item_carteammate, null);
			vholder = new ViewHolder();
			vholder.ivIcon = (ImageView) convertview.findViewById(R.id.ivIcon);
			vholder.tvname = (TextView) convertview.findViewById(R.id.tvname);
			vholder.tvPhone = (TextView) convertview.findViewById(R.id.tvPhone);
			convertview.setTag(vholder);
		} else {
			vholder = (ViewHolder) convertview.getTag();
		}
		// Every field is set again on each call, because a recycled view still shows the previous
		// member's values.
		CarTeamMateMDL mdl = lists.get(pos);
		vholder.tvname.setText(mdl.getUsername());
		vholder.tvPhone.setText(mdl.getPhone());
		// 加载中或没有头像时显示默认头像
		CurrApplication.appImages.DisplayImage(mdl.getIcon(), vholder.ivIcon,
				R.drawable.broadcast_user, true);
		return convertview;
	}

	class ViewHolder {
		ImageView ivIcon;// 头像
		TextView tvname;// 昵称
		TextView tvPhone;// 电话
	}
}
