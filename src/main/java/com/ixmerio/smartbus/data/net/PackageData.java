/*
 * Builds the JSON request text for each server command. Each static method puts a fixed "cmd" name
 * into a new JSONObject, nests its arguments (if it has any) in a "params" object, and returns the
 * serialized string. The methods share no state, so they can be called in any order. If a
 * JSONException occurs, the stack trace is printed and null is returned, so callers must be ready
 * for a null request.
 */
package com.ixmerio.smartbus.data.net;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageData {
    /**
     * Commands with no arguments, like this one, getAdvert and getCategory, set only the "cmd" key
     * and send no "params" object.
     */
    public static String getCityList() {
        JSONObject root = new JSONObject();
        // text stays null unless toString is reached, so any JSONException thrown earlier ends in
        // a null return.
        String text = null;

        try {
            root.put("cmd", "getCityList");
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String getAdvert() {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "getAdvert");
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * The request looks like {"cmd":"getStationListNear","params":{"lat":...,"lng":...}}.
     */
    public static String getStationListNear(double lat, double lng) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "getStationListNear");
            JSONObject para = new JSONObject();
            // Coordinates go out as strings, not JSON numbers: lat + "" turns 24.5 into "24.5" and
            // 30.0 into "30.0". A NaN coordinate is sent as the text "NaN" instead of making put
            // throw, as put does for a non-finite double.
            para.put("lat", lat + "");
            para.put("lng", lng + "");
            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String searchStation(String stationName) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "searchStation");
            JSONObject para = new JSONObject();
            // A null stationName makes put drop the key, so params is then sent as an empty
            // object.
            para.put("stationName", stationName);

            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * The params shape is the same as in searchStation; only the cmd value differs.
     */
    public static String stationDetail(String stationName) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "stationDetail");
            JSONObject para = new JSONObject();
            para.put("stationName", stationName);

            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String searchLine(String lineName) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "searchLine");
            JSONObject para = new JSONObject();
            para.put("lineName", lineName);

            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * The params shape is the same as in searchLine; only the cmd value differs.
     */
    public static String lineDetail(String lineName) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "lineDetail");
            JSONObject para = new JSONObject();
            para.put("lineName", lineName);

            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String linePath(String lineName, int type) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "linePath");
            JSONObject para = new JSONObject();
            para.put("lineName", lineName);
            // type is put as an int, so it serializes as a JSON number, unlike the string
            // coordinates in getStationListNear.
            para.put("type", type);

            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Both the string stationId and the numeric type travel with lineName in a single params
     * object.
     */
    public static String getArriveInfo(String lineName, String stationId, int type) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "getArriveInfo");
            JSONObject para = new JSONObject();
            para.put("lineName", lineName);
            para.put("stationId", stationId);
            para.put("type", type);

            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String searchRoute(String sourceStationName, String targetStationName) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "searchRoute");
            JSONObject para = new JSONObject();
            // The argument names differ from the keys sent: sourceStationName goes under
            // "startStation" and targetStationName under "endStation".
            para.put("startStation", sourceStationName);
            para.put("endStation", targetStationName);

            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String getCategory() {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "getCategory");
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Here lat and lng are already strings and are put unchanged. categoryId is sent as
     * "subCategoryId" and name as "searchKey".
     */
    public static String getMerchant(String categoryId, String name,
                                      String lat, String lng) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "getMerchant");
            JSONObject para = new JSONObject();
            para.put("subCategoryId", categoryId);
            para.put("searchKey", name);
            para.put("lat", lat);
            para.put("lng", lng);
            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * getIcRecharge and getBicycleRental send the same params shape: searchKey, lat and lng, all
     * strings.
     */
    public static String getIcRecharge(String searchKey, String lat, String lng) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "getIcRecharge");
            JSONObject para = new JSONObject();
            para.put("searchKey", searchKey);
            para.put("lat", lat);
            para.put("lng", lng);
            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String getBicycleRental(String searchKey, String lat, String lng) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "getBicycleRental");
            JSONObject para = new JSONObject();
            para.put("searchKey", searchKey);
            para.put("lat", lat);
            para.put("lng", lng);
            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * type is sent as "category" and time as "firstRecTime". page stays a string rather than a
     * number.
     */
    public static String getNews(String type, String time, String page) {
        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd", "getNews");
            JSONObject para = new JSONObject();
            para.put("category", type);
            para.put("firstRecTime", time);
            para.put("page", page);
            root.put("params", para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * channelId and userId are sent under their own names in params.
     */
    public static String registrationPush(String channelId, String userId){

        JSONObject root = new JSONObject();
        String text = null;

        try {
            root.put("cmd","registrationPush");
            JSONObject para = new JSONObject();
            para.put("channelId",channelId);
            para.put("userId",userId);
            root.put("params",para);
            text = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

}
