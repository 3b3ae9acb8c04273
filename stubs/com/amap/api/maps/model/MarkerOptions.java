// Stand-in for the AMap SDK's MarkerOptions: what a marker shows, set by chained calls before AMap.addMarker.
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title, snippet;
	BitmapDescriptor icon;
	boolean perspective;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Whether the icon shrinks with distance when the map is tilted. */
	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}
}
