package com.valtano.slidingmenu.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

/**
 * FragmentActivity with a menu behind its content. Both live in one FrameLayout (behind view below,
 * content above), so findViewById finds views of both and fragments go into containers in either.
 * Showing the menu slides the content right by MENU_WIDTH of the screen; a tap on the content strip
 * left visible slides it back.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	/** Part of the width the menu uncovers. */
	public static final float MENU_WIDTH = 0.8f;
	private FrameLayout root, behind, above;
	private View shade;
	private boolean menuShowing;

	private void ensureFrame() {
		if (root != null) return;
		root = new FrameLayout(this);
		behind = new FrameLayout(this);
		above = new FrameLayout(this);
		shade = new View(this);
		shade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		root.addView(behind, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.addView(above, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.addView(shade, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The slide depends on the width, known only once laid out.
		root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				applyState();
			}
		});
		applyState();
		super.setContentView(root);
	}

	private void applyState() {
		float x = menuShowing ? root.getWidth() * MENU_WIDTH : 0;
		above.setTranslationX(x);
		shade.setTranslationX(x);
		behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		shade.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
	}

	private void setInto(FrameLayout holder, View view) {
		holder.removeAllViews();
		holder.addView(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		ensureFrame();
		setInto(above, getLayoutInflater().inflate(layoutResID, above, false));
	}

	@Override
	public void setContentView(View view) {
		ensureFrame();
		setInto(above, view);
	}

	public void setBehindContentView(int layoutResID) {
		ensureFrame();
		setInto(behind, getLayoutInflater().inflate(layoutResID, behind, false));
	}

	public void setBehindContentView(View view) {
		ensureFrame();
		setInto(behind, view);
	}

	public void showMenu() {
		ensureFrame();
		menuShowing = true;
		applyState();
	}

	public void showContent() {
		ensureFrame();
		menuShowing = false;
		applyState();
	}

	public void toggle() {
		if (menuShowing) showContent(); else showMenu();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}
}
