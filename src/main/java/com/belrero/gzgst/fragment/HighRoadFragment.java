/*
 * Shows a searchable list of roads. loadData turns each RoadOldMDL into a string map in mylist,
 * which RoadListAdapter renders, and keeps the full list in roads for later searches. The search
 * button calls selectHighway, which rebuilds mylist with only the roads whose new code plus short
 * name contains the typed text. Tapping a row opens AllRoadDetailTabActivity with that row's
 * roadoldid. onCreateView must run before loadData or a search, because it creates mylist and the
 * adapter.
 */
package com.belrero.gzgst.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.AllRoadDetailTabActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.adapter.RoadListAdapter;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HighRoadFragment extends BaseFragment {

	ListView lvRoadList;
	LinearLayout llSearch;
	EditText etSearch;
	Button btnSearch;
	
	JSONArray myJson = null;
	/**
	 * The same list instance is handed to RoadListAdapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	ArrayList<HashMap<String, String>> mylist;// 运用list集合来封装数据
	RoadListAdapter adapter;
	/**
	 * Full list from the last loadData call; each search filters this list, so a broader search
	 * after a narrow one widens the results again.
	 */
	List<RoadOldMDL> roads;
	boolean isFav=false;
	ProgressBar pbLoading;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.fragment_highway_list);
		lvRoadList = (ListView) view.findViewById(R.id.lvHighway);
		llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
		etSearch=(EditText) view.findViewById(R.id.etSearch);
		btnSearch=(Button) view.findViewById(R.id.btnSearch);

		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new RoadListAdapter(getActivity(), mylist);
		lvRoadList.setAdapter(adapter);
		lvRoadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The position indexes mylist, so it matches the filtered rows now shown, not the
				// full roads list.
				bundle.putString("roadoldid", mylist.get(position).get("roadoldid"));
				ActivityUtil.openActivity(getActivity(), AllRoadDetailTabActivity.class, bundle);
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed input; blank or whitespace-only text is ignored and the current rows
				// stay as they are.
				String txt = etSearch.getText().toString().trim();
				if (!TextUtils.isEmpty(txt)) {
					selectHighway(txt);
				}
			}
		});
		return view;
	}
	
	public void setFav(boolean isFav){
		this.isFav=isFav;
	}


	/**
	 * Keeps the given list as the search source and rebuilds every row from it; a null list throws
	 * when iterated.
	 */
	public void loadData(List<RoadOldMDL> oldRoadList) {
		this.roads = oldRoadList;
		mylist.clear();
		for (RoadOldMDL road : oldRoadList) {

			HashMap<String, String> item = new HashMap<String, String>();

			item.put("ShortName", road.getShortName());
			item.put("StartEnd", road.getStartEnd());
			// Counts are stored as strings by concatenating with "", so a count of 3 becomes "3".
			item.put("ConCount", road.getConCount() + "");
			item.put("EventCount", road.getEventCount() + "");
			item.put("IcoFile", road.getIcoFile() + "");
			item.put("roadoldid", road.getRoadOldId() + "");
			item.put("picurl",road.getPicurl());
			mylist.add(item);

		}

		// The adapter reads mylist directly, so this refresh is what makes the rebuilt rows
		// appear.
		adapter.notifyDataSetChanged();
	}

	//条件查询高速
	private void selectHighway(String highway) {
		// Rows are rebuilt only from roads, so loadData must have set roads first.
		mylist.clear();
		for (RoadOldMDL road : roads) {
			// The match text is the new code followed by the short name, e.g. "G60" and "Hukun"
			// give "G60Hukun", so typing "60H" spans both parts; contains is case-sensitive.
			String shortName=road.getNewCode()+road.getShortName();
			if (shortName.contains(highway)) {
				
				HashMap<String, String> item = new HashMap<String, String>();

				item.put("ShortName", road.getShortName());
				item.put("StartEnd", road.getStartEnd());
				item.put("ConCount", road.getConCount() + "");
				item.put("EventCount", road.getEventCount() + "");
				item.put("IcoFile", road.getIcoFile() + "");
				item.put("roadoldid", road.getRoadOldId() + "");
				item.put("picurl",road.getPicurl());
				mylist.add(item);
			}
		}

		adapter.notifyDataSetChanged();
	}
	public void showSearchMenu(boolean isShow){
		// Does nothing before onCreateView has bound llSearch, and changes visibility only when it
		// differs from the request.
		if(llSearch!=null){
			if (isShow && llSearch.getVisibility()==View.GONE) {
				llSearch.setVisibility(View.VISIBLE);
			}else if (!isShow && llSearch.getVisibility()==View.VISIBLE) {
				llSearch.setVisibility(View.GONE);
			}
		}
		
	}
}
