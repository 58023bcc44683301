/*
 * Binds a list of string maps, one per service area, to rows of a list view, with each map
 * supplying a row's text through fixed keys. getView inflates a row only when the list view offers
 * no recycled one, caches the row's child views in a ViewHolder stored as the view tag, then
 * overwrites all twelve text fields from the map at that position. It also expands or collapses a
 * content block from the map's isShow entry, animating only the change to visible. The adapter
 * keeps the caller's list by reference, so getCount and getView always reflect that list's current
 * contents.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChargeStationListAdapter extends BaseAdapter {
	/**
	 * Each map is one row; after construction this field refers to the exact list the caller
	 * passed, not a copy.
	 */
	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String,String>>();
	Context mContext;
	
	/**
	 * The list's size and order decide getCount and which map each position binds.
	 */
	public ChargeStationListAdapter(Context context,ArrayList<HashMap<String, String>> data){
		mylist=data;
		mContext=context;
		Log.e("ChargeStationListAdapter", "ChargeStationListAdapter");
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

	/**
	 * A null convertView means no recycled row is available, so the layout is inflated and its
	 * children are looked up once; otherwise the holder cached in the tag is reused and only
	 * rebinding happens.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		Log.e("ChargeStationListAdapter", "getView");
		if(convertView == null){
			viewholder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.view_item_stationlistview, null);
			viewholder.imgIcon=(ImageView)convertView.findViewById(R.id.imgIcon);
			viewholder.tvServiceName=(TextView)convertView.findViewById(R.id.tvServiceName);
			viewholder.tvServiceCode=(TextView)convertView.findViewById(R.id.tvServiceCode);
			viewholder.linearContent=(LinearLayout)convertView.findViewById(R.id.linearContent);
			viewholder.tvRoadName=(TextView)convertView.findViewById(R.id.tvRoadName);
			viewholder.tvAddress=(TextView)convertView.findViewById(R.id.tvAddress);
			viewholder.tvEntraLanes=(TextView)convertView.findViewById(R.id.tvEntraLanes);
			viewholder.tvEntraETCLanes=(TextView)convertView.findViewById(R.id.tvEntraETCLanes);
			viewholder.tvExportLanes=(TextView)convertView.findViewById(R.id.tvExportLanes);
			viewholder.tvExportETCLanes=(TextView)convertView.findViewById(R.id.tvExportETCLanes);
			viewholder.tvExportNames=(TextView)convertView.findViewById(R.id.tvExportNames);
			viewholder.tvExternalroad=(TextView)convertView.findViewById(R.id.tvExternalroad);
			viewholder.tvEntraNames=(TextView)convertView.findViewById(R.id.tvEntraNames);
			viewholder.tvPhone=(TextView)convertView.findViewById(R.id.tvPhone);
			// Storing the holder as the tag is what lets the else branch skip every findViewById
			// on recycled rows.
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder)convertView.getTag();
		}
		
		// data is the same map the setText calls below fetch again through mylist.get(position).
		HashMap<String, String> data = mylist.get(position);
		// Every text field is set from the map on each bind, so a recycled row never keeps another
		// row's text; the Miles value goes into tvServiceCode.
		viewholder.tvServiceName.setText(mylist.get(position).get("ServiceAreaName"));
		viewholder.tvServiceCode.setText(mylist.get(position).get("Miles"));
		viewholder.tvAddress.setText(mylist.get(position).get("address"));
		viewholder.tvRoadName.setText(mylist.get(position).get("roadname"));
		viewholder.tvExportLanes.setText(mylist.get(position).get("exportlanes"));
		viewholder.tvEntraLanes.setText(mylist.get(position).get("entralanes"));
		viewholder.tvExportETCLanes.setText(mylist.get(position).get("exportetclanes"));
		viewholder.tvEntraETCLanes.setText(mylist.get(position).get("entraetclanes"));
		viewholder.tvExportNames.setText(mylist.get(position).get("exportnames"));
		viewholder.tvEntraNames.setText(mylist.get(position).get("entranames"));
		viewholder.tvExternalroad.setText(mylist.get(position).get("externalroad"));
		viewholder.tvPhone.setText(mylist.get(position).get("phone"));
		
		
		// An empty isShow collapses the block and any other value expands it. Checking the current
		// visibility first makes the slide-down play only on a GONE to VISIBLE change, so
		// rebinding an already expanded row, e.g. while scrolling, does not replay it.
		if(data.get("isShow").equals("")){
			if(viewholder.linearContent.getVisibility()==View.VISIBLE)
				viewholder.linearContent.setVisibility(View.GONE);
		}else{
			if(viewholder.linearContent.getVisibility()==View.GONE){
				viewholder.linearContent.setVisibility(View.VISIBLE);
				final Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.slide_down_in);
				viewholder.linearContent.startAnimation(animation);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views so they are looked up once per inflated row.
	 */
	class ViewHolder{
		TextView tvServiceName;
		TextView tvServiceCode;
		TextView textView;
		LinearLayout linearContent;
		TextView tvRoadName;
		TextView tvAddress;
		TextView tvEntraLanes;
		TextView tvEntraETCLanes;
		TextView tvExportLanes;
		TextView tvExportETCLanes;
		TextView tvExportNames;
		TextView tvExternalroad;
		TextView tvEntraNames;
		TextView tvPhone;
		
		ImageView imgIcon;
	}
}
