/*
 * Holds the bicycle rental reply: result wraps a List with meta, a string list, and data, a list
 * of string rows.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseBicycleRental extends ResponseBaseData {

    public Result result;

    public static class Result {
        public List list;
    }

    public static class List {
        public ArrayList<String> meta;
        public ArrayList<ArrayList<String>> data;
    }

}
