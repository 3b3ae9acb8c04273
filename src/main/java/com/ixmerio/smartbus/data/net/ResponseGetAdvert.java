/*
 * Holds the getAdvert reply: a banner URL, an integer wait in seconds, and a meta/data table laid
 * out like the other list replies.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseGetAdvert extends ResponseBaseData {

    public Result result;

    public static class List {
        public ArrayList<String> meta;
        public ArrayList<ArrayList<String>> data;
    }

    public static class Result {
        public String bannerUrl;
        public int enterAdvWaitSeconds;
        public List list;
    }

}
