/*
 * A background service that polls for the user's bus-arrival alert and keeps the home-screen
 * widget's weather and alert text current. onCreate creates the Network and makes the service its
 * listener, then starts RefreshThread and registers a receiver. The thread calls getNotification
 * each interval, and the receiver asks for weather on screen-on or a city change. Both replies
 * arrive in networkSuccess, which tells them apart by worker-thread name, stores the result in
 * MyApplication and redraws the widget. An arrival close enough triggers alert. The static
 * instance lets BusWidget request weather.
 */
package com.ixmerio.smartbus;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixmerio.oxygen.net.Network;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.util.AndroidUtils;
import com.ixmerio.oxygen.util.TimeUtil;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.data.MessageInfo;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseArriveInfo;
import com.ixmerio.smartbus.data.system.NotificationInfo;
import com.ixmerio.smartbus.data.system.WeatherInfoBaidu;

public class BusService extends Service implements Network.NetworkListener {

	/**
	 * A system property can override this URL. getWeatherInfo rewrites its location parameter, so
	 * the city is put in only if the URL contains "location=".
	 */
	private String weatherServer = System.getProperty("smartbus.weather_url", "http://api.map.baidu.com/telematics/v3/weather?location=%E8%8A%9C%E6%B9%96&output=json&ak=YOUR_BAIDU_AK");
	private BroadcastReceiver receiver;
	/**
	 * Indexed by the saved interval setting; index 2 sleeps 45000 ms between polls.
	 */
	int[] intervals = new int[] { 15000, 30000, 45000, 60000 };// 15s 30s 45s 60s

	int[] stations = new int[] { 1, 2, 3 };

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {

		Log.e("BusService", "onCreate");
		instance = this;
		// The network exists before init starts the polling thread, which uses it at once.
		network = new Network();
		network.addNetworkListener(this);
		init();
		registReceiver();
		if (MyApplication.getCityInfo() != null) {
			getWeatherInfo();
		}
	}

	RefreshThread refreshThread;

	public static BusService instance;

	public void getWeatherInfo() {

		if (MyApplication.getCityInfo() != null) {
			// Replaces everything from "location=" up to the next "&" with the city name, which
			// Uri.encode percent-encodes for the query.
			String url = weatherServer.replaceFirst("location=[^&]*",
					"location=" + Uri.encode(MyApplication.getCityInfo().cityName));
			// The last argument names the worker thread, and networkSuccess uses that name to
			// route the reply.
			network.startwork(url, null, WeatherInfoBaidu.class, "weatherInfo");
		}
	}

	/**
	 * Locks the service, which onDestroy also locks, so a poll never runs on a network being torn
	 * down.
	 */
	public synchronized void getNotification() {

		if (MyApplication.getCityInfo() != null) {
			NotificationInfo info = MyApplication.getNotificationInfo();
			// Nothing is requested when no alert is set or it is not alive, nor once onDestroy
			// has let the network go.
			if (info == null || !info.alive || network == null) {
				return;
			}
			// The request body is built from the saved alert's line, station and type, and it goes
			// to the URL stored with that alert.
			String param = PackageData.getArriveInfo(info.lineName, info.stationId, info.type);
			network.startwork(info.serviceUrl, param, ResponseArriveInfo.class, "notificationInfo");
		}
	}

	private AppWidgetManager appManager;
	private ComponentName thisWidget;

	@Override
	public void onDestroy() {

		// The polling thread stops after its current sleep, once it sees alive is false. A poll
		// under way ends first: getNotification holds the same lock.
		synchronized (this) {
			refreshThread.kill();
			network.destroy();
			network = null;
		}
		unregisterReceiver(receiver);
		super.onDestroy();
		Log.e("BusService", "onDestroy");
	}

	public void init() {

		appManager = AppWidgetManager.getInstance(this);
		thisWidget = new ComponentName(this, BusWidget.class);
		refreshThread = new RefreshThread();
		refreshThread.start();
	}

	public void setWeatherData() {

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
		WeatherInfoBaidu weatherInfo = MyApplication.weatherInfo;
		if (weatherInfo != null) {
			views.setImageViewResource(R.id.imageView1,
					weatherInfo.getResults().get(0).getWeather_data().get(0).getDayResId());
			views.setTextViewText(R.id.day1, TimeUtil.getWeekOfDate());
			views.setTextViewText(R.id.weather1, weatherInfo.getResults().get(0).getWeather_data().get(0).getWeather());
			views.setTextViewText(R.id.temperature1, weatherInfo.getResults().get(0).getWeather_data().get(0)
					.getTemperature());
			appManager.updateAppWidget(thisWidget, views);
		}
	}

	public void setNotificationData() {

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
		NotificationInfo notificationInfo = MyApplication.getNotificationInfo();
		if (notificationInfo == null) {
			views.setTextViewText(R.id.info, "到站提醒");
			views.setTextViewText(R.id.lineName, "线路：未设置");
			views.setTextViewText(R.id.stationName, "站点：未设置");
		} else {
			// Relies on networkSuccess having stored arriveInfo just before this call.
			views.setTextViewText(R.id.info, "到站提醒 " + MyApplication.arriveInfo.result.distance + "米");
			views.setTextViewText(R.id.lineName, "线路：" + notificationInfo.lineName);
			views.setTextViewText(R.id.stationName, "站点：" + notificationInfo.stationName);
			appManager.updateAppWidget(thisWidget, views);
			int busIndex = MyApplication.arriveInfo.result.index;
			// Example: stationIndex 5 with the station setting 1 gives 5 - 2 = 3. A negative
			// result is clamped to the first stop.
			int objStation = notificationInfo.stationIndex - (MyApplication.getSystemInfo().station + 1);// 提前一站报警
			if (objStation < 0) {
				objStation = 0;
			}
			int objStationIndex = notificationInfo.indexList.get(objStation);
			Log.e("alert ？", "busIndex＝" + busIndex + " objStationIndex=" + objStationIndex);
			// The check runs on each successful poll, so the alert repeats on each poll while
			// busIndex stays at or past the threshold.
			if (busIndex >= objStationIndex) {
				String message = notificationInfo.lineName + "即将到达" + notificationInfo.stationName + "（约"
						+ MyApplication.arriveInfo.result.distance + "米）";
				alert(message);
			}
		}
	}

	private void alert(String message) {

		// 响
		if (MyApplication.getSystemInfo().warn == 0) {
			AndroidUtils.setMax(getApplicationContext());
			AndroidUtils.playVoice(getApplicationContext(), R.raw.sound);
		} else {
			AndroidUtils.Vibrate(getApplicationContext(), 1000);
		}
		MessageInfo info = new MessageInfo();
		info.title = message;
		info.time = TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
		// The newest message goes to the front of the list, and then the whole list is saved.
		MyApplication.getMessageData().list.add(0, info);
		MyApplication.saveMessageData();
	}

	private void registReceiver() {

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				Log.e("action", action);
				if (action.equals(Intent.ACTION_SCREEN_ON)) {
					if (MyApplication.getCityInfo() != null) {
						getWeatherInfo();
					}
				} else if (action.equals(MyApplication.ACTION_CHANGECITY)) {
					getWeatherInfo();
				} else if (action.equals(MyApplication.ACTION_WIDGET_WEATHER)) {
					// The receiver is not an activity, so starting one needs the new-task flag.
					// The "type" extra passes weather or alert to HomeActivity.
					Intent i = new Intent(instance.getApplicationContext(), HomeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("type", "weather");
					startActivity(i);
				} else if (action.equals(MyApplication.ACTION_WIDGET_ALERT)) {
					Intent i = new Intent(instance.getApplicationContext(), HomeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("type", "alert");
					startActivity(i);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(MyApplication.ACTION_CHANGECITY);
		filter.addAction(MyApplication.ACTION_WIDGET_WEATHER);
		filter.addAction(MyApplication.ACTION_WIDGET_ALERT);
		registerReceiver(receiver, filter);
	}

	@Override
	public void networkSuccess(NetworkMessage message) {

		// The thread name is the tag given to startwork.
		if (message.netWorkThread.getName().equals("weatherInfo")) {
			WeatherInfoBaidu weatherInfo = (WeatherInfoBaidu) message.obj;
			if (weatherInfo != null) {
				MyApplication.weatherInfo = weatherInfo;
				setWeatherData();
				Intent intent = new Intent(MyApplication.ACTION_WEATHER);
				sendBroadcast(intent);
			}
		} else if (message.netWorkThread.getName().equals("notificationInfo")) {
			ResponseArriveInfo info = (ResponseArriveInfo) message.obj;
			// A reply with its error set is dropped, and the previous arriveInfo stays.
			if (info != null && info.error == null) {
				MyApplication.arriveInfo = info;
				setNotificationData();
			}
		}
	}

	@Override
	public void networkError(NetworkMessage message) {

		// Failures are only logged; the next poll or screen-on tries again.
		Log.e("service", message.error + "");
	}

	private Network network;

	class RefreshThread extends Thread {

		/**
		 * alive ends the loop. running only skips the poll, so a paused thread keeps sleeping and
		 * can resume through go.
		 */
		public volatile boolean alive;// 是否活动的

		public volatile boolean running;// 是否运行

		{
			alive = true;
			running = true;
		}

		public void kill() {

			alive = false;
			running = false;
		}

		public void go() {

			running = true;
		}

		public void pause() {

			running = false;
		}

		@Override
		public void run() {

			// Polls before sleeping, so the first request goes out at once. The interval is read
			// again on each pass, so a settings change applies from the next sleep.
			while (alive) {
				if (running) {
					getNotification();
				}
				try {
					int index = MyApplication.getSystemInfo().interval;
					Thread.sleep(intervals[index]);
				} catch (Exception e) {
				}
			}
		}
	}
}
