/*
 * Holds the searchRoute reply, nested three levels deep. Each RouteItem lists OneStationItem
 * entries, and each of those lists the LineInfos at that station, with lineName, time and stations
 * all stored as strings.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseRouteInfo extends ResponseBaseData {

    public Result result;

    public static class Result {
        public ArrayList<RouteItem> routelist;
    }

    public static class RouteItem {
        public String startStationName;
        public ArrayList<OneStationItem> list;
    }

    public static class OneStationItem {
        public String stationName;
        public ArrayList<LineInfos> lineInfo;
    }

    public static class LineInfos {
        public String lineName;
        public String time;
        public String stations;
    }

}
