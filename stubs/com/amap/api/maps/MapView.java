// Stand-in for the AMap SDK's MapView: a plain FrameLayout holding an AMap (no tiles are drawn); info windows are its children.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;


public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private boolean laidOut;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AMap getMap() {
		return map;
	}

	/** Nothing is rendered, so there is no map state to restore or save. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Nothing is rendered, so there is nothing to resume or pause. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.destroy();
	}

	/** A tap (down then up) goes to the map's marker or map click. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any finger lift counts as a tap, even at the end of a drag. AMap's MapView pans and
		// zooms on drag and pinch, which this one never does.
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
			map.tap(event.getX(), event.getY());
		return true;
	}

	/** The map counts as loaded after the first layout: onMapLoaded is posted then. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!laidOut) {
			laidOut = true;
			post(map::loaded);
		}
	}
}
