/*
 * Holds the getIcRecharge reply: result wraps meta, a string list, and data, a list of string
 * rows.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseIcRecharge extends ResponseBaseData {

    public static class List {
        public ArrayList<String> meta;
        public ArrayList<ArrayList<String>> data;
    }

    public static class Result {
        public List list;
    }

    public Result result;

}
