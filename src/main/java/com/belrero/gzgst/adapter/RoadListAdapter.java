/*
 * Shows road rows from maps keyed "picurl", "ShortName", "StartEnd", "EventCount" and "ConCount".
 * getView inflates a new row on every call, so no state carries over between rows. It loads a
 * remote icon through the application's shared image loader when a picture URL is present. A count
 * of "0" hides both the count text and its icon.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.CurrApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RoadListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<HashMap<String, String>> mylist;
	private LayoutInflater inflater;
	public RoadListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		mContext = context;
		mylist = data;
		this.inflater=LayoutInflater.from(mContext);
	}

	/**
	 * Every call inflates a fresh row and ignores the passed-in view, so each field is set from
	 * scratch.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			convertView=inflater.inflate(R.layout.view_item_mainservicearealist_old,null);
			ViewHodler holder=new ViewHodler();
			holder.tvShortName=(TextView) convertView.findViewById(R.id.tvShortName);
			holder.tvStartEnd=(TextView) convertView.findViewById(R.id.tvStartEnd);
			holder.tvEventCount=(TextView) convertView.findViewById(R.id.tvEventCount);
			holder.tvConCount=(TextView) convertView.findViewById(R.id.tvConCount);
			holder.imgIcon=(ImageView) convertView.findViewById(R.id.imgIcon);
			holder.imgEvent=(ImageView) convertView.findViewById(R.id.imgEvent);
			holder.imgCon=(ImageView) convertView.findViewById(R.id.imgCon);
			convertView.setTag(holder);
			
			String picurl=mylist.get(position).get("picurl");
			// An empty or missing picurl skips loading and leaves imgIcon as the layout defines
			// it.
			if(!TextUtils.isEmpty(picurl)){
				CommonMethod.getCurrApplication(mContext);
				CurrApplication.appImages.DisplayImage(picurl, holder.imgIcon, 0,false);
			}
			holder.tvShortName.setText(mylist.get(position).get("ShortName"));
			holder.tvStartEnd.setText(mylist.get(position).get("StartEnd"));
			// INVISIBLE rather than GONE keeps the hidden views' space in the layout. A missing
			// count key throws here and lands in the catch.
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
	
	public int getCount() {
		return mylist.size(); 
	}
	
	public Object getItem(int position) {
		return mylist.get(position);
	}
	
	public long getItemId(int position) {
		return position;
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
