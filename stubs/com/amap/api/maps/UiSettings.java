// Stand-in for the AMap SDK's UiSettings: switches for the map's own controls (nothing is drawn).
package com.amap.api.maps;

public final class UiSettings {
	boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
