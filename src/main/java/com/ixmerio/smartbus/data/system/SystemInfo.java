/*
 * Plain settings holder whose three int fields all default to 0.
 */
package com.ixmerio.smartbus.data.system;

public class SystemInfo {
	public int interval=0;//上传的时间间隔
	public int warn=0;//是否开启提醒(0为不开启,1为开启)
	public int station=0;//是否语音报站(0为不开启,1为开启)
}
