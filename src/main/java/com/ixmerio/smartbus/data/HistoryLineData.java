/*
 * Holds one city's recent line names; contains compares each stored string with equals and needs
 * list to be non-null.
 */
package com.ixmerio.smartbus.data;

import java.util.ArrayList;

public class HistoryLineData {
	public String cityName;
	public ArrayList<String> list;

	public boolean contains(String lineName) {
		for (String tmp : list) {
			if (tmp.equals(lineName)) {
				return true;
			}
		}
		return false;
	}
}
