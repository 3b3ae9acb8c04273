// Stand-in for the AMap SDK's LocationManagerProxy: forwards to Android's LocationManager and hands each fix on as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager manager;
	/** The Android listener standing for each AMap listener, so its updates can be removed. */
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A proxy over the context's LocationManager (a new one each call). */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Fixes reach the listener on the main thread. Provider "lbs" (network positioning) is
	 * Android's network provider, or the first enabled provider when that one is off.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if ("lbs".equals(provider)) {
			provider = LocationManager.NETWORK_PROVIDER;
			List<String> enabled = manager.getProviders(true);
			if (!manager.isProviderEnabled(provider) && !enabled.isEmpty())
				provider = enabled.get(0);
		}
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		listeners.put(listener, forward);
		manager.requestLocationUpdates(provider, minTime, minDistance, forward, Looper.getMainLooper());
	}

	/** Ends the updates requested for this listener. */
	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null)
			manager.removeUpdates(forward);
	}
}
