/*
 * A ScrollView that lets horizontal swipes through to its children: on each move it compares the
 * distance travelled since the finger went down, and it declines to intercept when the horizontal
 * part is larger.
 */
package com.belrero.gzgst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 首页的滚动视图：只拦截竖向滑动，横向滑动留给里面的ViewPager
 */
public class MainScrollView extends ScrollView {
	private float downX;
	private float downY;

	public MainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: down at (100,200) and a move to (130,210) give dx 30 > dy 10, so false is
			// returned and the child keeps the gesture. A tie goes to the scroll view.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
