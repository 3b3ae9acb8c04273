/*
 * Robolectric tests that drive the app through its first five jobs: start-up, splash adverts and
 * banner, side menu entries with the weather, city choice, and the search tabs. They run against
 * the test server from AppTest or against a refused loopback URL. Tests share static state in
 * MyApplication (lat, lng, adurl, weatherInfo, cityInfo) and AppData.service_url. So each test
 * first resets the fields it waits on, which lets the later wait detect a fresh value. Small
 * helpers at the end read texts and the resource ids of drawables.
 */
package com.ixmerio.smartbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixmerio.oxygen.AppData;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.smartbus.activity.CityActivity;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.activity.SplashActivity;
import com.ixmerio.smartbus.data.net.ResponseGetAdvert;
import com.ixmerio.smartbus.fragment.BikeFragment;
import com.ixmerio.smartbus.fragment.FavFragment;
import com.ixmerio.smartbus.fragment.ICFragment;
import com.ixmerio.smartbus.fragment.MenuFragment;
import com.ixmerio.smartbus.fragment.MessageFragment;
import com.ixmerio.smartbus.fragment.NearFragment;
import com.ixmerio.smartbus.fragment.SearchFragment;
import com.ixmerio.smartbus.fragment.SearchLineFragment;
import com.ixmerio.smartbus.fragment.SearchRouteFragment;
import com.ixmerio.smartbus.fragment.SearchStationFragment;
import com.ixmerio.smartbus.fragment.SystemFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 5: start, adverts, side menu, city choice, search tabs. */
public class FrameJobsTest extends AppTest {

	@Test
	public void startSetsCityServiceAndOpensSearchMenuSplashAndLocation() throws Exception {
		// Zero marks "no fix yet", so the wait after the simulated GPS fix can tell when the app
		// has taken it.
		MyApplication.lat = MyApplication.lng = 0;
		assertEquals("芜湖", MyApplication.getCityInfo().cityName);
		// At start the app has pointed its service URL at the test server and queued a start of
		// BusService.
		assertEquals(server.serviceUrl(), AppData.service_url);
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(BusService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		FragmentManager fm = home.getSupportFragmentManager();
		assertTrue(fm.findFragmentById(R.id.fragment_search) instanceof SearchFragment);
		assertTrue(home.searchFragment.isVisible());
		assertTrue(fm.findFragmentById(R.id.menu_frame) instanceof MenuFragment);
		assertFalse(home.isMenuShowing());
		// Setting up HomeActivity launches the splash screen, while the search screen shows and
		// the menu stays closed.
		assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.3331);
		fix.setLongitude(118.3745);
		fix.setTime(System.currentTimeMillis());
		// The fix handed to the location manager must end up in MyApplication.lat and lng. Both
		// are compared within 1e-9.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> MyApplication.lat != 0);
		assertEquals(31.3331, MyApplication.lat, 1e-9);
		assertEquals(118.3745, MyApplication.lng, 1e-9);
	}

	@Test
	public void splashShowsAdvertPagesThenClosesAndBannerLoads() throws Exception {
		// adurl is emptied so that the check further down proves the splash flow itself set the
		// banner URL.
		MyApplication.adurl = "";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The splash is built from the intent that home started, so it opens exactly as the app
		// would open it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewPager1);
		// The server's advert answer gives two pages. The splash pages to the last one (index 1)
		// and then closes without starting another activity, because a city is already stored.
		waitFor(() -> pager.getAdapter().getCount() == 2);
		waitFor(splash::isFinishing);
		assertEquals(1, pager.getCurrentItem());
		assertNull(shadowOf(splash).getNextStartedActivity());

		String banner = server.serviceUrl().replace("SmartBusServer/Main", "banner.html");
		assertEquals(banner, MyApplication.adurl);
		// After 2000 ms of advanced time, the web view in the search screen has loaded that
		// banner.
		advance(2000);
		WebView web = (WebView) home.searchFragment.getView().findViewById(R.id.webView1);
		assertEquals(banner, shadowOf(web).getLastLoadedUrl());
	}

	/** Adverts answered with no pages, or with no wait, by a server that is otherwise silent: the splash still closes. */
	@Test
	public void splashWithNoPagesOrNoWaitCloses() throws Exception {
		// Port 0 binds a free port. This socket never accepts or answers, so any further request
		// the splash makes gets no reply, and closing depends on the advert answer alone.
		try (ServerSocket silent = new ServerSocket(0)) {
			AppData.service_url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			// Two cases: a three-second wait with an empty page list, and a zero wait with two
			// pages.
			for (String adverts : new String[] { "{\"enterAdvWaitSeconds\":3,\"list\":{\"data\":[]}}",
					"{\"enterAdvWaitSeconds\":0,\"list\":{\"data\":[[\"a.png\"],[\"b.png\"]]}}" }) {
				SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
				NetworkMessage m = new NetworkMessage();
				// The adverts are wrapped as {"result": ...} and parsed into ResponseGetAdvert,
				// then handed straight to networkSuccess without any network call.
				m.obj = JsonUtil.getObjectFromJson("{\"result\":" + adverts + "}", ResponseGetAdvert.class);
				splash.networkSuccess(m);
				waitFor(splash::isFinishing);
				// The splash's pending requests to the silent server are stopped before the next
				// case runs and before the socket closes.
				splash.cancalAllNetwork();
			}
		}
	}

	@Test
	public void splashErrorWithoutCityOpensCityChoiceWhoseBackCanQuit() throws Exception {
		// Clearing the static cityInfo and the stored preferences gives the state of a first run
		// with no city.
		Field city = MyApplication.class.getDeclaredField("cityInfo");
		city.setAccessible(true);
		city.set(null, null);
		RuntimeEnvironment.getApplication().getSharedPreferences(MyApplication.localDataName, 0).edit().clear().commit();
		// With the advert request refused, the splash closes on the error and, with no city
		// stored, opens the city choice marked as a first load.
		AppData.service_url = refusedUrl();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("firstLoad", false));

		CityActivity choice = Robolectric.buildActivity(CityActivity.class, next).setup().get();
		// Back on a first-load city choice shows a dialog. Its negative button finishes both the
		// city choice and home.
		choice.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertTrue(choice.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void menuEntriesSwitchContentAndWeatherFillsThreeDays() throws Exception {
		MyApplication.weatherInfo = null;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		FragmentManager fm = home.getSupportFragmentManager();
		// entries and screens are parallel arrays. Clicking menu button i must put screens[i] into
		// content_frame, hide the search screen and close the menu.
		int[] entries = { R.id.menu_btn_bike, R.id.menu_btn_ic, R.id.menu_btn_near, R.id.menu_btn_message,
				R.id.menu_btn_fav, R.id.menu_btn_more };
		Class<?>[] screens = { BikeFragment.class, ICFragment.class, NearFragment.class, MessageFragment.class,
				FavFragment.class, SystemFragment.class };
		for (int i = 0; i < entries.length; i++) {
			home.showMenu();
			home.findViewById(entries[i]).performClick();
			waitFor(() -> true);
			assertTrue(screens[i].isInstance(fm.findFragmentById(R.id.content_frame)));
			assertTrue(home.searchFragment.isHidden());
			assertFalse(home.isMenuShowing());
		}
		// refresh() reaches the three tab fragments, or this click fails on a missing one
		home.findViewById(R.id.menu_btn_search).performClick();
		waitFor(() -> true);
		// The search entry empties content_frame and shows the search screen again.
		assertNull(fm.findFragmentById(R.id.content_frame));
		assertTrue(home.searchFragment.isVisible());

		// Creating BusService fetches the weather. weatherInfo was nulled first so the wait below
		// detects the new forecast.
		ServiceController<BusService> service = Robolectric.buildService(BusService.class).create();
		waitFor(() -> MyApplication.weatherInfo != null);
		waitFor(() -> true);
		View menu = fm.findFragmentById(R.id.menu_frame).getView();
		assertEquals("芜湖", text(menu, R.id.city));
		assertEquals("多云", text(menu, R.id.weather1));
		// Today's range is written as high ~ low℃. Days two and three join the weather and the
		// range with a line break.
		assertEquals("18 ~ 9℃", text(menu, R.id.temperature1));
		assertEquals("东北风3-4级", text(menu, R.id.wind1));
		assertEquals("明天", text(menu, R.id.day2));
		assertEquals("小雨\n14 ~ 8℃", text(menu, R.id.weather2));
		assertEquals("晴\n20 ~ 10℃", text(menu, R.id.weather3));
		assertEquals(R.drawable.icon_weather_day_01, icon(menu, R.id.imageView1));
		assertEquals(R.drawable.icon_weather_day_07, icon(menu, R.id.imageView2));
		assertEquals(R.drawable.icon_weather_day_00, icon(menu, R.id.imageView3));
		service.destroy();
	}

	@Test
	public void cityListRetriesAfterFailureAndPickIsStoredAndShown() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		MyApplication.weatherInfo = null;
		// The service is created while the URL still points at the working server, so its weather
		// arrives before the URL is broken.
		ServiceController<BusService> service = Robolectric.buildService(BusService.class).create();
		waitFor(() -> MyApplication.weatherInfo != null);
		// A refused URL makes the first city list request fail, which shows the failure text and
		// the retry footer.
		AppData.service_url = refusedUrl();
		CityActivity choice = Robolectric.buildActivity(CityActivity.class, new Intent(home, CityActivity.class))
				.setup().get();
		View retry = choice.findViewById(R.id.foot_refresh);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("获取失败，重新获取城市", text(choice.getWindow().getDecorView(), R.id.foot_failure));

		// The working URL is restored before the retry, so the second fetch returns three cities
		// with 芜湖 first and 合肥 second, and the footer hides.
		AppData.service_url = server.serviceUrl();
		retry.performClick();
		ListView list = (ListView) choice.findViewById(R.id.listResult);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals("芜湖", text(list.getAdapter().getView(0, null, list), R.id.name));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("合肥", text(row, R.id.name));

		// Picking row 1 stores 合肥 in MyApplication and, as text, under the "cityInfo" preference
		// key, then closes the city choice.
		list.performItemClick(row, 1, 1);
		waitFor(() -> true);
		assertTrue(choice.isFinishing());
		assertEquals("合肥", MyApplication.getCityInfo().cityName);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(MyApplication.localDataName, 0)
				.getString("cityInfo", "").contains("合肥"));
		// the changeCity broadcast reaches the menu, and the service fetches 合肥's forecast for it
		View menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		assertEquals("合肥", text(menu, R.id.city));
		waitFor(() -> "阴".equals(text(menu, R.id.weather1)));
		service.destroy();

		// The process starts again: the chosen city and its server stay.
		Field city = MyApplication.class.getDeclaredField("cityInfo");
		// Clearing the static city and running onCreate again acts as a restart. The city comes
		// back from the preferences, and the service URL is again the test server's.
		city.setAccessible(true);
		city.set(null, null);
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("合肥", MyApplication.getCityInfo().cityName);
		assertEquals(server.serviceUrl(), AppData.service_url);
	}

	@Test
	public void searchTabsHoldTheirFragmentsAndSwitchIcons() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The search screen's child fragment manager holds one fragment for each of the three
		// tabs.
		FragmentManager tabsFm = home.searchFragment.getChildFragmentManager();
		Fragment route = tabsFm.findFragmentById(R.id.fragment_search_route);
		Fragment line = tabsFm.findFragmentById(R.id.fragment_search_line);
		assertTrue(route instanceof SearchRouteFragment);
		assertTrue(line instanceof SearchLineFragment);
		assertTrue(tabsFm.findFragmentById(R.id.fragment_search_station) instanceof SearchStationFragment);

		TabHost tabs = (TabHost) home.searchFragment.getView();
		// The route tab is current at first. The current tab's icon uses the _h drawable and the
		// others use _n. After clicking tab 1, only the line fragment's view is shown.
		assertEquals("route", tabs.getCurrentTabTag());
		assertEquals(R.drawable.tab_route_h, tabIcon(tabs, 0));
		assertEquals(R.drawable.tab_line_n, tabIcon(tabs, 1));
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		waitFor(() -> true);
		assertEquals("line", tabs.getCurrentTabTag());
		assertEquals(R.drawable.tab_route_n, tabIcon(tabs, 0));
		assertEquals(R.drawable.tab_line_h, tabIcon(tabs, 1));
		assertEquals(R.drawable.tab_station_n, tabIcon(tabs, 2));
		assertTrue(line.getView().isShown());
		assertFalse(route.getView().isShown());
	}

	/**
	 * Returns the resource id from which the background of the icon view in tab i was created.
	 */
	private static int tabIcon(TabHost tabs, int i) {
		return shadowOf(tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.icon).getBackground())
				.getCreatedFromResId();
	}

	/**
	 * Returns the resource id from which the drawable of the ImageView with this id under root was
	 * created.
	 */
	private static int icon(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the text of the TextView with this id under root.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A loopback address nobody listens on. */
	static String refusedUrl() throws Exception {
		// Closing the socket on return leaves nothing listening on that free port, so connections
		// to the URL are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/SmartBusServer/Main";
		}
	}
}
