/*
 * Lists NewSiteOrSpecialMDL items as rows of view_item_site, each with a title and an image loaded
 * from getJpgurl() through the static CurrApplication.appImages loader. Rows are recycled through
 * the ViewHolder tag, and the image request is made again on every bind, so a recycled row's
 * picture is reset to the current item.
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
import com.belrero.gzgst.model.NewSiteOrSpecialMDL;

import java.util.List;

/**
 * 旅游景点、特产小吃列表：每行一张图片(jpgurl)和标题(title)。
 */
public class SiteAdapter extends BaseAdapter {
	Context mContext;
	List<NewSiteOrSpecialMDL> mylist;

	public SiteAdapter(Context mCon, List<NewSiteOrSpecialMDL> data) {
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
					R.layout.view_item_site, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Title and image both come from the same model object fetched once per bind.
		NewSiteOrSpecialMDL mdl = mylist.get(position);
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
