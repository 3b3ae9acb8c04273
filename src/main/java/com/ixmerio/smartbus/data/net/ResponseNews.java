/*
 * Holds the getNews reply: one page of meta/data rows, together with the page counters currPage
 * and totalPage as ints.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseNews extends ResponseBaseData{

    public Result result;

    public static class List {
        public ArrayList<String> meta;
        public ArrayList<ArrayList<String>> data;
    }

    public static class Result {
        public int currPage;
        public int totalPage;
        public List list;
    }


}
