/* Stand-in for the AMap SDK's AMap (the real SDK can't be had here): keeps the markers, polylines, camera position and listeners of one MapView, and answers taps on it with those listeners. */
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws polylines as straight segments and markers as red circles over a plain background under a
 * north-up Web Mercator camera, with no map tiles, unlike the AMap SDK. setTrafficEnabled only
 * stores its flag, where the SDK shows a traffic layer.
 */
public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private final MapView view;
	private final List<MapMarker> markers = new ArrayList<MapMarker>();
	private final List<MapLine> lines = new ArrayList<MapLine>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private OnMarkerClickListener markerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;
	private boolean trafficEnabled;
	private LocationSource locationSource;
	private LatLng myLocation;
	private int mapTextZIndex;

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		MapMarker m = new MapMarker(options);
		markers.add(m);
		view.invalidate();
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		MapLine l = new MapLine(options);
		lines.add(l);
		view.invalidate();
		return l;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera, view.getWidth(), view.getHeight(), tileSize());
		view.requestLayout();
		view.invalidate();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * The camera jumps at once and onFinish is called before this returns, whereas the SDK
	 * animates the move and calls onFinish when the animation ends.
	 */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	/**
	 * durationMs is ignored in this stub; the SDK animates over that many milliseconds.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		animateCamera(update, callback);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setMapTextZIndex(int zIndex) {
		mapTextZIndex = zIndex;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/**
	 * Enabled: the location source is activated and each fix it hands on is drawn as a blue point;
	 * the first one is moved to the centre, as the SDK's default LOCATION_TYPE_LOCATE does.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null)
			return;
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(android.location.Location location) {
					boolean first = myLocation == null;
					myLocation = new LatLng(location.getLatitude(), location.getLongitude());
					if (first)
						camera = new CameraPosition(myLocation, camera.zoom, camera.tilt, camera.bearing);
					view.postInvalidate();
				}
			});
		} else {
			locationSource.deactivate();
			myLocation = null;
			view.invalidate();
		}
	}

	void restoreCamera(CameraPosition position) {
		camera = position;
	}

	private float tileSize() {
		return 256 * view.getResources().getDisplayMetrics().density;
	}

	/** Screen pixel of a point under the current camera (north up, Web Mercator). */
	float[] toScreen(LatLng p) {
		double world = tileSize() * Math.pow(2, camera.zoom);
		double dx = (p.longitude - camera.target.longitude) / 360 * world;
		double dy = (CameraUpdate.mercatorY(p.latitude) - CameraUpdate.mercatorY(camera.target.latitude)) * world;
		return new float[] { (float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy) };
	}

	LatLng fromScreen(float x, float y) {
		double world = tileSize() * Math.pow(2, camera.zoom);
		double lon = camera.target.longitude + (x - view.getWidth() / 2.0) / world * 360;
		double my = CameraUpdate.mercatorY(camera.target.latitude) + (y - view.getHeight() / 2.0) / world;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), lon);
	}

	/** A tap on the map: the top visible marker under it is clicked, else the map is. */
	void tap(float x, float y) {
		float d = view.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			MapMarker m = markers.get(i);
			float[] p = toScreen(m.getPosition());
			if (m.isShown() && Math.abs(x - p[0]) <= 20 * d && y >= p[1] - 40 * d && y <= p[1] + 8 * d) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(m))
					m.showInfoWindow();
				return;
			}
		}
		view.hideInfoWindow();
		if (mapClickListener != null)
			mapClickListener.onMapClick(fromScreen(x, y));
	}

	void draw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (MapLine l : lines) {
			l.paint(canvas, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		float r = 6 * view.getResources().getDisplayMetrics().density;
		for (MapMarker m : markers) {
			if (m.isShown()) {
				float[] p = toScreen(m.getPosition());
				canvas.drawCircle(p[0], p[1], r, paint);
			}
		}
		if (myLocation != null) {
			float[] p = toScreen(myLocation);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p[0], p[1], r, paint);
		}
	}

	private class MapMarker extends Marker {
		MapMarker(MarkerOptions options) {
			super(options);
		}

		boolean isShown() {
			return visible;
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (!visible && view.infoWindowMarker() == this)
				view.hideInfoWindow();
			view.invalidate();
		}

		@Override
		protected void onRemove() {
			if (markers.remove(this)) {
				if (view.infoWindowMarker() == this)
					view.hideInfoWindow();
				view.invalidate();
			}
		}

		@Override
		protected void onShowInfoWindow() {
			if (!markers.contains(this))
				return;
			View content = null;
			if (infoWindowAdapter != null) {
				content = infoWindowAdapter.getInfoWindow(this);
				if (content == null)
					content = infoWindowAdapter.getInfoContents(this);
			} else if (getTitle() != null) {
				android.widget.TextView text = new android.widget.TextView(view.getContext());
				text.setText(getSnippet() == null ? getTitle() : getTitle() + "\n" + getSnippet());
				text.setBackgroundColor(Color.WHITE);
				content = text;
			}
			if (content != null)
				view.showInfoWindow(this, content);
		}
	}

	private class MapLine extends Polyline {
		MapLine(PolylineOptions options) {
			super(options);
		}

		void paint(Canvas canvas, Paint paint) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(color);
			paint.setStrokeWidth(width);
			for (int i = 1; i < points.size(); i++) {
				float[] a = toScreen(points.get(i - 1)), b = toScreen(points.get(i));
				canvas.drawLine(a[0], a[1], b[0], b[1], paint);
			}
		}

		@Override
		public void setPoints(List<LatLng> points) {
			super.setPoints(points);
			view.invalidate();
		}

		@Override
		protected void onRemove() {
			if (lines.remove(this))
				view.invalidate();
		}
	}
}
