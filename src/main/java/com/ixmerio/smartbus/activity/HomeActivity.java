/*
 * Runs the app's sliding screen. onCreate fills the content and the menu; on a fresh start it also
 * adds MenuFragment, opens the splash screen on top and handles the launch intent's "type".
 * Intents delivered later reach the same showType through onNewIntent. switchContent is the only
 * place the content changes, used both by showType and by the menu. A location subscription opened
 * in onCreate and closed in onDestroy copies every fix into MyApplication.
 */
package com.ixmerio.smartbus.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.ixmerio.oxygen.base.OFSlidingFragmentActivity;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.fragment.MenuFragment;
import com.ixmerio.smartbus.fragment.SearchFragment;
import com.ixmerio.smartbus.fragment.SystemFragment;

/**
 * Main screen: the search screen (declared in activity_home) or a fragment from the side menu as
 * content, MenuFragment behind it. Keeps MyApplication.lat/lng at the device's last fix.
 */
public class HomeActivity extends OFSlidingFragmentActivity implements AMapLocationListener {

	/** The latest HomeActivity created; CityActivity finishes it on "退出". */
	public static HomeActivity instance;

	/** Declared in activity_home; shown again when the menu passes it to switchContent. */
	public SearchFragment searchFragment;

	private LocationManagerProxy locationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_home);
		setBehindContentView(R.layout.menu_frame);
		// Looked up only after setContentView, since the fragment exists once activity_home is
		// inflated.
		searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_search);

		// After a recreation the fragment manager restores the menu and the content itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			// The splash opens above this activity, which stays beneath it.
			startActivity(new Intent(this, SplashActivity.class));
			showType(getIntent());
		}

		// 网络定位，间隔2000毫秒，距离间隔10米
		locationManager = LocationManagerProxy.getInstance(this);
		// Requested on every onCreate, recreations included, and paired with removeUpdates in
		// onDestroy.
		locationManager.requestLocationUpdates("lbs", 2000, 10, this);
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showType(intent);
	}

	/**
	 * The "type" extra BusService sends for a widget tap: "weather" opens the menu, which holds the
	 * forecast; "alert" shows the settings with the arrival reminder.
	 */
	private void showType(Intent intent) {
		String type = intent.getStringExtra("type");
		if ("weather".equals(type)) {
			showMenu();
		} else if ("alert".equals(type)) {
			switchContent(new SystemFragment());
		}
	}

	/**
	 * Shows the fragment as content and closes the menu. searchFragment shows the declared search
	 * screen again and drops the other content; any other fragment replaces content_frame over the
	 * hidden search screen.
	 */
	public void switchContent(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The search fragment is only hidden and shown, never replaced, so its view and entered
		// state survive visits to other screens.
		if (fragment == searchFragment) {
			Fragment old = fm.findFragmentById(R.id.content_frame);
			if (old != null)
				ft.remove(old);
			ft.show(searchFragment);
		} else {
			ft.hide(searchFragment).replace(R.id.content_frame, fragment);
		}
		ft.commit();
		// Slides the content back over the menu; this does nothing visible when the menu is
		// already closed.
		showContent();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Overwritten on each fix, so readers get the latest one and see no change until the first
		// fix arrives.
		MyApplication.lat = location.getLatitude();
		MyApplication.lng = location.getLongitude();
	}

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
}
