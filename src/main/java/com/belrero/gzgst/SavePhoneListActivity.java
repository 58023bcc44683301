/*
 * Lists a rescue team's phone numbers in a ListView; the team arrives as the serializable "team"
 * extra. setAdapter splits the team's three comma-separated number strings into rows. Each row is
 * a map with a "remark" label and a "phonenumber". Duty numbers come first, then the person in
 * charge, then the leaders.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.widget.ListView;

import com.belrero.gzgst.adapter.PhoneAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.SaveTeamMDL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavePhoneListActivity extends BaseActivity{
	
	ListView listView;
	PhoneAdapter adapter;
	List<Map<String, String>> myList;
	SaveTeamMDL team;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		listView=(ListView) findViewById(R.id.listView);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			team = (SaveTeamMDL) bundle.get("team");
		}

		// The team name becomes the title, and the team's fields feed every row built below.
		setTitle(team.getName());
		myList = new ArrayList<Map<String, String>>();
		adapter = new PhoneAdapter(this, myList);
		listView.setAdapter(adapter);
		setAdapter();
	}
	
	private void setAdapter() {
		myList.clear();
		// split drops trailing empty parts, so "111,222," yields two rows. An empty string still
		// yields one row with an empty number.
		String[] dutyPhones = team.getDutycalls().split(",");
		for (int i = 0; i < dutyPhones.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("remark", "值班电话");
			map.put("phonenumber", dutyPhones[i]);
			myList.add(map);
		}
		String[] chargePhones = team.getChargecalls().split(",");
		for (int i = 0; i < chargePhones.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("remark", "值班负责人:"+team.getCharge());
			map.put("phonenumber", chargePhones[i]);
			myList.add(map);
		}
		String[] calls = team.getLeadercalls().split(",");
		for (int i = 0; i < calls.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("remark", "大队领导:"+team.getLeader());
			map.put("phonenumber", calls[i]);
			myList.add(map);
		}
		
		// myList is refilled in place; it is the same list given to the adapter's constructor, and
		// the adapter is then notified to redraw.
		adapter.notifyDataSetChanged();
	}
	
}
