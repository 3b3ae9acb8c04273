/*
 * Holds the getCityList reply as a meta string list plus data rows of strings.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseGetCityList extends ResponseBaseData {

    public Result result;

    public static class Result {
        public List list;
    }

    /**
     * Inside this class, the name List means this nested class, so java.util.List would have to be
     * written in full.
     */
    public static class List {
        public ArrayList<String> meta;
        public ArrayList<ArrayList<String>> data;
    }

}
