package com.zenneren.mobile.ta.android.json.datalake;

import java.util.ArrayList;

/**
 * One page of a data lake search.
 */
public class DataLakeAPIResponse {

    private Pagination pagination;
    private ArrayList<DataLakeAPIHit> hits;

    public Pagination getPagination() {
        return pagination;
    }

    public ArrayList<DataLakeAPIHit> getHits() {
        return hits;
    }

    /**
     * The key of the next page; null on the last page.
     */
    public static class Pagination {
        private String next;

        public String getNext() {
            return next;
        }
    }
}
