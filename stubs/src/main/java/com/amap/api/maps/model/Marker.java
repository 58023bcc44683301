/* Stand-in for the AMap SDK's Marker (the real SDK can't be had here): a point on an AMap keeping the options it was added with; the map subclasses it to hear remove/showInfoWindow. */
package com.amap.api.maps.model;

public class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;
	protected boolean visible = true;

	protected Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Takes the marker off its map. */
	public void remove() {
		onRemove();
	}

	/** Asks the map's InfoWindowAdapter for a view and shows it over the map. */
	public void showInfoWindow() {
		onShowInfoWindow();
	}

	protected void onRemove() {
	}

	protected void onShowInfoWindow() {
	}
}
