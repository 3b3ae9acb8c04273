// Stand-in for the AMap SDK's GeocodeSearch: answers reverse queries through Android's Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {
	/** Coordinate type of a query point: AMap (GCJ-02) coordinates. */
	public static final String AMAP = "amap";
	/** The rCode given when nothing is found or the Geocoder fails; 0 is success. */
	private static final int NOT_FOUND = 27;

	private final Context context;
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks the point up on a background thread and answers onRegeocodeSearched on the main
	 * thread: rCode 0 and the address lines joined (or the feature name), else NOT_FOUND and null.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					List<Address> found = new Geocoder(context).getFromLocation(
							query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
							sb.append(a.getAddressLine(i));
						text = sb.length() > 0 ? sb.toString() : a.getFeatureName();
					}
				} catch (Exception e) {
					// Android's Geocoder throws IOException when the device has no geocoder
					// service or no network, so such a device always gets NOT_FOUND here. AMap's
					// GeocodeSearch instead asks AMap's own web service.
					text = null;
				}
				final String address = text;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null)
							return;
						if (address == null)
							listener.onRegeocodeSearched(null, NOT_FOUND);
						else
							listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 0);
					}
				});
			}
		}, "GeocodeSearch").start();
	}
}
