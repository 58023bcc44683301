/*
 * Binds a list of road maps to rows that each show an icon, a road name and a checkbox. Each map
 * must hold the keys "roadName", "haspush" and "IcoFile"; getView reads them and reuses inflated
 * rows through ViewHolder tags.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.util.FileHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushRoadAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;

	private List<Map<String, String>> roadList = new ArrayList<Map<String, String>>();
	
	public PushRoadAdapter(Context context,
			List<Map<String, String>> data) {
		mContext = context;
		roadList = data;
		mInflater = LayoutInflater.from(mContext);		
	}

	@Override
	public int getCount() {
		return roadList.size();
	}

	@Override
	public Object getItem(int position) {
		return roadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.view_item_pushroad,null);
			holder.imgIcon=(ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvRoadName=(TextView) convertView.findViewById(R.id.tvRoadName);
			holder.cbSelectRoad=(CheckBox) convertView.findViewById(R.id.cbSelectRoad);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tvRoadName.setText(roadList.get(position).get("roadName"));
		// The checkbox is set in both branches because a recycled row keeps its previous checked
		// state. Only a "haspush" value of "1" checks it, and a missing key throws here.
		if(roadList.get(position).get("haspush").equalsIgnoreCase("1")){
			holder.cbSelectRoad.setChecked(true);
		}else{
			holder.cbSelectRoad.setChecked(false);
		}
		String imgIconFlag=roadList.get(position).get("IcoFile");
		// Keeps the text before the first dot as the drawable name, so "Road_A.png" becomes
		// "road_a" after lowercasing. A name without a dot makes substring throw.
		imgIconFlag=imgIconFlag.substring(0, imgIconFlag.indexOf("."));// 截取后缀
		holder.imgIcon.setBackgroundDrawable(FileHelper.GetDrawableByFileName(mContext, imgIconFlag.toLowerCase()));
		return convertView;
	}
	class ViewHolder{
		ImageView imgIcon;
		TextView tvRoadName;
		CheckBox cbSelectRoad;
	}
}
