/*
 * Holds one city's favourite routes; contains scans with FavRouteInfo.isEquals and needs list to
 * be non-null.
 */
package com.ixmerio.smartbus.data;

import java.util.ArrayList;

public class FavRouteData {
	public String cityName;
	public ArrayList<FavRouteInfo> list;

	public boolean contains(FavRouteInfo info) {
		for (FavRouteInfo tmp : list) {
			if (tmp.isEquals(info)) {
				return true;
			}
		}
		return false;
	}
	
}
