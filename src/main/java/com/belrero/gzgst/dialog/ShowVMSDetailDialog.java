/*
 * Shows the message-board entries for a station as pages, with a row of indicator dots below them.
 * loadData reads the station's VMS ids and, after a 500 ms delay, starts a task that queries a web
 * service for each id and collects each entry's remark and relative time. The result builds one
 * page and one dot per entry, and page changes re-highlight the dots. A progress bar is visible
 * while the fetch runs.
 */
package com.belrero.gzgst.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.gzgst.R;
import com.belrero.gzgst.model.RoadStationSiteMDL;
import com.belrero.gzgst.webservice.NoticeWS;
import com.belrero.util.JsonUtil;
import com.belrero.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowVMSDetailDialog extends DialogFragment {

	ViewPager pager;
	TextView pageNo;
	BasePageAdapter adapter;
	List<View> views;
	List<String> vmsPois;
	List<ImageView> splots;
	ArrayList<HashMap<String, String>> vms;
	LinearLayout llSplots;
	ProgressBar pbLoading;
	static ShowVMSDetailDialog f;

	public static ShowVMSDetailDialog newInstance() {
		f = new ShowVMSDetailDialog();
		f.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.baseCustomDialog);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.dialogfragment_highroad_detail_viewpager, container,
				false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pageNo = (TextView) view.findViewById(R.id.pageNo);
		llSplots = (LinearLayout) view.findViewById(R.id.llSplots);
		pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
		// The numeric counter is hidden; the dots show the position instead.
		pageNo.setVisibility(View.GONE);
		views = new ArrayList<View>();
		// The list stays parallel to views: GetVMSView adds one dot per page, so dot i belongs to
		// page i.
		splots = new ArrayList<ImageView>();
		adapter = new BasePageAdapter(getActivity(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);
		return view;
	}

	/**
	 * Both bitmaps are decoded on each call. Example: with three dots and position 1, dot 1 gets
	 * the f2 image and dots 0 and 2 get f1.
	 */
	private void setSelectSplot(int position) {
		Bitmap selectedbitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.base_ic_pager_index_f1);
		Bitmap selectbitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.base_ic_pager_index_f2);
		for (int i = 0; i < splots.size(); i++) {
			if (i != position)
				splots.get(i).setImageBitmap(selectedbitmap);
			else
				splots.get(i).setImageBitmap(selectbitmap);
		}
	}
	/**
	 * Null or empty ids start nothing. The no-argument Handler posts to the calling thread's
	 * looper, so the task starts from that thread 500 ms later.
	 */
	public void loadData(RoadStationSiteMDL stationMDL) {
		vmsPois = stationMDL.getVMSIds();
		if (vmsPois != null && vmsPois.size() > 0){
			new Handler().postDelayed(new Runnable(){
		    @Override
		    public void run() {
		    	 new GetRoadPoiTask().execute("");
		    }
		}, 500);
			
		}
	}

	private class GetRoadPoiTask extends
			AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			// The progress bar is hidden whether or not any entries came back.
			pbLoading.setVisibility(View.GONE);
			if (result != null && result.size() > 0) {
				vms = result;
				for (HashMap<String, String> poi : vms){
					// Pages are skipped for a detached fragment, and each skipped page also skips
					// its dot.
					if(getActivity()!=null)
					views.add(GetVMSView(getActivity(), poi));
				}
				adapter.notifyDataSetChanged();
				// The first dot is highlighted because the pager starts on page 0.
				if (getActivity() != null)
					setSelectSplot(0);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {
			// Entries from all ids are flattened in order: an id with two entries followed by one
			// with a single entry gives three pages.
			ArrayList<HashMap<String, String>> vms = new ArrayList<HashMap<String, String>>();
			for (String id : vmsPois) {
				JSONObject jsonObject = new NoticeWS().getVMS(id);
				// An id whose response fails the status check adds nothing. A JSONException stops
				// only that id's remaining entries; entries already added stay in the list.
				if (JsonUtil.GetJsonStatu(jsonObject)) {
					try {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject obj = (JSONObject) jsonArray.opt(i);
							map.put("content", obj.getString("remark"));
							// The raw time string is turned into relative text before it is
							// stored.
							map.put("date",	TimeUtil.timeAgo(obj.getString("time")));
							vms.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return vms;
		}
	}

	private View GetVMSView(Context mContext, HashMap<String, String> map) {
		View detail = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_vmsdetail, null);
		TextView content = (TextView) detail.findViewById(R.id.tvContent);
		content.setText(map.get("content"));
		TextView date = (TextView) detail.findViewById(R.id.tvDate);
		date.setText(map.get("date"));
		// Each page creates its own dot, added to llSplots in the unselected image.
		ImageView img = new ImageView(getActivity());
		Bitmap bitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.base_ic_pager_index_f1);
		img.setImageBitmap(bitmap);
		splots.add(img);
		llSplots.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		return detail;
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the highlighted dot in step with the visible page.
			setSelectSplot(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
