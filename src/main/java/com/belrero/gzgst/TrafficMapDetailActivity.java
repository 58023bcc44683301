/*
 * Shows the price query result rows that the caller passes under the "object" extra, each row a
 * String-to-String map, through a TrafficPriceAdapter.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.widget.ListView;

import com.belrero.gzgst.adapter.TrafficPriceAdapter;
import com.belrero.gzgst.common.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class TrafficMapDetailActivity extends BaseActivity {
	ListView listView;
	List<HashMap<String, String>> mylist;
	TrafficPriceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		setTitle("查询结果");
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listView);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The extra is cast without a check; with no extras or no "object" value, the list is
			// left without an adapter and stays empty.
			mylist = (List<HashMap<String, String>>) bundle.get("object");
			if (mylist != null) {
				adapter = new TrafficPriceAdapter(this, mylist);
				listView.setAdapter(adapter);
			}
		}
	}

}
