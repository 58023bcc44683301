/* Stand-in for the TileView library's marker listener, which no registry serves. */
package com.qozix.tileview.markers;

import android.view.View;

public interface MarkerEventListener {
	void onMarkerTap(View view, int x, int y);
}
