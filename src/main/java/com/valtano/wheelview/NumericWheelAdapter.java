/*
 * Computes each item from its index on demand instead of storing a list, so any range costs the
 * same memory.
 */
package com.valtano.wheelview;

/**
 * The integers min..max as wheel items, optionally formatted (e.g. "%02d").
 */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		// The range is inclusive: 1 to 12 gives 12 items. A max below min gives 0 or less, and
		// getItem then always returns null.
		return maxValue - minValue + 1;
	}

	/**
	 * The text of the item at index, null outside the range.
	 */
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
