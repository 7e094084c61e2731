/*
 * Has setters only, and names the route to delete by its int id along with the app and device ids.
 * Any int that is never set goes out as 0.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * The body of a delete route request.
 */
public class DeleteRouteRequest {

    private int appId;
    private String deviceId;
    private int routeId;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }
}
