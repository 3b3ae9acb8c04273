/*
 * Routes every content call through SlidingActivityHelper. frame() builds the shared frame on
 * first use and installs it as the real content view, then the content or menu layout goes into
 * its half of that frame.
 */
package com.valtano.slidingmenu.app;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Activity with a menu behind its content (see SlidingActivityHelper).
 */
public class SlidingActivity extends Activity {
	private final SlidingActivityHelper helper = new SlidingActivityHelper(this);

	private SlidingActivityHelper frame() {
		FrameLayout root = helper.build();
		// super skips this class's overrides, so installing the frame does not loop back into
		// frame().
		if (root != null)
			super.setContentView(root);
		return helper;
	}

	@Override
	public void setContentView(int layoutResID) {
		frame().set(false, null, layoutResID);
	}

	@Override
	public void setContentView(View view) {
		frame().set(false, view, 0);
	}

	public void setBehindContentView(int layoutResID) {
		frame().set(true, null, layoutResID);
	}

	public void setBehindContentView(View view) {
		frame().set(true, view, 0);
	}

	public void showMenu() {
		frame().show(true);
	}

	public void showContent() {
		frame().show(false);
	}

	public void toggle() {
		frame().show(!helper.isMenuShowing());
	}

	public boolean isMenuShowing() {
		return helper.isMenuShowing();
	}
}
