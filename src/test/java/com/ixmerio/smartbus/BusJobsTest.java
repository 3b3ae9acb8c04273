/*
 * Tests line search and detail, the line and station maps, station search and detail, transfer
 * routes and favourites. Each test starts from emptied static caches, drives activities built by
 * Robolectric, follows started intents into the next screen and passes picked results back with
 * receiveResult. Persisted state is read from the "setting" preferences, where favourites and
 * history sit under keys prefixed with the city name. Views are found by id through views(), which
 * walks only visible views. Arrival answers can be handed to LineInfoActivity directly through
 * arrive() to place the bus exactly.
 */
package com.ixmerio.smartbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.ixmerio.oxygen.AppData;
import com.ixmerio.oxygen.net.Httpwork;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.net.NetworkThread;
import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.oxygen.util.Utils;
import com.ixmerio.oxygen.view.OFEditText;
import com.ixmerio.oxygen.view.OFHud;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.activity.LineInfoActivity;
import com.ixmerio.smartbus.activity.LineOnMapActivity;
import com.ixmerio.smartbus.activity.RouteInfoActivity;
import com.ixmerio.smartbus.activity.RouteListActivity;
import com.ixmerio.smartbus.activity.SearchLineActivity;
import com.ixmerio.smartbus.activity.SearchStationActivity;
import com.ixmerio.smartbus.activity.StationInfoActivity;
import com.ixmerio.smartbus.activity.StationOnMapActivity;
import com.ixmerio.smartbus.data.FavLineInfo;
import com.ixmerio.smartbus.data.FavRouteInfo;
import com.ixmerio.smartbus.data.FavStationInfo;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseArriveInfo;
import com.ixmerio.smartbus.data.net.ResponseLinePath;
import com.ixmerio.smartbus.data.system.NotificationInfo;
import com.ixmerio.smartbus.fragment.LineInfoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Jobs 6-12: lines, stations, transfer routes and favourites, as their users run them. */
public class BusJobsTest extends AppTest {

	/** MyApplication keeps favourites and history in static caches that outlive a test. */
	@Before
	public void clearCaches() {
		// Coordinates are zeroed; the station search test sets its own before asking for nearby
		// stations.
		MyApplication.lat = MyApplication.lng = 0;
		// Each named static field is set to null, dropping lists an earlier test filled.
		for (String f : new String[] { "favLineData", "favStationData", "favRouteData", "historyLineData",
				"historyStationData", "notificationInfo" })
			org.robolectric.util.ReflectionHelpers.setStaticField(MyApplication.class, f, null);
	}

	@Test
	public void lineSearchKeepsHistoryAndReturnsTheLine() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Seeds one history entry and persists it, so the search screen lists it on the second
		// visit.
		MyApplication.getHistoryLineData().list.add("9路");
		MyApplication.saveHistoryLineData();

		home.findViewById(R.id.lineName).performClick();
		// The line field is started for a result; the intent is kept to hand the result back.
		Intent toSearch = shadowOf(home).getNextStartedActivityForResult().intent;
		SearchLineActivity search = Robolectric.buildActivity(SearchLineActivity.class, toSearch).setup().get();
		((OFEditText) search.findViewById(R.id.oFEditText1)).setText("1");
		ListView results = search.findViewById(R.id.listResult);
		// Typing "1" searches; the wait ends when both matching lines are listed.
		waitFor(() -> texts(results, R.id.name).size() == 2);
		assertEquals(List.of("1路", "11路"), texts(results, R.id.name));
		// a tap on the footer picks nothing
		results.performItemClick(null, 2, 2);
		assertFalse(search.isFinishing());
		results.performItemClick(results.getChildAt(0), 0, 0);
		// The picked line goes to the head of the history, ahead of 9路, and is saved under the
		// city-prefixed key.
		assertTrue(stored("芜湖historyLineData").contains("\"list\":[\"1路\",\"9路\"]"));
		// A pick both opens the line detail and finishes the search with a result.
		assertEquals("1路", shadowOf(search).getNextStartedActivity().getStringExtra("lineName"));
		assertTrue(search.isFinishing());
		// Handing the result back fills the home screen's line field.
		shadowOf(home).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals("1路", text(home.findViewById(android.R.id.content), R.id.lineName));

		// Next visit: the history under its header; a row deleted; a row picked.
		search = Robolectric.buildActivity(SearchLineActivity.class, toSearch).setup().get();
		// The same intent opens the search again; nothing is typed, so the history list shows.
		StickyListHeadersListView history = search.findViewById(R.id.listHistroy);
		assertEquals(List.of("1路", "9路"), rows(history, "历史"));
		// Deleting the second row removes 9路; the idle lets the list redraw before it is read.
		views(history, R.id.delBtn).get(1).performClick();
		waitFor(() -> true);
		assertEquals(List.of("1路"), rows(history, "历史"));
		assertTrue(stored("芜湖historyLineData").contains("\"list\":[\"1路\"]"));
		ListView rows = history.getWrappedList();
		// A history pick behaves like a result pick: it opens the line and sets the result.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("1路", shadowOf(search).getNextStartedActivity().getStringExtra("lineName"));
		assertEquals("1路", shadowOf(search).getResultIntent().getStringExtra("lineName"));
	}

	@Test
	public void refusedLineSearchRetriesOnTap() throws Exception {
		SearchLineActivity search = Robolectric.buildActivity(SearchLineActivity.class).setup().get();
		// The refused URL makes the search fail, which shows the footer's refresh view.
		AppData.service_url = FrameJobsTest.refusedUrl();
		((OFEditText) search.findViewById(R.id.oFEditText1)).setText("1");
		View retry = search.findViewById(R.id.foot_refresh);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		// Restored before the tap, so the retry succeeds and lists both lines.
		AppData.service_url = server.serviceUrl();
		retry.performClick();
		ListView results = search.findViewById(R.id.listResult);
		waitFor(() -> texts(results, R.id.name).size() == 2);
	}

	@Test
	public void favouriteBeforeTheLineDetailLoadsKeepsNothing() throws Exception {
		// No detail ever loads, so the favourite tap finds nothing to save.
		AppData.service_url = FrameJobsTest.refusedUrl();
		LineInfoActivity a = Robolectric.buildActivity(LineInfoActivity.class,
				intent(LineInfoActivity.class, "lineName", "1路")).setup().get();
		a.findViewById(R.id.of_btn_right).performClick();
		assertTrue(MyApplication.getFavLineData().list.isEmpty());
	}

	@Test
	public void lineDetailShowsStationsBusFavouriteAndAlert() throws Exception {
		ActivityController<LineInfoActivity> c = Robolectric.buildActivity(LineInfoActivity.class,
				intent(LineInfoActivity.class, "lineName", "1路")).setup();
		LineInfoActivity a = c.get();
		LineInfoFragment up = fragment(a, R.id.fragment_line_up);
		View v = up.getView();
		TextView plate = v.findViewById(R.id.plate);
		// No station given: the first one is chosen, where no bus can be yet (-103).
		waitFor(() -> "所选站尚无来车".equals(plate.getText().toString()));
		// The loading HUD is the latest dialog shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof OFHud);
		TabHost tabs = a.findViewById(android.R.id.tabhost);
		// One tab per direction, each titled by its end station.
		assertEquals(List.of("往中江桥", "往火车站"), texts(tabs.getTabWidget(), R.id.title));
		assertEquals("火车站--中江桥", text(v, R.id.start_end_station));
		assertEquals("首末班：06:00-21:30", text(v, R.id.start_end_time));
		ViewGroup strip = v.findViewById(R.id.container);
		// Nine stations in the strip; the bus icon stays hidden until an arrival is known.
		assertEquals(9, strip.getChildCount());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.bus).getVisibility());

		// Pick the sixth station: a bus is always on its way there.
		strip.getChildAt(5).findViewById(R.id.toggleButton1).performClick();
		// Choosing a station unchecks the one chosen before, and the fragment records its name.
		assertFalse(((ToggleButton) strip.getChildAt(0).findViewById(R.id.toggleButton1)).isChecked());
		assertEquals("中山路步行街", up.stationName);
		// Choosing a station sends a new arrival request, so the wait ends when the bus shows.
		waitFor(() -> v.findViewById(R.id.bus).getVisibility() == View.VISIBLE);
		assertTrue(plate.getText().toString().startsWith("所选站即将来车:皖B01"));

		// The favourite stores the chosen station together with the direction.
		a.findViewById(R.id.of_btn_right).performClick();
		assertEquals("收藏成功", toast());
		assertTrue(stored("芜湖favLineData").contains("\"stationName\":\"中山路步行街\",\"startStation_endStation\":\"火车站--中江桥\""));

		ToggleButton alert = v.findViewById(R.id.toggleButton1);
		// The alert toggle saves a live reminder for the chosen station: its id and position 5.
		alert.performClick();
		NotificationInfo n = JsonUtil.getObjectFromJson(stored("notificationInfo"), NotificationInfo.class);
		assertEquals("1U06", n.stationId);
		assertEquals(5, n.stationIndex);
		assertTrue(n.alive);
		// A second tap keeps the reminder but marks it not alive.
		alert.performClick();
		assertFalse(JsonUtil.getObjectFromJson(stored("notificationInfo"), NotificationInfo.class).alive);

		// The map button passes the line and type 1 for the up direction.
		v.findViewById(R.id.mapBtn).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals("1路", map.getStringExtra("lineName"));
		assertEquals(1, map.getIntExtra("type", 0));

		// The down tab asks for its own first station.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		View down = this.<LineInfoFragment>fragment(a, R.id.fragment_line_down).getView();
		assertEquals("中江桥--火车站", text(down, R.id.start_end_station));
		// The down tab gets its own no-bus answer for its first station.
		waitFor(() -> "所选站尚无来车".equals(text(down, R.id.plate)));
		// Pausing, stopping and destroying ends the activity's work before later tests.
		c.pause().stop().destroy();
	}

	/**
	 * setBusInfo: the answer's index is placed between the two station indexes around it, 60dp a
	 * station plus 20dp; the direction comes from the request; "-103" hides that direction's bus,
	 * other errors change nothing.
	 */
	@Test
	public void busIsPlacedBetweenStationIndexes() throws Exception {
		ActivityController<LineInfoActivity> c = Robolectric.buildActivity(LineInfoActivity.class,
				intent(LineInfoActivity.class, "lineName", "1路")).setup();
		LineInfoActivity a = c.get();
		View up = this.<LineInfoFragment>fragment(a, R.id.fragment_line_up).getView();
		View down = this.<LineInfoFragment>fragment(a, R.id.fragment_line_down).getView();
		// Waits for the first answer so it cannot overwrite the hand-fed answers below.
		waitFor(() -> "所选站尚无来车".equals(text(up, R.id.plate)));
		// Up station indexes: 0, 10, 21, 36, 47, 59, 66, 90, 106.
		arrive(a, 1, "{\"result\":{\"index\":15,\"plate\":\"皖B01001\",\"willArriveTime\":\"约2分钟\"}}");
		// Index 15 gives the icon a left margin of 60 × (1 + 5/11) + 20 ≈ 107.3 dp, converted to
		// pixels as the layout does.
		assertEquals(View.VISIBLE, up.findViewById(R.id.bus).getVisibility());
		// 15 lies 5/11 of the way from the second station (10) to the third (21).
		assertEquals(Utils.dip2px(a, 60 * (1 + 5f / 11) + 20), leftMargin(up));
		assertEquals("所选站即将来车:皖B01001  距离：约2分钟", text(up, R.id.plate));
		// laid out, the icon's centre lies between the centres of the second and third rows
		advance(100);
		ViewGroup strip = up.findViewById(R.id.container);
		View bus = up.findViewById(R.id.bus);
		int busCentre = bus.getLeft() + bus.getWidth() / 2;
		assertTrue(busCentre > centre(strip.getChildAt(1)) && busCentre < centre(strip.getChildAt(2)));
		// Index 106 is the last station, position 8: 60 × 8 + 20 = 500 dp, with no fraction left.
		arrive(a, 1, "{\"result\":{\"index\":106,\"plate\":\"皖B01001\",\"willArriveTime\":\"即将到站\"}}");
		assertEquals(Utils.dip2px(a, 60 * 8 + 20), leftMargin(up));

		// A code other than -103 changes nothing: the bus stays shown.
		arrive(a, 1, "{\"error\":{\"code\":\"-1\",\"message\":\"x\"}}");
		assertEquals(View.VISIBLE, up.findViewById(R.id.bus).getVisibility());
		// A -103 for type 2 only touches the down fragment; the up bus stays.
		arrive(a, 2, "{\"error\":{\"code\":\"-103\",\"message\":\"所选站尚无来车\"}}");
		assertEquals(View.VISIBLE, up.findViewById(R.id.bus).getVisibility());
		assertEquals("所选站尚无来车", text(down, R.id.plate));
		// The same code for type 1 hides the up bus and shows the message.
		arrive(a, 1, "{\"error\":{\"code\":\"-103\",\"message\":\"所选站尚无来车\"}}");
		assertEquals(View.INVISIBLE, up.findViewById(R.id.bus).getVisibility());
		assertEquals("所选站尚无来车", text(up, R.id.plate));
		c.pause().stop().destroy();
	}

	@Test
	public void lineOnMapMarksStationsAndZooms() throws Exception {
		// Type 2 is the down direction, so the first marker is that direction's first station.
		ActivityController<LineOnMapActivity> c = Robolectric.buildActivity(LineOnMapActivity.class,
				intent(LineOnMapActivity.class, "lineName", "1路").putExtra("type", 2)).setup();
		LineOnMapActivity m = c.get();
		AMap map = ((MapView) m.findViewById(R.id.bmapView)).getMap();
		// Waits for one marker per station.
		waitFor(() -> map.getMapScreenMarkers().size() == 9);
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals("中江桥", markers.get(0).getTitle());
		assertEquals("火车站", markers.get(8).getTitle());
		// Before the delayed zoom the camera is still at zoom 10.
		assertEquals(10, map.getCameraPosition().zoom, 0);
		advance(2000);
		CameraPosition cam = map.getCameraPosition();
		double south = markers.get(0).getPosition().latitude, north = markers.get(8).getPosition().latitude;
		// After 2000 ms the camera is centred on the midpoint of the first and last stations'
		// latitudes and zoomed past 12.
		assertEquals((south + north) / 2, cam.target.latitude, 1e-6);
		assertTrue(cam.zoom > 12);
		// closing the map ends its location updates
		LocationManager lm = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
		// Counted before closing, so a drop of exactly one shows the map removed its own listener.
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		c.pause().stop().destroy();
		assertEquals(listening - 1, shadowOf(lm).getLocationUpdateListeners().size());

		// a route that comes after the map's first zoom frames the line itself
		AppData.service_url = FrameJobsTest.refusedUrl();
		// The refused URL makes this map's route request fail; advancing 3000 ms lets its first
		// zoom pass without a route.
		LineOnMapActivity late = Robolectric.buildActivity(LineOnMapActivity.class,
				intent(LineOnMapActivity.class, "lineName", "1路")).setup().get();
		advance(3000);
		NetworkMessage route = new NetworkMessage();
		// The route is fetched from the server with the request the app builds, then delivered
		// late through networkSuccess as the network thread would.
		route.obj = JsonUtil.getObjectFromJson(Httpwork.postResponse(server.serviceUrl(),
				PackageData.linePath("1路", 2))[1], ResponseLinePath.class);
		late.networkSuccess(route);
		assertTrue(((MapView) late.findViewById(R.id.bmapView)).getMap().getCameraPosition().zoom > 12);
	}

	/** A geocoder that knows one address, for the station's street line. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Any coordinates map to this one address.
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "镜湖区中山路");
			return List.of(a);
		}
	}

	@Test
	public void stationSearchShowsNearbyAndHistory() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Consumes HomeActivity's own start, so the next read is the search screen.
		shadowOf(home).getNextStartedActivity();
		// Coordinates whose nearby list starts with 镜湖公园 at 0 m.
		MyApplication.lat = 31.3331;
		MyApplication.lng = 118.3745;
		home.findViewById(R.id.stationName).performClick();
		Intent toSearch = shadowOf(home).getNextStartedActivity();
		SearchStationActivity search = Robolectric.buildActivity(SearchStationActivity.class, toSearch).setup().get();
		StickyListHeadersListView near = search.findViewById(R.id.listHistroy);
		// Distances only show on nearby rows, so the wait ends when the nearby answer is listed.
		waitFor(() -> texts(near, R.id.distance).size() > 0);
		assertEquals("镜湖公园", rows(near, "附近").get(0));
		assertEquals("0米", texts(near, R.id.distance).get(0));
		// A nearby pick is saved to history and opens the station's detail, finishing the search.
		near.getWrappedList().performItemClick(near.getWrappedList().getChildAt(0), 0, 0);
		assertTrue(stored("芜湖historyStationData").contains("[\"镜湖公园\"]"));
		Intent toInfo = shadowOf(search).getNextStartedActivity();
		assertEquals("镜湖公园", toInfo.getStringExtra("stationName"));
		assertTrue(search.isFinishing());

		search = Robolectric.buildActivity(SearchStationActivity.class, toSearch).setup().get();
		StickyListHeadersListView list = search.findViewById(R.id.listHistroy);
		waitFor(() -> texts(list, R.id.distance).size() > 0);
		// The history row first, with its delete button, then the nearby rows.
		assertEquals(List.of("镜湖公园", "镜湖公园"), rows(list, "历史", "附近").subList(0, 2));
		// Only history rows carry a delete button.
		assertEquals(1, views(list, R.id.delBtn).size());
		((OFEditText) search.findViewById(R.id.oFEditText1)).setText("公园");
		ListView results = search.findViewById(R.id.listResult);
		waitFor(() -> texts(results, R.id.name).size() == 3);
		assertEquals(List.of("赭山公园", "镜湖公园", "滨江公园"), texts(results, R.id.name));
		// Position 3 is the footer after three results; it picks nothing.
		results.performItemClick(null, 3, 3);
		assertFalse(search.isFinishing());
		// The third result goes into history ahead of the earlier entry.
		results.performItemClick(results.getChildAt(2), 2, 2);
		assertTrue(stored("芜湖historyStationData").contains("[\"滨江公园\",\"镜湖公园\"]"));
		assertEquals("滨江公园", shadowOf(search).getNextStartedActivity().getStringExtra("stationName"));
	}

	@Test
	@Config(shadows = AddressGeocoder.class)
	public void stationDetailListsLinesAddressAndMap() throws Exception {
		StationInfoActivity st = Robolectric.buildActivity(StationInfoActivity.class,
				intent(StationInfoActivity.class, "stationName", "镜湖公园")).setup().get();
		ListView lines = st.findViewById(R.id.listResult);
		TextView address = st.findViewById(R.id.address);
		// The address wait needs more than the three-character label, so it ends only once the
		// geocoder's line is in.
		waitFor(() -> lines.getChildCount() == 2 && address.getText().length() > 3);
		assertEquals(List.of("1路", "30路"), texts(lines, R.id.name));
		assertEquals("地址:镜湖区中山路", address.getText().toString());
		// A line row opens the line detail with this station already chosen.
		lines.performItemClick(lines.getChildAt(1), 1, 1);
		Intent toLine = shadowOf(st).getNextStartedActivity();
		assertEquals("30路", toLine.getStringExtra("lineName"));
		assertEquals("镜湖公园", toLine.getStringExtra("stationName"));

		st.findViewById(R.id.of_btn_right).performClick();
		assertEquals("收藏成功", toast());
		// A second favourite tap reports it is kept and stores no duplicate.
		st.findViewById(R.id.of_btn_right).performClick();
		assertEquals("已收藏", toast());
		assertTrue(stored("芜湖favStationData").contains("[{\"stationName\":\"镜湖公园\"}]"));

		// button1 opens the station map: one marker, with the camera on it.
		st.findViewById(R.id.button1).performClick();
		Intent toMap = shadowOf(st).getNextStartedActivity();
		StationOnMapActivity m = Robolectric.buildActivity(StationOnMapActivity.class, toMap).setup().get();
		AMap map = ((MapView) m.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, map.getMapScreenMarkers().size());
		assertEquals("镜湖公园", map.getMapScreenMarkers().get(0).getTitle());
		assertEquals(map.getMapScreenMarkers().get(0).getPosition(), map.getCameraPosition().target);
	}

	@Test
	public void transferRouteFromPickedStations() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).getNextStartedActivity();
		// Each end is picked through the search screen and handed back by pick().
		pick(home, R.id.startStation, "方特", "方特乐园");
		pick(home, R.id.endStation, "中江", "中江桥");
		View route = home.findViewById(R.id.fragment_search_route);
		assertEquals("方特乐园", text(route, R.id.startStation));
		assertEquals("中江桥", text(route, R.id.endStation));
		// The search button opens the route list for the two picked stations.
		home.findViewById(R.id.btnSearch).performClick();
		RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = routes.findViewById(R.id.listResult);
		waitFor(() -> list.getChildCount() > 0);
		// Fewest stations first: 9路 to 九华山路, then 30路.
		assertEquals(List.of("乘 9路", "换乘 30路"), texts(list.getChildAt(0), R.id.lines));
		// Only the transfer station is listed as a stop, under the first ride.
		assertEquals(List.of("至 九华山路"), texts(list.getChildAt(0), R.id.station));

		// Opening the first route lists start, transfer and end stations with each ride's station
		// count.
		list.performItemClick(list.getChildAt(0), 0, 0);
		RouteInfoActivity info = Robolectric.buildActivity(RouteInfoActivity.class,
				shadowOf(routes).getNextStartedActivity()).setup().get();
		View steps = info.findViewById(R.id.container);
		assertEquals(List.of("起点站:方特乐园", "换乘站:九华山路", "终点站:中江桥"), texts(steps, R.id.station));
		assertEquals(List.of("9路(途径4站)", "30路(途径4站)"), texts(steps, R.id.lineName));
		// The second ride is boarded where the first ends.
		((View) views(steps, R.id.lineName).get(1).getParent()).performClick();
		// The line opened from the second ride is 30路 with the transfer station chosen.
		Intent toLine = shadowOf(info).getNextStartedActivity();
		assertEquals("30路", toLine.getStringExtra("lineName"));
		assertEquals("九华山路", toLine.getStringExtra("stationName"));
	}

	@Test
	public void routeListErrorsOfferBackOrRetry() throws Exception {
		// Equal start and end are refused in a dialog with only a positive button, which closes
		// the screen.
		RouteListActivity same = routeList("火车站", "火车站");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("查询失败", shadowOf(refused).getTitle().toString());
		assertEquals("起点和终点相同", shadowOf(refused).getMessage().toString());
		assertEquals(View.GONE, refused.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> same.isFinishing());

		String url = AppData.service_url;
		// A refused connection makes the load fail with a dialog that offers a retry.
		AppData.service_url = "http://127.0.0.1:1/SmartBusServer/Main";
		RouteListActivity routes = routeList("火车站", "中江桥");
		// Waits for a dialog other than the first one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("加载失败", shadowOf(failed).getTitle().toString());
		assertEquals("您的网络不给力哦！", shadowOf(failed).getMessage().toString());
		AppData.service_url = url;
		// The negative button retries here; the URL is restored first, so the retry returns the
		// direct route.
		failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ListView list = routes.findViewById(R.id.listResult);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(List.of("直达 乘1路"), texts(list.getChildAt(0), R.id.lines));
	}

	@Test
	public void favouritesListOpenAndDelete() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).getNextStartedActivity();
		// One favourite of each kind, added straight to the caches the favourites screen reads.
		MyApplication.getFavRouteData().list.add(JsonUtil.getObjectFromJson(
				"{\"startStationName\":\"火车站\",\"endStationName\":\"中江桥\"}", FavRouteInfo.class));
		MyApplication.getFavLineData().list.add(line("中山路步行街", "火车站--中江桥"));
		MyApplication.getFavStationData().list.add(JsonUtil.getObjectFromJson("{\"stationName\":\"镜湖公园\"}",
				FavStationInfo.class));

		home.findViewById(R.id.menu_btn_fav).performClick();
		// Idles once so the favourites fragment is committed before its view is read.
		waitFor(() -> true);
		View fav = home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		TabHost tabs = fav.findViewById(android.R.id.tabhost);
		ListView routes = fav.findViewById(R.id.routeList);
		assertEquals(List.of("火车站 -- 中江桥"), texts(routes, R.id.stationName));
		// A route row opens the route list with both station names.
		routes.performItemClick(routes.getChildAt(0), 0, 0);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals("火车站", i.getStringExtra("startStationName"));
		assertEquals("中江桥", i.getStringExtra("endStationName"));

		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		ListView lines = fav.findViewById(R.id.lineList);
		waitFor(() -> lines.getChildCount() == 1);
		// The line row combines the line name with the direction in brackets.
		assertEquals(List.of("1路  (火车站--中江桥)"), texts(lines, R.id.lineName));
		assertEquals(List.of("中山路步行街"), texts(lines, R.id.stationName));
		// A line row passes the line, station and direction on.
		lines.performItemClick(lines.getChildAt(0), 0, 0);
		i = shadowOf(home).getNextStartedActivity();
		assertEquals("1路", i.getStringExtra("lineName"));
		assertEquals("中山路步行街", i.getStringExtra("stationName"));
		assertEquals("火车站--中江桥", i.getStringExtra("startStation_endStation"));

		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		ListView stations = fav.findViewById(R.id.stationList);
		waitFor(() -> stations.getChildCount() == 1);
		stations.performItemClick(stations.getChildAt(0), 0, 0);
		assertEquals("镜湖公园", shadowOf(home).getNextStartedActivity().getStringExtra("stationName"));

		TextView edit = fav.findViewById(R.id.of_btn_right);
		// Edit switches to delete mode, and its label becomes the done text.
		edit.performClick();
		assertEquals(" 完成 ", edit.getText().toString());
		waitFor(() -> true);
		// The first station's delete icon removes it, and the empty list is saved.
		views(stations, R.id.imageView2).get(0).performClick();
		waitFor(() -> stations.getChildCount() == 0);
		assertTrue(stored("芜湖favStationData").contains("\"list\":[]"));
	}

	/**
	 * A favourite line is its line, station and direction (FavLineInfo.isEquals): opened from a
	 * down-line favourite the screen shows that direction and station and knows it is kept; another
	 * station or the other direction is a new one. A route pair and its reverse are two.
	 */
	@Test
	public void favouritesMatchStationDirectionAndRouteOrder() throws Exception {
		MyApplication.getFavLineData().list.add(line("滨江公园", "中江桥--火车站"));
		// Opened as from a down-line favourite: line, direction and station in the intent.
		ActivityController<LineInfoActivity> c = Robolectric.buildActivity(LineInfoActivity.class, intent(
				LineInfoActivity.class, "lineName", "1路", "startStation_endStation", "中江桥--火车站", "stationName", "滨江公园"))
				.setup();
		LineInfoActivity a = c.get();
		ViewGroup strip = this.<LineInfoFragment>fragment(a, R.id.fragment_line_down).getView().findViewById(R.id.container);
		waitFor(() -> strip.getChildCount() == 9);
		TabHost tabs = a.findViewById(android.R.id.tabhost);
		// The down tab is shown and its second station is checked.
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(((Checkable) strip.getChildAt(1).findViewById(R.id.toggleButton1)).isChecked());
		View fav = a.findViewById(R.id.of_btn_right);
		fav.performClick();
		assertEquals("已收藏", toast());
		// Another station on the same direction counts as a new favourite.
		strip.getChildAt(2).findViewById(R.id.toggleButton1).performClick();
		fav.performClick();
		assertEquals("收藏成功", toast());
		// The same station on the up line.
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		View up = this.<LineInfoFragment>fragment(a, R.id.fragment_line_up).getView();
		((ViewGroup) up.findViewById(R.id.container)).getChildAt(7).findViewById(R.id.toggleButton1).performClick();
		// Position 7 on the up line is the same station as position 1 on the down line; with the
		// other direction it is saved as a third favourite.
		fav.performClick();
		assertEquals("收藏成功", toast());
		assertEquals(3, MyApplication.getFavLineData().list.size());
		assertTrue(stored("芜湖favLineData").contains("\"stationName\":\"滨江公园\",\"startStation_endStation\":\"火车站--中江桥\""));
		c.pause().stop().destroy();

		// For routes, the reversed pair is new, while the first pair again is already kept,
		// leaving two.
		routeList("火车站", "中江桥").findViewById(R.id.of_btn_right).performClick();
		assertEquals("收藏成功", toast());
		routeList("中江桥", "火车站").findViewById(R.id.of_btn_right).performClick();
		assertEquals("收藏成功", toast());
		routeList("火车站", "中江桥").findViewById(R.id.of_btn_right).performClick();
		assertEquals("已收藏", toast());
		assertEquals(2, MyApplication.getFavRouteData().list.size());
	}

	/** Hands the activity an arrival answer as the network thread does, for a request of that type. */
	private static void arrive(LineInfoActivity a, int type, String json) {
		// The activity reads the direction from this request's type parameter, 1 for up and 2 for
		// down, as the tests use them.
		String request = "{\"cmd\":\"getArriveInfo\",\"params\":{\"lineName\":\"1路\",\"stationId\":\"x\",\"type\":" + type + "}}";
		NetworkMessage m = new NetworkMessage();
		// Named like the real arrival request, so the activity handles it as one.
		m.netWorkThread = new NetworkThread(null, null, request, ResponseArriveInfo.class, new ThreadGroup("t"),
				"ResponseArriveInfo");
		m.obj = JsonUtil.getObjectFromJson(json, ResponseArriveInfo.class);
		a.networkSuccess(m);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static int centre(View v) {
		return v.getLeft() + v.getWidth() / 2;
	}

	private static int leftMargin(View fragmentView) {
		return ((RelativeLayout.LayoutParams) fragmentView.findViewById(R.id.bus).getLayoutParams()).leftMargin;
	}

	@SuppressWarnings("unchecked")
	private <T> T fragment(LineInfoActivity a, int id) {
		// Unchecked cast: a wrong type fails at the caller's assignment.
		return (T) a.getSupportFragmentManager().findFragmentById(id);
	}

	private static String stored(String key) {
		// Missing keys read as an empty string, so contains checks fail instead of throwing.
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getString(key, "");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the shown TextViews with that id, in screen order. */
	private static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<>();
		for (View v : views(root, id))
			out.add(((TextView) v).getText().toString());
		return out;
	}

	/** The row names of a sticky list, which shows each of the headers. */
	private static List<String> rows(StickyListHeadersListView list, String... headers) {
		// Header rows use the same id as row names, so each header is asserted present and then
		// removed, leaving only row names.
		List<String> names = texts(list, R.id.name);
		for (String h : headers)
			assertTrue(h, names.contains(h));
		// removeAll drops every occurrence, so a row named like a header would be removed too.
		names.removeAll(List.of(headers));
		return names;
	}

	private static List<View> views(View root, int id) {
		List<View> out = new ArrayList<>();
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<View> out) {
		// Hidden or gone views and their children are skipped, so only shown views are returned,
		// in depth-first order.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v.getId() == id)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	private static FavLineInfo line(String station, String direction) {
		// A line favourite for 1路, built from JSON as it is stored.
		return JsonUtil.getObjectFromJson("{\"lineName\":\"1路\",\"stationName\":\"" + station
				+ "\",\"startStation_endStation\":\"" + direction + "\"}", FavLineInfo.class);
	}

	/** RouteListActivity as SearchRouteFragment and FavFragment start it. */
	private static RouteListActivity routeList(String from, String to) {
		return Robolectric.buildActivity(RouteListActivity.class,
				intent(RouteListActivity.class, "startStationName", from, "endStationName", to)).setup().get();
	}

	/** The screen's Intent with its string extras, as its callers build it. */
	private static Intent intent(Class<?> screen, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come in name, value pairs; an odd count throws.
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	/** Opens SearchStationActivity from a field of the route tab, searches, picks the name, hands the result back. */
	private static void pick(HomeActivity home, int field, String typed, String name) throws Exception {
		home.findViewById(field).performClick();
		Intent toSearch = shadowOf(home).getNextStartedActivityForResult().intent;
		// The same start is also recorded as a plain start; it is consumed so later reads see only
		// later starts.
		shadowOf(home).getNextStartedActivity();
		SearchStationActivity search = Robolectric.buildActivity(SearchStationActivity.class, toSearch).setup().get();
		((OFEditText) search.findViewById(R.id.oFEditText1)).setText(typed);
		ListView results = search.findViewById(R.id.listResult);
		waitFor(() -> texts(results, R.id.name).contains(name));
		int i = texts(results, R.id.name).indexOf(name);
		results.performItemClick(results.getChildAt(i), i, i);
		assertTrue(search.isFinishing());
		// A pick for a field only returns the name and opens no detail.
		assertNull(shadowOf(search).getNextStartedActivity());
		shadowOf(home).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
	}
}
