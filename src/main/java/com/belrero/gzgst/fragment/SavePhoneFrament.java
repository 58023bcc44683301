/*
 * Lists rescue points with their phone numbers and opens a map for the one tapped. onCreateView
 * binds the list to the adapter and starts phoneRescueTask, which reads the "devicepoi" data set,
 * keeps only devices of the rescue-point type and turns each into a row map. On completion, the
 * rows go into data and the matching device models go into the static saves list in the same
 * order. A tapped position therefore indexes both lists, and the click passes that device's id to
 * the map activity.
 */
package com.belrero.gzgst.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.QTCardServicePoiMapActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.RescuePhoneAdapter;
import com.belrero.gzgst.common.DeviceTypeEnum;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SavePhoneFrament extends BaseFragment  {

	private ListView rescuePhone;
	private RescuePhoneAdapter adapter;
	private List<Map<String, String>> data=new ArrayList<Map<String, String>>();
	phoneRescueTask phoneTask=null;
	/**
	 * Static, so every instance shares it. It must stay index-aligned with data for the click
	 * handler.
	 */
	public static List<DevicePoiMDL> saves=new ArrayList<DevicePoiMDL>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.activity_rescue_phone);
		rescuePhone = (ListView) view.findViewById(R.id.rescue_phone);

		adapter = new RescuePhoneAdapter(getActivity(), data);
		rescuePhone.setAdapter(adapter);

		phoneTask = new phoneRescueTask();
		phoneTask.execute("");
		rescuePhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bundle=new Bundle();
						bundle.putString("deviceid", saves.get(position).getDeviceId()+"");
						ActivityUtil.openActivity(getActivity(), QTCardServicePoiMapActivity.class, bundle);
					}
				});
		return view;
	}

	/**
	 * 获取救援电话
	 */
	private class phoneRescueTask extends
			AsyncTask<String, Integer, List<Map<String, String>>> {
		/**
		 * Filled in the background alongside the row maps, and copied into saves only on the UI
		 * thread.
		 */
		private List<DevicePoiMDL> found = new ArrayList<DevicePoiMDL>();

		protected void onPreExecute() {
			setLoading();
			super.onPreExecute();
		}

		protected List<Map<String, String>> doInBackground(String... params) {
			try {
				List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
				List<DevicePoiMDL> devices=null;
				JSONObject result = new FileWS().GetJsonData("devicepoi");
                // A failed status leaves devices null, so the task returns null and the no-data
                // state is shown. A list with no rescue points instead yields an empty list.
                if(JsonUtil.GetJsonStatu(result)){
                	devices= (List<DevicePoiMDL>) JsonTransfer.fromJson(result,
                			new TypeToken<List<DevicePoiMDL>>() {}.getType());
                }
				if(devices!=null){
					for(DevicePoiMDL device:devices){
						if(device.getDeviceTypeCode().equals(DeviceTypeEnum.救援点.getCode())){
							found.add(device);
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", device.getName());
							// The phone number is read from the device's picture-file field.
							map.put("phonenumber", device.getPicturefile());
							map.put("remark", device.getRemark());
							dataList.add(map);
						}
					}
					return dataList;
				}
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(List<Map<String, String>>result) {
			setEndLoading();
			data.clear();
			// Both lists are cleared and refilled together to keep their positions aligned.
			saves.clear();
			if(result==null){
				setLoadingNOdata();
			}else{
				data.addAll(result);
				saves.addAll(found);
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	

}
