/*
 * Lists SpecialityOrSiteMDL items as rows of view_item_speciality, each with a title and an image
 * loaded from getJpgurl() through CurrApplication.appImages with base_loading as the placeholder.
 * Rows are recycled through the ViewHolder tag, and the list is held by reference.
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
import com.belrero.gzgst.model.SpecialityOrSiteMDL;

import java.util.List;

/**
 * 服务区特产或景点列表：每行左侧图片(jpgurl)，右侧名称(title)。
 */
public class SpecialityAdapter extends BaseAdapter {
	Context mContext;
	List<SpecialityOrSiteMDL> mylist;

	public SpecialityAdapter(Context mCon, List<SpecialityOrSiteMDL> data) {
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
					R.layout.view_item_speciality, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The model is fetched once per bind and supplies both the title and the image address, so
		// the image request is issued again for every recycled row.
		SpecialityOrSiteMDL mdl = mylist.get(position);
		holder.tvTitle.setText(mdl.getTitle());
		// 没有图片地址时显示加载图
		CurrApplication.appImages.DisplayImage(mdl.getJpgurl(), holder.imgPic,
				R.drawable.base_loading, false);
		return convertView;
	}

	class ViewHolder {
		ImageView imgPic;
		TextView tvTitle;
	}
}
