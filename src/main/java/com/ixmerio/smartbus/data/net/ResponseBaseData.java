/*
 * Shared parent of every reply type here, holding only the error part.
 */
package com.ixmerio.smartbus.data.net;

public class ResponseBaseData {

    public static class Error {
        public String code;
        public String message;
    }

    public Error error;

}
