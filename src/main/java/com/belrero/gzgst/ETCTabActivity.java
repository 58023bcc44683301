/*
 * Builds a screen with six bottom tabs on a FragmentTabHost, each tab showing its own fragment.
 * Three parallel arrays describe the tabs by index: fragment class, label and icon. Each label is
 * also the tab's tag, so the tab-change listener can copy it straight into the screen title. A
 * toast is shown at start when ObjectHelper.isNetConnected reports false.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragment.ChargeFragment;
import com.belrero.gzgst.fragment.ETCBusinessNetWorkFragment;
import com.belrero.gzgst.fragment.ETCDiscountFragment;
import com.belrero.gzgst.fragment.ETCIntroduceFragment;
import com.belrero.gzgst.fragment.HandlerFragment;
import com.belrero.gzgst.fragment.QTCardNetWorkSearchFragment;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;

public class ETCTabActivity extends BaseActivity{
	private FragmentTabHost mTabHost;
	/**
	 * fragments, tabLabels and imageIds are read at the same index for one tab, and the onCreate
	 * loop runs to fragments.length, so the other two arrays must be at least that long.
	 */
	private Class<?>fragments[]={ETCIntroduceFragment.class,QTCardNetWorkSearchFragment.class,ChargeFragment.class,HandlerFragment.class,ETCDiscountFragment.class,ETCBusinessNetWorkFragment.class};
	private String tabLabels[]={"黔通卡介绍","网点查询","充值点查询","办理攻略","优惠资讯","网点地图"};
	private Integer imageIds[]={R.drawable.rb_etc_intro_f1,R.drawable.rb_etc_network_f1,R.drawable.rb_etc_listsearch_f1,R.drawable.rb_etc_handler,R.drawable.rb_etc_discount,R.drawable.rb_etc_map};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_main);
		// The title is set by hand to match tabLabels[0] because the change listener is only
		// attached after the tabs are added.
		setTitle("黔通卡介绍");
		mTabHost=(FragmentTabHost)findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; R.id.realtabcontent is the container where the
		// selected tab's fragment is placed.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		for (int i = 0; i < fragments.length; i++) {
			// The label doubles as the tab tag, which onTabChanged receives, so editing a label
			// changes both the indicator text and the title.
			mTabHost.addTab(mTabHost.newTabSpec(tabLabels[i]).setIndicator(getIndicator(i)), fragments[i], null);
			// getChildAt(i) is valid here because tab i was added on the previous line.
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_main_bottom_1);
		}
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setTitle(tabId);
			}
		});
		
		if(!ObjectHelper.isNetConnected(this)){
			DialogHelper.showTost(this, "暂无网络...");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 底部选项卡
	 * @param index Tab索引
	 * @return 返回视图
	 */
	private View getIndicator(int index){
		// Each call inflates a new view with no parent, so every tab gets its own indicator
		// instance.
		View view = LayoutInflater.from(this).inflate(R.layout.view_main_tabitem, null);
		ImageView btn=(ImageView)view.findViewById(R.id.btnItem);
		TextView tvText=(TextView)view.findViewById(R.id.tvText);
		tvText.setText(tabLabels[index]);
		btn.setImageResource(imageIds[index]);
		return view;
	}

}
