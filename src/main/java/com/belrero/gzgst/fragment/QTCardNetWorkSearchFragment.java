/*
 * Lists service points loaded from YTCardWS and lets the user filter them by zone through a
 * drop-down popup. A loadDataTask fetches the points for a zone and, the first time only, the zone
 * names. It fills myList for the main adapter and zones for the popup's selectAdapter. The shared
 * field index marks the selected zone and is set both when zones arrive and when one is tapped.
 * Tapping a row opens QTCardServicePoiMapActivity with that row's map.
 */
package com.belrero.gzgst.fragment;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.QTCardServicePoiMapActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.QTCardServicePoiAdapter;
import com.belrero.gzgst.webservice.YTCardWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粤通卡网点查询
 */
public class QTCardNetWorkSearchFragment extends BaseFragment {
	
	QTCardServicePoiAdapter adapter;
	ListView lvPullList;
	ProgressBar pbLoading;
	loadDataTask loadData;
	List<HashMap<String, String>> myList;
	LinearLayout llTop;
	ImageView imgArr,imgBg;
	PopupWindow pop;
	TextView tvTitle;
	List<String> zones;
	/**
	 * Position of the highlighted zone in zones; after zones load it points to the appended
	 * all-areas entry.
	 */
	int index=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.fragment_network_qtcard);
		lvPullList = (ListView) view.findViewById(R.id.listView);
		llTop=(LinearLayout)view.findViewById(R.id.llTop);
		tvTitle=(TextView)view.findViewById(R.id.tvTitle);
		imgArr=(ImageView)view.findViewById(R.id.imgArr);
		imgBg=(ImageView)view.findViewById(R.id.imgBg);
		pbLoading=(ProgressBar)view.findViewById(R.id.pbLoading);
		myList = new ArrayList<HashMap<String, String>>();
		zones= new ArrayList<String>();
		adapter = new QTCardServicePoiAdapter(getActivity(), myList);
		lvPullList.setAdapter(adapter);
		lvPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {			
				HashMap<String, String> data = myList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("object", data);
				ActivityUtil.openActivity(getActivity(),
						QTCardServicePoiMapActivity.class, bundle);
			}
		});
		// An empty listener still makes the overlay take taps, so touches behind the open popup do
		// not reach the list.
		imgBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		llTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header toggles the popup, and the overlay and arrow change state with it.
				if(pop!=null&&pop.isShowing()){
					pop.dismiss();
					imgBg.setVisibility(View.GONE);
					imgArr.setBackgroundResource(R.drawable.icon_etc_arr_right);
				}else{
					imgArr.setBackgroundResource(R.drawable.icon_etc_arr_down);
					showSelectDialog(index);
					imgBg.setVisibility(View.VISIBLE);
				}
			}
		});
		// An empty zone asks for all points; this first call also fetches the zone list, since
		// zones is empty.
		loadData("");
		return view;
	}
	
	private void loadData(String zone) {
		loadData = new loadDataTask();
		loadData.execute(zone);
	}
	
	private void showSelectDialog(int selectIndex){
		// The popup and its list are created once and reused; later calls only show it again.
		if(pop==null){
			pop=new PopupWindow(getActivity());
			ListView listview=new ListView(getActivity());
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			listview.setBackgroundColor(Color.WHITE);
			listview.setDividerHeight(0);
			listview.setLayoutParams(params);			
			listview.setAdapter(new selectAdapter());
			pop.setContentView(listview);
			pop.setWidth(DensityHelper.getScreenWidth(getActivity()));
			// Two thirds of screen height, for example 1920 pixels gives 1280.
			pop.setHeight(DensityHelper.getScreenHeight(getActivity())*2/3);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.showAsDropDown(llTop, 0, 0);
			pop.setOutsideTouchable(false);
		}else{
			pop.showAsDropDown(llTop, 0, 0);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closes an open popup and resets the overlay and arrow so they match when the user
		// returns.
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
			imgBg.setVisibility(View.GONE);
			imgArr.setBackgroundResource(R.drawable.icon_etc_arr_right);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadData != null) {
			// A running request is cancelled so its onPostExecute does not touch views of a
			// destroyed fragment.
			if (loadData.getStatus() != AsyncTask.Status.FINISHED) {
				loadData.cancel(true);
			}
		}
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {
		boolean needZones;
		List<String> loadedZones;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Decided on the UI thread before the background work, so zones are fetched only while
			// the list is still empty.
			needZones=zones==null||zones.size()==0;
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String zone=params[0];
			JSONObject result = (new YTCardWS()).getETCNetWork(zone);
			if(needZones){
				JSONObject zoneJson= (new YTCardWS()).getETCNetWorkZone();
				if(JsonUtil.GetJsonStatu(zoneJson)){
					List<String> list=new ArrayList<String>();
					JSONObject data=JsonUtil.GetJsonObject(zoneJson, "data");
					// Zone names come as one comma-separated string; "A,B" becomes [A, B] plus the
					// all-areas entry at the end.
					String[] zoneNames=JsonUtil.GetString(data, "zone").split(",");
					if(zoneNames!=null&&zoneNames.length>0){
						for (int i = 0; i < zoneNames.length; i++) {
							list.add(zoneNames[i]);
						}
						list.add("所有区域");
						// Set only when the zone request succeeds, so a failed request leaves the
						// existing zones untouched.
						loadedZones=list;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pbLoading.setVisibility(View.GONE);
			if(loadedZones!=null){
				zones.clear();
				zones.addAll(loadedZones);
				// Selects the all-areas entry, which matches the first load with an empty zone;
				// for [A, B, all] index is 2.
				index=zones.size()-1;
				if(pop!=null)
					((BaseAdapter)((ListView)pop.getContentView()).getAdapter()).notifyDataSetChanged();
			}
			// A null result means the request itself failed, which differs from a reply with a
			// failed status.
			if (result == null)
				setLoadFail();
			else{
				if(JsonUtil.GetJsonStatu(result)){
					// Old rows are cleared before parsing, so an empty reply leaves the list empty
					// rather than stale.
					myList.clear();
					JSONArray arr=JsonUtil.GetArr(result, "data");
					if(arr!=null&&arr.length()!=0){
						for (int i = 0; i < arr.length(); i++) {
							JSONObject object=arr.optJSONObject(i);
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("address", JsonUtil.GetString(object, "address"));//地址
							map.put("phone", JsonUtil.GetString(object, "phone"));//电话
							map.put("x", JsonUtil.GetString(object, "longitude"));//经度
							map.put("y", JsonUtil.GetString(object, "latitude"));
							map.put("deviceid", JsonUtil.GetString(object, "id"));
							map.put("name", JsonUtil.GetString(object, "title"));
							myList.add(map);
						}
						adapter.notifyDataSetChanged();
					}else{
						// The adapter is refreshed before the no-data state so the cleared rows
						// disappear.
						adapter.notifyDataSetChanged();
						 setLoadingNOdata();
					}
				}else{
					DialogHelper.showTost(getActivity(), JsonUtil.GetString(result,"msg"));
					 setLoadingNOdata();
				}
			}
		}
	}

	class selectAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return zones.size();
		}
		@Override
		public Object getItem(int position) {
			return  zones.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every row instead of reusing convertView, so no highlight
			// carries over from a recycled row.
			convertView=LayoutInflater.from(getActivity()).inflate(R.layout.view_textview, null);
			TextView tvName=(TextView)convertView.findViewById(R.id.tvName);
			tvName.setText(zones.get(position));
			if(position==index){
				tvName.setTextColor(getActivity().getResources().getColor(R.color.lightblue));
				tvName.setBackgroundColor(getActivity().getResources().getColor(R.color.lightgray));
			}
			tvName.setTag(position);
			tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds this row's position, and choosing the last entry sends an
					// empty zone, meaning all areas.
					index=(Integer)tvName.getTag();
					pop.dismiss();					
					String zone=index==zones.size()-1?"":zones.get(index);
					tvTitle.setText(zones.get(index));
					selectAdapter.this.notifyDataSetChanged(); 
					loadData(zone);
					imgBg.setVisibility(View.GONE);
					imgArr.setBackgroundResource(R.drawable.icon_etc_arr_right);
				}
			});
			return convertView;
		}	
		 
	}
}
