/* Stand-in for the PickerView library's listener, which no registry serves: the current item of a
 * WheelView changed. */
package com.PickerView.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
