/* Stand-in for the android-wheel library's ArrayWheelAdapter, which no registry serves: the items
 * a WheelView shows, with their text size and gravity. */
package com.androidwheel.widget;

import android.content.Context;
import android.view.Gravity;

public class ArrayWheelAdapter<T> {
	private final T[] items;
	private int textSize = 16;
	private int gravity = Gravity.CENTER;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	int getTextSize() {
		return textSize;
	}

	int getGravity() {
		return gravity;
	}

	int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
