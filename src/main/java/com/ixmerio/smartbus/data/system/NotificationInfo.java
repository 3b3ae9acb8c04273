package com.ixmerio.smartbus.data.system;

import java.util.ArrayList;

/**
 * Plain holder for one tracked station's notification state; nothing validated here.
 */
public class NotificationInfo {
	public String serviceUrl;//服务器地址
	public boolean alive;//是否在跟踪
	public int stationIndex;//在哪个序号
	public String lineName;//路线名字
	public String stationId;//站点Id
	public String stationName;//站点名字
	public ArrayList<Integer> indexList;//所有的站点序号
	public int type;//通知栏类型
}
