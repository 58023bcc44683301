/*
 * Weather forecast screen with a grid of cities read from the local city table and a panel for
 * today plus three days. A tap on a grid cell, or the simulated click in init, marks the cell in
 * the adapter. It then looks the city up again by name and starts LoadWeather with that city's id
 * and name. The task fetches JSON in the background, maps it to NewWeatherMDL through Gson, stores
 * it in newweathermdl and calls bindweather to fill the panel. A click on the detail text opens
 * NewWeatherDetailActivity with the city name on screen, so that click does nothing until one load
 * has succeeded.
 */
package com.belrero.gzgst;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.adapter.GWeatherAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.NewWeatherMDL;
import com.belrero.gzgst.model.WeatherCityPoiMDL;
import com.belrero.gzgst.sqlservice.WeatherCityDAL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.WeatherWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class WeatherNewActivity extends BaseActivity {
	GridView gvweather;
	GWeatherAdapter gweatheradapter;
	/**
	 * Cities from SelectDistinct; grid position i matches datas.get(i) in the click handler and in
	 * getposition.
	 */
	List<WeatherCityPoiMDL> datas;

	LinearLayout llotherday;

	TextView dayweek, daydate, tvweatherwendu, tvwdetail, cityname;
	ImageView weatherimg, weatherimgday1, weatherimgday2, weatherimgday3;
	TextView tvdayweek1, tvdaywendu1, tvdayweek2, tvdaywendu2, tvdayweek3,
			tvdaywendu3;
	ProgressBar pbloading;
	TextView daydetail;

	/**
	 * Last forecast that parsed successfully; written by LoadWeather and read by bindweather.
	 */
	NewWeatherMDL newweathermdl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentLayout(R.layout.weatherlayout);
		setTitle("天气预报");
		init();
	}

	private void init() {
		WeatherCityDAL wd = new WeatherCityDAL(this);
		datas = wd.SelectDistinct();

		gvweather = (GridView) findViewById(R.id.gvcitys);
		gweatheradapter = new GWeatherAdapter(datas, this);
		gvweather.setAdapter(gweatheradapter);
		// A transparent selector hides the default highlight, so only the adapter's own selection
		// marks the chosen cell.
		gvweather.setSelector(new ColorDrawable(0));

		llotherday = (LinearLayout) findViewById(R.id.llotherday);
		dayweek = (TextView) findViewById(R.id.dayweek);
		daydate = (TextView) findViewById(R.id.daydate);
		tvweatherwendu = (TextView) findViewById(R.id.tvweatherwendu);
		tvwdetail = (TextView) findViewById(R.id.tvwdetail);
		cityname = (TextView) findViewById(R.id.cityname);
		weatherimg = (ImageView) findViewById(R.id.weatherimg);
		weatherimgday1 = (ImageView) findViewById(R.id.weatherimgday1);
		weatherimgday2 = (ImageView) findViewById(R.id.weatherimgday2);
		weatherimgday3 = (ImageView) findViewById(R.id.weatherimgday3);
		tvdayweek1 = (TextView) findViewById(R.id.tvdayweek1);
		tvdaywendu1 = (TextView) findViewById(R.id.tvdaywendu1);
		tvdayweek2 = (TextView) findViewById(R.id.tvdayweek2);
		tvdaywendu2 = (TextView) findViewById(R.id.tvdaywendu2);
		tvdayweek3 = (TextView) findViewById(R.id.tvdayweek3);
		tvdaywendu3 = (TextView) findViewById(R.id.tvdaywendu3);
		pbloading = (ProgressBar) findViewById(R.id.pbloading);
		daydetail = (TextView) findViewById(R.id.daydetail);
		daydetail.setOnClickListener(onclick);

		gvweather.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gweatheradapter.setSeclection(position);
				gweatheradapter.notifyDataSetChanged();

				// The city is looked up again by name to get the record whose id is sent as the
				// city code; if no record is found, no request is made.
				WeatherCityPoiMDL model = new WeatherCityDAL(
						WeatherNewActivity.this).SelectByCity(datas.get(position)
						.getCity());
				if (model != null) {
					LoadWeather loadw = new LoadWeather();
					// Each tap starts a new task and earlier ones keep running, so whichever
					// finishes last fills the panel.
					loadw.execute(model.getId(), model.getCity());
				}

			}

		});
		// 根据传过来的参数来默认标记哪个被点击了
		genlayoutview();
		// The "tag" extra picks the initial city; when it is missing or empty, a fixed default
		// name is used.
		String city = this.getIntent().getExtras().getString("tag");
		int tagid;
		if (city != null && !"".equals(city)) {
			tagid = getposition(city);
		} else {
			tagid = getposition("贵阳");
		}

		// getposition can return its fallback of 3, so this bound check matters: with only two
		// cities, index 3 skips the initial click.
		if (datas != null && tagid < datas.size()) {
			// performItemClick calls the listener above just as a tap would, so the initial city
			// is selected and loaded the same way.
			gvweather.performItemClick(gvweather.getChildAt(tagid), tagid,
					gvweather.getItemIdAtPosition(tagid));
		}
	}

	private int getposition(String cityname) {
		// Returned when the list is empty or no name matches; with duplicate names the first match
		// wins.
		int cityid = 3;
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				if (cityname.equals(datas.get(i).getCity())) {
					cityid = i;
					break;
				}
			}
		}
		return cityid;
	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.daydetail) {
				// An empty name means no forecast has been bound yet, so nothing opens.
				if (!cityname.getText().toString().equals("")) {
					Bundle bundle = new Bundle();
					bundle.putString("cityname", cityname.getText().toString());
					openActivity(NewWeatherDetailActivity.class, bundle);
				}
			}
		}
	};

	private void genlayoutview() {
		int screen = DensityHelper.getScreenWidth(this);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llotherday.getLayoutParams();
		// The row of other days is sized from the screen width: a 1080px-wide screen gives a
		// height of 360px.
		lp.height = screen / 3;
	}

	/**
	 * Fills the panel from newweathermdl: D1 gives the weekday and date, T1 and T11 form the
	 * range, and P1 gives the image. The next rows use D2/T2/T21/P2 and D3/T3/T31/P3.
	 */
	private void bindweather(String citynamestr) {
		if (newweathermdl != null) {
			dayweek.setText(ObjectHelper.ConvertWeek(newweathermdl.getD1()));
			daydate.setText(newweathermdl.getD1());
			tvweatherwendu.setText(newweathermdl.getT1());

			String wtxt = newweathermdl.getW1();
			// The two descriptions are joined only when they differ; otherwise W1 is shown alone.
			// With T1 "12" and T11 "20", the line reads the description, a tab, then "12~20".
			if (!newweathermdl.getW1().equals(newweathermdl.getW11())) {
				wtxt = String.valueOf(newweathermdl.getW1()) + "转"
						+ newweathermdl.getW11();
			}
			tvwdetail.setText(String.valueOf(wtxt) + "\t"
					+ newweathermdl.getT1() + "~" + newweathermdl.getT11());
			CurrApplication.getInstance_2().appImages.DisplayImage(
					newweathermdl.getP1(), weatherimg,
					R.drawable.syeweatherimg, false);
			cityname.setText(citynamestr);

			// The first day row repeats today's D1, T1 and P1 values.
			tvdayweek1.setText(ObjectHelper.ConvertWeek(newweathermdl.getD1()));
			tvdaywendu1.setText(String.valueOf(newweathermdl.getT1()) + "~"
					+ newweathermdl.getT11());
			CurrApplication.getInstance_2().appImages.DisplayImage(
					newweathermdl.getP1(), weatherimgday1,
					R.drawable.syeweatherimg, false);

			tvdayweek2.setText(ObjectHelper.ConvertWeek(newweathermdl.getD2()));
			tvdaywendu2.setText(String.valueOf(newweathermdl.getT2()) + "~"
					+ newweathermdl.getT21());
			CurrApplication.getInstance_2().appImages.DisplayImage(
					newweathermdl.getP2(), weatherimgday2,
					R.drawable.syeweatherimg, false);

			tvdayweek3.setText(ObjectHelper.ConvertWeek(newweathermdl.getD3()));
			tvdaywendu3.setText(String.valueOf(newweathermdl.getT3()) + "~"
					+ newweathermdl.getT31());
			CurrApplication.getInstance_2().appImages.DisplayImage(
					newweathermdl.getP3(), weatherimgday3,
					R.drawable.syeweatherimg, false);
		}
	}

	private class LoadWeather extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Set in doInBackground from the second parameter and read in onPostExecute, which
		 * AsyncTask runs after the background work completes.
		 */
		private String cityname = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbloading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pbloading.setVisibility(View.GONE);
			// A null response or a failed status leaves the previous forecast on screen, with only
			// the progress bar hidden.
			if (result != null && JsonUtil.GetJsonStatu(result)) {
				newweathermdl = (NewWeatherMDL) JsonTransfer.fromJson(result,
						new TypeToken<NewWeatherMDL>() {
						}.getType());
				if (newweathermdl != null) {
					bindweather(cityname);
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String citycode = params[0];
			cityname = params[1];
			WeatherWS ws = new WeatherWS();
			// The raw response is returned; its status is checked in onPostExecute on the UI
			// thread.
			JSONObject result = ws.getWeatherC50(citycode);
			return result;
		}

	}
}
