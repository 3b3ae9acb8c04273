/*
 * Converts dp to screen pixels.
 */
package com.ixmerio.oxygen.util;

import android.content.Context;

public class Utils {
	/**
	 * dp to pixels by the screen density, rounded.
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * density + 0.5f);
	}
}
