/*
 * Holds process-wide static settings read by the networking code: the default request URL used
 * when none is given, a debug switch for POST logging, and the POST connect and read timeouts in
 * milliseconds.
 */
package com.ixmerio.oxygen;

import android.os.Build;

/**
 * 里面是App的通用数据
 *
 */

public class AppData {
    public static final String localDataName = "setting";

    public static String version = "1.0";

    public static final String deviceName = Build.MODEL;

    public static final int sdk = Build.VERSION.SDK_INT;

    public static final String lineseparator = System.getProperty("line.separator");

    public static String service_url = "";

    public static boolean isDebug = false;//是否调试 默认关闭

    public static int ConnectionTime = 1000 * 20; //连接超时 默认20s
    public static int ReadTime       = 1000 * 20; //读超时    默认20s
}
