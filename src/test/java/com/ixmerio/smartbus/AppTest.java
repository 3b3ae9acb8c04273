/*
 * Base for the app's Robolectric tests: one server is started for the whole run and its two URLs
 * are published as system properties. The city MyApplication caches is dropped after each test.
 * waitFor and advance drive the main looper, where network answers are delivered, so subclasses
 * call waitFor after every action that starts a request.
 */
package com.ixmerio.smartbus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server from stubs/ answers on loopback, and the two URL
 * settings point MyApplication and BusService at it before the application is created.
 * TabHost runs its own code, as on a device, instead of Robolectric's stand-in tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.RealTabHost.class, AppTest.RealTabSpec.class })
public abstract class AppTest {

	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Static, so every test class in the run shares the one server started below.
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = StandInServer.start(0);
			System.setProperty("smartbus.service_url", server.serviceUrl());
			System.setProperty("smartbus.weather_url", server.weatherUrl());
		}
	}

	/** The process of a test ends with it: the city MyApplication caches goes, as its preferences do. */
	@After
	public void forgetCity() {
		ReflectionHelpers.setStaticField(MyApplication.class, "cityInfo", null);
	}

	/** Runs the main looper until the condition holds: network threads answer through it. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline. Each turn runs what is queued, checks, then sleeps 20 ms so network
		// threads can post their answers; an always-true condition just idles the looper once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Moves the main looper's clock on, running what falls due. */
	protected static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}
}
