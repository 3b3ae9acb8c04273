/*
 * Receives the wheel with its old and new item indexes, not the items' values.
 */
package com.valtano.wheelview;

/**
 * Told each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
