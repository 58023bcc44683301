/*
 * Lists the distinct remarks of devices of type DeviceTypeEnum.充值点 read from the local database,
 * and tapping one opens ChargeListActivity with that remark as "name". Each start runs
 * loadDataTask, which queries on a background thread and collects remarks into its own list. Only
 * on the UI thread are they swapped into myList and the adapter notified; otherwise the fail or
 * no-data state is shown.
 */
package com.belrero.gzgst.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.ChargeListActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.ChargeAdapter;
import com.belrero.gzgst.common.DeviceTypeEnum;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class ChargeFragment extends BaseFragment {

	ListView lvPullList;
	ChargeAdapter adapter;
	List<String> myList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.view_listview_2);
		
		lvPullList = (ListView)view.findViewById(R.id.listView);
		
		myList = new ArrayList<String>();
		adapter = new ChargeAdapter(getActivity(), myList);
		lvPullList.setAdapter(adapter);
		
		lvPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				bundle.putString("name", myList.get(position));
				ActivityUtil.openActivity(getActivity(), ChargeListActivity.class, bundle);
			}
		});
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		new loadDataTask().execute("");
	}
	
	class loadDataTask extends AsyncTask<String, String, Boolean>{
		
		/**
		 * Filled off the UI thread and read only in onPostExecute, so the adapter's list is never
		 * touched from the background.
		 */
		List<String> loaded = new ArrayList<String>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			setEndLoading();
			// False only when the query threw. An empty result shows the no-data state.
			if(!result){
				setLoadFail();
			}
			else{
				myList.clear();
				myList.addAll(loaded);
				adapter.notifyDataSetChanged();
				if (myList.size() == 0) {
					setLoadingNOdata();
				}
			}
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false if the query or the loop throws.
			Boolean result = false;
			try {
				DevicePoiDAL dal = new DevicePoiDAL(getActivity());
				List<DevicePoiMDL> list = dal.SelectByType(DeviceTypeEnum.充值点.getCode());
				for (DevicePoiMDL mdl : list) {
					
					Log.e("device", mdl.getDeviceTypeCode() + mdl.getName());
					// Rows are checked against the type again after the query; only matching ones
					// contribute a remark.
					if(mdl.getDeviceTypeCode().equals( DeviceTypeEnum.充值点.getCode()))
					{
						// Remarks are trimmed before the duplicate check, so " A", "A " and "B"
						// yield ["A", "B"] in first-seen order.
						if(!loaded.contains(mdl.getRemark().trim()))
							loaded.add(mdl.getRemark().trim());
					}
				}
				
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
}
