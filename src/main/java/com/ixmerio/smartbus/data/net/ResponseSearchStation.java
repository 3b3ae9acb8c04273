/*
 * Holds the searchStation reply, whose result is a flat list of strings.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseSearchStation extends ResponseBaseData {

    public static class Result {
        public ArrayList<String> list;
    }

    public Result result;

}
