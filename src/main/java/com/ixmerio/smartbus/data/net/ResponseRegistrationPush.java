/*
 * Holds the registrationPush reply, whose result carries a single status string.
 */
package com.ixmerio.smartbus.data.net;

public class ResponseRegistrationPush extends ResponseBaseData{

    public Result result;

    public static class Result{
        public String status;
    }

}
