/*
 * Runs the app's start path under Robolectric as a program rather than a check. It starts the
 * service that application startup requested, opens the home screen, and runs the splash screen
 * that home launches until the splash finishes. It then prints the visible texts of the home
 * screen and the menu and saves a picture of the home screen. Each step waits for the one before
 * it, since the splash and the weather info arrive later.
 */
package com.ixmerio.smartbus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.activity.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the stand-in server up, MyApplication created, its BusService
 * and the launcher activity started under Robolectric, the splash run through, then what the home
 * screen shows printed and drawn to target/home.png. Not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		// Application startup queued a service intent; building BusService from it and calling
		// startCommand (flags 0, start id 1) runs what the system would run.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(BusService.class, service).create().startCommand(0, 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home launches the splash screen, which is built from that intent so that it gets the
		// same extras.
		Intent splashIntent = shadowOf(home).getNextStartedActivity();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		System.out.println("Splash: adverts from " + com.ixmerio.oxygen.AppData.service_url);
		// The splash closes itself; after it finishes, the clock is moved 2.5 s on and the weather
		// info is awaited before anything is printed.
		waitFor(() -> splash.isFinishing());
		advance(2500);
		waitFor(() -> MyApplication.weatherInfo != null);
		System.out.println("Splash closed; banner " + MyApplication.adurl);
		System.out.println("== Home screen ==");
		print(home.findViewById(R.id.fragment_search), "");
		home.showMenu();
		System.out.println("== Menu ==");
		print(home.findViewById(R.id.menu_frame), "");
		// The screen goes back to the content so that the picture below shows the home screen, not
		// the open menu.
		home.showContent();
		View root = home.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, and the NATIVE graphics mode on the
		// class makes draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}

	/**
	 * Walks depth-first: a view that is not VISIBLE is skipped together with its whole subtree,
	 * and only TextViews with text are printed, in layout order.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
