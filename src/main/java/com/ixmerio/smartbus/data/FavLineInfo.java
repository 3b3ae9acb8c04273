/*
 * One favourite line; isEquals matches only when line name, start-end text and station name are
 * all equal, and the fields start as empty strings.
 */
package com.ixmerio.smartbus.data;

public class FavLineInfo {
	public String lineName = "";
	public String stationName = "";
	public String startStation_endStation = "";
	
	public boolean isEquals(FavLineInfo info) {
		return info.lineName.equals(lineName) && 
				info.startStation_endStation.equals(startStation_endStation) && 
				info.stationName.equals(stationName);
	}
}
