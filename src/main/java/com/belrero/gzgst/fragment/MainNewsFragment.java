/*
 * Shows a list of news items; tapping a row opens WebViewActivity with that item's url and a fixed
 * title. The view, list and MainNewAdapter are all built in onCreate, not onCreateView, so
 * loadData may be called once onCreate has run. loadData replaces mylist's contents in place, and
 * the adapter, which holds that same list, is refreshed.
 */
package com.belrero.gzgst.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.WebViewActivity;
import com.belrero.gzgst.adapter.MainNewAdapter;
import com.belrero.gzgst.model.MainNewsMDL;
import com.belrero.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class MainNewsFragment extends BaseFragment{
	View view;
	ListView listView;
	MainNewAdapter adapter;
	List<MainNewsMDL> mylist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=setBaseContentLayout(R.layout.view_listview);
		
		listView=(ListView)view.findViewById(R.id.listView);
		
		mylist=new ArrayList<MainNewsMDL>();
		adapter=new MainNewAdapter(getActivity(), mylist);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mylist, the same list the adapter shows.
				MainNewsMDL news=mylist.get(position);
				
				Bundle bundle=new Bundle();
				// The title is a fixed string; only the url varies per item.
				bundle.putString("title", "详情");
				bundle.putString("url", news.getUrl());
				ActivityUtil.openActivity(getActivity(), WebViewActivity.class, bundle);
			}
		});
		
	}
	
	public void loadData(List<MainNewsMDL> datas)
	{
		// A null argument is ignored and the current items stay shown; an empty list clears them.
		if (datas != null) {
			mylist.clear();
			mylist.addAll(datas);
			adapter.notifyDataSetChanged();
		}
	}

}
