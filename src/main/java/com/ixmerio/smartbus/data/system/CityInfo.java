package com.ixmerio.smartbus.data.system;

/**
 * Plain holder for one city entry; public fields, nothing validated.
 */
public class CityInfo {
	public String cityName;//城市名字
	public String cityNumber;//城市编号
	public String serviceUrl;//服务地址
}
