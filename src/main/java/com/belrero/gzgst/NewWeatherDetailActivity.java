/*
 * Shows the weather entries stored locally for the city named in the intent's "cityname" extra.
 * When a row is tapped, it fetches that entry's detailed forecast in the background and hands it
 * to the adapter for that row. A tap cancels any unfinished LoadWeather before starting a new one.
 * clicktemp records which row the arriving result belongs to, while lastclick and isshow decide
 * whether a repeated tap toggles the row open or closed.
 */
package com.belrero.gzgst;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.adapter.NewWeatherDetailAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.NewWeatherMDL;
import com.belrero.gzgst.model.WeatherCityPoiMDL;
import com.belrero.gzgst.sqlservice.WeatherCityDAL;
import com.belrero.gzgst.webservice.WeatherWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * @name:天气详情界面
 */
public class NewWeatherDetailActivity extends BaseActivity{
	ListView lv;
	NewWeatherDetailAdapter weatheradapter;
	LoadWeather loadweather;
	List<WeatherCityPoiMDL> datas;
	//当前点击的item
	private int clicktemp = -1;
	private int lastclick = -1;
	//是否展开
	private boolean isshow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setBaseContentLayout(R.layout.newweatherdetaillayout);
		setTitle("天气详情");
		init();
	}
	private void init(){
		lv = (ListView)findViewById(R.id.lvweather);
		String name = getIntent().getExtras().getString("cityname");
		// Without a non-empty name, the list gets no adapter and datas stays null.
		if (name!=null&&!"".equals(name)) {
			WeatherCityDAL weathercitydal = new WeatherCityDAL(this);
			datas = weathercitydal.SelectByCityName(name);
			weatheradapter = new NewWeatherDetailAdapter(datas, this);
			lv.setAdapter(weatheradapter);
		}
		
		// A fully transparent selector hides the default pressed highlight.
		lv.setSelector(new ColorDrawable(0));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Tapping the same row again flips its expansion. Tapping a different row
				// collapses and clears it with null until the new result arrives.
				if(lastclick == position){
					isshow = !isshow;
					weatheradapter.setShow(position, isshow);
				}else{
					isshow = false;
					weatheradapter.setclickposition(position, null);
					weatheradapter.notifyDataSetChanged();
				}
				lastclick = position;
				clicktemp = position;
				// Both branches start a new task, so every tap, including one that collapses a
				// row, triggers a fetch.
				if(loadweather!=null&&loadweather.getStatus()!=AsyncTask.Status.FINISHED){
					loadweather.cancel(true);
					loadweather = new LoadWeather();
					loadweather.execute(datas.get(position).getId());
				}else{
					loadweather = new LoadWeather();
					loadweather.execute(datas.get(position).getId());
				}
				
			}
			
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadweather!=null&&loadweather.getStatus()!=AsyncTask.Status.FINISHED){
			loadweather.cancel(true);
		}
	}
	private class LoadWeather extends  AsyncTask<String, Void, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result or a failed status is dropped without a message. The server's msg is
			// shown only when the JSON cannot be turned into a NewWeatherMDL.
			if(result!=null){
				if(JsonUtil.GetJsonStatu(result)){
					NewWeatherMDL data = (NewWeatherMDL) JsonTransfer.fromJson(result,
							new TypeToken<NewWeatherMDL>() {}.getType());
					if(data != null){
						// The result goes to clicktemp, the row tapped most recently when the
						// result arrives.
						weatheradapter.setclickposition(clicktemp,data);
						weatheradapter.notifyDataSetChanged();
					}else{
						showShortToast(JsonUtil.GetString(result, "msg"));
					}
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String cityid = params[0];
			// Runs on the worker thread with the tapped entry's id.
			JSONObject result = new WeatherWS().getWeatherC50(cityid);
			return result;
		}
		
	}
}
