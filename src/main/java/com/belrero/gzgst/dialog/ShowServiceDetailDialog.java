/*
 * Shows a dialog that pages through service area details for a road station site, one page per POI
 * ID on the site, with dot indicators under the pager. loadData stores the IDs and starts
 * GetRoadPoiTask right away. For each ID the task reads the POI record from the local database and
 * fetches its detail JSON from the web service, caching the JSON text in jsonList by ID.
 * onPostExecute then builds each page from the record plus its cached JSON and shows only the
 * sections that have values. The result is written into views, splots, llSplots and rlBackground,
 * which onCreateView creates, so they must exist before the task finishes. Destroying the view
 * cancels the task.
 */
package com.belrero.gzgst.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.RoadStationSiteMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.ServiceWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowServiceDetailDialog extends DialogFragment {
	ViewPager pager;
	TextView pageNo;
	/**
	 * Picks the page layout and dialog background for every page.
	 */
	boolean isService =false;
	LinearLayout llSplots;
	List<View> views;
	BasePageAdapter adapter;
	List<ImageView> splots;
	int curpoiid;
	int index;
	static ShowServiceDetailDialog instance;
	List<RoadPoiMDL> services;
	List<String> servicePois;
	RelativeLayout rlBackground;
	ProgressBar pbLoading;
	/**
	 * Raw detail JSON per POI ID, filled on the background thread and read on the UI thread only
	 * after the task finishes.
	 */
	HashMap<String,String> jsonList;
	GetRoadPoiTask task;
	public static ShowServiceDetailDialog newInstance() {
		instance = new ShowServiceDetailDialog();
		instance.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.baseCustomDialog);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialogfragment_highroad_detail_viewpager, container,
				false);
		pager = (ViewPager) v.findViewById(R.id.pager);
		pageNo = (TextView) v.findViewById(R.id.pageNo);
		llSplots = (LinearLayout) v.findViewById(R.id.llSplots);
		rlBackground = (RelativeLayout) v.findViewById(R.id.rlBackground);
		pageNo.setVisibility(View.GONE);
		views = new ArrayList<View>();
		splots = new ArrayList<ImageView>();
		// The adapter holds this same views list, so pages appended later show after
		// notifyDataSetChanged.
		adapter = new BasePageAdapter(this.getActivity(),views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// Cancelling keeps onPostExecute from running, so no pages are built into a destroyed
		// view.
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroyView();
	}
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int i) {
			setSelectSplot(i);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * Both bitmaps are decoded on each call and shared by all dots; only the dot at position gets
	 * the selected image.
	 */
	private void setSelectSplot(int position) {
		Bitmap normalBitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.base_ic_pager_index_f1);
		Bitmap selectedBitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.base_ic_pager_index_f2);
		for (int i = 0; i < splots.size(); i++) {
			if (i != position) {
				splots.get(i).setImageBitmap(normalBitmap);

			} else {
				splots.get(i).setImageBitmap(selectedBitmap);
			}
		}
	}
	public void loadData(RoadStationSiteMDL stationMDL,boolean isService) {
		this.isService = isService;
		servicePois = stationMDL.getServicePoiIds();
		// A new map on each call, so cached JSON never carries over between loads.
		jsonList = new HashMap<String, String>();
		// With a null or empty ID list no task starts and the pager stays empty.
		if (servicePois!=null&&servicePois.size()>0) {
			task = new GetRoadPoiTask();
			// doInBackground ignores its parameters, so the empty string is only a placeholder
			// argument.
			task.execute("");
		}
	}
	
	private View GetServiceView(Context mContext,RoadPoiMDL eventMDL) {

		View detail;
		// rlBackground is set again for each page, but isService is fixed for the load, so every
		// page sets the same background.
		if (isService) {
			detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_tolldetail_2, null);
			rlBackground.setBackgroundResource(R.drawable.base_memory_white);
		}else {
			detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_tolldetail, null);
			rlBackground.setBackgroundResource(R.drawable.base_memory_bg);
		}
		ScrollView sv = (ScrollView)detail.findViewById(R.id.svContent);
		RoadOldDAL roadOldDAL = new RoadOldDAL(mContext);
		RoadOldMDL roadO = roadOldDAL.Select(eventMDL.getRoadOldId());
		
		((TextView) detail.findViewById(R.id.tvName)).setText(eventMDL
				.getName());
		((TextView) detail.findViewById(R.id.tvRoadName)).setText(roadO.getShortName());
		((TextView) detail.findViewById(R.id.tvStakes)).setText("K"+eventMDL
				.getMiles());
		TextView tvOil1 = ((TextView) detail.findViewById(R.id.tvOil1));
		TextView tvOil2 = ((TextView) detail.findViewById(R.id.tvOil2));
		TextView tvOil3 = ((TextView) detail.findViewById(R.id.tvOil3));
		TextView tvOil4 = ((TextView) detail.findViewById(R.id.tvOil4));
		
		TextView tvFood = ((TextView) detail.findViewById(R.id.tvFood));
		TextView tvService = ((TextView) detail.findViewById(R.id.tvService));
		TextView tvFix = ((TextView) detail.findViewById(R.id.tvFix));
		TextView tvSpeciality = ((TextView) detail.findViewById(R.id.tvSpeciality));
		
		
		RelativeLayout rlService1 = ((RelativeLayout) detail.findViewById(R.id.rlService1));
		RelativeLayout rlService2 = ((RelativeLayout) detail.findViewById(R.id.rlService2));
		RelativeLayout rlService3 = ((RelativeLayout) detail.findViewById(R.id.rlService3));
		RelativeLayout rlService4= ((RelativeLayout) detail.findViewById(R.id.rlService4));
		RelativeLayout rlService5 = ((RelativeLayout) detail.findViewById(R.id.rlService5));
		LinearLayout ll1 = ((LinearLayout) detail.findViewById(R.id.ll1));
		LinearLayout ll2 = ((LinearLayout) detail.findViewById(R.id.ll2));
		LinearLayout ll3 = ((LinearLayout) detail.findViewById(R.id.ll3));
		LinearLayout ll4 = ((LinearLayout) detail.findViewById(R.id.ll4));
		
		ImageView imgService = ((ImageView) detail.findViewById(R.id.imgService));
		// Types that match none of these three get the general service icon.
		if (PoiTypeEnum.停车服务区.equals(eventMDL.getPointType())) {
			((ImageView) detail.findViewById(R.id.icon)).setBackgroundResource(R.drawable.ic_listpark);
		}else if (PoiTypeEnum.只有加油站服务区.equals(eventMDL.getPointType())) {
			((ImageView) detail.findViewById(R.id.icon)).setBackgroundResource(R.drawable.ic_listgas);
		}else if (PoiTypeEnum.只有吃饭服务区.equals(eventMDL.getPointType())) {
			((ImageView) detail.findViewById(R.id.icon)).setBackgroundResource(R.drawable.ic_listeat);
		}else {
			((ImageView) detail.findViewById(R.id.icon)).setBackgroundResource(R.drawable.ic_listservice_1);
		}
		//设置服务内容
		String pic="";
		String food="";
		String speciality="";
		String service="";
		String fix="";
		String oil1="";
		String oil2="";
		String oil3="";
		String oil4="";
		// Any exception, such as having no cached JSON for this ID, is caught and ignored. Fields
		// assigned before it keep their values and the rest stay empty, so their sections stay
		// hidden.
		try {
			String jsonStr = jsonList.get(eventMDL.getPoiId()+"");
			JSONObject jo = new JSONObject(jsonStr);
			JSONArray ja = jo.getJSONArray("data");
			// Only the first entry of the "data" array is read.
			JSONObject jo2 = (JSONObject)ja.opt(0);
			pic = JsonUtil.GetString(jo2, "pic").trim(); 
			food = JsonUtil.GetString(jo2, "fastfood").trim();
			speciality = JsonUtil.GetString(jo2, "special").trim();
			fix = JsonUtil.GetString(jo2, "carservice").trim();
			service = JsonUtil.GetString(jo2, "service").trim();
			oil1 = JsonUtil.GetString(jo2, "oil1").trim();
			oil2 = JsonUtil.GetString(jo2, "oil2").trim();
			oil3 = JsonUtil.GetString(jo2, "oil3").trim();
			oil4 = JsonUtil.GetString(jo2, "oil4").trim();
		} catch (Exception e) {
		}
		// The fuel block shows if any one of the four prices is present; each price row is then
		// shown on its own.
		if (!oil1.equals("")||!oil2.equals("")||!oil3.equals("")||!oil4.equals("")) {
			rlService1.setVisibility(View.VISIBLE);
		}
		if (!oil1.equals("")) {
			ll1.setVisibility(View.VISIBLE);
			// A price of "7.5" is shown as "7.5元".
			tvOil1.setText(oil1+"元");
		}
		if (!oil2.equals("")) {
			ll2.setVisibility(View.VISIBLE);
			tvOil2.setText(oil2+"元");
		}
		if (!oil3.equals("")) {
			ll3.setVisibility(View.VISIBLE);
			tvOil3.setText(oil3+"元");
		}
		if (!oil4.equals("")) {
			ll4.setVisibility(View.VISIBLE);
			tvOil4.setText(oil4+"元");
		}
		if (!food.equals("")) {
			rlService2.setVisibility(View.VISIBLE);
			tvFood.setText(food);
		}
		if (!service.equals("")) {
			rlService3.setVisibility(View.VISIBLE);
			tvService.setText(service);
		}
		if (!fix.equals("")) {
			rlService4.setVisibility(View.VISIBLE);
			tvFix.setText(fix);
		}
		if (!speciality.equals("")) {
			rlService5.setVisibility(View.VISIBLE);
			tvSpeciality.setText(speciality);
		}
		if (!pic.equals("")) {
			imgService.setVisibility(View.VISIBLE);
			imgService.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The picture loads through the application-wide image loader into the page's image
			// view.
			CurrApplication.appImages.DisplayImage(pic, imgService);
		}
		// One dot per page, appended in page order so dot i matches page i for setSelectSplot.
		ImageView splot = new ImageView(getActivity());
		Bitmap normalBitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.base_ic_pager_index_f1);
		splot.setImageBitmap(normalBitmap);
		splots.add(splot);
		llSplots.addView(splot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return detail;
	}
	/**
	 * 根据弧段下的数据，获取对应的服务区基本信息、营业信息
	 */
	private class GetRoadPoiTask extends    AsyncTask<String, Integer, List<RoadPoiMDL>> {
		@Override
		protected void onPostExecute(List<RoadPoiMDL> result) {
			super.onPostExecute(result);
			// doInBackground returns a list with one entry per ID, so this returns early only when
			// there are no entries.
			if (result == null || result.size()<=0) {
				return;
			}
			services = result;
			for (RoadPoiMDL service : services) {
				views.add(GetServiceView(getActivity(),service));
			}
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(index);
			//滚动到当前点
			setSelectSplot(index);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<RoadPoiMDL> doInBackground(String... params) {
			List<RoadPoiMDL> listsource=new ArrayList<RoadPoiMDL>();
			// Cleared before refilling, so the map holds only responses from this run.
			jsonList.clear();
			for (String servicePoiId : servicePois) {
				RoadPoiDAL dal = new RoadPoiDAL(getActivity());
				// The stored IDs are strings and are converted to int for the local database
				// lookup.
				RoadPoiMDL poi = dal.Select(ObjectHelper.Convert2Int(servicePoiId));
				listsource.add(poi);
				ServiceWS wsService = new ServiceWS();
				JSONObject jo =wsService.GetServiceDetail(servicePoiId);
				// Only successful responses are cached; for a failed ID the page shows only the
				// local record's fields.
				if (JsonUtil.GetJsonStatu(jo)) {
					jsonList.put(servicePoiId,jo.toString());
				}
			}
			// Records come back in servicePois order, one per ID, whether or not its web request
			// succeeded.
			return listsource;
		}
	}
}
