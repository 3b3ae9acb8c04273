/*
 * A null-safe emptiness test; a string of spaces counts as not empty.
 */
package com.ixmerio.oxygen.util;

public class CheckUtil {
	/**
	 * True for null and "".
	 */
	public static boolean stringisEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
