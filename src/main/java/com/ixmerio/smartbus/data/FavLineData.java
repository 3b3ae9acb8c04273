/*
 * Holds one city's favourite lines; contains scans the list with FavLineInfo.isEquals and needs
 * list to be non-null.
 */
package com.ixmerio.smartbus.data;

import java.util.ArrayList;

public class FavLineData {
	public String cityName;
	public ArrayList<FavLineInfo> list;

	public boolean contains(FavLineInfo info) {
		for (FavLineInfo tmp : list) {
			if (tmp.isEquals(info)) {
				return true;
			}
		}
		return false;
	}
	
}
