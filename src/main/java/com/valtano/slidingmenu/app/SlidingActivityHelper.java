/*
 * build makes the frame once, set fills its menu or content half, and show records which half is
 * visible. applyState turns that flag into the content's slide and the visibility of menu and
 * shade. It runs again after every layout change, because the slide needs the frame's width.
 */
package com.valtano.slidingmenu.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

/**
 * The frame both sliding activities hand their views to: the menu behind, the content above, in
 * one FrameLayout, so findViewById finds views of both and fragments go into containers in either.
 * Showing the menu slides the content right by MENU_WIDTH of the screen; a tap on the content strip
 * left visible slides it back.
 */
class SlidingActivityHelper {
	/** Part of the width the menu uncovers. */
	static final float MENU_WIDTH = 0.8f;
	private final Activity activity;
	private FrameLayout root, behind, above;
	private View shade;
	private boolean menuShowing;

	SlidingActivityHelper(Activity activity) {
		this.activity = activity;
	}

	/** Builds the frame on first use and returns it then, for the activity to show; else null. */
	FrameLayout build() {
		// Later calls return null, so the activity installs the frame only once.
		if (root != null) return null;
		root = new FrameLayout(activity);
		behind = new FrameLayout(activity) {
			// The menu is as wide as the part the slid content uncovers.
			@Override
			protected void onMeasure(int widthSpec, int heightSpec) {
				// Example: a 1080px wide frame gives an 864px menu, measured EXACTLY, whatever the
				// menu layout asks for.
				int width = (int) (MeasureSpec.getSize(widthSpec) * MENU_WIDTH);
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			}
		};
		above = new FrameLayout(activity);
		shade = new View(activity);
		shade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(false);
			}
		});
		root.addView(behind, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.addView(above, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The shade is added last, so it sits above the content and catches taps there while the
		// menu shows.
		root.addView(shade, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The slide depends on the width, known only once laid out.
		root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				applyState();
			}
		});
		// Before the first layout the width is 0, so the content starts unshifted either way.
		applyState();
		return root;
	}

	private void applyState() {
		// At 1080px the content moves 864px right, leaving a 216px strip that the moved shade
		// covers.
		float x = menuShowing ? root.getWidth() * MENU_WIDTH : 0;
		above.setTranslationX(x);
		shade.setTranslationX(x);
		// INVISIBLE rather than GONE keeps the menu measured and laid out while it is closed.
		behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		shade.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
	}

	/** Puts the view, or the layout inflated into place, as the content or as the menu. */
	void set(boolean menu, View view, int layoutResID) {
		FrameLayout holder = menu ? behind : above;
		// Inflated against the holder without attaching, so the layout's FrameLayout parameters
		// apply.
		if (view == null)
			view = activity.getLayoutInflater().inflate(layoutResID, holder, false);
		// A second call replaces the earlier view instead of stacking on top of it.
		holder.removeAllViews();
		holder.addView(view);
	}

	void show(boolean menu) {
		menuShowing = menu;
		applyState();
	}

	boolean isMenuShowing() {
		return menuShowing;
	}
}
