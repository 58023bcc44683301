/* Stand-in for the PickerView library's WheelView, which no registry serves: the android-wheel
 * stand-in's view, given its adapter through setAdapter. */
package com.PickerView.widget;

import android.content.Context;
import android.util.AttributeSet;

public class WheelView extends com.androidwheel.widget.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		setViewAdapter(adapter);
	}
}
