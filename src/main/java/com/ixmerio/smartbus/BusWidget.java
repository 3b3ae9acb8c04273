/*
 * A widget provider that starts BusService when the first widget is placed and wires two click
 * areas. onUpdate gives the weather and alert views pending broadcasts with private action
 * strings. onReceive re-sends them as the app's ACTION_WIDGET_* broadcasts, which BusService
 * answers by opening HomeActivity. After each update it asks a running service for weather, so the
 * new views get filled.
 */
package com.ixmerio.smartbus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class BusWidget extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {

		super.onEnabled(context);
		context.startService(new Intent(context, BusService.class));
	}

	@Override
	public void onDisabled(Context context) {

		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);
		// super.onReceive handles the standard widget actions first; these two strings match the
		// intents built in onUpdate.
		if (intent.getAction().equals("apai.widget.weather")) {
			Intent i = new Intent();
			i.setAction(MyApplication.ACTION_WIDGET_WEATHER);
			context.sendBroadcast(i);
		} else if (intent.getAction().equals("apai.widget.alert")) {
			Intent i = new Intent();
			i.setAction(MyApplication.ACTION_WIDGET_ALERT);
			context.sendBroadcast(i);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			Intent clickIntent = new Intent("apai.widget.weather");
			// Both PendingIntents use request code 0, but their actions differ, so the system
			// keeps them apart.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
			views.setOnClickPendingIntent(R.id.weather, pendingIntent);
			Intent clickIntent2 = new Intent("apai.widget.alert");
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, clickIntent2, 0);
			views.setOnClickPendingIntent(R.id.alert, pendingIntent2);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		// instance stays null until the service's onCreate; the weather reply then redraws the
		// widget through setWeatherData.
		if (BusService.instance != null) {
			BusService.instance.getWeatherInfo();
		}
	}
}
