/* Stand-in for the AMap SDK's MapView (the real SDK can't be had here): a plain FrameLayout that holds its AMap, draws its lines and markers, shows the info window and hands taps to the map. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private static final String STATE_KEY = "com.amap.api.maps.MapView.camera";

	private final AMap map = new AMap(this);
	private FrameLayout infoWindow;
	private Marker infoMarker;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(242, 239, 233));
	}

	public AMap getMap() {
		return map;
	}

	/** Restores the camera saved by onSaveInstanceState, if any. */
	public void onCreate(Bundle savedInstanceState) {
		double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_KEY);
		if (c != null)
			map.restoreCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]));
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		hideInfoWindow();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition p = map.getCameraPosition();
		outState.putDoubleArray(STATE_KEY, new double[] { p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		map.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
			map.tap(event.getX(), event.getY());
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoWindow != null) {
			// The window sits centred above the marker's point.
			float[] p = map.toScreen(infoMarker.getPosition());
			float lift = 32 * getResources().getDisplayMetrics().density;
			infoWindow.setTranslationX(p[0] - infoWindow.getWidth() / 2f);
			infoWindow.setTranslationY(p[1] - lift - infoWindow.getHeight());
		}
	}

	Marker infoWindowMarker() {
		return infoMarker;
	}

	/** Shows content as the info window of marker; a click on it that no child takes goes to the map's OnInfoWindowClickListener. */
	void showInfoWindow(final Marker marker, View content) {
		hideInfoWindow();
		if (content.getParent() instanceof ViewGroup)
			((ViewGroup) content.getParent()).removeView(content);
		infoMarker = marker;
		infoWindow = new FrameLayout(getContext());
		infoWindow.addView(content);
		infoWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.infoWindowClickListener != null)
					map.infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void hideInfoWindow() {
		if (infoWindow != null) {
			removeView(infoWindow);
			infoWindow.removeAllViews();
		}
		infoWindow = null;
		infoMarker = null;
	}
}
