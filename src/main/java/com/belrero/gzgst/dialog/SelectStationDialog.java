/*
 * Lets the user pick a station in two steps, using a road wheel and a station wheel that lists
 * only the stations on the selected road. The constructor turns the given road list into parallel
 * arrays of short names and ids. onCreate builds the road wheel and fills the station wheel for
 * the first road, and each change of the road wheel refills the station wheel through onChanged.
 * The station arrays are rebuilt on every refill, and OK copies the name, code and id at the
 * station wheel's index into public fields before the dialog closes.
 */
package com.belrero.gzgst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.androidwheel.widget.ArrayWheelAdapter;
import com.androidwheel.widget.OnWheelChangedListener;
import com.androidwheel.widget.WheelView;
import com.belrero.gzgst.R;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.util.DensityHelper;

import java.util.LinkedList;
import java.util.List;

public class SelectStationDialog extends Dialog implements
		OnWheelChangedListener, android.view.View.OnClickListener {

	WheelView roadWheelView;
	WheelView stationWheelView;
	LinearLayout linearLayout1;
	Button btnOK;
	Button btncancel;
	public String selectStationName;
	public String selectStationCode;
	public String selectStationID;
	/**
	 * Holds the id of the road whose stations are on the station wheel; onCreate sets it to the
	 * first road's id even if the road wheel is never moved.
	 */
	public int selectRoadNo;
	List<RoadOldMDL> roadMDLs;
	List<RoadPoiMDL> stationMDLs;
	Context ct;
	String[] stations;
	String[] stationCode;
	String[] stationID;

	String[] roads;
	int[] roadNos;

	/**
	 * roadMDLs must not be null, since its size is read at once. stationMDLs is scanned on every
	 * road change and must not be null when any road is given.
	 */
	public SelectStationDialog(Context context, List<RoadOldMDL> roadMDLs,
			List<RoadPoiMDL> stationMDLs, int theme) {
		super(context, theme);
		this.ct = context;
		this.roadMDLs = roadMDLs;
		this.stationMDLs = stationMDLs;
		this.roads = new String[roadMDLs.size()];
		this.roadNos = new int[roadMDLs.size()];
		for (int i = 0; i < roadMDLs.size(); i++) {
			this.roads[i] = roadMDLs.get(i).getShortName();
			this.roadNos[i] = roadMDLs.get(i).getRoadOldId();
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_showselectstation);
		roadWheelView = (WheelView) findViewById(R.id.roadWheelView);
		stationWheelView = (WheelView) findViewById(R.id.stationWheelView);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		btnOK = (Button) findViewById(R.id.btnOK);
		btncancel = (Button) findViewById(R.id.btncancel);

		btnOK.setOnClickListener(this);
		btncancel.setOnClickListener(this);

		// Only the road wheel is registered, so moving the station wheel never triggers a refill.
		roadWheelView.addChangingListener(this);

		roadWheelView.setCyclic(false);
		stationWheelView.setCyclic(false);

		ArrayWheelAdapter<String> roadwheeladapter = new ArrayWheelAdapter<String>(
				ct, roads);
		roadwheeladapter.setTextSize(18);
		roadwheeladapter.setGravity(Gravity.CENTER);
		roadWheelView.setViewAdapter(roadwheeladapter);

		// Fills the station wheel for road index 0 so both wheels show data when the dialog first
		// appears.
		setStationWheelView(0);

		// 修改Dialog大小
		ViewGroup.LayoutParams p = linearLayout1.getLayoutParams();
		// Width is the screen width less 100 pixels; height is one third of the screen height.
		p.width = DensityHelper.getScreenWidth(ct)-100;
		p.height = DensityHelper.getScreenHeight(ct) / 3;
	}

	/**
	 * Rebuilds the parallel road name and id arrays from a list, in the same layout the
	 * constructor produces.
	 */
	private void GetRoadNameArray(List<RoadOldMDL> datas) {
		this.roads = new String[datas.size()];
		this.roadNos = new int[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			this.roads[i] = datas.get(i).getShortName();
			this.roadNos[i] = datas.get(i).getRoadOldId();
		}
	}

	/**
	 * Fills three parallel arrays indexed like the filtered station list, so one wheel index reads
	 * the matching name, code and id.
	 */
	private void GetStationNameArray(List<RoadPoiMDL> datas) {
		this.stations = new String[datas.size()];
		this.stationCode = new String[datas.size()];
		this.stationID = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			this.stations[i] = datas.get(i).getName();
			this.stationCode[i] = datas.get(i).getStationCode();
			this.stationID[i] = datas.get(i).getPoiId() + "";
		}
	}

	/**
	 * Example: with road ids [5, 8] and newValue 1, selectRoadNo becomes 8 and only stations whose
	 * road id is 8 are kept, in their original order.
	 */
	private void setStationWheelView(int newValue) {
		if (roadNos == null || roadNos.length <= 0) {
			return;
		}
		selectRoadNo = roadNos[newValue];
		List<RoadPoiMDL> roadstationlist = new LinkedList<RoadPoiMDL>();
		for (RoadPoiMDL stationMDL : stationMDLs) {
			if (stationMDL.getRoadOldId() == selectRoadNo) {
				roadstationlist.add(stationMDL);
			}
		}
		GetStationNameArray(roadstationlist);
		ArrayWheelAdapter<String> stationadapter = new ArrayWheelAdapter<String>(
				ct, stations);
		stationadapter.setTextSize(18);
		stationadapter.setGravity(Gravity.CENTER);
		stationWheelView.setViewAdapter(stationadapter);
		// The filtered list is never null. When it is empty, the station arrays have length zero
		// and OK later sets nothing.
		if (roadstationlist != null && roadstationlist.size() > 0)
			stationWheelView.setCurrentItem(0);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.roadWheelView:
			setStationWheelView(newValue);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// If the selected road has no stations, stations is empty and the dialog just closes with
		// the fields unchanged.
		if (v.getId() == R.id.btnOK && stations != null && stations.length > 0) {
			selectStationName = stations[stationWheelView.getCurrentItem()];
			selectStationCode = stationCode[stationWheelView.getCurrentItem()];
			selectStationID = stationID[stationWheelView.getCurrentItem()];
		}
		this.dismiss();
	}
}
