/*
 * One favourite station; two entries are equal when their names are equal.
 */
package com.ixmerio.smartbus.data;

public class FavStationInfo {
	public String stationName = "";
	
	public boolean isEquals(FavStationInfo info) {
		return info.stationName.equals(stationName);
	}
}
