// Stand-in for the AMap SDK's BitmapDescriptor: names the drawable resource a marker is drawn with.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	/** The drawable resource id. */
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
