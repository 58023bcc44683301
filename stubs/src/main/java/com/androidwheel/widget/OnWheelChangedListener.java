/* Stand-in for the android-wheel library's listener, which no registry serves: the current item of
 * a WheelView changed. */
package com.androidwheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
