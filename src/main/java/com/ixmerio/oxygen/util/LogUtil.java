/*
 * Forwards each call to android.util.Log at the matching level, verbose through error, but only
 * while the shared static flag mLogout is true.
 */
package com.ixmerio.oxygen.util;

import android.util.Log;

public class LogUtil {
	public static boolean mLogout = true;
	public static void v(String tag, String msg){
		if(mLogout){
			Log.v(tag, msg);
		}
	}
	public static void d(String tag, String msg){
		if(mLogout){
			Log.d(tag, msg);
		}
	}
	public static void i(String tag, String msg){
		if(mLogout){
			Log.i(tag, msg);
		}
	}
	public static void w(String tag, String msg){
		if(mLogout){
			Log.w(tag, msg);
		}
	}
	public static void e(String tag, String msg){
		if(mLogout){
			Log.e(tag, msg);
		}
	}
}
