// Stand-in for the bus server and the weather server: one loopback HTTP server that answers the app's bus commands and its weather request from data.json beside this class.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import static java.util.stream.Collectors.toCollection;
import static java.util.stream.Collectors.toList;

/**
 * Serves on 127.0.0.1: POST /SmartBusServer/Main with {"cmd":…, "params":{…}} answered as
 * {"result":…} or {"error":{"code","message"}}; GET /telematics/v3/weather?location=… in the Baidu
 * weather shape; GET /advert.png and /banner.html. Every answer is computed from the data and the
 * request.
 */
public class StandInServer {

	/** Seconds a simulated bus takes from one station to the next. */
	static final int STATION_SECONDS = 60;
	/** Rows in one page of news. */
	static final int PAGE_SIZE = 5;
	/** Rows in the nearby station list. */
	static final int NEAR_STATIONS = 10;
	/** Answered by getArriveInfo when no bus is before the chosen station. */
	static final String NO_BUS = "-103";

	private static final String JSON = "application/json;charset=UTF-8";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Data data;
	private final HttpServer server;

	/** data.json. A stop row is [id, name, index, lat, lng]; index grows along the line. */
	static class Data {
		List<List<String>> cities, merchants, icPoints, bikePoints, news;
		List<Line> lines;
		JsonArray categories;
		Advert advert;
		Map<String, List<List<String>>> weather;
	}

	static class Line {
		String name, time, interval, price;
		List<List<String>> up, down;
	}

	static class Advert {
		String bannerPage;
		int waitSeconds;
		List<List<String>> images;
	}

	/** A refused command, answered in the error shape. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private StandInServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(StandInServer.class.getResourceAsStream("data.json"),
				StandardCharsets.UTF_8)) {
			data = gson.fromJson(r, Data.class);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/SmartBusServer/Main", this::bus);
		server.createContext("/telematics/v3/weather", this::weather);
		server.createContext("/advert.png", ex -> file(ex, "advert.png", "image/png"));
		server.createContext("/banner.html", ex -> file(ex, "banner.html", "text/html;charset=UTF-8"));
		server.start();
	}

	/** Starts a server on 127.0.0.1 at port (0 picks a free one). */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The bus server's URL, as the cities list gives it. */
	public String serviceUrl() {
		return base() + "SmartBusServer/Main";
	}

	/** The whole weather URL for 芜湖, in the form BusService fetches. */
	public String weatherUrl() {
		return base() + "telematics/v3/weather?location=%E8%8A%9C%E6%B9%96&output=json&ak=standin";
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts on the port given (default 8980) and prints the two URLs as system properties. */
	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8980);
		System.out.println("smartbus.service_url=" + s.serviceUrl());
		System.out.println("smartbus.weather_url=" + s.weatherUrl());
	}

	private String base() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	private void bus(HttpExchange ex) throws IOException {
		Map<String, Object> answer;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject req = JsonParser.parseString(body).getAsJsonObject();
			JsonObject p = req.has("params") ? req.getAsJsonObject("params") : new JsonObject();
			answer = map("result", command(str(req, "cmd"), p));
		} catch (Fail f) {
			answer = map("error", map("code", f.code, "message", f.getMessage()));
		} catch (RuntimeException e) {
			answer = map("error", map("code", "-1", "message", "请求格式错误：" + e.getMessage()));
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || !cookie.contains("JSESSIONID="))
			ex.getResponseHeaders().add("Set-Cookie",
					"JSESSIONID=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
		String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
		send(ex, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), enc != null && enc.contains("gzip"));
	}

	private void weather(HttpExchange ex) throws IOException {
		String location = null;
		String query = ex.getRequestURI().getRawQuery();
		// Only the location parameter is read, so the answer is always JSON and any ak passes,
		// unlike Baidu's weather API, which chose XML or JSON by output and refused a bad ak.
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith("location="))
				location = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
		LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
		Map<String, Object> answer = map("error", -3, "status", "No result available", "date", today.toString());
		for (Map.Entry<String, List<List<String>>> e : data.weather.entrySet()) {
			if (location == null || !location.startsWith(e.getKey()))
				continue;
			List<Object> days = new ArrayList<>();
			for (int i = 0; i < 3; i++) {
				LocalDate d = today.plusDays(i);
				String week = "周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1);
				List<String> w = e.getValue().get(i);
				// Today's date here has no "(实时：…℃)" current-temperature part, which Baidu's
				// weather answer appended to the first day's date.
				days.add(map("date", i == 0 ? week + " " + d.format(DateTimeFormatter.ofPattern("MM月dd日")) : week,
						"dayPictureUrl", base() + "images/weather/day/" + w.get(0),
						"nightPictureUrl", base() + "images/weather/night/" + w.get(0),
						"weather", w.get(1), "wind", w.get(2), "temperature", w.get(3)));
			}
			// Each city result holds only currentCity and weather_data, without the pm25 value and
			// the index list of advice that Baidu's weather answer also carried.
			answer = map("error", 0, "status", "success", "date", today.toString(),
					"results", List.of(map("currentCity", e.getKey(), "weather_data", days)));
		}
		send(ex, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), false);
	}

	private void file(HttpExchange ex, String name, String type) throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
			send(ex, type, in.readAllBytes(), false);
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body, boolean gzip) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (gzip) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream g = new GZIPOutputStream(b)) {
				g.write(body);
			}
			body = b.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Object command(String cmd, JsonObject p) {
		switch (cmd == null ? "" : cmd) {
		case "getCityList":
			return map("list", list(data.cities.stream().map(c -> List.of(c.get(0), c.get(1), serviceUrl()))
					.collect(toList()), "cityName", "cityNumber", "serviceUrl"));
		case "getAdvert":
			return map("bannerUrl", base() + data.advert.bannerPage, "enterAdvWaitSeconds", data.advert.waitSeconds,
					"list", list(data.advert.images.stream().map(a -> List.of(base() + a.get(0), a.get(1)))
							.collect(toList()), "imageUrl", "title"));
		case "getStationListNear":
			return map("list", list(stationsNear(num(p, "lat"), num(p, "lng")), "stationName", "distance"));
		case "searchStation":
			return map("list", stationNames().stream().filter(n -> n.contains(key(p, "stationName"))).collect(toList()));
		case "stationDetail": {
			List<String> stop = station(str(p, "stationName"));
			List<String> lines = data.lines.stream().filter(l -> find(l.up, stop.get(1)) >= 0
					|| find(l.down, stop.get(1)) >= 0).map(l -> l.name).collect(toList());
			return map("stationName", stop.get(1), "lat", stop.get(3), "lng", stop.get(4), "list", lines);
		}
		case "searchLine":
			return map("list", data.lines.stream().map(l -> l.name).filter(n -> n.contains(key(p, "lineName"))).collect(toList()));
		case "lineDetail": {
			Line l = line(str(p, "lineName"));
			return map("lineName", l.name, "startendTime", l.time, "interval", l.interval, "price", l.price,
					"upLine", "往" + l.up.get(l.up.size() - 1).get(1),
					"downLine", "往" + l.down.get(l.down.size() - 1).get(1),
					"upLineStationList", columns(l.up, 0, 1, 2), "downLineStationList", columns(l.down, 0, 1, 2));
		}
		case "linePath": {
			Line l = line(str(p, "lineName"));
			return map("list", list(columns(stops(l, type(p)), 1, 3, 4), "name", "lat", "lng"));
		}
		case "getArriveInfo":
			return arrive(line(str(p, "lineName")), type(p), str(p, "stationId"));
		case "searchRoute":
			return map("routelist", routes(str(p, "startStation"), str(p, "endStation")));
		case "getCategory":
			return map("categorylist", data.categories);
		case "getMerchant": {
			String sub = str(p, "subCategoryId");
			List<List<String>> rows = new ArrayList<>();
			for (List<String> m : data.merchants)
				if ((key(p, "searchKey").isEmpty() || matches(m, key(p, "searchKey")))
						&& (sub == null || sub.isEmpty() || sub.equals("0") || sub.equals(m.get(6))))
					rows.add(m);
			return map("list", list(near(rows, 4, 6, num(p, "lat"), num(p, "lng")),
					"id", "name", "address", "phone", "lat", "lng", "distance"));
		}
		case "getIcRecharge":
			return map("list", list(near(keyword(data.icPoints, p), 4, 6, num(p, "lat"), num(p, "lng")),
					"id", "name", "address", "phone", "lat", "lng", "distance"));
		case "getBicycleRental":
			return map("list", list(near(keyword(data.bikePoints, p), 6, 8, num(p, "lat"), num(p, "lng")),
					"id", "name", "address", "bikes", "docks", "capacity", "lat", "lng", "distance"));
		case "getNews":
			return news(str(p, "category"), str(p, "firstRecTime"), str(p, "page"));
		case "registrationPush":
			if (str(p, "channelId") == null || str(p, "userId") == null)
				throw new Fail("-1", "缺少channelId或userId");
			return map("status", "1");
		default:
			throw new Fail("-1", "未知命令：" + cmd);
		}
	}

	/**
	 * Buses leave the first station every line interval (minutes) and reach the next station every
	 * STATION_SECONDS, counted from the Unix epoch plus a shift per line and direction; a bus still
	 * at the first station has not left. The answer is the nearest bus at or before the chosen
	 * station (id, or name as the tab switch sends it): its index between the stations' indexes,
	 * the metres and time left, its plate. So the first station never has one, and a station at
	 * least interval-minutes stations down the line always has one.
	 */
	private Object arrive(Line l, int type, String station) {
		List<List<String>> s = stops(l, type);
		int target = -1;
		for (int i = 0; i < s.size() && target < 0; i++)
			if (s.get(i).get(0).equals(station))
				target = i;
		if (target < 0)
			throw new Fail("-1", "没有找到站点：" + station);
		int headway = Integer.parseInt(l.interval.replaceAll("\\D", "")) * 60;
		long t = System.currentTimeMillis() / 1000 + data.lines.indexOf(l) * 47L + (type == 2 ? 100 : 0);
		double gap = (double) headway / STATION_SECONDS;
		double lead = (double) (t % headway == 0 ? headway : t % headway) / STATION_SECONDS;
		if (lead > target)
			throw new Fail(NO_BUS, "所选站尚无来车");
		double pos = lead + Math.floor((target - lead) / gap) * gap;
		int i = (int) pos;
		double f = pos - i;
		double metres = 0;
		for (int j = i; j < target; j++)
			metres += metres(s.get(j), s.get(j + 1));
		int index = idx(s.get(i));
		if (i < target) {
			metres -= f * metres(s.get(i), s.get(i + 1));
			index += (int) (f * (idx(s.get(i + 1)) - idx(s.get(i))));
		}
		long left = Math.round((target - pos) * STATION_SECONDS);
		long departure = (t - Math.round(pos * STATION_SECONDS)) / headway;
		return map("index", index, "distance", String.valueOf(Math.round(metres)),
				"plate", String.format("皖B%02d%03d", data.lines.indexOf(l) + 1, departure % 40 + 1),
				"willArriveTime", left < 30 ? "即将到站" : "约" + Math.round(left / 60.0) + "分钟");
	}

	/** Direct lines first, then one-transfer routes by fewest stations, at most five routes. */
	private List<Object> routes(String from, String to) {
		station(from);
		station(to);
		if (from.equals(to))
			throw new Fail("-1", "起点和终点相同");
		List<Object> routes = new ArrayList<>();
		Set<String> direct = new HashSet<>();
		List<Map<String, Object>> rides = rides(from, to, direct);
		for (Map<String, Object> r : rides)
			direct.add((String) r.get("lineName"));
		if (!rides.isEmpty())
			routes.add(map("startStationName", from, "list", List.of(map("stationName", to, "lineInfo", rides))));
		List<Object[]> transfers = new ArrayList<>();
		for (String via : stationNames()) {
			if (via.equals(from) || via.equals(to))
				continue;
			List<Map<String, Object>> first = rides(from, via, direct);
			Set<String> used = new HashSet<>(direct);
			for (Map<String, Object> r : first)
				used.add((String) r.get("lineName"));
			List<Map<String, Object>> second = rides(via, to, used);
			if (first.isEmpty() || second.isEmpty())
				continue;
			transfers.add(new Object[] { fewest(first, second), map("startStationName", from, "list",
					List.of(map("stationName", via, "lineInfo", first), map("stationName", to, "lineInfo", second))) });
		}
		transfers.sort(Comparator.comparingInt(o -> (Integer) o[0]));
		for (Object[] o : transfers)
			if (routes.size() < 5)
				routes.add(o[1]);
		if (routes.isEmpty())
			throw new Fail("-1", "没有找到换乘方案");
		return routes;
	}

	/** The lines (not in skip) that run from a to b without a change, as {lineName, time, stations}. */
	private List<Map<String, Object>> rides(String a, String b, Set<String> skip) {
		List<Map<String, Object>> rides = new ArrayList<>();
		for (Line l : data.lines) {
			for (int type = 1; type <= 2 && !skip.contains(l.name); type++) {
				List<List<String>> s = stops(l, type);
				int ia = find(s, a), ib = find(s, b);
				if (ia >= 0 && ib > ia) {
					rides.add(map("lineName", l.name, "time", l.time.split(",")[type - 1],
							"stations", String.valueOf(ib - ia)));
					break;
				}
			}
		}
		return rides;
	}

	/** The fewest stations of any ride on each leg, added up. */
	@SafeVarargs
	private static int fewest(List<Map<String, Object>>... legs) {
		int n = 0;
		for (List<Map<String, Object>> rides : legs)
			n += rides.stream().mapToInt(r -> Integer.parseInt((String) r.get("stations"))).min().orElse(0);
		return n;
	}

	private Object news(String category, String firstRecTime, String page) {
		List<List<String>> rows = new ArrayList<>();
		for (List<String> n : data.news)
			if (n.get(1).equals(category) && (firstRecTime == null || n.get(4).compareTo(firstRecTime) <= 0))
				rows.add(List.of(n.get(0), n.get(2), n.get(3), n.get(4)));
		rows.sort(Comparator.comparing((List<String> r) -> r.get(3)).reversed());
		int curr = 1;
		try {
			curr = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			// no page or not a number: the first page
		}
		int from = Math.min(rows.size(), (curr - 1) * PAGE_SIZE);
		return map("currPage", curr, "totalPage", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE,
				"list", list(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)), "id", "title", "content", "time"));
	}

	/** Each station name once, with its distance, nearest first. */
	private List<List<String>> stationsNear(double lat, double lng) {
		Map<String, Double> best = new LinkedHashMap<>();
		for (List<String> stop : allStops())
			best.merge(stop.get(1), metres(lat, lng, num(stop.get(3)), num(stop.get(4))), Math::min);
		List<List<String>> rows = new ArrayList<>();
		best.entrySet().stream().sorted(Map.Entry.comparingByValue()).limit(NEAR_STATIONS)
				.forEach(e -> rows.add(List.of(e.getKey(), Math.round(e.getValue()) + "米")));
		return rows;
	}

	/** The first width columns of each row plus its distance ("123米"), nearest first. */
	private static List<List<String>> near(List<List<String>> rows, int latCol, int width, double lat, double lng) {
		List<List<String>> out = new ArrayList<>();
		for (List<String> r : rows) {
			List<String> o = new ArrayList<>(r.subList(0, width));
			o.add(Math.round(metres(lat, lng, num(r.get(latCol)), num(r.get(latCol + 1)))) + "米");
			out.add(o);
		}
		out.sort(Comparator.comparingDouble(o -> num(o.get(width).replace("米", ""))));
		return out;
	}

	private static List<List<String>> keyword(List<List<String>> rows, JsonObject p) {
		return rows.stream().filter(r -> matches(r, key(p, "searchKey"))).collect(toList());
	}

	/** Name (column 1) or address (column 2) holds the key. */
	private static boolean matches(List<String> row, String key) {
		return row.get(1).contains(key) || row.get(2).contains(key);
	}

	private Line line(String name) {
		for (Line l : data.lines)
			if (l.name.equals(name))
				return l;
		throw new Fail("-1", "没有找到线路：" + name);
	}

	private static List<List<String>> stops(Line l, int type) {
		return type == 2 ? l.down : l.up;
	}

	private List<List<String>> allStops() {
		List<List<String>> all = new ArrayList<>();
		for (Line l : data.lines) {
			all.addAll(l.up);
			all.addAll(l.down);
		}
		return all;
	}

	private Set<String> stationNames() {
		return allStops().stream().map(r -> r.get(1)).collect(toCollection(LinkedHashSet::new));
	}

	/** The first stop row with that name. */
	private List<String> station(String name) {
		for (List<String> stop : allStops())
			if (stop.get(1).equals(name))
				return stop;
		throw new Fail("-1", "没有找到站点：" + name);
	}

	private static int find(List<List<String>> stops, String name) {
		for (int i = 0; i < stops.size(); i++)
			if (stops.get(i).get(1).equals(name))
				return i;
		return -1;
	}

	private static int idx(List<String> stop) {
		return Integer.parseInt(stop.get(2));
	}

	private static List<List<String>> columns(List<List<String>> rows, int... cols) {
		List<List<String>> out = new ArrayList<>();
		for (List<String> r : rows) {
			List<String> o = new ArrayList<>();
			for (int c : cols)
				o.add(r.get(c));
			out.add(o);
		}
		return out;
	}

	private static Map<String, Object> list(List<List<String>> rows, String... meta) {
		return map("meta", List.of(meta), "data", rows);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String key(JsonObject o, String key) {
		String s = str(o, key);
		return s == null ? "" : s.trim();
	}

	private static int type(JsonObject p) {
		return "2".equals(str(p, "type")) ? 2 : 1;
	}

	private static double num(JsonObject p, String key) {
		if (str(p, key) == null)
			throw new Fail("-1", "缺少参数：" + key);
		return num(str(p, key));
	}

	private static double num(String s) {
		return Double.parseDouble(s);
	}

	private static double metres(List<String> a, List<String> b) {
		return metres(num(a.get(3)), num(a.get(4)), num(b.get(3)), num(b.get(4)));
	}

	/** Haversine distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
