/*
 * Shows the start and end points of a navigation request as text, reading names and coordinates
 * from the intent extras and formatting each one through pointText.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.widget.TextView;

import com.belrero.gzgst.common.BaseActivity;

/**
 * 百度导航页：Navi把BaiduNaviManager给出的参数放在extras中，
 * start_x/end_x为纬度，start_y/end_y为经度，start_name/end_name为名称
 */
public class BNavigatorActivity extends BaseActivity {

	TextView tvStart, tvEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_bnavigator);
		setTitle("导航");
		tvStart = (TextView) findViewById(R.id.tvStart);
		tvEnd = (TextView) findViewById(R.id.tvEnd);

		Bundle bundle = getIntent().getExtras();
		// Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate is printed as
		// 0.0.
		tvStart.setText(pointText("起点", bundle.getString("start_name"),
				bundle.getDouble("start_x"), bundle.getDouble("start_y")));
		tvEnd.setText(pointText("终点", bundle.getString("end_name"),
				bundle.getDouble("end_x"), bundle.getDouble("end_y")));
	}

	/**
	 * 名称为空时只显示坐标(纬度,经度)
	 */
	private String pointText(String label, String name, double lat, double lon) {
		// Example: pointText("起点", "", 26.5, 106.7) gives "起点：26.5,106.7"; with name "A" it gives
		// "起点：A\n26.5,106.7".
		String text = label + "：";
		if (name != null && name.length() > 0)
			text += name + "\n";
		return text + lat + "," + lon;
	}
}
