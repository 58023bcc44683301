/*
 * Shows a road's stations as a vertical strip of rows, with the variable-message-sign texts for
 * both travel directions posted beside each station. After onCreate binds the views, loadData(int)
 * reads the road record locally and starts loadDataTask, which fetches the station lists for
 * direction "1" and direction "2". Its result goes to renderView, which sets the end-city captions
 * and starts GetRoadPoiTask. That task fetches the sign messages, tags each with its row number,
 * then builds one row per left station through genenalView. Rows consume the message lists through
 * the shared leftVMSIndex and rightVMSIndex cursors, so rows must be built in ascending order
 * after the cursors are reset.
 */
package com.belrero.gzgst.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.dialog.ShowStationsDetailDialog;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.RoadStationSiteMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.gzgst.webservice.NoticeWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路段情报板
 */
public class RoadVMSFragment extends BaseFragment {

	TextView tvStartCity,tvEventCount,tvAlarmCount,tvEndCity;
	String coor_y,coor_x;
	GeoPoint mGeoPoint;
	ScrollView mPullRefreshScrollView;
	LinearLayout llMainPanle;
	GetRoadPoiTask poiTask;
	loadDataTask task;
	List<RoadStationSiteMDL> roadLeftStation,roadRightStation;
	/**
	 * Read cursors into leftVMS and rightVMS. genenalView advances them past the entries for its
	 * row, and GetRoadPoiTask resets them to zero before building rows.
	 */
	int leftVMSIndex = 0;
	int rightVMSIndex = 0;
	String roadoldid;
	ArrayList<HashMap<String, String>> leftVMS ,rightVMS;

	int totalHeight = 0;
	ArrayList<Integer> heights = new ArrayList<Integer>();
	RoadOldMDL roadOldMDL;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.activity_simpleroadsite_new);
		tvStartCity = (TextView) view.findViewById(R.id.tvStartCity);
		tvEventCount = (TextView) view.findViewById(R.id.tvEventCount);
		tvAlarmCount = (TextView) view.findViewById(R.id.tvAlarmCount);
		tvEndCity = (TextView) view.findViewById(R.id.tvEndCity);

		tvEventCount.setVisibility(View.GONE);
		tvAlarmCount.setVisibility(View.GONE);

		mPullRefreshScrollView = (ScrollView) view
				.findViewById(R.id.scrollView1);
		llMainPanle = (LinearLayout) view
				.findViewById(R.id.llMainPanle);
		tvStartCity.getBackground().setAlpha(100);
		tvEndCity.getBackground().setAlpha(100);
	}


	/**
	 * Entry point for a road: stores the id as text and loads the road record that renderView
	 * later reads for its direction remark, then refreshes. It must follow onCreate, since
	 * rendering uses the views bound there.
	 */
	public void loadData(int roadOldID) {
		this.roadoldid = roadOldID + "";
		roadOldMDL = new RoadOldDAL(getActivity()).Select(roadOldID);
		loadData();
	}

	private void loadData() {

		heights.clear();
		totalHeight = 0;
		// Cancels any unfinished fetch so that an older run cannot finish later and overwrite the
		// rows of the road now being loaded.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		if (poiTask != null && poiTask.getStatus() != AsyncTask.Status.FINISHED) {
			poiTask.cancel(true);
		}
		task = new loadDataTask();
		// Queries by the id held in the loaded record, so roadOldMDL must first be set by
		// loadData(int).
		task.execute(roadOldMDL.getRoadOldId());
	}

	class loadDataTask extends AsyncTask<Integer, Object, Object> {
		List<RoadStationSiteMDL> left, right;

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Publishes the lists on the UI thread. Either list may be null after a failed fetch,
			// which renderView reports as no data.
			roadLeftStation = left;
			roadRightStation = right;
			setEndLoading();
			renderView();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}

		@Override
		protected Object doInBackground(Integer... params) {
			try {
				// Direction "1" fills the left column and direction "2" the right; any failure in
				// either request or parse sets both lists to null.
				JSONObject leftObject = new LineWS().getStationByLines(params[0], "1");
				JSONObject rightObject = new LineWS().getStationByLines(params[0], "2");
				
				left  = (List<RoadStationSiteMDL>) JsonTransfer.fromJson(leftObject, new TypeToken<List<RoadStationSiteMDL>>() {}.getType());
				right  = (List<RoadStationSiteMDL>) JsonTransfer.fromJson(rightObject, new TypeToken<List<RoadStationSiteMDL>>() {}.getType());
			} catch (Exception e) {
				left = null;
				right = null;
			}

			return null;
		}

	}

	private void renderView() {

		try {

			// The road remark is JSON whose "direction" value holds two place names joined by
			// "←→". For "A←→B", the start caption gets "(A)" and the end caption "(B)", each
			// appended to the first or last left station name. Any exception in this method is
			// printed and the remaining steps are skipped.
			String direction = JsonUtil.GetString(new JSONObject(roadOldMDL.getRemark()), "direction");
			if(!"".equals(direction) && roadLeftStation != null && roadLeftStation.size() > 0){
				String[] data = direction.split("←→");
				String dir1="("+data[0]+")";
				String dir2="("+data[1]+")";
				tvStartCity.setText(roadLeftStation.get(0).getStationName() + dir1);
				tvEndCity.setText(roadLeftStation.get(roadLeftStation.size() - 1).getStationName() + dir2);
			}

			// Messages are fetched only when both directions have stations; otherwise the no-data
			// state is shown and no rows are built.
			if (roadLeftStation != null && roadRightStation != null&&roadLeftStation.size()>0&&roadRightStation.size()>0) {
				poiTask = new GetRoadPoiTask();
				poiTask.execute("");
			} else {
				setLoadingNOdata();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 生成第i个站点的情报板行视图
	 * 
	 * @return
	 */

	private View genenalView(final int i) {

		View v = null;
		try {
			final RoadStationSiteMDL stationLeftMDL = roadLeftStation.get(i);
			int rightsize = roadRightStation.size();
			int rightIndex=0;
			// Maps left row i to a right station counted from the other end. With 5 right
			// stations, rows 0 to 3 take indexes 3, 2, 1 and 0, and row 4 and later fall back to
			// 0. GetRoadPoiTask uses the same mapping, so both places must change together.
			if (i < roadRightStation.size()-1) {
				rightIndex = roadRightStation.size() -i-2;
			}
			final RoadStationSiteMDL stationRightMDL=roadRightStation.get(rightIndex);
			

			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_item_vms, null);
			RoadPoiMDL roadPoiMDL = new RoadPoiDAL(getActivity())
					.Select(stationLeftMDL.getPoiId());

			RelativeLayout rlcontainerleft = (RelativeLayout) v
					.findViewById(R.id.rlcontainerleft);
			RelativeLayout rlcontainerright = (RelativeLayout) v
					.findViewById(R.id.rlcontainerright);
			LinearLayout llcenter = (LinearLayout) v
					.findViewById(R.id.llcenter);

			ImageView llroadRight = (ImageView) v
					.findViewById(R.id.llroadRight);
			ImageView llroadLeft = (ImageView) v.findViewById(R.id.llroadLeft);
			LinearLayout llLeftVMS = (LinearLayout) v
					.findViewById(R.id.llLeftVMS);
			LinearLayout llRightVMS = (LinearLayout) v
					.findViewById(R.id.llRightVMS);
			TextView tvMiles = (TextView) v.findViewById(R.id.tvRoadMiles);

			rlcontainerleft.bringChildToFront(llLeftVMS);

			RelativeLayout.LayoutParams lParamsleft = (android.widget.RelativeLayout.LayoutParams) llLeftVMS
					.getLayoutParams();
			// Each message column takes half of the screen width less 50dp. On a 1080px screen at
			// density 3 that is (1080 - 150) / 2 = 465px.
			lParamsleft.width = (DensityHelper
					.getScreenWidth(getActivity()) - DensityHelper.dip2px(
					getActivity(), 50)) / 2;

			RelativeLayout.LayoutParams lParamsright = (android.widget.RelativeLayout.LayoutParams) llRightVMS
					.getLayoutParams();
			lParamsright.width = (DensityHelper
					.getScreenWidth(getActivity()) - DensityHelper.dip2px(
					getActivity(), 50)) / 2;

			// The kilometre marker appears only when the station's POI is found in the local
			// table; the station name is set either way.
			if (roadPoiMDL != null) {
				TextView txttmp = (TextView) v
						.findViewById(R.id.tvStationName);
				txttmp.setText(stationLeftMDL.getStationName());
				TextView txttmp1 = (TextView) v
						.findViewById(R.id.tvStationCode);
				txttmp1.setText("(K"+CommonMethod.Convert2Miles(Double.valueOf(roadPoiMDL.getMiles()))+")");
			} else {
				TextView txttmp = (TextView) v
						.findViewById(R.id.tvStationName);
				txttmp.setText(stationLeftMDL.getStationName());

			}
			tvMiles.setText(stationLeftMDL.getMiles()+"");
			
			llLeftVMS.removeAllViews();
			llRightVMS.removeAllViews();
			
			// Takes the leftVMS entries recorded for row i, in the order GetRoadPoiTask filled them. The
			// cursor advances even when no view is made, which keeps later stations aligned.
			if(stationLeftMDL.getVMSIds().size()>0)
			{
				while(leftVMSIndex < leftVMS.size() && (i+"").equals(leftVMS.get(leftVMSIndex).get("index")))
				{
					View view = VMSView(leftVMS, leftVMSIndex);
					if(view!=null)
					{
						llLeftVMS.addView(view);
					}
					leftVMSIndex++;
				}
			}
			
			// The right column matches on the same row number i, because GetRoadPoiTask tagged
			// each right entry with the left row that requested it.
			if(stationRightMDL.getVMSIds().size()>0)
			{
				while(rightVMSIndex < rightVMS.size() && (i+"").equals(rightVMS.get(rightVMSIndex).get("index")))
				{
					View view = VMSView(rightVMS, rightVMSIndex);
					if(view!=null)
					{
						llRightVMS.addView(view);
					}
					rightVMSIndex++;
				}
			}
			LinearLayout rlTitlePanel = (LinearLayout) v.findViewById(R.id.rlTitlePanel);
			// The station model rides on the title panel's tag, so the shared click listener can
			// tell which row was tapped.
			rlTitlePanel.setTag(stationLeftMDL);
			rlTitlePanel.setOnClickListener(clickListener);

			// The last station ends the strip, so its row hides the road segment and both message
			// columns.
			if(i == roadLeftStation.size()-1)
			{
				llcenter.setVisibility(View.GONE);
				rlcontainerleft.setVisibility(View.GONE);
				rlcontainerright.setVisibility(View.GONE);
			}

			// The road texture is mirrored horizontally and repeated vertically so it fills the
			// row height. One drawable is shared by both road images.
			Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vms_road);
			BitmapDrawable bd1 = new BitmapDrawable(bitmap1);
			bd1.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.REPEAT);
			bd1.setDither(true);
			llroadLeft.setBackgroundDrawable(bd1);
			llroadRight.setBackgroundDrawable(bd1);

		} catch (Exception e) {
		}
		// Exceptions are swallowed, so the result may be a partly filled row, or null if the
		// failure came before inflation; the caller skips null.
		return v;

	}
	/**
	 * Builds one message card from the entry at index: the date in yellow above the text in white,
	 * with 10dp padding. Returns null when index is past the list or the content is the literal
	 * text "null".
	 */
	private View VMSView(ArrayList<HashMap<String, String>> data,int index){
		LinearLayout llVMS = null;
		if (index < data.size()) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tvVMS = new TextView(getActivity());
			TextView tvDate = new TextView(getActivity());
			// A "\n\r" pair becomes a space and a "\r\n" pair becomes a single newline.
			String content = data.get(index).get("content").replace("\n\r", " ").replace("\r\n", "\n");
			if (!content.equals("null")) {
				tvVMS.setText(content);
				tvDate.setText(data.get(index).get("date"));
				tvVMS.setTextColor(Color.WHITE);
				tvDate.setTextColor(Color.YELLOW);
				llVMS = new LinearLayout(getActivity());
				llVMS.setBackgroundResource(R.drawable.bg_vms);
				llVMS.setPadding(DensityHelper.dip2px(getActivity(), 10),
						DensityHelper.dip2px(getActivity(), 10),
						DensityHelper.dip2px(getActivity(), 10),
						DensityHelper.dip2px(getActivity(), 10));
				llVMS.setOrientation(LinearLayout.VERTICAL);
				llVMS.addView(tvDate);
				llVMS.addView(tvVMS);
				llVMS.setLayoutParams(params);
			}
		}
		return llVMS;
	}



	private class GetRoadPoiTask extends
	AsyncTask<String, Integer, JSONObject> {
		ArrayList<HashMap<String, String>> left = new ArrayList<HashMap<String,String>>(), right = new ArrayList<HashMap<String,String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// Runs off the UI thread and appends entries in ascending row order, which the cursor
			// walk in genenalView depends on. Each sign id is one request, and every item of its
			// "data" array becomes a separate entry holding the content, a relative date and the
			// row number.
			for(int i = 0;i<roadLeftStation.size();i++){
				for(String id:roadLeftStation.get(i).getVMSIds()){
					JSONObject json = new NoticeWS().getVMS(id);
					if(JsonUtil.GetJsonStatu(json)){
						HashMap<String, String> map = new HashMap<String, String>();
						try {
							JSONArray array = json.getJSONArray("data");
							for(int j = 0;j < array.length();j++){
								JSONObject object  = (JSONObject) array.opt(j);
								map.put("content", object.getString("remark"));
								String date = TimeUtil.timeAgo(object.getString("time"));
								map.put("date", date);
								map.put("index", i+"");
								left.add(map);
								// A fresh map for each item keeps entries from sharing one
								// instance.
								map = new HashMap<String, String>();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				int rightIndex=0;
				int rightsize = roadRightStation.size();
				if (i < roadRightStation.size()-1) {
					rightIndex = roadRightStation.size() -i-2;
				}
				// Fetches the messages of the right station mirrored to row i, tagged with i so
				// that the row can find them.
				for(String id:roadRightStation.get(rightIndex).getVMSIds()){
					JSONObject json = new NoticeWS().getVMS(id);
					if(JsonUtil.GetJsonStatu(json)){
						HashMap<String, String> map = new HashMap<String, String>();
						try {
							JSONArray array = json.getJSONArray("data");
							for(int j = 0;j < array.length();j++){
								JSONObject object  = (JSONObject) array.opt(j);
								map.put("content", object.getString("remark"));
								String date = TimeUtil.timeAgo(object.getString("time"));
								map.put("date", date);
								map.put("index", i+"");
								right.add(map);
								map = new HashMap<String, String>();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setEndLoading();
			// Swaps in the new lists and resets both cursors before rebuilding, so every rebuild
			// reads from the start.
			leftVMS = left;
			rightVMS = right;
			llMainPanle.removeAllViews();
			leftVMSIndex = 0;
			rightVMSIndex = 0;
			for (int i = 0; i < roadLeftStation.size(); i++) {
				View view = genenalView(i);
				if(view!=null)
				{
					llMainPanle.addView(view);
				}
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the station detail dialog with the whole left station list and the tapped
			// station's POI id.
			if (v.getId() == R.id.rlTitlePanel) {
				RoadStationSiteMDL roadsite = (RoadStationSiteMDL) v.getTag();
				FragmentManager fm = getFragmentManager();
				ShowStationsDetailDialog f = ShowStationsDetailDialog.newInstance();
				f.loadData(roadLeftStation,roadsite.getPoiId(),false);
				f.show(fm, "dialogfragment");
			}
		}
	};

}
