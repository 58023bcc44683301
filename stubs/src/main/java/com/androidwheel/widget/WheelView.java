/* Stand-in for the android-wheel library's WheelView, which no registry serves: a plain view that
 * shows the current item. A tap turns the wheel on to the next item, as a scroll would, and tells
 * the scrolling and changing listeners. */
package com.androidwheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Unlike the library's wheel, this stub draws no drum and can't be dragged. On a wheel that is not
 * cyclic, a tap on the last item leaves it there, yet the scrolling listeners still hear start and
 * finish.
 */
public class WheelView extends TextView {
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scroll();
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		setTextSize(adapter.getTextSize());
		setGravity(adapter.getGravity());
		show();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0)
			return;
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		show();
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void scroll() {
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingStarted(this);
		setCurrentItem(currentItem + 1);
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingFinished(this);
	}

	private void show() {
		setText(adapter == null || adapter.getItemsCount() == 0 ? "" : adapter.getItemText(currentItem));
	}
}
