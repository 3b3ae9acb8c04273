/*
 * Holds app-wide state in static fields and persists it as JSON strings in one private
 * SharedPreferences file, reading each value lazily on first access and writing it back with a
 * synchronous commit. Settings, notification info and messages are stored under fixed keys.
 * Favourites and history are stored per city, under the current city name plus a suffix, and their
 * getters reload whenever the cached object belongs to a different city than getCityInfo()
 * reports. Every static accessor reaches preferences through instance, so onCreate must have run
 * in the same process first. onCreate also sets up AppData, the image loader and a default city,
 * then starts BusService, which onTerminate stops.
 */
package com.ixmerio.smartbus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.ixmerio.oxygen.AppData;
import com.ixmerio.oxygen.util.CheckUtil;
import com.ixmerio.oxygen.util.ImageLoaderFactory;
import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.smartbus.data.FavLineData;
import com.ixmerio.smartbus.data.FavRouteData;
import com.ixmerio.smartbus.data.FavStationData;
import com.ixmerio.smartbus.data.HistoryLineData;
import com.ixmerio.smartbus.data.HistoryStationData;
import com.ixmerio.smartbus.data.MessageData;
import com.ixmerio.smartbus.data.net.ResponseArriveInfo;
import com.ixmerio.smartbus.data.system.CityInfo;
import com.ixmerio.smartbus.data.system.NotificationInfo;
import com.ixmerio.smartbus.data.system.SystemInfo;
import com.ixmerio.smartbus.data.system.WeatherInfoBaidu;
import com.baidu.frontia.FrontiaApplication;

import java.util.ArrayList;

public class MyApplication extends FrontiaApplication {

	public final static String ACTION_CHANGECITY = "com.ixmerio.smartbus.changeCity";
	public final static String ACTION_WEATHER = "com.ixmerio.smartbus.weather";
	public final static String ACTION_WIDGET_WEATHER = "com.ixmerio.smartbus.widget.weather";
	public final static String ACTION_WIDGET_ALERT = "com.ixmerio.smartbus.widget.alert";

	/**
	 * Set only inside onCreate. The static getters and setters below dereference it, so calling
	 * any of them while it is null throws a NullPointerException.
	 */
	public static MyApplication instance;

	/**
	 * Name of the single private preference file. Every key written in this class must stay unique
	 * within it.
	 */
	public final static String localDataName = "setting";

	// 广告的跳转URL
	public static String adurl = "";

	/**
	 * In-memory caches of the stored objects; null means not loaded yet. For cityInfo and
	 * notificationInfo, null can also mean nothing is stored, so each later call reads preferences
	 * again.
	 */
	private static CityInfo cityInfo;
	private static SystemInfo systemInfo;
	private static NotificationInfo notificationInfo;
	private static FavLineData favLineData;
	private static FavStationData favStationData;
	private static FavRouteData favRouteData;
	private static HistoryLineData historyLineData;
	private static HistoryStationData historyStationData;
	private static MessageData messageData;

	/**
	 * Kept in memory only and never persisted here, so both reset to 0 on each process start.
	 */
	public static double lat = 0;
	public static double lng = 0;
	public static ResponseArriveInfo arriveInfo = null;
	public static WeatherInfoBaidu weatherInfo = null;

	public LatLng zeroLatLng = new LatLng(0, 0);

	/**
	 * Loads the city once and, on that first load, also copies its serviceUrl into
	 * AppData.service_url. A later call with a filled cache leaves service_url untouched. When
	 * nothing is stored, it returns null.
	 */
	public static CityInfo getCityInfo() {
		if (cityInfo == null) {
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			String value = data.getString("cityInfo", null);
			if (value != null) {
				cityInfo = JsonUtil.getObjectFromJson(value, CityInfo.class);
				AppData.service_url = cityInfo.serviceUrl;
			}
		}

		return cityInfo;
	}

	/**
	 * Replaces the cache before writing, so readers see the new city even if serialization yields
	 * null and nothing is saved. AppData.service_url is not changed here. Per-city caches are not
	 * cleared; their getters detect the new name on their next call.
	 */
	public static void setCityInfo(CityInfo c) {
		cityInfo = c;
		String value = JsonUtil.getJsonFromObject(cityInfo);
		if (value != null) {
			SharedPreferences data = instance.getSharedPreferences(
					localDataName, MODE_PRIVATE);
			Editor editor = data.edit();
			editor.putString("cityInfo", value);
			editor.commit();
		}
	}

	/**
	 * Unlike the city getter, this never returns null for a missing key. It falls back to a fresh
	 * SystemInfo, which stays unsaved until setSystemInfo is called.
	 */
	public static SystemInfo getSystemInfo() {
		if (systemInfo == null) {
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			String value = data.getString("systemInfo", null);
			if (value != null) {
				systemInfo = JsonUtil.getObjectFromJson(value, SystemInfo.class);
			} else {
				systemInfo = new SystemInfo();
			}
		}

		return systemInfo;
	}

	public static void setSystemInfo(SystemInfo s) {
		systemInfo = s;
		String value = JsonUtil.getJsonFromObject(systemInfo);
		if (value != null) {
			SharedPreferences data = instance.getSharedPreferences(
					localDataName, MODE_PRIVATE);
			Editor editor = data.edit();
			editor.putString("systemInfo", value);
			editor.commit();
		}
	}

	public static NotificationInfo getNotificationInfo() {
		if (notificationInfo == null) {
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			String value = data.getString("notificationInfo", null);
			if (value != null) {
				notificationInfo = JsonUtil.getObjectFromJson(value,
						NotificationInfo.class);
			}
		}

		return notificationInfo;
	}

	/**
	 * Passing null removes the key, so a fresh process gets null back from getNotificationInfo. A
	 * non-null object is written only when its JSON is non-empty; otherwise the old stored value
	 * stays.
	 */
	public static void setNotificationInfo(NotificationInfo s) {
		notificationInfo = s;
		if (notificationInfo == null) {
			SharedPreferences data = instance.getSharedPreferences(
					localDataName, MODE_PRIVATE);
			Editor editor = data.edit();
			editor.remove("notificationInfo");
			editor.commit();
		} else {
			String value = JsonUtil.getJsonFromObject(notificationInfo);
			if (!CheckUtil.stringisEmpty(value)) {
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				Editor editor = data.edit();
				editor.putString("notificationInfo", value);
				editor.commit();
			}
		}
	}

	/**
	 * Returns null when no city or an empty city name is set. Example: the cache holds data for
	 * city A and the user switches to B. The names differ, so key "BfavLineData" is read; if it is
	 * absent, an empty list tagged "B" is created. The A object is dropped unsaved, so edits to it
	 * must be saved before the switch.
	 */
	public static FavLineData getFavLineData() {
		CityInfo c = getCityInfo();
		if (c == null || CheckUtil.stringisEmpty(c.cityName)) {
			return null;
		}

		if (favLineData == null) {
			String key = c.cityName + "favLineData";
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			String value = data.getString(key, null);
			if (value != null) {
				favLineData = JsonUtil.getObjectFromJson(value, FavLineData.class);
			} else {
				favLineData = new FavLineData();
				favLineData.cityName = c.cityName;
				favLineData.list = new ArrayList<>();
			}
		} else {
			// Assumes the cached object carries a non-null cityName; both creation paths here set
			// it from the current city.
			if (!favLineData.cityName.equals(c.cityName)) {
				String key = c.cityName + "favLineData";
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				String value = data.getString(key, null);
				if (value != null) {
					favLineData = JsonUtil.getObjectFromJson(value,
							FavLineData.class);
				} else {
					favLineData = new FavLineData();
					favLineData.cityName = c.cityName;
					favLineData.list = new ArrayList<>();
				}
			}
		}

		return favLineData;
	}

	/**
	 * The key is built from the current cityInfo, not from favLineData.cityName. Call this while
	 * the city the data was loaded for is still current, or it lands under the wrong city's key.
	 * Nothing happens before the first getFavLineData.
	 */
	public static void saveFavLineData() {
		if (favLineData != null) {
			String value = JsonUtil.getJsonFromObject(favLineData);
			Log.e("save", "FavLineData=" + value);
			if (value != null) {
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				Editor editor = data.edit();
				String key = cityInfo.cityName + "favLineData";
				editor.putString(key, value);
				editor.commit();
			}
		}
	}

	/**
	 * Same per-city load-or-create pattern as getFavLineData, using the suffix "favStationData".
	 */
	public static FavStationData getFavStationData() {
		CityInfo c = getCityInfo();
		if (c == null || CheckUtil.stringisEmpty(c.cityName)) {
			return null;
		}

		if (favStationData == null) {
			String key = c.cityName + "favStationData";
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			String value = data.getString(key, null);
			if (value != null) {
				favStationData = JsonUtil.getObjectFromJson(value,
						FavStationData.class);
			} else {
				favStationData = new FavStationData();
				favStationData.cityName = c.cityName;
				favStationData.list = new ArrayList<>();
			}
		} else {
			if (!favStationData.cityName.equals(c.cityName)) {
				String key = c.cityName + "favStationData";
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				String value = data.getString(key, null);
				if (value != null) {
					favStationData = JsonUtil.getObjectFromJson(value,
							FavStationData.class);
				} else {
					favStationData = new FavStationData();
					favStationData.cityName = c.cityName;
					favStationData.list = new ArrayList<>();
				}
			}
		}

		return favStationData;
	}

	/**
	 * Uses the same rule as saveFavLineData: the key comes from the city current at save time.
	 */
	public static void saveFavStationData() {
		if (favStationData != null) {
			String value = JsonUtil.getJsonFromObject(favStationData);
			Log.e("save", "FavStationData=" + value);
			if (value != null) {
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				Editor editor = data.edit();
				String key = cityInfo.cityName + "favStationData";
				editor.putString(key, value);
				editor.commit();
			}
		}
	}

	/**
	 * Same per-city pattern, using the suffix "favRouteData". Only an unchanged city name keeps
	 * the cached list.
	 */
	public static FavRouteData getFavRouteData() {
		CityInfo c = getCityInfo();
		if (c == null || CheckUtil.stringisEmpty(c.cityName)) {
			return null;
		}

		if (favRouteData == null) {
			String key = c.cityName + "favRouteData";
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			String value = data.getString(key, null);
			if (value != null) {
				favRouteData = JsonUtil.getObjectFromJson(value,
						FavRouteData.class);
			} else {
				favRouteData = new FavRouteData();
				favRouteData.cityName = c.cityName;
				favRouteData.list = new ArrayList<>();
			}
		} else {
			if (!favRouteData.cityName.equals(c.cityName)) {
				String key = c.cityName + "favRouteData";
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				String value = data.getString(key, null);
				if (value != null) {
					favRouteData = JsonUtil.getObjectFromJson(value,
							FavRouteData.class);
				} else {
					favRouteData = new FavRouteData();
					favRouteData.cityName = c.cityName;
					favRouteData.list = new ArrayList<>();
				}
			}
		}

		return favRouteData;
	}

	/**
	 * Writes under the current city's "favRouteData" key. Call it before switching cities to keep
	 * pending edits.
	 */
	public static void saveFavRouteData() {
		if (favRouteData != null) {
			String value = JsonUtil.getJsonFromObject(favRouteData);
			Log.e("save", "FavRouteData=" + value);
			if (value != null) {
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				Editor editor = data.edit();
				String key = cityInfo.cityName + "favRouteData";
				editor.putString(key, value);
				editor.commit();
			}
		}
	}

	/**
	 * Same per-city pattern, using the suffix "historyLineData". An empty list is created, not
	 * saved, when no entry exists.
	 */
	public static HistoryLineData getHistoryLineData() {
		CityInfo c = getCityInfo();
		if (c == null || CheckUtil.stringisEmpty(c.cityName)) {
			return null;
		}

		if (historyLineData == null) {
			String key = c.cityName + "historyLineData";
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			String value = data.getString(key, null);
			if (value != null) {
				historyLineData = JsonUtil.getObjectFromJson(value,
						HistoryLineData.class);
			} else {
				historyLineData = new HistoryLineData();
				historyLineData.cityName = c.cityName;
				historyLineData.list = new ArrayList<>();
			}
		} else {
			if (!historyLineData.cityName.equals(c.cityName)) {
				String key = c.cityName + "historyLineData";
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				String value = data.getString(key, null);
				if (value != null) {
					historyLineData = JsonUtil.getObjectFromJson(value,
							HistoryLineData.class);
				} else {
					historyLineData = new HistoryLineData();
					historyLineData.cityName = c.cityName;
					historyLineData.list = new ArrayList<>();
				}
			}
		}

		return historyLineData;
	}

	/**
	 * Saves history lines under the current city's key. Nothing happens until the getter has
	 * filled the cache.
	 */
	public static void saveHistoryLineData() {
		if (historyLineData != null) {
			String value = JsonUtil.getJsonFromObject(historyLineData);
			Log.e("save", "HistoryLineData=" + value);
			if (value != null) {
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				Editor editor = data.edit();
				String key = cityInfo.cityName + "historyLineData";
				editor.putString(key, value);
				editor.commit();
			}
		}
	}

	/**
	 * Same per-city pattern, using the suffix "historyStationData".
	 */
	public static HistoryStationData getHistoryStationData() {
		CityInfo c = getCityInfo();
		if (c == null || CheckUtil.stringisEmpty(c.cityName)) {
			return null;
		}

		if (historyStationData == null) {
			String key = c.cityName + "historyStationData";
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			String value = data.getString(key, null);
			if (value != null) {
				historyStationData = JsonUtil.getObjectFromJson(value,
						HistoryStationData.class);
			} else {
				historyStationData = new HistoryStationData();
				historyStationData.cityName = c.cityName;
				historyStationData.list = new ArrayList<>();
			}
		} else {
			if (!historyStationData.cityName.equals(c.cityName)) {
				String key = c.cityName + "historyStationData";
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				String value = data.getString(key, null);
				if (value != null) {
					historyStationData = JsonUtil.getObjectFromJson(value,
							HistoryStationData.class);
				} else {
					historyStationData = new HistoryStationData();
					historyStationData.cityName = c.cityName;
					historyStationData.list = new ArrayList<>();
				}
			}
		}

		return historyStationData;
	}

	/**
	 * Saves station history under the current city's key. It follows the same timing rule as the
	 * other save methods.
	 */
	public static void saveHistoryStationData() {
		if (historyStationData != null) {
			String value = JsonUtil.getJsonFromObject(historyStationData);
			Log.e("save", "HistoryStationData=" + value);
			if (value != null) {
				SharedPreferences data = instance.getSharedPreferences(
						localDataName, MODE_PRIVATE);
				Editor editor = data.edit();
				String key = cityInfo.cityName + "historyStationData";
				editor.putString(key, value);
				editor.commit();
			}
		}
	}

	/**
	 * Messages are global rather than per city, under the fixed key "messageData". A missing entry
	 * yields a new, unsaved MessageData.
	 */
	public static MessageData getMessageData() {
		if (messageData == null) {
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			String value = data.getString("messageData", null);
			if (value != null) {
				messageData = JsonUtil.getObjectFromJson(value, MessageData.class);
			} else {
				messageData = new MessageData();
			}
		}

		return messageData;
	}

	/**
	 * Writes the cached messages under the global key. It should follow getMessageData, which
	 * onCreate calls, so the cache is filled.
	 */
	public static void saveMessageData() {
		String value = JsonUtil.getJsonFromObject(messageData);
		if (value != null) {
			SharedPreferences data = instance.getSharedPreferences(localDataName,
					MODE_PRIVATE);
			Editor editor = data.edit();
			editor.putString("messageData", value);
			editor.commit();
		}
	}

	/**
	 * Finds the name of this process by matching its pid against the running processes. It returns
	 * "" when none match.
	 */
	public String getCurrentProcessName() {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}

		return "";
	}

	@Override
	public void onCreate() {
		// Runs the parent class's setup before any of this class's own initialisation.
		super.onCreate();

		try {
			String currentProcessName = getCurrentProcessName();
			// Flags 0 asks only for basic package data. The catch below handles
			// NameNotFoundException, which leaves instance unset.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);

			Log.e("====================", "application create ＝" + currentProcessName);

			// Only the main process, whose name equals the package name, sets "instance", the
			// default city and the service. Any other process of this app skips all of this and
			// leaves "instance" null. If getCurrentProcessName finds no match it returns "", which also
			// skips this block.
			if (currentProcessName.equals(packageInfo.packageName)) {

				instance = MyApplication.this;
				
				// The system property wins over the built-in address. If a city is already stored,
				// the getCityInfo call further down loads it and overwrites this with that city's
				// serviceUrl. With no stored city, this value stays, because setCityInfo does not
				// touch service_url.
				AppData.service_url = System.getProperty("smartbus.service_url", "http://203.0.113.10:8980/SmartBusServer/Main");
				// Set unconditionally on every start of the main process.
				AppData.isDebug = true;

				// 配置Imageloader
				ImageLoaderFactory.initImageLoader(getApplicationContext());

				// 設置默認城市
				CityInfo city = new CityInfo();
				city.cityName = "芜湖";
				city.cityNumber = "101220301";
				city.serviceUrl = System.getProperty("smartbus.service_url", "http://203.0.113.10:8980/SmartBusServer/Main");
				// The default is stored only when no city is, so a chosen city outlives a restart.
				if (getCityInfo() == null)
					setCityInfo(city);

				// The cache is filled now, so this returns the cached object without reading
				// preferences again.
				getCityInfo();
				getMessageData();

				// Started only after the city and message caches are filled, so the service can
				// read them through the static getters.
				Intent service = new Intent(instance, BusService.class);
				startService(service);
			}

		} catch (PackageManager.NameNotFoundException e) {
			// The exception is printed and swallowed, so startup continues without instance and
			// without the service.
			e.printStackTrace();
		}
	}

	/**
	 * Stops the BusService that onCreate started, before handing off to the parent class.
	 */
	@Override
	public void onTerminate() {
		Log.e("=============", "onTerminate");
		Intent serviceIntent = new Intent(this, BusService.class);
		this.stopService(serviceIntent);
		super.onTerminate();
	}

}
