/* Stand-in for the AMap SDK's DriveRouteResult (the real SDK can't be had here): the driving paths found for a query. */
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {
	private final List<DrivePath> paths;

	DriveRouteResult(List<DrivePath> paths) {
		this.paths = paths;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
