/*
 * Shows a toll price result that arrives as a JSON string in the intent's "content" extra. That
 * string is parsed into one TrafficPriceMDL, whose route text fills a single-row list and whose
 * five money values fill the price labels. onCreate must run init before loadData, because
 * loadData fills dataMap and the TextViews that init looks up and binds to the adapter. The route
 * text and the screen title are built by looking up each road point id through RoadPoiDAL.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.AreaMDL;
import com.belrero.gzgst.model.RoadMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.StationMDL;
import com.belrero.gzgst.model.TrafficPriceMDL;
import com.belrero.gzgst.sqlservice.AreaDAL;
import com.belrero.gzgst.sqlservice.RoadDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.sqlservice.StationDAL;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficPriceActivity extends BaseActivity implements  View.OnClickListener{

	ListView lvRoute;
	
	//价格
	TextView tvPrice1,tvPrice2,tvPrice3,tvPrice4,tvPrice5;
	
	List<TrafficPriceMDL> trafficPriceMDLs;
	
	List<AreaMDL> areaMDLs;
	List<RoadMDL> roadMDLs;
	List<StationMDL> stationMDLs;
	
	SimpleAdapter adapter;
	/**
	 * Backing rows for the adapter; each map keeps its text under the "content" key, which the
	 * adapter binds to tvRouteInfo.
	 */
	List<Map<String,String>> dataMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_trafficprice);
		
		init();
		loadData();
	}

	private void init(){
		lvRoute=(ListView)findViewById(R.id.lvRoute);
		tvPrice1=(TextView)findViewById(R.id.tvPrice1);
		tvPrice2=(TextView)findViewById(R.id.tvPrice2);
		tvPrice3=(TextView)findViewById(R.id.tvPrice3);
		tvPrice4=(TextView)findViewById(R.id.tvPrice4);
		tvPrice5=(TextView)findViewById(R.id.tvPrice5);
		
		areaMDLs=new AreaDAL(this).Select();
		roadMDLs=new RoadDAL(this).Select();
		stationMDLs=new StationDAL(this).Select();
		
		dataMap=new ArrayList<Map<String,String>>();
		adapter=new SimpleAdapter(this, dataMap, R.layout.view_item_trafficprice,
				new String[]{"content"}, new int[]{R.id.tvRouteInfo});
		
		lvRoute.setAdapter(adapter);
	}
	
	/**
	 * Builds the price model from the JSON extra. A missing key raises JSONException, which is
	 * caught and reported with a toast, and then no row or price is shown.
	 */
	private void loadData(){
		//获取数据
		String content=this.getIntent().getExtras().getString("content");
		
		try {
			JSONObject jObject=new JSONObject(content);
			TrafficPriceMDL item=new TrafficPriceMDL();
			double m1=Double.parseDouble(jObject.getString("money1"));
			item.setMoney1(m1);
			
			m1=Double.parseDouble(jObject.getString("money2"));
			item.setMoney2(m1);
			
			m1=Double.parseDouble(jObject.getString("money3"));
			item.setMoney3(m1);
			
			m1=Double.parseDouble(jObject.getString("money4"));
			item.setMoney4(m1);
			
			m1=Double.parseDouble(jObject.getString("money5"));
			item.setMoney5(m1);
			
			// The miles value is divided by 1000 before storing, so "25300" becomes 25.3, which is
			// shown in kilometres.
			m1=Double.parseDouble(jObject.getString("miles"))/1000;
			item.setMiles(m1);
			
			item.setSplitRoadStationComb(jObject.getString("splitroadstationcomb"));
			
			item.setSplitRoadComb(jObject.getString("splitroadcomb"));
			int flagStationNo=Integer.parseInt(jObject.getString("flagstationno"));
			item.setFlagStationNo(flagStationNo);
			
			trafficPriceMDLs=new ArrayList<TrafficPriceMDL>();
			trafficPriceMDLs.add(item);
			
			setRouteAndPrice();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "数据解析失败", Toast.LENGTH_SHORT).show();
		}

		
	}
	
	/**
	 * Each model adds one row: the road point chain, then the total distance. Afterwards the first
	 * model's prices fill the labels, so the list must hold at least one item.
	 */
	private void setRouteAndPrice(){

		for(TrafficPriceMDL item:trafficPriceMDLs){
			String route="";
			route+=getSplitRoad(item.getSplitRoadStationComb())+"\n";
			route+="全程约"+item.getMiles()+"公里" +"\n";
			Map<String,String> map=new HashMap<String, String>();
			map.put("content", route);
			
			dataMap.add(map);
		}
		showPrice(0);
	}
	
	//分割路段
	private String getSplitRoad(String splitStr){
		String resultString="";
		// Ids whose lookup returns null are skipped. For "3,7,9" naming A, B and C, the result is
		// "A>B>C" and the title is "A-C". A single id gives the result "A" and the title "A-A",
		// since it is both first and last.
		String[] arrString=splitStr.split(",");
		String titleString="";
		for(int c=0;c<arrString.length;c++){
			RoadPoiMDL roadPoiMDL=new RoadPoiDAL(this).Select(ObjectHelper.Convert2Int(arrString[c]));
			if(roadPoiMDL!=null){
				if(c==0){
					titleString=roadPoiMDL.getName();
				}
				if(c!=arrString.length-1){
					resultString+=roadPoiMDL.getName()+">";
				}
				else{
					titleString+="-"+roadPoiMDL.getName();
					resultString+=roadPoiMDL.getName();
				}
			}
		}
		// The activity title is set as a side effect of building the route text.
		setTitle(titleString);
		return resultString;
	}
	
	//显示价格
	private void showPrice(int index){
		// index must be valid in trafficPriceMDLs; only 0 is passed here.
		tvPrice1.setText(String.valueOf(trafficPriceMDLs.get(index).getMoney1()));
		tvPrice2.setText(String.valueOf(trafficPriceMDLs.get(index).getMoney2()));
		tvPrice3.setText(String.valueOf(trafficPriceMDLs.get(index).getMoney3()));
		tvPrice4.setText(String.valueOf(trafficPriceMDLs.get(index).getMoney4()));
		tvPrice5.setText(String.valueOf(trafficPriceMDLs.get(index).getMoney5()));
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
}
