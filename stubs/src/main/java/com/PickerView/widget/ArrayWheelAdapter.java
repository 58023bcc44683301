/* Stand-in for the PickerView library's ArrayWheelAdapter, which no registry serves: the
 * android-wheel stand-in's adapter over an array. */
package com.PickerView.widget;

public class ArrayWheelAdapter<T> extends com.androidwheel.widget.ArrayWheelAdapter<T> {

	public ArrayWheelAdapter(T[] items) {
		super(null, items);
	}
}
