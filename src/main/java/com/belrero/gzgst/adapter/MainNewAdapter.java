/*
 * Binds MainNewsMDL news items to rows showing a title, a time, a picture and a view count. Row
 * views are recycled through a ViewHolder kept in each view's tag. Each field falls back to empty
 * text, or a hidden picture, when its value is empty, so a recycled row never keeps the previous
 * item's data.
 */
package com.belrero.gzgst.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gzgst.NewsDetailActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.model.MainNewsMDL;
import com.belrero.util.ActivityUtil;

import java.util.List;

public class MainNewAdapter extends BaseAdapter {
	Context mContext;
	List<MainNewsMDL> mylist;

	public MainNewAdapter(Context mCon, List<MainNewsMDL> data) {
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
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_mainnews, null);

			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvViewPoint = (TextView) convertView
					.findViewById(R.id.tvViewPoint);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		MainNewsMDL news = mylist.get(position);
		if (!TextUtils.isEmpty(news.getTitle())) {
			holder.tvTitle.setText(news.getTitle());
		} else {
			holder.tvTitle.setText("");
		}

		if (!TextUtils.isEmpty(news.getIntime())) {
			holder.tvTime.setText(news.getIntime());
		} else {
			holder.tvTime.setText("");
		}

		String url = news.getJpgurl();
		if (!TextUtils.isEmpty(url)) {
			// The picture must be made visible again here, because a recycled row may have been
			// set to GONE for an item that had no picture.
			holder.imgPic.setVisibility(View.VISIBLE);
			CommonMethod.getCurrApplication(mContext).appImages.DisplayImage(
					url, holder.imgPic, R.drawable.base_loading, true);
		} else {
			holder.imgPic.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(news.getViewcount())) {
			// The view count gets a "次" suffix; for example, "25" is shown as "25次".
			holder.tvViewPoint.setText(news.getViewcount() + "次");
		} else {
			holder.tvViewPoint.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imgPic;
		TextView tvTime, tvTitle, tvViewPoint;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Expects the clicked view's tag to hold the row index as an Integer. It opens
			// NewsDetailActivity with that item's newsid under the "newsid" key, and the cast
			// requires the context to be an Activity.
			int index = (Integer) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("newsid", mylist.get(index).getNewsid());
			ActivityUtil.openActivity((Activity) mContext,
					NewsDetailActivity.class, bundle);
		}
	};
}
