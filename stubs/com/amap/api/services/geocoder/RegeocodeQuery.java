// Stand-in for the AMap SDK's RegeocodeQuery: a reverse search for the address at a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	/** radius (metres) and latLonType (GeocodeSearch.AMAP) are not kept: Android's Geocoder takes neither. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
