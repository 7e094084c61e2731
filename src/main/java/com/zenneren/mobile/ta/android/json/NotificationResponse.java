package com.zenneren.mobile.ta.android.json;

/**
 * The "default" JSON of a push message: its route and its text.
 */
public class NotificationResponse {

    private Integer routeId;
    private String msg;

    public Integer getRouteId() {
        return routeId;
    }

    public String getMsg() {
        return msg;
    }
}
