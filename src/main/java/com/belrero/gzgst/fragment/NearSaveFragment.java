/*
 * Lists the rescue-point devices among a given set of device ids and passes the tapped row to the
 * inherited item-click callback. onCreateView binds the adapter to data, and loadData later
 * refills data from DevicePoiDAL lookups. loadData therefore needs onCreateView to have run first,
 * or adapter is still null.
 */
package com.belrero.gzgst.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.RescuePhoneAdapter;
import com.belrero.gzgst.common.DeviceTypeEnum;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearSaveFragment extends BaseFragment {
	private RescuePhoneAdapter adapter;
	private ListView rescuePhone;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.activity_rescue_phone);
		rescuePhone = (ListView) view.findViewById(R.id.rescue_phone);
		adapter = new RescuePhoneAdapter(getActivity(), data);
		rescuePhone.setAdapter(adapter);
		rescuePhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (itemClickInterface != null && data != null) {
					// The cast holds because loadData only adds HashMap rows; no header is added
					// to this ListView, so arg2 indexes data directly.
					HashMap<String, String> item = (HashMap<String, String>) data
							.get(arg2);
					itemClickInterface.onItemClick(arg0, arg1, arg2, arg3, item);
				}
			}
		});
		return view;
	}

	public void loadData(List<String> ids) {
		// A null list leaves the current rows in place, while any non-null list, even an empty
		// one, clears them first.
		if (ids != null) {
			data.clear();
			for (int i = 0; i < ids.size(); i++) {
				// Each id is converted with ObjectHelper.Convert2Int and looked up separately, on
				// the calling thread.
				DevicePoiMDL devicePoiMDL = new DevicePoiDAL(getActivity())
						.Select(ObjectHelper.Convert2Int(ids.get(i)));
				// Only devices whose type code matches DeviceTypeEnum.救援点 become rows; the
				// phonenumber key is filled from getPicturefile.
				if (devicePoiMDL.getDeviceTypeCode().equals(
						DeviceTypeEnum.救援点.getCode())) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", devicePoiMDL.getName());
					map.put("phonenumber", devicePoiMDL.getPicturefile());
					map.put("remark", devicePoiMDL.getRemark());
					map.put("PoiId", devicePoiMDL.getDeviceId() + "");
					data.add(map);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
