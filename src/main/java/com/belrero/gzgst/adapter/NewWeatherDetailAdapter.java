/*
 * Fills a list of city points where each row shows a name and, when expanded, a three-day forecast
 * panel. The host passes the row list at construction, calls setclickposition to choose the row to
 * keep expanded along with the forecast model, and calls setShow to force one row open or closed
 * on its next draw. getView works out each row's state from these fields and hands expanded rows
 * to showDetail, which shows a progress bar until a model has been given. One model is shared, so
 * every expanded row shows the same forecast.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.NewWeatherMDL;
import com.belrero.gzgst.model.WeatherCityPoiMDL;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.List;

public class NewWeatherDetailAdapter extends BaseAdapter {
	List<WeatherCityPoiMDL> lists;
	Context ct;
	LayoutInflater linflater;
	NewWeatherMDL newweathermdl=null;
	/**
	 * Position of the row that stays expanded on every draw; -1 means no row.
	 */
	private int clicktemp=-1;
	private Boolean isShow=false;
	/**
	 * One-shot override for a single row. It is read together with isShow on that row's next draw
	 * and then reset to -1.
	 */
	private int showPosition=-1;
	public NewWeatherDetailAdapter(List<WeatherCityPoiMDL> list,Context mct) {
		this.lists=list;
		this.ct=mct;
		linflater=LayoutInflater.from(mct);
	}
	/**
	 * Stores both the row to keep open and the data it shows; a null model makes that row show
	 * only the loading spinner.
	 */
	public  void setclickposition(int temp,NewWeatherMDL weathermdl){
		clicktemp=temp;
		newweathermdl=weathermdl;
	}
	public void setShow(int position,boolean isshow){
		this.isShow=isshow;
		this.showPosition=position;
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
		// Views are recycled, so every branch below must set both rldetail's visibility and the
		// arrow icon, or a reused row would keep the state of the row it last showed.
		ViewHolder vholder=null;
		
		if(convertView==null){
			vholder=new ViewHolder();
			convertView=linflater.inflate(R.layout.lvweatherdetailitemlayout, null);
			vholder.tvcitysubname=(TextView)convertView.findViewById(R.id.tvcitysubname);
			vholder.witemicon=(ImageView)convertView.findViewById(R.id.witemicon);
			vholder.tvdayweek1=(TextView)convertView.findViewById(R.id.tvdayweek1);
			vholder.tvdayweek2=(TextView)convertView.findViewById(R.id.tvdayweek2);
			vholder.tvdayweek3=(TextView)convertView.findViewById(R.id.tvdayweek3);
			vholder.tvdaydate1=(TextView)convertView.findViewById(R.id.tvdaydate1);
			vholder.tvdaydate2=(TextView)convertView.findViewById(R.id.tvdaydate2);
			vholder.tvdaydate3=(TextView)convertView.findViewById(R.id.tvdaydate3);
			vholder.ivimg1=(ImageView)convertView.findViewById(R.id.ivimg1);
			vholder.ivimg2=(ImageView)convertView.findViewById(R.id.ivimg2);
			vholder.ivimg3=(ImageView)convertView.findViewById(R.id.ivimg3);
			vholder.tvweatherdetail1=(TextView)convertView.findViewById(R.id.tvweatherdetail1);
			vholder.tvweatherdetail2=(TextView)convertView.findViewById(R.id.tvweatherdetail2);
			vholder.tvweatherdetail3=(TextView)convertView.findViewById(R.id.tvweatherdetail3);
			vholder.pbloading=(ProgressBar)convertView.findViewById(R.id.pbloading);
			vholder.rldetail=(RelativeLayout)convertView.findViewById(R.id.rldetail);
			convertView.setTag(vholder);
		}else{
			vholder=(ViewHolder)convertView.getTag();
		}
		vholder.tvcitysubname.setText(lists.get(position).getName());
		// The one-shot setShow request takes priority over clicktemp: isShow true collapses the
		// row and false expands it.
		if(showPosition==position){
			if(isShow){
				vholder.rldetail.setVisibility(View.GONE);
				vholder.witemicon.setImageResource(R.drawable.weatherrighticon);
			}else{
				showDetail(vholder);
			}
			// Clearing the position here makes the override apply only once. Later redraws of this
			// row fall through to the clicktemp check, so a row that is also clicktemp expands
			// again.
			showPosition=-1;
		}
		else if(clicktemp==position){
			showDetail(vholder);
		}else{
			vholder.rldetail.setVisibility(View.GONE);
			vholder.witemicon.setImageResource(R.drawable.weatherrighticon);
		}
		return convertView;
	}
	/**
	 * Switches to the down arrow and shows the panel before filling it, so the panel is visible
	 * with a spinner even while the model is still null.
	 */
	public void showDetail(ViewHolder vholder){
		vholder.witemicon.setImageResource(R.drawable.weatherdownicon);
		vholder.rldetail.setVisibility(View.VISIBLE);
		if(newweathermdl!=null){
			vholder.pbloading.setVisibility(View.GONE);
			vholder.tvdayweek1.setText(ObjectHelper.ConvertWeek(newweathermdl.getD1()));
			vholder.tvdayweek2.setText(ObjectHelper.ConvertWeek(newweathermdl.getD2()));
			vholder.tvdayweek3.setText(ObjectHelper.ConvertWeek(newweathermdl.getD3()));
			vholder.tvdaydate1.setText(newweathermdl.getD1());
			vholder.tvdaydate2.setText(newweathermdl.getD2());
			vholder.tvdaydate3.setText(newweathermdl.getD3());
			CurrApplication.getInstance_2().appImages.DisplayImage(newweathermdl.getP1(),vholder.ivimg1,R.drawable.syeweatherimg, false);
			CurrApplication.getInstance_2().appImages.DisplayImage(newweathermdl.getP2(),vholder.ivimg2,R.drawable.syeweatherimg, false);
			CurrApplication.getInstance_2().appImages.DisplayImage(newweathermdl.getP3(),vholder.ivimg3,R.drawable.syeweatherimg, false);
			// Each line joins the two T values with "~", adds a tab, then joins the two W values
			// with "转". For example, T1 "10", T11 "18", W1 "A" and W11 "B" give "10~18", a tab,
			// then "A转B".
			vholder.tvweatherdetail1.setText(newweathermdl.getT1()+"~"+newweathermdl.getT11()+"\t"+
			newweathermdl.getW1()+"转"+newweathermdl.getW11());
			vholder.tvweatherdetail2.setText(newweathermdl.getT2()+"~"+newweathermdl.getT21()+"\t"+
			newweathermdl.getW2()+"转"+newweathermdl.getW21());
			vholder.tvweatherdetail3.setText(newweathermdl.getT3()+"~"+newweathermdl.getT31()+"\t"+
			newweathermdl.getW3()+"转"+newweathermdl.getW31());
		}
		else vholder.pbloading.setVisibility(View.VISIBLE);
	}

	class ViewHolder{
		TextView tvcitysubname,tvdayweek1,tvdayweek2,tvdayweek3,
		tvdaydate1,tvdaydate2,tvdaydate3
		,tvweatherdetail1,tvweatherdetail2,tvweatherdetail3;
		ImageView ivimg1,ivimg2,ivimg3,witemicon;
		ProgressBar pbloading;
		RelativeLayout rldetail;
	}
}
