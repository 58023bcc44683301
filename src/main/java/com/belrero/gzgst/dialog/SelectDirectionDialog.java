/*
 * Shows a bottom-anchored dialog with a non-cyclic wheel for picking one of a road's two
 * directions, which the constructor loads by road id. The constructor fills the direction array
 * before onCreate builds the wheel adapter from it. A click on OK copies the chosen direction's
 * text and its 1-based number into the public fields, which callers read after the dialog closes.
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
import com.belrero.util.ObjectHelper;

public class SelectDirectionDialog extends Dialog implements
		android.view.View.OnClickListener {

	WheelView wvDirection;
	LinearLayout linearLayout1;
	Button btnOK;
	Button btncancel;
	TextView tvTitle;
	public String selectDirectionName;
	public String selectDirectionNo;
	/**
	 * Looked up once in the constructor; when it is null, both entries of directions remain null.
	 */
	RoadOldMDL road = null;
	Context ct;
	String[] directions;
	String title;

	public SelectDirectionDialog(Context context, String roadoldid,
			String title, int theme) {
		super(context, theme);
		this.ct = context;
		this.title = title;
		// Requested in the constructor because window features must be set before setContentView
		// runs in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		directions = new String[2];
		road = new RoadOldDAL(context).Select(ObjectHelper
				.Convert2Int(roadoldid));
		if (road != null) {
			directions[0] = road.getDirection1();
			directions[1] = road.getDirection2();
		}

		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
				ct, directions);
		roadwheeladapter.setTextSize(18);
		roadwheeladapter.setGravity(Gravity.CENTER);
		wvDirection.setViewAdapter(roadwheeladapter);
		// 修改Dialog大小
		ViewGroup.LayoutParams p = linearLayout1.getLayoutParams();
		// The size is the full screen width and one third of the screen height, written into the
		// root layout's existing layout params.
		p.width = DensityHelper.getScreenWidth(ct);
		p.height = DensityHelper.getScreenHeight(ct) / 3;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOK) {
			// Index and number line up as 0 to "1" and 1 to "2". The cancel button skips this
			// block, so the public fields keep their earlier values, or stay null if OK was never
			// pressed.
			selectDirectionName = directions[wvDirection.getCurrentItem()];
			selectDirectionNo = (wvDirection.getCurrentItem() + 1) + "";
		}
		this.dismiss();
	}
}
