/*
 * Shows car team members in a pull-down-to-refresh list. A pull calls refreshInterface.load(0),
 * the caller answers with loadData, and a tapped row's model goes to itemClickInterface.
 */
package com.belrero.gzgst.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.adapter.CarTeamMateAdapter;
import com.belrero.gzgst.model.CarTeamMateMDL;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车队成员
 *
 */
public class CarTeamMateFragment extends BaseFragment {
	
	Context mContext;
	PullToRefreshListView listView;
	CarTeamMateAdapter adapter;
	List<CarTeamMateMDL> list;
	
	/**
	 * The context given here is used for the adapter; the no-argument constructor leaves it null,
	 * and onCreate then uses the activity.
	 */
	public CarTeamMateFragment(Context context) {
		super();
		mContext = context;
	}

	public CarTeamMateFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listView = new PullToRefreshListView(getActivity(), PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		setBaseContentView(listView);
		
		list = new ArrayList<CarTeamMateMDL>();
		if (mContext == null) {
			mContext = getActivity();
		}
		adapter = new CarTeamMateAdapter(list, mContext);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ends the refresh animation at once instead of waiting for the data to arrive.
				listView.onRefreshComplete();	
				
				refreshInterface.load(0);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(itemClickInterface != null && list != null){
					// position counts the pull-to-refresh header row
					CarTeamMateMDL mdl = list.get(position - 1);
					itemClickInterface.onItemClick(parent, view, position, id, mdl);
				}
			}
		});
	}
	
	/**
	 * Copies the entries into the list the adapter already holds, so the adapter keeps its
	 * instance and later adds or removals on the argument list don't reach it.
	 */
	public void loadData(List<CarTeamMateMDL> list){
		this.list.clear();
		this.list.addAll(list);
		
		adapter.notifyDataSetChanged();
	}

}
