/*
 * Shows a list of phone numbers fetched from the server and dials the one the user taps. init
 * builds an empty list and the adapter around it, installs the tap handler, and starts
 * phoneMoreTask. The task fetches JSON from MorePhoneWS in the background and converts it into a
 * list of string maps. On the UI thread it copies that list into phoneList and attaches the
 * adapter. The adapter is only set on the ListView after the first successful load.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.adapter.PhoneAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.webservice.MorePhoneWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MorePhoneActivity extends BaseActivity {

	private List<Map<String, String>> phoneList;
	private PhoneAdapter adapter;

	ListView lvNumbers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_morephone);
		lvNumbers = (ListView) findViewById(R.id.lvNumbers);
		init();
	}

	private void init() {
		setTitle("更多电话");

		phoneList = new ArrayList<Map<String, String>>();
		adapter = new PhoneAdapter(this, phoneList);

		lvNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// position indexes phoneList, the same list the adapter displays. The number comes
				// from each map's "phonenumber" key.
				String phonenum = phoneList.get(position).get("phonenumber");
				CommonMethod.CallPhone(MorePhoneActivity.this, phonenum);
			}
		});

		new phoneMoreTask().execute("");
	}

	private class phoneMoreTask extends
			AsyncTask<String, Integer, List<Map<String, String>>> {

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			setPageEndLoading();
			// null means the fetch failed, either through an exception or a false status. An empty
			// list is not null, so it just clears the display.
			if (result == null) {
				DialogHelper.showTost(MorePhoneActivity.this, "获取号码失败");
			} else {
				// clear and addAll keep the same list object the adapter was built with, so
				// notifyDataSetChanged sees the new rows.
				phoneList.clear();
				phoneList.addAll(result);
				lvNumbers.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			setPageLoading();
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			List<Map<String, String>> list = null;
			// Any exception here is swallowed and leaves list null, which onPostExecute reports as
			// a failure.
			try {
				JSONObject json = new MorePhoneWS().getMorePhone();
				if (JsonUtil.GetJsonStatu(json)) {
					list = JsonTransfer.fromJson(json,
							new TypeToken<List<Map<String, String>>>() {
							}.getType());
				}
			} catch (Exception e) {
			}
			return list;
		}

	}
}
