/*
 * Holds one city's favourite stations; contains scans with FavStationInfo.isEquals, so duplicates
 * are judged by name alone.
 */
package com.ixmerio.smartbus.data;

import java.util.ArrayList;

public class FavStationData {
	public String cityName;
	public ArrayList<FavStationInfo> list;

	public boolean contains(FavStationInfo info) {
		for (FavStationInfo tmp : list) {
			if (tmp.isEquals(info)) {
				return true;
			}
		}
		return false;
	}
	
}
