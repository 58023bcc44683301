/*
 * Lists charging points whose remark matches the name passed in the launch extras, and opens a map
 * for the tapped point. A background task reloads the rows from the local device table on every
 * onStart. It then swaps them into the adapter's list and a parallel id list on the main thread.
 * Tapping a row passes the id at the same position as "deviceid".
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gzgst.adapter.ChargeAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.DeviceTypeEnum;
import com.belrero.gzgst.model.DevicePoiMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class ChargeListActivity extends BaseActivity {

	ListView lvPullList;
	List<String> myList;
	/**
	 * Device ids kept in the same order as myList, so one list position indexes both.
	 */
	List<String> devicesids;
	ChargeAdapter adapter;
	/**
	 * The "name" extra, used both as the title and as the remark filter; it stays empty when no
	 * extras are given, which then matches only rows with a blank remark.
	 */
	String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview_2);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			name = bundle.getString("name");
		}
		setTitle(name);
		lvPullList = (ListView) findViewById(R.id.listView);

		myList = new ArrayList<String>();
		devicesids = new ArrayList<String>();
		adapter = new ChargeAdapter(this, myList);
		lvPullList.setAdapter(adapter);
		lvPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("deviceid", devicesids.get(position));
				openActivity(QTCardServicePoiMapActivity.class, bundle);
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, so returning to the screen reloads the list.
		new loadDataTask().execute("");
	}

	class loadDataTask extends AsyncTask<String, String, Boolean> {
		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(ChargeListActivity.this, "正在加载...");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			// On failure the previous rows stay shown; on success both lists are replaced together
			// so their positions stay aligned.
			if (!result) {
				DialogHelper.showTost(ChargeListActivity.this, "加载失败");
			} else {
				myList.clear();
				myList.addAll(names);
				devicesids.clear();
				devicesids.addAll(ids);
				if (myList.size() == 0) {
					DialogHelper.showTost(ChargeListActivity.this, "暂无数据");
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Rows are collected on the background thread and moved into the adapter's list in
			// onPostExecute.
			try {
				DevicePoiDAL dal = new DevicePoiDAL(ChargeListActivity.this);
				List<DevicePoiMDL> devices = dal.Select();
				for (DevicePoiMDL device : devices) {
					Log.e("device", device.getDeviceTypeCode() + device.getName());
					// Keeps a row only when its type is the charging-point code and its trimmed
					// remark equals name exactly.
					if (device.getDeviceTypeCode().equals(DeviceTypeEnum.充值点.getCode())
							&& (name.equals(device.getRemark().trim()))) {
						names.add(device.getName());
						ids.add(device.getDeviceId() + "");
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
