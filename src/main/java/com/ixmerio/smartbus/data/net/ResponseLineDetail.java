/*
 * Holds the lineDetail reply: summary fields kept as strings, plus separate up and down station
 * lists, each a list of string rows. Values such as price or interval arrive as text and need
 * parsing before any arithmetic.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseLineDetail extends ResponseBaseData {

    public static class Result {

        public String startendTime;
        public String upLine;
        public String downLine;
        public String interval;
        public String price;
        public String lineName;

        public ArrayList<ArrayList<String>> upLineStationList;
        public ArrayList<ArrayList<String>> downLineStationList;

    }

    public Result result;

}
