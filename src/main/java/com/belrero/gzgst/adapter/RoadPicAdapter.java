/*
 * Lists highway stations from string maps and recycles rows through ViewHolder tags. Each row
 * shows the station name, a direction image chosen by the "trafficcolor" code, an optional mileage
 * label, and a marker on the station whose "poiid" matches its "startstation" value.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.TrafficColorEnum;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.HashMap;
import java.util.List;

public class RoadPicAdapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> mylist;

	public RoadPicAdapter(Context mCon,List<HashMap<String, String>> data){
		mContext=mCon;
		mylist=data;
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
		HashMap<String, String> map=mylist.get(position);
		ViewHolder holder;
		// Recycled rows keep their old text and visibility, so every field below is reset on each
		// call.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.view_item_highway_station, null);
			holder.tvName=(TextView) convertView.findViewById(R.id.tvName);
			holder.imgDirection=(ImageView) convertView.findViewById(R.id.imgDirection);
			holder.imgLoc=(ImageView) convertView.findViewById(R.id.imgLoc);
			holder.viewLeft=convertView.findViewById(R.id.viewLeft);
			holder.tvStack=(TextView) convertView.findViewById(R.id.tvStack);
			holder.llStation=(LinearLayout) convertView.findViewById(R.id.llStation);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Removes every "站" from the name; a missing "stationname" key throws here.
		holder.tvName.setText(map.get("stationname").replace("站", ""));
		String trafficcolor=map.get("trafficcolor");
		// The null checks come first, so a missing "trafficcolor" falls through to the last
		// branch; the code comparison ignores case.
		if(trafficcolor!=null&&trafficcolor.equalsIgnoreCase(TrafficColorEnum.中断.getCode())){
			holder.imgDirection.setImageResource(R.drawable.img_navi_direction_f1);
		}else if(trafficcolor!=null&&trafficcolor.equalsIgnoreCase(TrafficColorEnum.缓慢.getCode())){
			holder.imgDirection.setImageResource(R.drawable.img_navi_direction_f1);
		}else{
			holder.imgDirection.setImageResource(R.drawable.img_navi_direction_f1);
		}
		// Cleared first so that a recycled row without mileage shows nothing.
		holder.tvStack.setText("");
		try {
			// The value prints as a double, so "12" shows "12.0km". Zero leaves tvStack's text
			// empty. Exceptions here are ignored.
			double mile=ObjectHelper.Convert2Double(map.get("mile"));
			if(mile!=0){
				holder.tvStack.setText(mile+"km");
			}
		} catch (Exception e) {
		}
		// Prefixing "" makes poiid compare as text, so a missing poiid becomes "null" and the
		// marker stays hidden unless startstation is also "null". For example, both values "123"
		// show the marker.
		if(map.get("startstation").equalsIgnoreCase(""+map.get("poiid"))){
			holder.imgLoc.setVisibility(View.VISIBLE);
		}else{
			holder.imgLoc.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder{
		ImageView imgDirection,imgLoc;
		TextView tvName,tvStack;
		LinearLayout llStation;
		View viewLeft;
	}
}
