/*
 * Grid adapter over CCTV items showing an image and a name in each cell. itemLayout is protected,
 * so a subclass can switch the layout in its constructor, provided the new layout still has imgPic
 * and tvName.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.entity.CCTV;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CurrApplication;

import java.util.List;

/**
 * 分流图表格：每格一张分流图(imageurl)和名称(poiName)
 */
public class FenLiuTuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Protected so that subclasses can read the item for extra fields.
	 */
	protected List<CCTV> mylist;
	// 每格的布局
	protected int itemLayout = R.layout.view_item_fenliutu;

	public FenLiuTuAdapter(Context context, List<CCTV> data) {
		mylist = data;
		mInflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// itemLayout is read only at inflate time, so a subclass that sets it in its
			// constructor after super still has it apply to every cell.
			convertView = mInflater.inflate(itemLayout, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both image and name are set on every call, so a recycled cell does not keep the previous
		// item's values.
		CCTV item = mylist.get(position);
		CurrApplication.appImages.DisplayImage(item.getImageurl(), holder.imgPic, 0, false);
		holder.tvName.setText(item.getPoiName());
		return convertView;
	}

	class ViewHolder {
		ImageView imgPic;// 分流图
		TextView tvName;// 名称
	}
}
