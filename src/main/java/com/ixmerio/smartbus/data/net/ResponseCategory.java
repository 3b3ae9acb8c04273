/*
 * Holds the getCategory reply as a two-level tree, where each Category carries its own SubCategory
 * list. A subCategoryId is what getMerchant sends as its subCategoryId param.
 */
package com.ixmerio.smartbus.data.net;

import java.util.ArrayList;

public class ResponseCategory extends ResponseBaseData {

    public static class SubCategory {
        public String subCategoryId;
        public String subCategoryName;
    }

    public static class Category {
        public String mainCategoryId;
        public String mainCategoryName;
        public ArrayList<SubCategory> list;
    }

    public static class Result {
        public ArrayList<Category> categorylist;
    }

    public Result result;

}
