/*
 * Holds the stationDetail reply: the station name, coordinates as strings, and a flat string list.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseStationDetail extends ResponseBaseData {

    public static class Result {
        public String stationName;
        public String lng;
        public String lat;
        public ArrayList<String> list;
    }


    public Result result;

}
