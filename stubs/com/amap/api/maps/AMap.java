// Stand-in for the AMap SDK's AMap: the map's state (markers, polylines, camera, listeners, my-location source) without a renderer.
package com.amap.api.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	/** Read and restored by MapView across a saved state. */
	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);

	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener mapClickListener;
	private OnMapLoadedListener mapLoadedListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	/** The last fix the location source handed to the my-location layer. */
	private Location myLocation;

	private Marker infoWindowMarker;
	private View infoWindow;

	AMap(MapView view) {
		this.view = view;
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Enabling activates the location source, whose fixes the map keeps; disabling deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled || locationSource == null) {
			myLocationEnabled = enabled;
			return;
		}
		myLocationEnabled = enabled;
		if (enabled)
			locationSource.activate(location -> myLocation = location);
		else
			locationSource.deactivate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		// Only stores the options, and nothing is drawn. AMap's addPolyline draws the line and
		// returns a Polyline that can later change or remove it; this void method gives no such
		// handle.
		polylines.add(options);
	}

	/** Every marker added so far, in order. */
	public List<Marker> getMapScreenMarkers() {
		// Unlike AMap, whose getMapScreenMarkers gives only the markers inside the visible area,
		// this copy also includes markers far off screen.
		return new ArrayList<Marker>(markers);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position != null ? update.position : fit(update.bounds, update.padding);
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	/** The centre of the bounds, at the largest Web-Mercator zoom (256 px tiles) showing them in the view less padding. */
	private CameraPosition fit(LatLngBounds b, int padding) {
		double w = Math.max(1, view.getWidth() - 2 * padding), h = Math.max(1, view.getHeight() - 2 * padding);
		double dx = (b.northeast.longitude - b.southwest.longitude) / 360;
		double dy = (mercator(b.northeast.latitude) - mercator(b.southwest.latitude)) / (2 * Math.PI);
		double zoom = Math.log(Math.min(w / (256 * dx), h / (256 * dy))) / Math.log(2);
		LatLng centre = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
				(b.southwest.longitude + b.northeast.longitude) / 2);
		return new CameraPosition(centre, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
	}

	private static double mercator(double lat) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	/** World pixel {x, y} of a point at the camera's zoom. */
	private double[] world(LatLng p) {
		double scale = 256 * Math.pow(2, camera.zoom);
		return new double[] { (p.longitude + 180) / 360 * scale, (1 - mercator(p.latitude) / Math.PI) / 2 * scale };
	}

	/**
	 * Called by MapView on a tap at view pixel (x, y): the nearest marker within 40 px goes to the
	 * marker-click listener (its info window is shown unless the listener returns true); a tap
	 * elsewhere goes to the map-click listener with the point under it.
	 */
	void tap(float x, float y) {
		double[] c = world(camera.target);
		double wx = c[0] + x - view.getWidth() / 2.0, wy = c[1] + y - view.getHeight() / 2.0;
		Marker hit = null;
		double best = 40;
		for (Marker m : markers) {
			double[] p = world(m.getPosition());
			double d = Math.hypot(p[0] - wx, p[1] - wy);
			if (d <= best) {
				best = d;
				hit = m;
			}
		}
		if (hit != null) {
			if (markerClickListener == null || !markerClickListener.onMarkerClick(hit))
				hit.showInfoWindow();
		} else if (mapClickListener != null) {
			double scale = 256 * Math.pow(2, camera.zoom);
			mapClickListener.onMapClick(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale)))),
					wx / scale * 360 - 180));
		}
	}

	/**
	 * Called by Marker.showInfoWindow: the adapter's window, else its contents, else the title and
	 * snippet, shown centred on the map view in place of any other window.
	 */
	public void showInfoWindow(Marker marker) {
		hideInfoWindow(infoWindowMarker);
		View v = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (v == null && infoWindowAdapter != null)
			v = infoWindowAdapter.getInfoContents(marker);
		if (v == null) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			v = text;
		}
		// AMap anchors an info window above its marker's icon. Here the window is centred in the
		// map view wherever the marker lies, so it never follows the marker as the camera moves.
		view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindowMarker = marker;
		infoWindow = v;
	}

	/** Called by Marker.hideInfoWindow: removes the window if it is this marker's. */
	public void hideInfoWindow(Marker marker) {
		if (marker == null || marker != infoWindowMarker)
			return;
		view.removeView(infoWindow);
		infoWindowMarker = null;
		infoWindow = null;
	}

	void loaded() {
		if (mapLoadedListener != null)
			mapLoadedListener.onMapLoaded();
	}

	void destroy() {
		hideInfoWindow(infoWindowMarker);
		setMyLocationEnabled(false);
	}
}
