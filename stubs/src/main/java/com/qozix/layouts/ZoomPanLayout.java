/* Stand-in for the TileView library's ZoomPanLayout, which no registry serves: a plain layout that
 * holds its size, scale and zoom-pan listeners; a change of scale tells them. */
package com.qozix.layouts;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ZoomPanLayout extends ViewGroup {
	private double scale = 1;
	protected int baseWidth, baseHeight;
	private final List<ZoomPanListener> zoomPanListeners = new ArrayList<ZoomPanListener>();

	public ZoomPanLayout(Context context) {
		super(context);
	}

	public void setSize(int width, int height) {
		baseWidth = width;
		baseHeight = height;
		requestLayout();
	}

	public double getScale() {
		return scale;
	}

	/**
	 * Scale changes only through this method. Unlike the library's layout, no pinch or drag zooms
	 * or pans this stub, so onZoomStart, onZoomComplete and onScrollChanged are never called.
	 */
	public void setScale(double scale) {
		if (scale == this.scale)
			return;
		this.scale = scale;
		requestLayout();
		for (ZoomPanListener listener : zoomPanListeners)
			listener.onScaleChanged(scale);
	}

	public void moveTo(int x, int y) {
		scrollTo(x, y);
	}

	public void addZoomPanListener(ZoomPanListener listener) {
		zoomPanListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		setMeasuredDimension(resolveSize((int) (baseWidth * scale), widthMeasureSpec),
				resolveSize((int) (baseHeight * scale), heightMeasureSpec));
	}

	public interface ZoomPanListener {
		void onScaleChanged(double scale);

		void onScrollChanged(int x, int y);

		void onZoomStart(double scale);

		void onZoomComplete(double scale);

		void onZoomPanEvent();
	}
}
