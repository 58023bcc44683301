/*
 * Lists news items from string maps, showing "title", "intime" and a picture from "jpgurl", and
 * opens NewsDetailActivity with the item's "newsid" when a row is tapped. One shared click
 * listener serves every row and finds the item through the position stored in the row's
 * ViewHolder. The picture is loaded through the application's appImages loader with base_loading
 * as the placeholder.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.content.Intent;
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

import java.util.HashMap;
import java.util.List;

/**
 * 新闻资讯列表。每行读 title、jpgurl、intime，点击整行按 newsid 打开详情。
 */
public class NewsAdapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> mylist;

	public NewsAdapter(Context mCon, List<HashMap<String, String>> data) {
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
					R.layout.view_item_news, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			// The listener is attached only once, when the row is inflated; it works for recycled
			// rows because it reads the position from the holder rather than capturing it.
			convertView.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		HashMap<String, String> map = mylist.get(position);
		holder.tvTitle.setText(map.get("title"));
		holder.tvTime.setText(map.get("intime"));
		String url = map.get("jpgurl");
		// 没有图片的新闻隐藏图片
		if (TextUtils.isEmpty(url)) {
			// Hiding the picture lets the row lay out without the image area when there is no
			// "jpgurl", and the else branch restores it for recycled rows.
			holder.imgPic.setVisibility(View.GONE);
		} else {
			holder.imgPic.setVisibility(View.VISIBLE);
			CommonMethod.getCurrApplication(mContext).appImages.DisplayImage(
					url, holder.imgPic, R.drawable.base_loading, true);
		}
		// The position is refreshed on every bind, so a recycled row opens the item it currently
		// shows, not the one it was first created for.
		holder.position = position;
		return convertView;
	}

	class ViewHolder {
		ImageView imgPic;
		TextView tvTitle, tvTime;
		int position;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 行的位置存在ViewHolder中
			int index = ((ViewHolder) v.getTag()).position;
			Intent intent = new Intent(mContext, NewsDetailActivity.class);
			// The id goes into the intent as a String extra; a map with no "newsid" sends a null
			// extra.
			intent.putExtra("newsid", mylist.get(index).get("newsid"));
			mContext.startActivity(intent);
		}
	};
}
