/*
 * Shows a list of places on an AMap map from a JSON string passed in the intent. The type extra
 * chooses how that string is parsed (poi, ic or bike), and each row becomes a marker whose title
 * is the name and whose snippet holds the address with a phone number or bike counts. The camera
 * is fitted to the markers when the map loads and again on the first location fix, which flag
 * tracks. A marker tap falls through to the map's default handling, which asks getInfoWindow for a
 * view filled by render and remembered in focusMarker so a tap on the map can hide it. The
 * activity is also the map's location source and forwards each lifecycle call to the MapView.
 */
package com.ixmerio.smartbus.activity;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.oxygen.util.LocationConvert;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.net.ResponseBicycleRental;
import com.ixmerio.smartbus.data.net.ResponseIcRecharge;
import com.ixmerio.smartbus.data.net.ResponseMerchant;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 以地图形式显示POI信息
 */
public class PoiListOnMapActivity extends OFActivity implements
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
		AMap.OnMapClickListener, AMap.OnMapLoadedListener, LocationSource,
		AMapLocationListener{

	private MapView mapView;

	private AMap aMap;

	/**
	 * Holds every marker added in onCreate; autoZoom frames this list.
	 */
	private ArrayList<Marker> poiList = new ArrayList<Marker>();

	private UiSettings mUiSettings;

	/**
	 * A single icon shared by every marker, whatever the type.
	 */
	BitmapDescriptor bitmapDescriptor;

	/**
	 * The marker whose info window was built last. It is null until the first window opens.
	 */
	Marker focusMarker;

	private LocationManagerProxy aMapManager;

	private OnLocationChangedListener mListener;
	/**
	 * Counts handled location fixes, but only up to 1. A value of 0 means the first fix is still
	 * to come.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResponseMerchant responseMerchantObj;
		ResponseIcRecharge responseIcRechargeObj;
		ResponseBicycleRental responseBicycleRentalObj;

		// 处理界面传递过来的数据信息
		String title = getIntent().getStringExtra("name");
		String poiInfo = getIntent().getStringExtra("list");
		// type must match one of the three literals exactly; any other value leaves the map
		// without markers.
		String type = getIntent().getStringExtra("type");

		// 实现自定义界面
		setContentView(R.layout.activity_poi_map);

		OFNavigationBar mNavBar = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
		mNavBar.setTitle(title);
		mNavBar.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PoiListOnMapActivity.this.finish();

			}
		});

		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.onCreate(savedInstanceState);
		// 初始地图
		aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLoadedListener(this);
		
		bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_poi);
		
		mUiSettings = aMap.getUiSettings();
		aMap.setLocationSource(this);
		mUiSettings.setMyLocationButtonEnabled(true);
		// The location source is registered before my-location is enabled, so the map calls
		// activate on this activity.
		aMap.setMyLocationEnabled(true);

		// 标记展示
		if (type.equals("poi")) {
			// The poi payload parses as ResponseMerchant. Its rows are lists of strings in this
			// order: id, name, site, phone, latitude, longitude, description.
			responseMerchantObj = JsonUtil.getObjectFromJson(poiInfo,
					ResponseMerchant.class);

			ArrayList<ArrayList<String>> poiObjs = responseMerchantObj.result.list.data;
			for (int i = 0; i < poiObjs.size(); i++) {
				ArrayList<String> poiObj = poiObjs.get(i);

				String id = poiObj.get(0);
				String name = poiObj.get(1);
				String site = poiObj.get(2);
				String phone = poiObj.get(3);
				if (phone != null)
					phone = phone.replaceAll("\\\\n", "\n");
				double latitude = Double.parseDouble(poiObj.get(4));
				double longitude = Double.parseDouble(poiObj.get(5));
				String desc = poiObj.get(6);
				
				LocationConvert.GeoPoint rec = new LocationConvert.GeoPoint(latitude, longitude);
				// Coordinates pass through LocationConvert.wgs84ToGcj02 before becoming the marker
				// position, and every branch repeats this step.
				rec = LocationConvert.wgs84ToGcj02(rec);
				
				LatLng ll = new LatLng(rec.latitude,rec.longitude);

				// 添加数据
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(ll);
				markerOption.title(name);
				markerOption.icon(bitmapDescriptor);
				markerOption.perspective(true);
				// An empty site gives a snippet of just the phone. Otherwise the site goes on the
				// first line, and the phone on the second when there is one.
				if (TextUtils.isEmpty(site)) {
					markerOption.snippet(phone);
				} else {

					markerOption.snippet(TextUtils.isEmpty(phone) ? site : site + "\n" + phone);
				}

				Marker marker = aMap.addMarker(markerOption);
				poiList.add(marker);
			}
		} else if (type.equals("ic")) {
			// The ic payload parses as ResponseIcRecharge, whose rows use the same first six
			// columns as poi rows.
			responseIcRechargeObj = JsonUtil.getObjectFromJson(poiInfo,
					ResponseIcRecharge.class);
			ArrayList<ArrayList<String>> icObjs = responseIcRechargeObj.result.list.data;
			for (int i = 0; i < icObjs.size(); i++) {
				ArrayList<String> icObj = icObjs.get(i);

				String id = icObj.get(0);
				String name = icObj.get(1);
				String site = icObj.get(2);
				String phone = icObj.get(3);
				if (phone != null)
					phone = phone.replaceAll("\\\\n", "\n");
				double latitude = Double.parseDouble(icObj.get(4));
				double longitude = Double.parseDouble(icObj.get(5));
				String type1 = icObj.get(6);
				
				LocationConvert.GeoPoint rec = new LocationConvert.GeoPoint(latitude, longitude);
				rec = LocationConvert.wgs84ToGcj02(rec);
				
				LatLng ll = new LatLng(rec.latitude,rec.longitude);

				// 添加数据
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(ll);
				markerOption.title(name);
				markerOption.icon(bitmapDescriptor);
				markerOption.perspective(true);
				// The snippet follows the same rule as the poi branch: site alone, phone alone, or
				// site then phone on two lines.
				if (TextUtils.isEmpty(site)) {
					markerOption.snippet(phone);
				} else {
					markerOption.snippet(TextUtils.isEmpty(phone) ? site : site + "\n" + phone);
				}
				

				Marker marker = aMap.addMarker(markerOption);
				poiList.add(marker);
			}
		} else if (type.equals("bike")) {
			// Bike rows use different columns. Column 3 is the bikes available and column 4 the
			// free parking spots, both given Chinese labels. Column 5 is skipped and the
			// coordinates come from columns 6 and 7.
			responseBicycleRentalObj = JsonUtil.getObjectFromJson(poiInfo,
					ResponseBicycleRental.class);
			ArrayList<ArrayList<String>> objlist = responseBicycleRentalObj.result.list.data;
			
			for (int i = 0; i < objlist.size(); i++) {
				ArrayList<String> obj = objlist.get(i);

				String id = obj.get(0);
				String name = obj.get(1);
				String site = obj.get(2);
				String riding = "可借车数"+obj.get(3);
				String parking = "可停车位"+obj.get(4);
				// The two counts are joined into the phone string, which is never empty. With a
				// site present, the snippet therefore always has two lines: the site, then both
				// labelled counts separated by spaces.
				String phone = riding + "      " + parking;
				double latitude = Double.parseDouble(obj.get(6));
				double longitude = Double.parseDouble(obj.get(7));
				String type1 = obj.get(8);
				
				LocationConvert.GeoPoint rec = new LocationConvert.GeoPoint(latitude, longitude);
				rec = LocationConvert.wgs84ToGcj02(rec);
				
				LatLng ll = new LatLng(rec.latitude,rec.longitude);

				// 添加数据
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(ll);
				markerOption.title(name);
				markerOption.icon(bitmapDescriptor);
				markerOption.perspective(true);
				if (TextUtils.isEmpty(site)) {
					markerOption.snippet(phone);
				} else {

					markerOption.snippet(site + "\n" + phone);
				}

				Marker marker = aMap.addMarker(markerOption);
				poiList.add(marker);
			}
		}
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
		// The list is cleared after the map is destroyed, since its markers are tied to that map.
		poiList.clear();
	}

	
	@Override
	public void onMapLoaded() {
		// Fits the camera to every marker added in onCreate; the first location fix refits it
		// again.
		autoZoom(poiList);
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Hides only the marker whose window was built last, so tapping empty map closes the open
		// window.
		if(focusMarker != null){
			focusMarker.hideInfoWindow();
		}

	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh view is inflated from window_info on every call and filled by render.
		View infoWindow = LayoutInflater.from(this).inflate(
				R.layout.window_info, null);
		render(marker, infoWindow);
		// Remembered so that onMapClick can hide this window.
		focusMarker = marker;
		return infoWindow;
	}

	public void render(Marker marker, View view) {

		// The view must contain name and content TextViews. Newlines in the snippet split the site
		// and phone onto separate lines.
		TextView tv_title = (TextView) view.findViewById(R.id.name);
		tv_title.setText(marker.getTitle());
		TextView content = (TextView) view.findViewById(R.id.content);
		content.setText(marker.getSnippet());
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false lets the map run its default tap handling, which opens the info window
		// through getInfoWindow.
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

		// Reuses the current zoom so only the centre moves, and moveCamera jumps without
		// animation.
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

		// Nothing happens for null or empty input, for example when type matched no branch.
		if (markers == null || markers.isEmpty())
			return;

		// A single marker is centred at the current zoom, since bounds around one point have no
		// size.
		if (markers.size() == 1) {
			centerTo(markers.iterator().next().getPosition());
		} else {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			LatLng target = null;
			double maxDis = 0;
			for (Marker marker : markers) {
				LatLng p = marker.getPosition();
				// Markers at MyApplication.instance.zeroLatLng are kept out of both the bounds and
				// the distance check.
				if (p.equals(MyApplication.instance.zeroLatLng))
					continue;
				builder.include(p);
				// The first kept point is the reference, and maxDis ends as the farthest distance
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
				// Example: two markers at the same place give maxDis 0, so the view centres there.
				// If every point was skipped, target is null and the camera is left alone.
				if (target != null)
					centerTo(target);
				return;
			}
			// Otherwise the camera fits all kept points with 50 px around the bounds; for example,
			// two shops 800 m apart both end up in view.
			final int padding = 50;
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
					builder.build(), padding));
		}

	}

	/**
	 * These platform location callbacks exist for the interface. Fixes are handled by the
	 * AMapLocation overload.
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
		// Every fix is forwarded to the map's my-location layer, but only the first also refits
		// the camera to the markers. flag then stays at 1, so later fixes leave the camera alone.
		if (flag == 0) {
			mListener.onLocationChanged(aMapLocation);
			autoZoom(poiList);
			flag++;
		} else {
			mListener.onLocationChanged(aMapLocation);
		}
		
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			// The proxy is created once. A later activate only replaces mListener, so updates are
			// not requested twice.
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
			// removeUpdates is given the same listener object that activate registered.
			aMapManager.removeUpdates(this);
			aMapManager = null;
		}
	}
}
