/* Stand-in for the TileView library's TileView, which no registry serves: a plain view that shows
 * its sample bitmap at the current scale (no tiles) and holds its markers, placed at their x/y
 * times the scale by their anchors. A tap on a marker tells the marker listeners, any other tap the
 * TileView listeners, in content pixels (the scroll added). */
package com.qozix.tileview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.qozix.layouts.ZoomPanLayout;
import com.qozix.tileview.markers.MarkerEventListener;

public class TileView extends ZoomPanLayout {
	private final ImageView sample;
	private final Map<View, float[]> markers = new HashMap<View, float[]>();
	private final List<MarkerEventListener> markerEventListeners = new ArrayList<MarkerEventListener>();
	private final List<TileViewEventListener> tileViewEventListeners = new ArrayList<TileViewEventListener>();

	public TileView(Context context) {
		super(context);
		sample = new ImageView(context);
		sample.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(sample);
	}

	public void setSampleManagerBitmap(Bitmap bitmap) {
		sample.setImageBitmap(bitmap);
	}

	public void sampleManagerUpdate() {
		sample.invalidate();
	}

	/** detail levels name tile sets; this stand-in shows only the sample */
	public void addDetailLevel(float scale, String pattern, String downsample) {
	}

	public View addMarker(View view, int x, int y, float anchorX, float anchorY) {
		markers.put(view, new float[] { x, y, anchorX, anchorY });
		addView(view);
		return view;
	}

	public void removeMarker(View view) {
		markers.remove(view);
		removeView(view);
	}

	public void addMarkerEventListener(MarkerEventListener listener) {
		markerEventListeners.add(listener);
	}

	public void addTileViewEventListener(TileViewEventListener listener) {
		tileViewEventListeners.add(listener);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		double scale = getScale();
		sample.layout(0, 0, (int) (baseWidth * scale), (int) (baseHeight * scale));
		for (Map.Entry<View, float[]> marker : markers.entrySet()) {
			View view = marker.getKey();
			float[] at = marker.getValue();
			int left = (int) (at[0] * scale + at[2] * view.getMeasuredWidth());
			int top = (int) (at[1] * scale + at[3] * view.getMeasuredHeight());
			view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lifting is handled, and it always counts as a tap. The library instead
		// detects drags, double taps, pinches and flings and reports them to
		// TileViewEventListener, while this stub calls only onTap or onMarkerTap. So onFingerDown,
		// onDrag, onDoubleTap, onPinch and onFling never fire here.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		int x = (int) event.getX() + getScrollX();
		int y = (int) event.getY() + getScrollY();
		for (View view : markers.keySet()) {
			if (view.getVisibility() == VISIBLE && x >= view.getLeft() && x < view.getRight()
					&& y >= view.getTop() && y < view.getBottom()) {
				for (MarkerEventListener listener : markerEventListeners)
					listener.onMarkerTap(view, x, y);
				return true;
			}
		}
		for (TileViewEventListener listener : tileViewEventListeners)
			listener.onTap(x, y);
		return true;
	}

	public interface TileViewEventListener {
		void onFingerDown(int x, int y);

		void onFingerUp(int x, int y);

		void onDrag(int x, int y);

		void onDoubleTap(int x, int y);

		void onTap(int x, int y);

		void onPinch(int x, int y);

		void onPinchStart(int x, int y);

		void onPinchComplete(int x, int y);

		void onFling(int startX, int startY, int velocityX, int velocityY);

		void onFlingComplete(int x, int y);

		void onScaleChanged(double scale);

		void onScrollChanged(int x, int y);

		void onZoomStart(double scale);

		void onZoomComplete(double scale);

		void onDetailLevelChanged();

		void onRenderStart();

		void onRenderComplete();
	}
}
