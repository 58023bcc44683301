/*
 * Renders old-road rows from string maps. It extends SimpleAdapter, so count and item lookup come
 * from the list handed to the superclass. getView ignores the resource and from/to binding passed
 * in and inflates its own layout each time. It fills the names, the start and end text, the event
 * and ConCount counts, and an icon resolved from a local drawable name.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.util.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadOldListAdapter extends SimpleAdapter {
	ArrayList<HashMap<String, String>> mylist;
	private LayoutInflater inflater;
	Context mContext;
	public RoadOldListAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to ) {
		super(context, data, resource,from, to);
		mContext = context;
		// At runtime the cast only checks that data is an ArrayList. Its maps are later read as
		// String values, so a non-String value fails when it is read.
		mylist = (ArrayList<HashMap<String,String>>) data;
		this.inflater=LayoutInflater.from(mContext);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			convertView=inflater.inflate(R.layout.view_item_roadoldlist,null);
			ViewHodler holder=new ViewHodler();
			holder.tvShortName=(TextView) convertView.findViewById(R.id.tvShortName);
			holder.tvStartEnd=(TextView) convertView.findViewById(R.id.tvStartEnd);
			holder.tvEventCount=(TextView) convertView.findViewById(R.id.tvEventCount);
			holder.tvConCount=(TextView) convertView.findViewById(R.id.tvConCount);
			holder.imgIcon=(ImageView) convertView.findViewById(R.id.imgIcon);
			holder.imgEvent=(ImageView) convertView.findViewById(R.id.imgEvent);
			holder.imgCon=(ImageView) convertView.findViewById(R.id.imgCon);
			holder.tvNewRoadName=(TextView) convertView.findViewById(R.id.tvNewRoadName);
			convertView.setTag(holder);
			
			// The icon has its own try, so a bad IcoFile hides just the icon instead of abandoning
			// the rest of the row.
			try {
				String imgIconFlag = mylist.get(position).get("IcoFile");
				if (!imgIconFlag.trim().equals(""))// 如果图标名称存在
				{
					// Turns "Icon(2).png" into "Icon_2.png"; the dot cut below and lowercasing
					// then give the name "icon_2".
					imgIconFlag = imgIconFlag.replace("(", "_").replace(")", "");
					imgIconFlag = imgIconFlag.substring(0, imgIconFlag.indexOf(".") - 0);// 截取后缀

					Bitmap bitmap = FileHelper.GetBitmapByFileName(mContext,
							imgIconFlag.toLowerCase());
					// A name with no matching drawable leaves the icon slot blank but still taking
					// up space.
					if (bitmap == null) {
						holder.imgIcon.setVisibility(View.INVISIBLE);
					} else {
						holder.imgIcon.setImageBitmap(bitmap);
					}
				} else {
					holder.imgIcon.setVisibility(View.INVISIBLE);
				}
			} catch (Exception ex) {
				holder.imgIcon.setVisibility(View.INVISIBLE);
			}
			
			holder.tvNewRoadName.setText(mylist.get(position).get("NewRoadName"));
			holder.tvShortName.setText(mylist.get(position).get("ShortName"));
			holder.tvStartEnd.setText(mylist.get(position).get("StartEnd"));
			if (mylist.get(position).get("EventCount").equals("0")) {
				holder.imgEvent.setVisibility(View.INVISIBLE);
				holder.tvEventCount.setVisibility(View.INVISIBLE);
			} else {
				holder.imgEvent.setVisibility(View.VISIBLE);
				holder.tvEventCount.setVisibility(View.VISIBLE);
				holder.tvEventCount.setText(mylist.get(position).get("EventCount"));
			}
			if (mylist.get(position).get("ConCount").equals("0")) {
				holder.imgCon.setVisibility(View.INVISIBLE);
				holder.tvConCount.setVisibility(View.INVISIBLE);
			} else {
				holder.imgCon.setVisibility(View.VISIBLE);
				holder.tvConCount.setVisibility(View.VISIBLE);
				holder.tvConCount.setText(mylist.get(position).get("ConCount"));
			}
			return convertView;
		} catch (Exception ex) {
			return convertView;
		}
	}
	
	private class ViewHodler{
		public ImageView imgEvent;
		public ImageView imgCon;
		public ImageView imgIcon;
		public TextView tvShortName;
		public TextView tvStartEnd;
		public TextView tvEventCount,tvConCount;
		public TextView tvNewRoadName;
	}
}
