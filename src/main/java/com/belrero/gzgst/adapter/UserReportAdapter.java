/*
 * Shows a list of user reports, each row with the reporter's name, a relative time, the event type
 * and remark, the place, an optional photo and an avatar. Rows are recycled through a holder
 * stored as the view's tag. One-time setup, such as scale settings, photo size and the click
 * handler, happens only when a row is inflated. Every bind sets each field again, so no value
 * carries over from the report the row showed before.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.model.ReportMDL;
import com.belrero.util.DensityHelper;
import com.belrero.util.TimeUtil;
import com.belrero.widget.image.BitmapDisplayConfig;
import com.belrero.widget.image.BelreroImageView;

import java.util.List;

public class UserReportAdapter extends BaseAdapter {
	private Context mContext;
	private List<ReportMDL> list;

	public UserReportAdapter(Context context, List<ReportMDL> data) {
		this.mContext = context;
		this.list = data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ReportMDL rep = list.get(pos);
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_userreport, null);

			holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.ivType = (BelreroImageView) view.findViewById(R.id.ivType);
			holder.ivType.setBaseScaleType(ImageView.ScaleType.FIT_XY);
			holder.ivType.setScaleEnable(false);
			holder.ivType.getImageView().setImageResource(
					R.drawable.broadcast_user);
			holder.cImageView1 = (BelreroImageView) view
					.findViewById(R.id.cImageView1);
			holder.cImageView1.setBaseScaleType(ImageView.ScaleType.FIT_XY);
			holder.cImageView1.setScaleEnable(false);

			holder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
			// The photo's width is 68% of the screen width and its height is 68% of that width,
			// both truncated to int; if getScreenWidth returns 1080, the photo is 734 by 499.
			int w = (int) (DensityHelper.getScreenWidth(mContext) * 0.68);
			int h = (int) (w * 0.68);
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(w, h);
			holder.cImageView1.setLayoutParams(layParams);
			// The listener uses the holder of this row view, so it still acts on the right image
			// after the view is recycled for another report.
			holder.cImageView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.cImageView1.toggleFillScreen();
				}
			});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvTitle.setText(rep.getUsername());
		holder.tvTime.setText(TimeUtil.timeAgo(rep.getOcctime()));
		holder.tvContent.setText(rep.getEventtype() + "." + rep.getRemark());

		// Visibility is set in both branches because a recycled row may still show the previous
		// report's photo.
		if (!TextUtils.isEmpty(rep.getFilename())) {
			holder.cImageView1.setImageUrl(rep.getFilename());
			holder.cImageView1.setVisibility(View.VISIBLE);
		} else {
			holder.cImageView1.setVisibility(View.GONE);
		}

		// When there is no icon file, the default user drawable is set again, replacing any icon a
		// recycled row had loaded. Otherwise the icon is loaded as a circle at a 200 by 200 bitmap
		// size.
		if (TextUtils.isEmpty(rep.getIconfile())) {
			holder.ivType.getImageView()
					.setImageResource(R.drawable.broadcast_user);
		} else {
			holder.ivType.setCircle(true);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapHeight(200);
			config.setBitmapWidth(200);
			holder.ivType.setImageUrlCus(rep.getIconfile(), config);
		}

		holder.tvAddress.setText(rep.getOccplace());
		return view;
	}

	class ViewHolder {
		BelreroImageView ivType;
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
		BelreroImageView cImageView1;
		TextView tvAddress;
	}
}
