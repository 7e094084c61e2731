/*
 * Has setters and no getters, so a caller fills it field by field before it is sent as the request
 * body. The start and end points are split into separate latitude and longitude doubles.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * The body of an add route request.
 */
public class AddRouteProfileRequest {

    private int appId;
    private String deviceId;
    private String name;
    private String routePolyline;
    /**
     * Coordinates that are never set stay at 0.0, because doubles default to zero.
     */
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoutePolyline(String routePolyline) {
        this.routePolyline = routePolyline;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }
}
