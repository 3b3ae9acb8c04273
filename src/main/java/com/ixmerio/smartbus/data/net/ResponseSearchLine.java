/*
 * Holds the searchLine reply, whose result is a flat list of strings.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseSearchLine extends ResponseBaseData {

    public Result result;

    public static class Result {
        public ArrayList<String> list;
    }

}
