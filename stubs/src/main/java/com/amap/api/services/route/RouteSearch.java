/* Stand-in for the AMap SDK's RouteSearch (the real SDK can't be had here): plans a driving route as one path of straight steps from the start through any pass-by points to the end, delivered on the main looper. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		final List<LatLonPoint> passedBy;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedBy = passedBy;
		}
	}

	/** Steps per straight stretch, and points inside each step. */
	private static final int STEPS = 4, POINTS_PER_STEP = 3;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/** rCode 0 with the route, or 1 with no result when the start or end is missing. */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		FromAndTo ft = query == null ? null : query.fromAndTo;
		final DriveRouteResult result;
		if (ft == null || ft.from == null || ft.to == null) {
			result = null;
		} else {
			List<LatLonPoint> stops = new ArrayList<LatLonPoint>();
			stops.add(ft.from);
			if (query.passedBy != null)
				stops.addAll(query.passedBy);
			stops.add(ft.to);
			List<DriveStep> steps = new ArrayList<DriveStep>();
			for (int s = 1; s < stops.size(); s++) {
				LatLonPoint a = stops.get(s - 1), b = stops.get(s);
				for (int i = 0; i < STEPS; i++) {
					List<LatLonPoint> line = new ArrayList<LatLonPoint>();
					for (int j = 0; j < POINTS_PER_STEP; j++) {
						double f = (i + j / (double) (POINTS_PER_STEP - 1)) / STEPS;
						line.add(new LatLonPoint(a.getLatitude() + f * (b.getLatitude() - a.getLatitude()),
								a.getLongitude() + f * (b.getLongitude() - a.getLongitude())));
					}
					steps.add(new DriveStep(line));
				}
			}
			List<DrivePath> paths = new ArrayList<DrivePath>();
			paths.add(new DrivePath(steps));
			result = new DriveRouteResult(paths);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onDriveRouteSearched(result, result == null ? 1 : 0);
			}
		});
	}
}
