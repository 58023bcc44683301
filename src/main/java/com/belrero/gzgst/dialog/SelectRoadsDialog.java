/*
 * Shows a bottom-anchored single-wheel dialog listing every road's short name, loaded from
 * RoadOldDAL in the constructor. onCreate reuses the direction-picker layout and builds the wheel
 * from the names array. OK stores the chosen name and that road's id, as text, in public fields
 * and then closes.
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
import android.widget.TextView;

import com.androidwheel.widget.ArrayWheelAdapter;
import com.androidwheel.widget.WheelView;
import com.belrero.gzgst.R;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.util.DensityHelper;

import java.util.List;

public class SelectRoadsDialog extends Dialog implements
		android.view.View.OnClickListener {

	WheelView wvDirection;
	LinearLayout linearLayout1;
	Button btnOK;
	Button btncancel;
	TextView tvTitle;
	public String selectRoadName;
	public String selectRoadNo;
	/**
	 * Kept alongside names because both are filled in the same order, so one wheel index picks the
	 * matching entry from either.
	 */
	List<RoadOldMDL> roads = null;
	Context ct;
	String[] names;
	String title;

	public SelectRoadsDialog(Context context, String title, int theme) {
		super(context, theme);
		this.ct = context;
		this.title = title;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题

		roads = new RoadOldDAL(context).Select();
		// With a null or empty road list, names stays null and OK closes without setting the
		// fields.
		if (roads != null && roads.size() > 0) {
			names = new String[roads.size()];
			for (int i = 0; i < roads.size(); i++) {
				RoadOldMDL road = roads.get(i);
				names[i] = road.getShortName();
			}
		}
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout and view ids as the direction dialog; only the wheel content differs.
		setContentView(R.layout.dialog_showselectdirection);
		wvDirection = (WheelView) findViewById(R.id.wvDirection);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		btnOK = (Button) findViewById(R.id.btnOK);
		btncancel = (Button) findViewById(R.id.btncancel);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnOK.setOnClickListener(this);
		btncancel.setOnClickListener(this);

		tvTitle.setText(title);
		wvDirection.setCyclic(false);
		ArrayWheelAdapter<String> roadwheeladapter = new ArrayWheelAdapter<String>(
				ct, names);
		roadwheeladapter.setTextSize(18);
		roadwheeladapter.setGravity(Gravity.CENTER);
		wvDirection.setViewAdapter(roadwheeladapter);
		// 修改Dialog大小
		ViewGroup.LayoutParams p = linearLayout1.getLayoutParams();
		p.width = DensityHelper.getScreenWidth(ct);
		p.height = DensityHelper.getScreenHeight(ct) / 3;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOK && names != null) {
			selectRoadName = names[wvDirection.getCurrentItem()];
			// Example: with the wheel on item 2, the name comes from names[2] and the number from
			// roads.get(2).getRoadOldId(), converted to a string.
			selectRoadNo = roads.get(wvDirection.getCurrentItem())
					.getRoadOldId() + "";
		}
		this.dismiss();
	}
}
