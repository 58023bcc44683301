/*
 * Shows a list of phone numbers fetched in the background and dials the tapped one. onCreateView
 * binds PhoneAdapter to the data list, then starts phoneCustomTask. The task's doInBackground
 * calls MorePhoneWS and parses the JSON. Its onPostExecute, on the UI thread, shows the fail or
 * no-data state, or copies the rows into data and refreshes the adapter. onDestroy cancels a task
 * that has not finished.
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
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.PhoneAdapter;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.webservice.MorePhoneWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客服电话：电话列表取自MorePhoneWS(c022)，每项为含phonenumber的map，点击即拨打。
 */
public class CustomPhoneFragment extends BaseFragment {

	private ListView lvNumbers;
	private PhoneAdapter adapter;
	/**
	 * Shared by the adapter and the click listener and filled in place, never replaced, so the
	 * adapter keeps reading the same list.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	phoneCustomTask phoneTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.activity_morephone);
		lvNumbers = (ListView) view.findViewById(R.id.lvNumbers);

		adapter = new PhoneAdapter(getActivity(), data);
		lvNumbers.setAdapter(adapter);
		lvNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes data directly, which matches the adapter's rows because both
				// use this one list.
				CommonMethod.CallPhone(getActivity(),
						data.get(position).get("phonenumber"));
			}
		});

		phoneTask = new phoneCustomTask();
		phoneTask.execute("");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消后不再回调onPostExecute
		if (phoneTask != null
				&& phoneTask.getStatus() != AsyncTask.Status.FINISHED) {
			phoneTask.cancel(true);
		}
	}

	/**
	 * 获取客服电话
	 */
	private class phoneCustomTask extends
			AsyncTask<String, Integer, List<Map<String, String>>> {
		protected void onPreExecute() {
			setLoading();
			super.onPreExecute();
		}

		protected List<Map<String, String>> doInBackground(String... params) {
			List<Map<String, String>> list = null;
			try {
				JSONObject json = new MorePhoneWS().getMorePhone();
				// Only a successful status is parsed; otherwise list stays null and the fail state
				// is shown.
				if (JsonUtil.GetJsonStatu(json)) {
					list = JsonTransfer.fromJson(json,
							new TypeToken<List<Map<String, String>>>() {
							}.getType());
				}
			} catch (Exception e) {
			}
			// Any exception also leaves null, so network and parse errors look the same to
			// onPostExecute.
			return list;
		}

		protected void onPostExecute(List<Map<String, String>> result) {
			setEndLoading();
			// null：请求或解析失败；空列表：无数据
			if (result == null) {
				setLoadFail();
			} else if (result.size() == 0) {
				setLoadingNOdata();
			} else {
				// Clear first so that a new run of onCreateView, which starts another task,
				// replaces the rows instead of appending duplicates.
				data.clear();
				data.addAll(result);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
}
