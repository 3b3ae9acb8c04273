/*
 * Holds one city's recent station names; contains compares each stored string with equals and
 * needs list to be non-null.
 */
package com.ixmerio.smartbus.data;

import java.util.ArrayList;

public class HistoryStationData {
	public String cityName;
	public ArrayList<String> list;

	public boolean contains(String stationName) {
		for (String tmp : list) {
			if (tmp.equals(stationName)) {
				return true;
			}
		}
		return false;
	}
}
