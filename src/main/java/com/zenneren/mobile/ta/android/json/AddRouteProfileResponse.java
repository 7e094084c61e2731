package com.zenneren.mobile.ta.android.json;

/**
 * The answer of an add route request; a non-empty error_msg means it failed.
 */
public class AddRouteProfileResponse {

    private int routeId;
    private String error_msg;

    public int getRouteId() {
        return routeId;
    }

    public String getError_msg() {
        return error_msg;
    }

    public boolean hasError() {
        return error_msg != null && !error_msg.isEmpty();
    }
}
