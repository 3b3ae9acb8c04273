/*
 * Tests the nearby places, IC card recharge points, bike rental and messages screens. open()
 * starts HomeActivity, taps a menu entry and returns once its fragment is in the content frame;
 * in() finds views inside it. Lists are read through their adapters: text() builds a row's view
 * and collects its visible texts, and the last adapter position is the footer, whose text shows a
 * loading, end or error state and whose refresh button retries. Failures come from pointing
 * AppData.service_url at REFUSED or at a non-JSON page, restored before the retry, while
 * errorReply hands a server error straight to a fragment.
 */
package com.ixmerio.smartbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.ixmerio.oxygen.AppData;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.net.NetworkThread;
import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.oxygen.view.OFEditText;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.activity.PoiListOnMapActivity;
import com.ixmerio.smartbus.activity.PoiOnMapActivity;
import com.ixmerio.smartbus.activity.SearchPoiActivity;
import com.ixmerio.smartbus.data.MessageInfo;
import com.ixmerio.smartbus.data.net.ResponseBicycleRental;
import com.ixmerio.smartbus.data.net.ResponseCategory;
import com.ixmerio.smartbus.fragment.BikeFragment;
import com.ixmerio.smartbus.fragment.NearFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 13-16: nearby places, IC card recharge points, bike rental, messages. */
public class AroundJobsTest extends AppTest {

	/** A port nothing listens on: requests fail at once. */
	private static final String REFUSED = "http://127.0.0.1:1/SmartBusServer/Main";

	@Test
	public void nearbyCategoryAndKeywordOpenPlacesAndMaps() throws Exception {
		HomeActivity home = open(R.id.menu_btn_near);
		final ExpandableListView groups = (ExpandableListView) in(home, R.id.expandableListView1);
		// Waits for the three category groups from the server.
		waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("餐饮美食", text(groups, 0).get(0));
		assertTrue(groups.isGroupExpanded(0));
		// With group 0 expanded, flat position 1 is its first child, so the click below opens that
		// category.
		assertEquals("中餐", text(groups, 1).get(0));
		groups.performItemClick(null, 1, 0);
		Intent poi = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchPoiActivity.class.getName(), poi.getComponent().getClassName());

		final SearchPoiActivity places = Robolectric.buildActivity(SearchPoiActivity.class, poi).setup().get();
		final ListView list = (ListView) places.findViewById(R.id.listNear);
		// The footer counts as a row, so more than 1 means the answer arrived; 3 is two places
		// plus the footer.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("已查询到所有数据", footText(list));
		List<String> row = text(list, 0);
		// The two places may come in either order, so the first row is checked against both names.
		assertTrue(row.get(0), row.get(0).equals("耿福兴酒楼") || row.get(0).equals("万达美食城"));

		places.findViewById(R.id.of_btn_right).performClick();
		// The right button maps all places: two markers, in list order.
		Activity all = build(shadowOf(places).getNextStartedActivity(), PoiListOnMapActivity.class);
		List<Marker> markers = markers(all);
		assertEquals(2, markers.size());
		assertEquals(row.get(0), markers.get(0).getTitle());

		list.performItemClick(null, 0, 0);
		// A row opens its place alone: one marker and an info view with its name and phone text.
		Activity one = build(shadowOf(places).getNextStartedActivity(), PoiOnMapActivity.class);
		assertEquals(1, markers(one).size());
		MapView map = (MapView) one.findViewById(R.id.bmapView);
		assertEquals(row.get(0), ((TextView) map.findViewById(R.id.name)).getText().toString());
		assertTrue(((TextView) map.findViewById(R.id.content)).getText().toString().contains("0553-"));

		((EditText) in(home, R.id.editText1)).setText("超市");
		// button1 searches by the typed keyword and opens the results screen.
		in(home, R.id.button1).performClick();
		Intent key = shadowOf(home).getNextStartedActivity();
		SearchPoiActivity found = Robolectric.buildActivity(SearchPoiActivity.class, key).setup().get();
		final ListView keyList = (ListView) found.findViewById(R.id.listNear);
		waitFor(() -> keyList.getAdapter().getCount() > 1);
		assertEquals(3, keyList.getAdapter().getCount());
		// a tap on the footer of the filled list opens nothing
		keyList.performItemClick(null, 2, 2);
		assertNull(shadowOf(found).getNextStartedActivity());
	}

	@Test
	public void nearbyCategoriesAnsweredBeforeTheirViewAreListed() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		NearFragment near = new NearFragment();
		// Sleeping and then idling lets the category answer arrive and be delivered while the
		// fragment has no view yet, so the groups shown later must be built from the held answer.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		home.switchContent(near);
		waitFor(() -> near.getView() != null);
		ExpandableListView groups = (ExpandableListView) near.getView().findViewById(R.id.expandableListView1);
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		assertEquals("餐饮美食", text(groups, 0).get(0));
		assertTrue(groups.isGroupExpanded(0));
		// a later server error leaves the groups as they are
		near.networkSuccess(errorReply(ResponseCategory.class, "ResponseCategory"));
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void icPointsNearbyAndByKeywordOnMaps() throws Exception {
		HomeActivity home = open(R.id.menu_btn_ic);
		final ListView near = (ListView) in(home, R.id.listNear);
		waitFor(() -> near.getAdapter().getCount() > 1);
		// Six rows: five points and the footer; a row's second text ends in the metre unit.
		assertEquals(6, near.getAdapter().getCount());
		assertTrue(text(near, 0).get(1).endsWith("米"));

		((OFEditText) in(home, R.id.oFEditText1)).setText("充值点");
		// Typing starts a keyword search: the nearby list is hidden and the result list fills with
		// four points plus the footer.
		final ListView result = (ListView) in(home, R.id.listResult);
		assertEquals(View.GONE, near.getVisibility());
		waitFor(() -> result.getAdapter().getCount() > 1);
		assertEquals(5, result.getAdapter().getCount());
		String first = text(result, 0).get(0);
		assertTrue(first.endsWith("充值点"));

		in(home, R.id.of_btn_right).performClick();
		Intent mapIntent = shadowOf(home).getNextStartedActivity();
		// The map intent carries "ic"; its four markers match the four result rows, first row
		// first.
		assertEquals("ic", mapIntent.getStringExtra("type"));
		ActivityController<PoiListOnMapActivity> map = Robolectric.buildActivity(PoiListOnMapActivity.class, mapIntent).setup();
		List<Marker> markers = markers(map.get());
		assertEquals(4, markers.size());
		assertEquals(first, markers.get(0).getTitle());
		// closing the map ends its location updates
		LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// Counted before closing, so a drop of exactly one shows the map removed its own listener.
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		map.pause().stop().destroy();
		assertEquals(listening - 1, shadowOf(lm).getLocationUpdateListeners().size());

		// Tapping a result opens that point alone on a map.
		result.performItemClick(null, 0, 0);
		Activity one = build(shadowOf(home).getNextStartedActivity(), PoiOnMapActivity.class);
		assertEquals(first, markers(one).get(0).getTitle());
	}

	@Test
	public void bikePointsShowCountsInRowsAndOnMaps() throws Exception {
		HomeActivity home = open(R.id.menu_btn_bike);
		final ListView near = (ListView) in(home, R.id.listNear);
		waitFor(() -> near.getAdapter().getCount() > 1);
		assertEquals(6, near.getAdapter().getCount());
		List<String> row = text(near, 0);
		// The third text of a bike row holds both counts; the pattern allows any spacing between
		// them.
		assertTrue(row.toString(), row.get(2).matches("可借车数\\d+ +可停车位\\d+"));

		in(home, R.id.of_btn_right).performClick();
		Intent mapIntent = shadowOf(home).getNextStartedActivity();
		assertEquals("bike", mapIntent.getStringExtra("type"));
		List<Marker> markers = markers(build(mapIntent, PoiListOnMapActivity.class));
		assertEquals(5, markers.size());
		// Marker snippets end with the same counts text as the list row.
		assertTrue(markers.get(0).getSnippet().endsWith(row.get(2)));

		near.performItemClick(null, 0, 0);
		Activity one = build(shadowOf(home).getNextStartedActivity(), PoiOnMapActivity.class);
		assertEquals(row.get(0), markers(one).get(0).getTitle());
		assertTrue(markers(one).get(0).getSnippet().endsWith(row.get(2)));

		// after a nearby answer that is a server error the map button opens nothing
		Fragment bike = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		((BikeFragment) bike).networkSuccess(errorReply(ResponseBicycleRental.class, "ResponseBicycleRental1"));
		in(home, R.id.of_btn_right).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		((OFEditText) in(home, R.id.oFEditText1)).setText("公园");
		// A keyword search still works after that error: three results plus the footer.
		final ListView result = (ListView) in(home, R.id.listResult);
		waitFor(() -> result.getAdapter().getCount() > 1);
		assertEquals(4, result.getAdapter().getCount());
	}

	@Test
	public void messagesListClearAndNewsPagedByFooter() throws Exception {
		MessageInfo info = new MessageInfo();
		info.title = "1路即将到达镜湖公园";
		info.time = "2025-03-09 08:00:00";
		// Only the seeded message is kept, so row 0 is known.
		MyApplication.getMessageData().list.clear();
		MyApplication.getMessageData().list.add(info);
		HomeActivity home = open(R.id.menu_btn_message);
		ListView reminders = (ListView) in(home, R.id.listView1);
		assertEquals(List.of(info.title, info.time), text(reminders, 0));
		// The right button clears the list and saves the empty list at once.
		in(home, R.id.of_btn_right).performClick();
		assertEquals(0, reminders.getAdapter().getCount());
		assertEquals("{\"list\":[]}", home.getSharedPreferences(MyApplication.localDataName, Context.MODE_PRIVATE)
				.getString("messageData", null));

		TabHost tabs = (TabHost) in(home, android.R.id.tabhost);
		// Tab 1 asks for the first news page: five items and a footer offering to load more.
		tabs.setCurrentTab(1);
		final ListView news = (ListView) in(home, R.id.listView2);
		waitFor(() -> news.getAdapter().getCount() > 1);
		assertEquals(6, news.getAdapter().getCount());
		assertEquals("点击加载更多", footText(news));
		// Tapping the footer at position 5 loads the next page; eight rows are seven items plus
		// the end-of-list footer.
		news.performItemClick(null, 5, 5);
		waitFor(() -> news.getAdapter().getCount() > 6);
		assertEquals(8, news.getAdapter().getCount());
		assertEquals("没有更多信息了", footText(news));

		// Tab 2 lists tips.
		tabs.setCurrentTab(2);
		final ListView tips = (ListView) in(home, R.id.listView3);
		waitFor(() -> tips.getAdapter().getCount() > 1);
		assertEquals("如何设置到站提醒", text(tips, 0).get(0));
	}

	@Test
	public void newsRetryAsksAgainForTheFailedPage() throws Exception {
		HomeActivity home = open(R.id.menu_btn_message);
		final ListView news = (ListView) in(home, R.id.listView2);
		// Kept so it can be restored before each retry.
		String url = AppData.service_url;
		AppData.service_url = REFUSED;
		((TabHost) in(home, android.R.id.tabhost)).setCurrentTab(1);
		waitFor(() -> footText(news).equals("您的网络不给力哦！"));
		// With no items the footer is row 0, showing the network error and the retry text.
		assertEquals(List.of("您的网络不给力哦！", "重试"), text(news, 0));
		AppData.service_url = url;
		retry(news);
		waitFor(() -> news.getAdapter().getCount() == 6);

		AppData.service_url = REFUSED;
		// This failure hits page two, while the first five items stay.
		news.performItemClick(null, 5, 5);
		waitFor(() -> footText(news).equals("您的网络不给力哦！"));
		AppData.service_url = url;
		// The retry asks again for page two, not page one: the list ends with a seventh item at
		// position 6 and the end footer.
		retry(news);
		// Waits until the footer no longer shows a loading text.
		waitFor(() -> !footText(news).startsWith("正在"));
		assertEquals("没有更多信息了", footText(news));
		assertEquals("春运期间运营安排", text(news, 6).get(0));

		// an answer that is no JSON (the banner page) offers the retry too
		AppData.service_url = url.replace("SmartBusServer/Main", "banner.html");
		((TabHost) in(home, android.R.id.tabhost)).setCurrentTab(0);
		((TabHost) in(home, android.R.id.tabhost)).setCurrentTab(1);
		// Switching away and back makes the tab ask again, now answered with HTML.
		waitFor(() -> !footText(news).startsWith("正在"));
		assertEquals("服务器返回数据格式错误", footText(news));
	}

	@Test
	public void keywordRetryAfterRefusedConnection() throws Exception {
		// Both keyword screens are checked for the same refused-then-retry behaviour.
		for (int entry : new int[] { R.id.menu_btn_ic, R.id.menu_btn_bike }) {
			HomeActivity home = open(entry);
			final ListView near = (ListView) in(home, R.id.listNear);
			waitFor(() -> near.getAdapter().getCount() > 1);
			String url = AppData.service_url;
			AppData.service_url = REFUSED;
			((OFEditText) in(home, R.id.oFEditText1)).setText("火车站");
			final ListView result = (ListView) in(home, R.id.listResult);
			// Waits for the loading footer to be replaced.
			waitFor(() -> !footText(result).startsWith("正在"));
			assertEquals("您的网络不给力哦！", footText(result));
			AppData.service_url = url;
			retry(result);
			waitFor(() -> result.getAdapter().getCount() > 1);
			// The retried search returns results for the same keyword.
			assertTrue(text(result, 0).get(0).startsWith("火车站"));
		}
	}

	/** Home with the splash passed over, the menu entry tapped and its content shown. */
	private static HomeActivity open(int entry) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Consumes the start recorded during HomeActivity's setup, so later reads of started
		// activities see only what the test triggers.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(entry).performClick();
		// The entry's fragment is committed through the looper, so the wait idles it until the
		// frame is filled.
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
		return home;
	}

	/** A view of the content the menu entry showed. */
	private static View in(HomeActivity home, int id) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
	}

	/** A server error as the network thread hands it on, under the request's thread name. */
	private static NetworkMessage errorReply(Class<?> type, String threadName) {
		NetworkMessage m = new NetworkMessage();
		// The message carries a NetworkThread named like the real request, so the receiving
		// fragment can tell which request failed; the request text is an empty JSON object.
		m.netWorkThread = new NetworkThread(null, null, "{}", type, new ThreadGroup("t"), threadName);
		// Code -1 with a message, parsed into the response type as the server's error answer.
		m.obj = JsonUtil.getObjectFromJson("{\"error\":{\"code\":\"-1\",\"message\":\"服务器错误\"}}", type);
		return m;
	}

	private static Activity build(Intent intent, Class<? extends Activity> type) {
		// Asserts the intent targets the expected screen before building it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static List<Marker> markers(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap().getMapScreenMarkers();
	}

	/** The visible texts of the row the list shows at a position. */
	private static List<String> text(ListView list, int position) {
		List<String> out = new ArrayList<String>();
		// The row is built fresh with no convertView, so rows that are off screen or not yet laid
		// out can be read.
		collect(list.getAdapter().getView(position, null, list), out);
		return out;
	}

	private static View foot(ListView list) {
		// The last adapter position is always the footer row.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static void retry(ListView list) {
		// Clicks the refresh button inside a freshly built footer view, which works because the
		// adapter wires its listener when building that view.
		foot(list).findViewById(com.ixmerio.oxygen.R.id.foot_refresh).performClick();
	}

	/** The first visible text of the footer row. */
	private static String footText(ListView list) {
		List<String> out = new ArrayList<String>();
		collect(foot(list), out);
		// Throws if the footer shows no text at all.
		return out.get(0);
	}

	private static void collect(View v, List<String> out) {
		// Hidden or gone views and their children are skipped, and empty texts are left out, so
		// only what a user sees is collected.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
