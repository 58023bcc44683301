/* Stand-in for the android-wheel library's listener, which no registry serves: a WheelView starts
 * and finishes turning. */
package com.androidwheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
