/*
 * Reads the POI's title, address, extra line and WGS-84 position from the launching intent and
 * shifts the position to GCJ-02. It shows the POI as one marker with its info window open and the
 * camera centered on it at zoom 16. The activity is its own InfoWindowAdapter and fills
 * window_info from the marker's title and snippet. The MapView gets each lifecycle call after the
 * activity's own.
 */
package com.ixmerio.smartbus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.util.LocationConvert;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.R;

/**
 * 以地图形式显示一个POI (a merchant, IC recharge point or bike rental point)
 */
public class PoiOnMapActivity extends OFActivity implements AMap.InfoWindowAdapter {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// lat and lng are the server's WGS-84 values as doubles. other is the phone, or for a bike
		// point its two counts.
		String title = getIntent().getStringExtra("title");
		String address = getIntent().getStringExtra("address");
		String other = getIntent().getStringExtra("other");
		// A missing coordinate reads as 0, and (0, 0) lies outside the China box, so it is drawn
		// unshifted.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);

		setContentView(R.layout.activity_poi_map);

		OFNavigationBar mNavBar = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
		mNavBar.setTitle(title);
		mNavBar.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PoiOnMapActivity.this.finish();
			}
		});

		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		// Set before the marker is added, so showInfoWindow below already uses this layout.
		aMap.setInfoWindowAdapter(this);

		LocationConvert.GeoPoint p = LocationConvert.wgs84ToGcj02(new LocationConvert.GeoPoint(lat, lng));
		LatLng ll = new LatLng(p.latitude, p.longitude);
		// The text may carry the two characters backslash and n; the regex turns each such pair
		// into a real line break.
		if (other != null)
			other = other.replaceAll("\\\\n", "\n");
		// The snippet as PoiListOnMapActivity makes it: the address, if any, above the other line.
		MarkerOptions markerOption = new MarkerOptions().position(ll).title(title)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_poi))
				.snippet(TextUtils.isEmpty(address) ? other : address + "\n" + other);
		// showInfoWindow opens the window at once rather than waiting for a tap.
		aMap.addMarker(markerOption).showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(ll).zoom(16).build()));
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Inflated without a parent, so the layout parameters on window_info's root are not
		// applied.
		View infoWindow = LayoutInflater.from(this).inflate(R.layout.window_info, null);
		((TextView) infoWindow.findViewById(R.id.name)).setText(marker.getTitle());
		((TextView) infoWindow.findViewById(R.id.content)).setText(marker.getSnippet());
		return infoWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow always returns a view, so this one is left empty.
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map saves into the same bundle that onCreate hands back to mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
