/*
 * Holds the reply to getArriveInfo: the inherited error plus a single result record.
 */
package com.ixmerio.smartbus.data.net;

public class ResponseArriveInfo extends ResponseBaseData {

    public Result result;

    public static class Result {
        public String distance;
        public int index;
        public String plate;
        public String willArriveTime;
    }

}
