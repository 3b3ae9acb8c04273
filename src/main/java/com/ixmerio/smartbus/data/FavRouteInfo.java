/*
 * One favourite route; isEquals matches when both the start and end names are equal.
 */
package com.ixmerio.smartbus.data;

public class FavRouteInfo {
	public String startStationName = "";
	public String endStationName = "";
	
	public boolean isEquals(FavRouteInfo info) {
		return info.startStationName.equals(startStationName) && info.endStationName.equals(endStationName);
	}
}
