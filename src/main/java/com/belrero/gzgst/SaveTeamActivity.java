/*
 * Shows the rescue team directory from the local SaveTeamDAL store and lets the user narrow it by
 * keyword or by zone. lists keeps the full set, loaded once. showlist is what the adapter
 * displays: either a copy of lists or a fresh query result. Typing in the search box, or
 * confirming a zone in the bottom wheel popup, rebuilds showlist and attaches a new
 * SaveTeamAdapter. Tapping a row toggles that row's expanded state in the adapter's isshow map.
 */
package com.belrero.gzgst;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidwheel.widget.ArrayWheelAdapter;
import com.androidwheel.widget.OnWheelScrollListener;
import com.androidwheel.widget.WheelView;
import com.belrero.gzgst.adapter.SaveTeamAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.SaveTeamMDL;
import com.belrero.gzgst.sqlservice.SaveTeamDAL;
import com.belrero.util.DensityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveTeamActivity extends BaseActivity{
	WheelView wheelview;
	EditText etsearch;//搜索关键字
	TextView tvsearchteam;
	TextView tvselect;//pop标题
	ListView lvsaveteam;
	ImageButton btncanel;//弹出窗口取消按钮
	ImageButton btnconfirm;//弹出窗口确认按钮
	SaveTeamAdapter saveteamadapter = null;
	/**
	 * The full team list, read once in init. The "all" choices refill showlist from it instead of
	 * querying again.
	 */
	ArrayList<SaveTeamMDL> lists = new ArrayList<SaveTeamMDL>();
	ArrayList<SaveTeamMDL> showlist = new ArrayList<SaveTeamMDL>();
	PopupWindow popselect = null;
	/**
	 * The zone chosen on the wheel. It stays empty until a scroll finishes, so confirming without
	 * scrolling changes nothing.
	 */
	String searchtext = "";
	/**
	 * Wheel entries: index 0 is the all-zones label, followed by each zone from the store. The
	 * array is rebuilt whenever the popup is made.
	 */
	String[] allteam = new String[1];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.tongxunlulayout);
		setTitle("救援通讯录");
		init();
	}
	
	private void init(){
		lvsaveteam = (ListView) findViewById(R.id.lvtongxunlu);
		tvsearchteam = (TextView) findViewById(R.id.tvsearchteam);
		etsearch = (EditText) findViewById(R.id.etsearch);
		lists = new SaveTeamDAL(this).Select();
		showlist.clear();
		showlist.addAll(lists);
		saveteamadapter = new SaveTeamAdapter(showlist, this);
		lvsaveteam.setAdapter(saveteamadapter);
		lvsaveteam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the tapped row can be open. It flips to "show" only when it currently reads
				// "noshow"; any other value, including none, becomes "noshow". Every other row is
				// set to "noshow". For example, tapping row 1 while row 3 is open closes row 3 and
				// opens row 1 if row 1 read "noshow".
				HashMap<Integer, String> maps = saveteamadapter.isshow;
				String s = maps.get(position);
				int len = 0;
				for (len = 0; len < showlist.size(); len++) {
					if (len == position) {
						if ("noshow".equals(s)) {
							maps.put(len, "show");
						} else {
							maps.put(len, "noshow");
						}
					} else
						maps.put(len, "noshow");
				}
				saveteamadapter.notifyDataSetChanged();
			}
		});
		tvsearchteam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showpopsearch();
			}
		});
		
		etsearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				showlist.clear();
				// An empty or whitespace-only keyword restores the full list without a query.
				if ("".equals(etsearch.getText().toString().trim())) {
					showlist.addAll(lists);
				} else {
					// Replaces showlist with the query result instead of filling it. The adapter
					// below and later clear() calls then act on the new list.
					showlist = new SaveTeamDAL(SaveTeamActivity.this).SelectWithkey(etsearch.getText().toString().trim());
				}
				// A new adapter is needed because showlist may now be a different object from the
				// one given to the old adapter.
				saveteamadapter = new SaveTeamAdapter(showlist,SaveTeamActivity.this);
				lvsaveteam.setAdapter(saveteamadapter);
			}
		});
	}
	
	private PopupWindow makePopupWindow(Context context) {//选择对应中队悬浮框
		PopupWindow PopupWindow = new PopupWindow(context);
		View contentView = LayoutInflater.from(this).inflate(R.layout.popwheellayout, null);
		PopupWindow.setContentView(contentView);
		PopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		btncanel = (ImageButton) contentView.findViewById(R.id.btncancel);
		btnconfirm = (ImageButton) contentView.findViewById(R.id.btnconfirm);
		tvselect = (TextView) contentView.findViewById(R.id.tvtitle);
		wheelview = (WheelView) contentView.findViewById(R.id.wlteam);
		
		lists.trimToSize();
		List<String> searchlist = new SaveTeamDAL(this).SelectZone();
		// One extra slot is kept for the all-zones label. With three zones from SelectZone the
		// array has 4 entries, and zone i lands at index i+1.
		allteam = new String[searchlist.size()+1];
		allteam[0] = "全部中队";
		String teamname;
		for (int i = 0; i < searchlist.size(); i++) {
			teamname = searchlist.get(i);
			allteam[i+1] = teamname;
		}
		ArrayWheelAdapter<String> gsladapter = new ArrayWheelAdapter<String>(this, allteam);
		gsladapter.setTextSize(18);
		gsladapter.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		wheelview.setViewAdapter(gsladapter);
		wheelview.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Reads the label at the wheel's current index. This matches allteam because the
				// wheel adapter was built from that array.
				searchtext = allteam[wheel.getCurrentItem()];
				tvselect.setText(searchtext);
			}
		});
		btncanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popselect.dismiss();
			}
		});
		btnconfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips the search while no zone has been picked; the popup closes either way.
				if (!"".equals(searchtext)) {
					tvsearchteam.setText(searchtext);
					searchwithzone(searchtext);
				}
				popselect.dismiss();
			}
		});
		ViewGroup.LayoutParams wheelsfzparams = wheelview.getLayoutParams();
		// The wheel gets a third of the screen height less 50, so it fits inside the popup. For
		// example, a height of 1920 gives a 590 wheel in a 640 popup.
		wheelsfzparams.height = DensityHelper.getScreenHeight(SaveTeamActivity.this) / 3 - 50;// 滑轮高度
		PopupWindow.setWidth(DensityHelper.getScreenWidth(SaveTeamActivity.this));// 窗口的宽度为屏幕宽度
		PopupWindow.setHeight(DensityHelper.getScreenHeight(SaveTeamActivity.this) / 3);// 窗口高度为屏幕高度的1/3;
		// The popup is focusable so it takes touches and key input. Outside taps are not set to
		// dismiss it; the cancel and confirm buttons close it.
		PopupWindow.setFocusable(true);
		PopupWindow.setTouchable(true);
		PopupWindow.setOutsideTouchable(false);
		return PopupWindow;
	}
	
	public void searchwithzone(String zone) {//根据对应中队搜索
		showlist.clear();
		// The all-zones label restores the full list from lists without a query.
		if ("全部中队".equals(zone)) {
			showlist.addAll(lists);
		} else {
			// Like the keyword search, this swaps in a new list object rather than filling the old
			// one.
			showlist = new SaveTeamDAL(this).SelectWithZone(zone);
		}
		
		saveteamadapter = new SaveTeamAdapter(showlist, this);
		lvsaveteam.setAdapter(saveteamadapter);
	}
	
	private void showpopsearch() {//显示选择中队悬浮框
		// The popup and its zone array are built on first use and reused after that. Zones are
		// therefore read only once for each activity instance.
		if (popselect == null) {
			popselect = makePopupWindow(this);
		}
		popselect.showAtLocation(tvsearchteam, Gravity.BOTTOM, 0, 0);
	}
}
