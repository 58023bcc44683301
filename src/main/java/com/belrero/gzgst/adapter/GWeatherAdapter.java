/*
 * Shows weather city names as grid cells and highlights one selected position. setSeclection
 * stores the selection and getView reads it, giving the selected cell a blue background with white
 * text and every other cell a white background with the weather color, so a recycled cell always
 * gets one of the two styles. getView also sizes each cell's text to a third of the screen width
 * minus the default spacing.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.model.WeatherCityPoiMDL;
import com.belrero.util.DensityHelper;

import java.util.List;

public class GWeatherAdapter extends BaseAdapter{
	List<WeatherCityPoiMDL> lists;
	Context ct;
	LayoutInflater linflater;
	/**
	 * -1 matches no position, since positions start at 0, so no cell is highlighted until
	 * setSeclection is called.
	 */
	private int clicktemp = -1;
	int swidth=0;
	public GWeatherAdapter(List<WeatherCityPoiMDL> lis,Context ct){
		this.lists = lis;
		this.ct = ct;
		this.linflater = LayoutInflater.from(ct);
		swidth=DensityHelper.getScreenWidth(ct);
     }
	
	/**
	 * The new highlight appears only when getView next runs for the affected cells.
	 */
	public void setSeclection(int position){
	       clicktemp = position;
	   }
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vholder;
		if(convertView==null){
			vholder=new ViewHolder();
			convertView = linflater.inflate(R.layout.gridviewweatheritem, null);
			vholder.tvcity = (TextView)convertView.findViewById(R.id.tvweathercity);
	        convertView.setTag(vholder);
		}else{
			vholder = (ViewHolder)convertView.getTag();
		}
		
		WeatherCityPoiMDL weathercitypoimdl =lists.get(position);
		vholder.tvcity.setText(weathercitypoimdl.getCity());
		if (clicktemp == position) {  
	          vholder.tvcity.setBackgroundResource(R.drawable.weatherbtnbgblue);
	          vholder.tvcity.setTextColor(ct.getResources().getColor(R.color.white));
	    }else{
	         vholder.tvcity.setBackgroundResource(R.drawable.weatherbtnbgwhite);
	         vholder.tvcity.setTextColor(ct.getResources().getColor(R.color.weathercolor));
	    }
		
		// The cast requires the text view's parent in gridviewweatheritem to be a RelativeLayout.
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) vholder.tvcity.getLayoutParams();
		// Example: on a 1080 px wide screen with space_size_default at 30 px, each cell gets
		// 1080/3-30 = 330 px; integer division drops any remainder of the screen width.
		params.width=swidth/3-ct.getResources().getDimensionPixelSize(R.dimen.space_size_default);
		return convertView;
	}

	class ViewHolder {
		TextView tvcity;
	}
}
