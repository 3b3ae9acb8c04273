/*
 * Shows one bus line on an AMap map. onCreate sends a route request built from the lineName and
 * type extras, and networkSuccess turns each returned station row into a point on a blue polyline,
 * with a marker for each row that carries a name. Framing the markers depends on two events whose
 * order is not fixed, the map-loaded timer and the route response, and the zoomed flag lets
 * whichever comes second call autoZoom. The activity is also the map's location source, passing
 * location fixes to the my-location layer, and it forwards each lifecycle call to the MapView.
 */
package com.ixmerio.smartbus.activity;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.util.CheckUtil;
import com.ixmerio.oxygen.util.LocationConvert;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseLinePath;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 查询站点后，以地图形式查看线路经过的站点
 */
public class LineOnMapActivity extends OFActivity implements
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
		AMap.OnMapClickListener, AMap.OnMapLoadedListener, LocationSource,
		AMapLocationListener {

	private MapView mapView;

	private AMap aMap;

	/**
	 * Holds markers for named stations only, in response order. autoZoom frames these, so unnamed
	 * points on the line do not widen the view.
	 */
	private ArrayList<Marker> lineList = new ArrayList<Marker>();

	/**
	 * Holds every station point in response order, named or not, and becomes the polyline.
	 */
	private ArrayList<LatLng> pointList = new ArrayList<LatLng>();

	private UiSettings mUiSettings;

	/**
	 * Station icon, created once in onCreate and shared by every marker.
	 */
	BitmapDescriptor bitmapDescriptor;

	/**
	 * Non-null only between activate and deactivate. activate checks it so a second activate does
	 * not request updates twice.
	 */
	private LocationManagerProxy aMapManager;

	/**
	 * Callback handed over by the map in activate; location fixes are passed to it.
	 */
	private OnLocationChangedListener mListener;

	/** Set once the map has loaded and had its first zoom; a later route response zooms itself. */
	private boolean zoomed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取Intent传递的线路名和类型
		String lineName = getIntent().getStringExtra("lineName");
		// A missing type extra defaults to 0 and is sent as is in the request.
		int type = getIntent().getIntExtra("type", 0);

		// 实现自定义界面
		setContentView(R.layout.activity_station_map);

		OFNavigationBar mNavBar = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
		mNavBar.setTitle(lineName);
		mNavBar.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LineOnMapActivity.this.finish();

			}
		});

		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView = (MapView) findViewById(R.id.bmapView);
		// The MapView must get onCreate before getMap is used, and each lifecycle method below
		// forwards to it in the same way.
		mapView.onCreate(savedInstanceState);
		// 初始地图
		aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLoadedListener(this);

		bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.marker_station);

		mUiSettings = aMap.getUiSettings();
		// The location source is set before my-location is enabled, so when the map turns the
		// layer on it calls this activity's activate.
		aMap.setLocationSource(this);
		mUiSettings.setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);

		// 发送请求
		startNetwork(PackageData.linePath(lineName, type),
				ResponseLinePath.class, "ResponseLinePath");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState
		// (outState)，实现地图生命周期管理
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mapView.onDestroy();
		// The lists are cleared after the map is destroyed, since the markers they hold are tied
		// to that map.
		lineList.clear();
		pointList.clear();
	}

	@Override
	public void networkSuccess(NetworkMessage message) {

		// The response arrives already parsed into ResponseLinePath. A null object or a set error
		// field falls through to the failure toast.
		ResponseLinePath responseLinePathObj = (ResponseLinePath) message.obj;

		if (responseLinePathObj != null && responseLinePathObj.error == null) {
			ArrayList<String> stationList = null;
			// Each row is a list of strings: index 0 is the station name, 1 the latitude and 2 the
			// longitude. Coordinates pass through LocationConvert.wgs84ToGcj02 before they reach
			// the map, and a non-numeric coordinate makes Double.valueOf throw.
			for (int i = 0; i < responseLinePathObj.result.list.data.size(); i++) {
				stationList = responseLinePathObj.result.list.data.get(i);

				double lat = Double.valueOf(stationList.get(1));
				double lng = Double.valueOf(stationList.get(2));
				LocationConvert.GeoPoint rec = new LocationConvert.GeoPoint(lat, lng);
				LocationConvert.GeoPoint gcj02 = LocationConvert.wgs84ToGcj02(rec);

				LatLng ll = new LatLng(gcj02.latitude, gcj02.longitude);
				pointList.add(ll);

				String tipInfo = stationList.get(0);
				// A row with an empty name still adds its point to the line but gets no marker.
				// For example, three rows named A, empty and B give a three-point polyline and two
				// markers.
				if (!CheckUtil.stringisEmpty(tipInfo)) {
					// 标记有名称的站点
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(ll);
					markerOption.title(tipInfo);
					markerOption.icon(bitmapDescriptor);
					markerOption.perspective(true);

					Marker marker = aMap.addMarker(markerOption);
					lineList.add(marker);
				}
			}
			// 绘线
			addPath(pointList);
			// While the timer is still pending this is skipped, so the camera moves once, when the
			// timer fires, rather than twice.
			if (zoomed)
				autoZoom(lineList);
		} else {
			Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void networkError(NetworkMessage message) {
		// message.error is shown directly as the toast text.
		Toast.makeText(this, message.error, Toast.LENGTH_SHORT).show();

	}

	/**
	 * 实现绘线
	 */
	public void addPath(ArrayList<LatLng> pointList) {

		try {
			// Points are joined in list order with a 10 px geodesic line, so the line follows the
			// route only if the stations arrive in travel order.
			aMap.addPolyline(new PolylineOptions()
					.addAll(pointList).width(10).geodesic(true)
					.color(Color.rgb(1, 120, 200)));
		} catch (Exception e) {
		}
	}

	/**
	 * These platform location callbacks are required by the listener interface. Fixes are consumed
	 * only by the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Forwarding the fix moves the map's my-location marker. The check covers a fix arriving
		// while no listener is set.
		if (mListener != null) {
			mListener.onLocationChanged(aMapLocation);
		}

	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			// There is one proxy per activation. Updates are registered with this activity as the
			// listener, so deactivate removes them with the same object.
			aMapManager = LocationManagerProxy.getInstance(this);
			// 网络定位，间隔2000毫秒，距离间隔10米
			aMapManager.requestLocationUpdates("lbs",
					2000, 10, this);

		}
	}

	@Override
	public void deactivate() {
		// The map deactivates its location source when it is destroyed: updates end with it.
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager = null;
		}
	}

	@Override
	public void onMapLoaded() {

		// Zooms 2000 ms after the map loads. If the route response has not arrived by then,
		// lineList is still empty and the response zooms when it comes.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// Timing example: the map loads at t=0 and the response lands at t=1500 ms, so at
				// t=2000 ms lineList holds the markers and this call frames them. If the response
				// lands at t=3000 ms instead, this call returns early on the empty list.
				zoomed = true;
				autoZoom(lineList);

			}
		}, 2000);
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false keeps the map's default marker tap, which shows the default info window
		// because both adapter methods return null.
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {

	}

	/**
	 * 把这个点居中，保持当前缩放级别
	 */
	public void centerTo(LatLng mapPoint) {

		// The current zoom level is reused so only the centre changes, and moveCamera jumps
		// without animation.
		float lv = aMap.getCameraPosition().zoom;
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(mapPoint).zoom(lv).build();
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(cameraPosition);
		aMap.moveCamera(cameraUpdate);
	}

	/**
	 * 在地图上展示标记, 自动缩放视角到 marker
	 */
	public void autoZoom(Collection<? extends Marker> markers) {

		// Null or empty input does nothing, for example before the route response has arrived.
		if (markers == null || markers.isEmpty())
			return;

		// A single marker keeps the current zoom, since bounds around one point would have no
		// extent.
		if (markers.size() == 1) {
			centerTo(markers.iterator().next().getPosition());
		} else {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			LatLng target = null;
			double maxDis = 0;
			for (Marker marker : markers) {
				LatLng p = marker.getPosition();
				// Points equal to MyApplication.instance.zeroLatLng are left out of both the
				// bounds and the distance check.
				if (p.equals(MyApplication.instance.zeroLatLng))
					continue;
				builder.include(p);
				// The first kept point is the reference, and maxDis becomes the farthest distance
				// from it in metres.
				if (target == null) {
					target = p;
					continue;
				}
				double dis = AMapUtils.calculateLineDistance(p, target);
				if (dis > maxDis)
					maxDis = dis;
			}
			// maxDis为各点到第一个点的最大距离（米），如果都在0.1米之内，取“第一个点”为中心点
			if (maxDis < 0.1) {
				// Example: three markers at the same spot give maxDis 0, so the view centres on
				// the first one without changing zoom. If every point was skipped, target is null
				// and the camera stays where it is.
				if (target != null)
					centerTo(target);
				return;
			}
			// Padding is in pixels around the bounds, so markers at the edge are not drawn against
			// the screen border.
			final int padding = 50;
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
					builder.build(), padding));
		}

	}
	
	
	/**
	 * 在地图上展示标记, 自动缩放视角到 Collection<LatLng>
	 */
	public void autoZoomLatLng(Collection<LatLng> markers) {

		// Frames raw points the same way as autoZoom, with two differences. There is no one-point
		// shortcut, so a single point is centred through the maxDis check with maxDis 0. Padding
		// is 30 instead of 50.
		if (markers == null || markers.isEmpty())
			return;

		double maxDis = 0;
		LatLng target = null;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : markers) {
			if (p.equals(MyApplication.instance.zeroLatLng))
				continue;
			builder.include(p);
			if (target == null) {
				target = p;
				continue;
			}
			double dis = AMapUtils.calculateLineDistance(p, target);
			if (dis > maxDis)
				maxDis = dis;
		}
		// maxDis为各点到第一个点的最大距离（米），如果都在0.1米之内，取“第一个点”为中心点
		if (maxDis < 0.1) {
			if (target != null)
				centerTo(target);
			return;
		}

		final int padding = 30;
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
				builder.build(), padding);
		aMap.moveCamera(cu);
	}

}
