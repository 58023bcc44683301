/*
 * Shows one service-area detail screen for a poiid taken from the launching intent. init wires the
 * views and listeners, then starts loadServiceTask, which fetches the details from ServiceWS off
 * the main thread and hands the parsed fields to initService on the main thread. initService fills
 * the text rows, shows or hides the facility icons, and builds one pager page and one indicator
 * dot per picture URL. The pager listener and CreateRaidoButton keep the dot index equal to the
 * page index. Clicks open a map screen built from the local database, dial the shown phone number,
 * or open and close the description panel.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrero.gzgst.adapter.ViewPagerAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.HTTPUtil;
import com.belrero.gzgst.webservice.ServiceWS;
import com.belrero.util.JsonUtil;
import com.belrero.util.ObjectHelper;
import com.belrero.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceIntroActivity extends BaseActivity{

	/**
	 * Read from the intent extras in init and reused by the click handler and the task. It stays
	 * empty when no extras arrive, and then nothing is loaded.
	 */
	String poiid = "";
	/**
	 * Replaced with a new map each time the task completes, so it is empty after a failed load.
	 */
	HashMap<String, String> map;
	
	ImageView ivFood,ivGas,ivToilet,ivPark,ivFix,ivShop,ivSpecial,ivArr;
	TextView tvLoc,tvPhone,tvStatus,tvContent;
	LinearLayout llContent,llService;
	
	ViewPagerAdapter adapter;
	/**
	 * Live backing list of adapter: initService appends to it and then notifies the adapter, so
	 * pages appear without building a new adapter.
	 */
	List<View> views;
	RadioGroup rgpoint;
	ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentLayout(R.layout.activity_servicearea_intro);
		init();
	}

	private void init(){
		pager = (ViewPager) findViewById(R.id.pager);
		ivFood = (ImageView) findViewById(R.id.ivFood);
		ivSpecial = (ImageView) findViewById(R.id.ivSpecial);
		ivFix = (ImageView) findViewById(R.id.ivFix);
		ivPark = (ImageView) findViewById(R.id.ivPark);
		ivGas = (ImageView) findViewById(R.id.ivGas);
		ivToilet = (ImageView) findViewById(R.id.ivToilet);
		ivShop = (ImageView) findViewById(R.id.ivShop);
		ivArr = (ImageView) findViewById(R.id.ivArr);
		
		tvLoc = (TextView) findViewById(R.id.tvLoc);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvContent = (TextView) findViewById(R.id.tvContent);
		
		llContent = (LinearLayout) findViewById(R.id.llContent);
		llService = (LinearLayout) findViewById(R.id.llService);
		rgpoint = (RadioGroup) findViewById(R.id.rgpoint);
		
		views = new ArrayList<View>();
		adapter = new ViewPagerAdapter(views);
		
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Guards the case where a page is selected before any dots exist. Once dots exist,
				// dot i matches page i because both counts come from views.size().
				if (rgpoint.getChildCount() > 0) {
                    ((RadioButton) rgpoint.getChildAt(arg0)).setChecked(true);
                }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		tvLoc.setOnClickListener(clickListener);
		tvPhone.setOnClickListener(clickListener);
		tvContent.setOnClickListener(clickListener);
		llService.setOnClickListener(clickListener);
		
		// Loading only starts for a non-empty poiid. With no extras or an empty id, the screen
		// keeps its layout defaults.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			poiid = bundle.getString("poiid");
			if (!TextUtils.isEmpty(poiid)) {
				new loadServiceTask().execute(poiid);
			}
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tvLoc) {
				// This local map shadows the field. It is filled from the local database, not from
				// the downloaded details, so the map screen gets stored coordinates.
				Map<String, String> map = new HashMap<String, String>();
	    		RoadPoiDAL poiDal = new RoadPoiDAL(ServiceIntroActivity.this);
	    		RoadPoiMDL mdl = poiDal.Select(ObjectHelper.Convert2Int(poiid));
	    		RoadOldDAL oldDal = new RoadOldDAL(ServiceIntroActivity.this);
	    		// A second lookup goes from the poi to its road through getRoadOldId, to get the
	    		// road's short name.
	    		RoadOldMDL oldMDL = oldDal.Select(mdl.getRoadOldId());
	    		map.put("poiid", poiid);
	    		map.put("coor_x", mdl.getCoor_x());
	    		map.put("coor_y", mdl.getCoor_y());
	    		map.put("name", mdl.getName());
	    		map.put("shortname", oldMDL.getShortName());
	    		String dis = "";
	    		// The distance entry is always sent as an empty string from here.
	    		map.put("distance", dis);
	    		map.put("type", mdl.getPointType());
	    		Bundle bundle = new Bundle();
	    		// HashMap implements Serializable, so the cast lets the whole map travel in the
	    		// bundle under the key "object".
	    		bundle.putSerializable("object", (Serializable) map);
				openActivity(MapPoiActivity.class,bundle);
			}else if (v.getId() == R.id.tvPhone) {
				// Reads the number back from the TextView, so it dials whatever initService wrote
				// there. If no phone arrived, the layout's initial text is used.
				String phone = tvPhone.getText().toString();
				if (!TextUtils.isEmpty(phone)) {
					SystemUtil.CallPhone(ServiceIntroActivity.this, phone);
				}else {
					showShortToast("暂无联系电话");
				}
			}else if (v.getId() == R.id.tvContent) {
				// The description text and the service row toggle the same panel. openContent and
				// closeContent also swap the arrow image, so it points down when the panel is open
				// and right when it is closed.
				if (llContent.getVisibility() == View.VISIBLE) {
					closeContent();
				}else {
					openContent();
				}
			}else if (v.getId() == R.id.llService) {
				if (llContent.getVisibility() == View.VISIBLE) {
					closeContent();
				}else {
					openContent();
				}
			}
		}
	};
	
	private class loadServiceTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog stays up until onPostExecute closes it, on success and on
			// failure alike.
			DialogHelper.showProgressDialog(ServiceIntroActivity.this, "");
		}		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Runs on the main thread, so updating views and the map field here is allowed.
			DialogHelper.closeProgressDialog();
			map = new HashMap<String, String>();
			// A null result from the web service is reported as a network error. A non-null result
			// whose status check fails shows the server's "msg" text instead.
			if (result == null) {
				showShortToast("网络出错了");
			}else{
				if(JsonUtil.GetJsonStatu(result)) {
					// Each field is copied out of the "data" object as a string. initService then
					// reads only the keys it displays.
					JSONObject jsonObject = JsonUtil.GetJsonObject(result, "data");
					map.put("poiid", poiid);
					map.put("name", JsonUtil.GetString(jsonObject, "name"));
					map.put("miles", JsonUtil.GetString(jsonObject, "miles"));
					map.put("longitude", JsonUtil.GetString(jsonObject, "longitude"));
					map.put("latitude", JsonUtil.GetString(jsonObject, "latitude"));
					map.put("content", JsonUtil.GetString(jsonObject, "content"));
					map.put("phone", JsonUtil.GetString(jsonObject, "phone"));
					map.put("pic", JsonUtil.GetString(jsonObject, "pic"));
					map.put("address", JsonUtil.GetString(jsonObject, "address"));
					map.put("oil1", JsonUtil.GetString(jsonObject, "oil1"));
					map.put("oil2", JsonUtil.GetString(jsonObject, "oil2"));
					map.put("oil3", JsonUtil.GetString(jsonObject, "oil3"));
					map.put("oil4", JsonUtil.GetString(jsonObject, "oil4"));
					map.put("oil1status", JsonUtil.GetString(jsonObject, "oil1status"));
					map.put("oil2status", JsonUtil.GetString(jsonObject, "oil2status"));
					map.put("oil3status", JsonUtil.GetString(jsonObject, "oil3status"));
					map.put("oil4status", JsonUtil.GetString(jsonObject, "oil4status"));
					map.put("hasfood", JsonUtil.GetString(jsonObject, "hasfood"));
					map.put("hasgasstation", JsonUtil.GetString(jsonObject, "hasgasstation"));
					map.put("hasparking", JsonUtil.GetString(jsonObject, "hasparking"));
					map.put("hasrepair", JsonUtil.GetString(jsonObject, "hasrepair"));
					map.put("hasshop", JsonUtil.GetString(jsonObject, "hasshop"));
					map.put("hasspecial", JsonUtil.GetString(jsonObject, "hasspecial"));
					map.put("hastoilet", JsonUtil.GetString(jsonObject, "hastoilet"));
					map.put("servicestatus", JsonUtil.GetString(jsonObject, "servicestatus"));
					map.put("parkingnum", JsonUtil.GetString(jsonObject, "parkingnum"));
					map.put("parkingnownum", JsonUtil.GetString(jsonObject, "parkingnownum"));
					map.put("parkingstatus", JsonUtil.GetString(jsonObject, "parkingstatus"));
					initService(map);
				}else {
					DialogHelper.showTost(ServiceIntroActivity.this, 
							JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Uses the task parameter, which init fills from the same poiid field.
			String poiid = params[0];
			ServiceWS service = new ServiceWS();
			return service.servicedetail(poiid);
		}
		
	}
	
	private void initService(HashMap<String, String> map){
		// Splitting on commas turns "a.jpg,b.jpg" into two entries, which gives two pages and two
		// dots. An empty string still splits into one empty entry, which topView turns away when
		// its encoded form is empty.
		String[] mulurl = map.get("pic").split(",");
		if (mulurl != null && mulurl.length > 0) {
			for (int i = 0; i < mulurl.length; i++) {
				View v = topView(mulurl[i]);
				// Null views are skipped. The dot count is taken from views.size() afterwards, not
				// from mulurl.length, so dots always match pages.
				if (v != null)
					views.add(v);
			}
			adapter.notifyDataSetChanged();
			CreateRaidoButton(views.size());
		}		
		// Each text field is overwritten only with a non-empty value; otherwise the layout's
		// default text stays.
		if (!TextUtils.isEmpty(map.get("name"))) {
			this.setTitle(map.get("name"));
		}
		if (!TextUtils.isEmpty(map.get("address"))) {
			tvLoc.setText(map.get("address"));
		}
		if (!TextUtils.isEmpty(map.get("phone"))) {
			tvPhone.setText(map.get("phone"));
		}
		if (!TextUtils.isEmpty(map.get("servicestatus"))) {
			tvStatus.setText(map.get("servicestatus"));
		}
		if (!TextUtils.isEmpty(map.get("content"))) {
			tvContent.setText(map.get("content"));
		}
		// An icon shows only for the exact value "1". The value "0", any other text, or a missing
		// key hides it, because equalsIgnoreCase returns false for null.
		if ("1".equalsIgnoreCase(map.get("hasfood"))) {
			ivFood.setVisibility(View.VISIBLE);
		}else {
			ivFood.setVisibility(View.GONE);
		}
		if ("1".equalsIgnoreCase(map.get("hasgasstation"))) {
			ivGas.setVisibility(View.VISIBLE);
		}else {
			ivGas.setVisibility(View.GONE);
		}
		if ("1".equalsIgnoreCase(map.get("hasparking"))) {
			ivPark.setVisibility(View.VISIBLE);
		}else {
			ivPark.setVisibility(View.GONE);
		}
		if ("1".equalsIgnoreCase(map.get("hasrepair"))) {
			ivFix.setVisibility(View.VISIBLE);
		}else {
			ivFix.setVisibility(View.GONE);
		}
		if ("1".equalsIgnoreCase(map.get("hasshop"))) {
			ivShop.setVisibility(View.VISIBLE);
		}else {
			ivShop.setVisibility(View.GONE);
		}
		if ("1".equalsIgnoreCase(map.get("hasspecial"))) {
			ivSpecial.setVisibility(View.VISIBLE);
		}else {
			ivSpecial.setVisibility(View.GONE);
		}
		if ("1".equalsIgnoreCase(map.get("hastoilet"))) {
			ivToilet.setVisibility(View.VISIBLE);
		}else {
			ivToilet.setVisibility(View.GONE);
		}
	}
	
	private void openContent(){
		llContent.setVisibility(View.VISIBLE);
		ivArr.setBackgroundResource(R.drawable.img_arr_down);
	}
	private void closeContent(){
		llContent.setVisibility(View.GONE);
		ivArr.setBackgroundResource(R.drawable.img_arr_right);
	}
	private View topView(String url) {
		// Inflated without a parent so that it can be handed to the pager as a standalone page.
		final View view = LayoutInflater.from(this).inflate(R.layout.view_main_viewpager_item, null);
		ImageView pic = (ImageView) view.findViewById(R.id.uvPic);
		pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// The URL is encoded before it is loaded. If encoding yields an empty string, null is
		// returned, so no blank page is added.
		final String f = HTTPUtil.getUrlEncode(url);
		if (!TextUtils.isEmpty(f)) {
			CurrApplication.appImages.DisplayImage(f, pic,0,false);
		}else {
			return null;
		}
		return view;
	}
	private void CreateRaidoButton(int count) {
        // Clears the old dots first, so a rebuild leaves exactly count dots.
        rgpoint.removeAllViews();
        RadioButton rbTemp;
        for (int i = 0; i < count; i++) {
            rbTemp = (RadioButton) getLayoutInflater().inflate(R.layout.rb_item_point, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins and setHeight take pixel values, so dot size and spacing vary with screen
            // density.
            params.setMargins(10, 5, 10, 5);
            rbTemp.setLayoutParams(params);
            rbTemp.setHeight(10);
            rgpoint.addView(rbTemp);
        }

        // Checks the first dot because the pager starts on page 0.
        if (rgpoint.getChildCount() > 0) {
            ((RadioButton) rgpoint.getChildAt(0)).setChecked(true);
        }
	}
}
