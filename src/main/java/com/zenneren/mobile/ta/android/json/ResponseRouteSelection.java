package com.zenneren.mobile.ta.android.json;

import java.util.ArrayList;

/**
 * The answer of a route search.
 */
public class ResponseRouteSelection {

    private ArrayList<Routes> routes;

    public ArrayList<Routes> getRoutes() {
        return routes;
    }
}
