/*
 * Exercises the settings screen, the arrival alert raised by BusService and the BusWidget
 * home-screen widget under Robolectric. Each test seeds MyApplication's static caches (settings,
 * reminder, weather, arrival answer), then drives an activity, the service or a broadcast. It then
 * waits through waitFor for the server's answers to be delivered on the main looper. Reminders
 * come from reminder(), which points at the shared server, and noReminder drops the cached one
 * after each test. WidgetsOfProvider passes updates addressed to a provider on to each of its
 * widgets, so getViewFor shows what the service drew.
 */
package com.ixmerio.smartbus;

import static com.ixmerio.smartbus.FrameJobsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.ToggleButton;

import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.smartbus.activity.CityActivity;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.data.MessageData;
import com.ixmerio.smartbus.data.net.ResponseArriveInfo;
import com.ixmerio.smartbus.data.system.NotificationInfo;
import com.ixmerio.smartbus.data.system.SystemInfo;
import com.ixmerio.smartbus.fragment.SystemFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 17 to 19: settings, arrival alert, widget. */
@Config(shadows = AlertJobsTest.WidgetsOfProvider.class)
public class AlertJobsTest extends AppTest {

	/** An update by provider reaches each of its widgets, as on a device. */
	@Implements(AppWidgetManager.class)
	public static class WidgetsOfProvider extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Looks up every widget id created for the provider and reuses the per-id overload, so
			// a widget made by createWidget receives the views the code sends by ComponentName.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * The Robolectric application: source of the preferences and system services the assertions
	 * read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void noReminder() {
		// the static cache outlives the test; keep later services from polling it
		MyApplication.setNotificationInfo(null);
	}

	@Test
	public void settingsStoreChoicesByPositionOpenCityAndSwitchReminder() throws Exception {
		MyApplication.setSystemInfo(new SystemInfo());
		// An alive reminder, so the settings screen shows its line and station with the toggle
		// checked.
		MyApplication.setNotificationInfo(reminder(8, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The menu entry swaps the settings fragment in; the always-true wait only runs the main
		// looper once, so that transaction is committed before the view is read.
		home.findViewById(R.id.menu_btn_more).performClick();
		waitFor(() -> true);
		View v = home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		// Each choice taps a row and picks a dialog item by position; the label shown comes from
		// that position, and the saved settings hold the positions themselves, 2, 1 and 2.
		choose(v, R.id.tableRow1, 2);
		choose(v, R.id.tableRow2, 1);
		choose(v, R.id.tableRow3, 2);
		assertEquals("45秒", text(v, R.id.interval));
		assertEquals("震动", text(v, R.id.type));
		assertEquals("3站", text(v, R.id.station));
		// Reads back the JSON the screen wrote under "systemInfo", so the choice is shown to be
		// persisted and not only displayed.
		SystemInfo stored = JsonUtil.getObjectFromJson(app.getSharedPreferences(MyApplication.localDataName, 0)
				.getString("systemInfo", null), SystemInfo.class);
		assertEquals(Arrays.asList(2, 1, 2), Arrays.asList(stored.interval, stored.warn, stored.station));

		// Row 4 only starts CityActivity; the next started intent is checked instead of building
		// that screen.
		v.findViewById(R.id.tableRow4).performClick();
		assertEquals(CityActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		assertEquals("1路", text(v, R.id.lineName));
		assertEquals("中江桥", text(v, R.id.stationName));
		ToggleButton toggle = (ToggleButton) v.findViewById(R.id.toggleButton1);
		assertTrue(toggle.isChecked());
		// Each tap writes the reminder back to preferences with alive flipped, so the stored copy
		// follows the toggle both ways.
		toggle.performClick();
		assertFalse(storedReminder().alive);
		toggle.performClick();
		assertTrue(storedReminder().alive);
	}

	@Test
	public void servicePollsArrivalUpdatesWidgetSoundsAndSavesMessage() throws Exception {
		MyApplication.setSystemInfo(new SystemInfo());
		// With default settings the target is one position ahead of 8, whose index is 0, so any
		// bus index the server reports counts as reached and the alert fires on the first poll.
		MyApplication.setNotificationInfo(reminder(8, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		// Weather and the service instance are cleared so the wait below sees answers fetched by
		// the service this test creates.
		MyApplication.weatherInfo = null;
		BusService.instance = null;
		ShadowMediaPlayer[] player = { null };
		// The create listener keeps the shadow of the player the service makes; the info provider
		// gives every source a 1000 ms length so setting R.raw.sound finds media info.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 1, so the assertion below shows the service raised the music stream to
		// its maximum before playing.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int widget = shadowOf(widgets).createWidget(BusWidget.class, R.layout.widget);
		MessageData messages = MyApplication.getMessageData();
		// Earlier tests may have left messages in the shared list, so the wait looks for one more
		// than this count.
		int before = messages.list.size();

		ServiceController<BusService> service = Robolectric.buildService(BusService.class).create();
		// The alert message and the weather come from separate requests, and the widget checks
		// below need both.
		waitFor(() -> messages.list.size() > before && MyApplication.weatherInfo != null);
		String distance = MyApplication.arriveInfo.result.distance;
		// The distance is read from the arrival answer the service cached, so the test does not
		// fix the server's number.
		assertEquals("1路即将到达中江桥（约" + distance + "米）", messages.list.get(0).title);
		assertTrue(app.getSharedPreferences(MyApplication.localDataName, 0).getString("messageData", "")
				.contains(messages.list.get(0).title));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.raw.sound, player[0].getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		// These views come from the provider-wide update, delivered to this widget by
		// WidgetsOfProvider.
		View w = shadowOf(widgets).getViewFor(widget);
		assertEquals("到站提醒 " + distance + "米", text(w, R.id.info));
		assertEquals("线路：1路", text(w, R.id.lineName));
		assertEquals("站点：中江桥", text(w, R.id.stationName));
		assertEquals("多云", text(w, R.id.weather1));

		for (String action : new String[] { Intent.ACTION_SCREEN_ON, MyApplication.ACTION_CHANGECITY }) {
			// Cleared before each broadcast, so each wait shows that screen-on and the city change
			// each make the service fetch weather again.
			MyApplication.weatherInfo = null;
			app.sendBroadcast(new Intent(action));
			waitFor(() -> MyApplication.weatherInfo != null);
		}
		// Destroying the service stops its polling before later tests run.
		service.destroy();
	}

	@Test
	public void alertTargetIsStationsAheadOfTheChosenOneClampedAtTheFirst() throws Exception {
		// No reminder while the service is created, so nothing is alerted before the arrival
		// answer below is set by hand.
		MyApplication.setNotificationInfo(null);
		ServiceController<BusService> c = Robolectric.buildService(BusService.class).create();
		MessageData messages = MyApplication.getMessageData();
		int count = messages.list.size();
		ResponseArriveInfo arrive = new ResponseArriveInfo();
		arrive.result = new ResponseArriveInfo.Result();
		arrive.result.index = 60;
		arrive.result.distance = "500";
		MyApplication.arriveInfo = arrive;
		// the reminder is for the station at position 7; the bus is between positions 5 and 6
		MyApplication.setNotificationInfo(reminder(7, 0, 10, 21, 36, 47, 59, 66, 90, 106));
		MyApplication.getNotificationInfo().alive = false; // no polling: the bus stays put
		SystemInfo settings = new SystemInfo();
		// warn 1 is the position the settings test shows with its vibrate label; the vibrator is
		// checked below.
		settings.warn = 1;
		MyApplication.setSystemInfo(settings);
		c.get().setNotificationData(); // one station ahead: position 6, not reached
		// Target position is 7 − (station + 1): station 0 gives 6, index 66 > 60, so no message;
		// station 1 gives 5, index 59 ≤ 60, so one message follows.
		assertEquals(count, messages.list.size());
		settings.station = 1;
		c.get().setNotificationData(); // two stations ahead: position 5, reached
		assertEquals(count + 1, messages.list.size());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The vibration asked for lasts 1000 ms.
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());

		MyApplication.setNotificationInfo(reminder(1, 70, 80));
		MyApplication.getNotificationInfo().alive = false;
		settings.station = 2;
		arrive.result.index = 70;
		c.get().setNotificationData(); // before the first station: the first one
		// Station 2 gives 1 − 3 = −2, clamped to position 0 with index 70; the bus at 70 reaches
		// it, so a second message is added.
		assertEquals(count + 2, messages.list.size());
		c.destroy();
	}

	@Test
	public void widgetStartsServiceAndItsTapsOpenHomeOnWeatherOrAlert() throws Exception {
		// Reminder, weather, recorded service starts and instance are all cleared, so the widget's
		// enable broadcast is the only thing that starts the service, and the weather wait sees a
		// fresh answer.
		MyApplication.setNotificationInfo(null);
		MyApplication.weatherInfo = null;
		shadowOf(app).clearStartedServices();
		BusService.instance = null;
		// Addressed to BusWidget, whose enable handling starts BusService; the idle that follows
		// lets the receiver run.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, BusWidget.class)));
		waitFor(() -> true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BusService.class.getName(), started.getComponent().getClassName());
		// The service is built from the very intent the widget sent.
		ServiceController<BusService> service = Robolectric.buildService(BusService.class, started).create();

		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		View w = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(BusWidget.class, R.layout.widget));
		// The weather tap leads to a weather answer and to a HomeActivity start; one more looper
		// turn runs after the answer before the start is read.
		w.findViewById(R.id.weather).performClick();
		waitFor(() -> MyApplication.weatherInfo != null);
		waitFor(() -> true);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("weather", open.getStringExtra("type"));
		HomeActivity fromWeather = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
		// A "weather" start opens home with its menu showing, and the menu shows the forecast
		// already held.
		assertTrue(fromWeather.isMenuShowing());
		// the forecast held before this home screen existed shows in its menu
		assertEquals("多云", text(fromWeather.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView(), R.id.weather1));

		w.findViewById(R.id.alert).performClick();
		waitFor(() -> true);
		open = shadowOf(app).getNextStartedActivity(); // the latest first
		assertEquals("alert", open.getStringExtra("type"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
		// An "alert" start puts SystemFragment in the content frame and leaves the menu closed.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SystemFragment);
		assertFalse(home.isMenuShowing());
		service.destroy();
	}

	private static void choose(View settings, int row, int position) {
		// The row must open its list dialog at once, since the item is clicked on the latest alert
		// dialog right after.
		settings.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	private NotificationInfo storedReminder() {
		// Parses the reminder as saved, not the cached object, so assertions see what is
		// persisted.
		return JsonUtil.getObjectFromJson(app.getSharedPreferences(MyApplication.localDataName, 0)
				.getString("notificationInfo", null), NotificationInfo.class);
	}

	/** An alive reminder for 1路 at 中江桥, whose position and bus indexes are given. */
	private static NotificationInfo reminder(int stationIndex, Integer... indexes) {
		NotificationInfo n = new NotificationInfo();
		// Polling for this reminder goes to the shared server.
		n.serviceUrl = server.serviceUrl();
		n.alive = true;
		n.lineName = "1路";
		n.stationId = "1U09";
		n.stationName = "中江桥";
		n.type = 1;
		n.stationIndex = stationIndex;
		// Copied into an ArrayList, so the reminder holds a list of its own rather than a view of
		// the varargs array.
		n.indexList = new ArrayList<>(Arrays.asList(indexes));
		return n;
	}
}
