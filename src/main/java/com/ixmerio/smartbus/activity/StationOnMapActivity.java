/*
 * Shows one station. It reads the name and WGS-84 position from the intent, shifts the position to
 * GCJ-02, drops a station marker there and centers the camera on it at zoom 16. Each lifecycle
 * step is forwarded to the MapView after the activity's own.
 */
package com.ixmerio.smartbus.activity;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.util.LocationConvert;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.R;

/**
 * 以地图形式显示一个站点
 */
public class StationOnMapActivity extends OFActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The server's WGS-84 coordinates, as doubles, from StationInfoActivity.
		String stationName = getIntent().getStringExtra("stationName");
		// Missing coordinates read as 0, which lies outside the China box and is drawn unshifted.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);

		setContentView(R.layout.activity_station_map);

		OFNavigationBar mNavBar = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
		mNavBar.setTitle(stationName);
		mNavBar.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StationOnMapActivity.this.finish();
			}
		});

		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();

		// AMap works in GCJ-02.
		LocationConvert.GeoPoint p = LocationConvert.wgs84ToGcj02(new LocationConvert.GeoPoint(lat, lng));
		LatLng ll = new LatLng(p.latitude, p.longitude);
		// No InfoWindowAdapter is set, so tapping the marker shows AMap's default window.
		aMap.addMarker(new MarkerOptions().position(ll).title(stationName)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_station)));
		// moveCamera jumps without animation, so the station is centered as soon as the map
		// appears.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(ll).zoom(16).build()));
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
		// Saved into the bundle that onCreate hands back to mapView.onCreate on recreation.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
