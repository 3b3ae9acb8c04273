/*
 * Runs requests through the oxygen network layer against local HTTP servers and checks where each
 * outcome lands: a parsed bean arrives at networkSuccess, an empty or non-JSON body arrives at
 * networkSuccess with an error text, and an error status or a refused connection arrives at
 * networkError. Further tests check the name-and-body pair Httpwork returns, thread cancelling
 * when a thread slot is empty, gzip and plain decoding, that the session cookie from the shared
 * server goes out on a later post, and the JSON bodies PackageData builds. The test's own server
 * is started on first need and stopped after each test.
 */
package com.ixmerio.smartbus;

import static org.junit.Assert.*;

import com.ixmerio.oxygen.base.OFFragmentActivity;
import com.ixmerio.oxygen.net.GzipResponseHandler;
import com.ixmerio.oxygen.net.Httpwork;
import com.ixmerio.oxygen.net.Network;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseSearchLine;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The oxygen network layer (JOBS 20) as a caller uses it: an OFFragmentActivity's startNetwork and
 * its two callbacks, Httpwork's error names, GzipResponseHandler, the shared cookie store, and the
 * PackageData bodies.
 */
public class OxygenNetworkTest extends AppTest {

	/** A caller as in the README: keeps what arrives at each callback. */
	public static class LinesActivity extends OFFragmentActivity {
		/**
		 * Filled by the two callbacks below; requests run on their own threads, so tests wait for
		 * these lists to grow before reading them. The class is public and static so that
		 * Robolectric can build it by reflection without an outer instance.
		 */
		final List<NetworkMessage> success = new ArrayList<NetworkMessage>();
		final List<NetworkMessage> error = new ArrayList<NetworkMessage>();

		@Override
		public void networkSuccess(NetworkMessage message) {
			success.add(message);
		}

		@Override
		public void networkError(NetworkMessage message) {
			error.add(message);
		}
	}

	/** A small server of this test: /empty answers 200 with no body, /cookie echoes the Cookie header. */
	private HttpServer own;

	private String ownUrl(String path) throws Exception {
		// The server is created on first use only and bound to loopback on port 0, so the system
		// picks a free port; JUnit makes a new test instance for each test, so every test that
		// needs it gets its own.
		if (own == null) {
			own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// A length of -1 tells HttpServer that no body follows, which gives a 200 with an
			// empty body.
			own.createContext("/empty", ex -> ex.sendResponseHeaders(200, -1));
			own.createContext("/cookie", ex -> {
				String c = ex.getRequestHeaders().getFirst("Cookie");
				// An absent Cookie header is echoed back as an empty body.
				byte[] b = (c == null ? "" : c).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			own.start();
		}
		return "http://127.0.0.1:" + own.getAddress().getPort() + path;
	}

	@After
	public void stopOwn() {
		// Stops with no delay; a test that never called ownUrl has nothing to stop.
		if (own != null)
			own.stop(0);
	}

	private static String refusedUrl() throws Exception {
		// Takes a free port and releases it when the try ends, so nothing is listening there and a
		// connect is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
	}

	/** A path the stand-in has no handler for: its server answers 404. */
	private static String missingUrl() {
		// Uses the shared server's port with a path it has no handler for, so the server answers
		// 404.
		return "http://127.0.0.1:" + server.getPort() + "/none";
	}

	@Test
	public void activityGetsBeanOnMainThread() throws Exception {
		LinesActivity a = Robolectric.buildActivity(LinesActivity.class).setup().get();
		// The third argument names the request thread, and the message carries that thread back as
		// netWorkThread.
		a.startNetwork(PackageData.searchLine("1"), ResponseSearchLine.class, "searchLine");
		waitFor(() -> !a.success.isEmpty());
		NetworkMessage m = a.success.get(0);
		assertNull(m.error);
		// obj holds the body parsed into the given bean class, and error stays null on success.
		assertTrue(((ResponseSearchLine) m.obj).result.list.contains("1路"));
		assertEquals("searchLine", m.netWorkThread.getName());
		assertTrue(a.error.isEmpty());
	}

	@Test
	public void emptyAndBadBodiesArriveAsSuccessWithErrorAndErrorStatusOrRefusedAsError() throws Exception {
		LinesActivity a = Robolectric.buildActivity(LinesActivity.class).setup().get();
		// A 200 with no body still goes to networkSuccess, but with the empty-reply text in error.
		a.startNetwork(ownUrl("/empty"), "{}", ResponseSearchLine.class, "empty");
		waitFor(() -> a.success.size() == 1);
		assertEquals("服务器返回为空", a.success.get(0).error);
		// A page that is no JSON: the stand-in's banner.
		a.startNetwork(server.serviceUrl().replace("SmartBusServer/Main", "banner.html"), "{}",
				ResponseSearchLine.class, "bad");
		waitFor(() -> a.success.size() == 2);
		assertEquals("服务器返回数据格式错误", a.success.get(1).error);
		assertNull(a.success.get(1).obj);
		// An error status fails whatever page comes with it: the stand-in's 404.
		a.startNetwork(missingUrl(), "{}", ResponseSearchLine.class, "notFound");
		a.startNetwork(refusedUrl(), "{}", ResponseSearchLine.class, "refused");
		waitFor(() -> a.error.size() == 2);
		assertEquals("您的网络不给力哦！", a.error.get(0).error);
		assertEquals(2, a.success.size());
	}

	@Test
	public void httpworkErrorNames() throws Exception {
		String refused = refusedUrl();
		// Httpwork returns a pair: slot 0 holds "0" on success or an exception's simple name on
		// failure, and slot 1 holds the body. A refused connect reads ConnectException for both
		// POST and GET.
		assertEquals("ConnectException", Httpwork.postResponse(refused, "{}")[0]);
		assertEquals("ConnectException", Httpwork.getResponse(refused)[0]);
		// An error status is reported as ClientProtocolException, with a null body.
		String[] notFound = Httpwork.getResponse(missingUrl());
		assertEquals("ClientProtocolException", notFound[0]);
		assertNull(notFound[1]);
		assertEquals("ClientProtocolException", Httpwork.postResponse(missingUrl(), "{}")[0]);
	}

	/** A request thread that ends between the count and the snapshot leaves a null slot. */
	@Test
	public void cancelPassesOverThreadsEndedBeforeTheSnapshot() {
		Network network = new Network();
		// activeCount reports one thread more than are alive, so an array sized from it gets a
		// slot that enumerate leaves null; with no request threads running, that empty slot is the
		// only one.
		network.threadGroup = new ThreadGroup("Network") {
			@Override
			public int activeCount() {
				return super.activeCount() + 1;
			}
		};
		// Both the by-name form and the cancel-all form must step over the null slot; the test
		// passes if neither call throws.
		network.cancelThread("searchLine");
		network.cancelThread();
	}

	@Test
	public void gzipAndPlainBodiesDecodeAsUtf8() throws Exception {
		byte[] text = "{\"city\":\"芜湖\"}".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		// The try closes the gzip stream before toByteArray is read, which writes the gzip
		// trailer; without closing it, the bytes would be an incomplete stream.
		try (GZIPOutputStream g = new GZIPOutputStream(zipped)) {
			g.write(text);
		}
		BasicHttpResponse gz = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// Only the Content-Encoding header tells the handler to decompress; the plain response
		// lacks it and must come back unchanged.
		gz.setHeader("Content-Encoding", "gzip");
		gz.setEntity(new ByteArrayEntity(zipped.toByteArray()));
		BasicHttpResponse plain = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		plain.setEntity(new ByteArrayEntity(text));
		GzipResponseHandler handler = new GzipResponseHandler();
		// The non-ASCII city name checks that both paths decode the bytes as UTF-8.
		assertEquals("{\"city\":\"芜湖\"}", handler.handleResponse(gz));
		assertEquals("{\"city\":\"芜湖\"}", handler.handleResponse(plain));
	}

	@Test
	public void sessionCookieIsSentOnLaterPost() throws Exception {
		// A fresh store keeps cookies from earlier tests out of this one; cookieStore is static,
		// so every Httpwork call shares it.
		Httpwork.cookieStore = new BasicCookieStore();
		assertEquals("0", Httpwork.postResponse(server.serviceUrl(), PackageData.getCityList())[0]);
		// The first post to the shared server leaves a JSESSIONID cookie in the store.
		assertEquals("JSESSIONID", Httpwork.cookieStore.getCookies().get(0).getName());
		String session = Httpwork.cookieStore.getCookies().get(0).getValue();
		String[] echo = Httpwork.postResponse(ownUrl("/cookie"), "{}");
		assertEquals("0", echo[0]);
		assertEquals("JSESSIONID=" + session, echo[1]);
	}

	/** Parses body, checks its cmd and that params holds exactly the given key/value pairs. */
	private static void body(String body, String cmd, Object... params) throws Exception {
		JSONObject root = new JSONObject(body);
		// The raw body is passed as the assertion message, so a failure shows the whole JSON.
		assertEquals(body, cmd, root.getString("cmd"));
		// When no pairs are given, the body must have no params key at all.
		if (params.length == 0) {
			assertFalse(body, root.has("params"));
			return;
		}
		JSONObject p = root.getJSONObject("params");
		// Comparing counts makes the pairs exact: an extra key in params fails the check even when
		// all the given pairs match.
		assertEquals(body, params.length / 2, p.length());
		// Values are compared with equals against what JSONObject.get returns, so an int pair such
		// as ("type", 1) passes only when the JSON holds the number 1, not the string "1".
		for (int i = 0; i < params.length; i += 2)
			assertEquals(body, params[i + 1], p.get((String) params[i]));
	}

	@Test
	public void packageDataBodies() throws Exception {
		body(PackageData.getCityList(), "getCityList");
		body(PackageData.getAdvert(), "getAdvert");
		body(PackageData.getCategory(), "getCategory");
		// Coordinates given as doubles are sent as strings, so 31.33 becomes "31.33".
		body(PackageData.getStationListNear(31.33, 118.38), "getStationListNear", "lat", "31.33", "lng", "118.38");
		body(PackageData.searchStation("火车站"), "searchStation", "stationName", "火车站");
		body(PackageData.stationDetail("镜湖公园"), "stationDetail", "stationName", "镜湖公园");
		body(PackageData.searchLine("1"), "searchLine", "lineName", "1");
		body(PackageData.lineDetail("1路"), "lineDetail", "lineName", "1路");
		// The type parameter stays a JSON number.
		body(PackageData.linePath("9路", 1), "linePath", "lineName", "9路", "type", 1);
		body(PackageData.getArriveInfo("11路", "5", 0), "getArriveInfo", "lineName", "11路", "stationId", "5", "type", 0);
		body(PackageData.searchRoute("火车站", "中江桥"), "searchRoute", "startStation", "火车站", "endStation", "中江桥");
		body(PackageData.getMerchant("3", "超市", "31.3", "118.4"), "getMerchant",
				"subCategoryId", "3", "searchKey", "超市", "lat", "31.3", "lng", "118.4");
		body(PackageData.getIcRecharge("银行", "31.3", "118.4"), "getIcRecharge", "searchKey", "银行", "lat", "31.3", "lng", "118.4");
		body(PackageData.getBicycleRental("公园", "31.3", "118.4"), "getBicycleRental", "searchKey", "公园", "lat", "31.3", "lng", "118.4");
		body(PackageData.getNews("1", "0", "2"), "getNews", "category", "1", "firstRecTime", "0", "page", "2");
		body(PackageData.registrationPush("ch7", "u42"), "registrationPush", "channelId", "ch7", "userId", "u42");
	}
}
