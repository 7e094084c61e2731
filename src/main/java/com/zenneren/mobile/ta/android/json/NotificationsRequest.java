/*
 * Builds the body of a create request from six write-only fields; the only way to see the values
 * afterwards is toString.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * The body of a create advance monitor request.
 */
public class NotificationsRequest {

    private String deviceId;
    private int routeId;
    private String departureTime;
    private boolean active;
    private String daysOfWeek;
    /**
     * The one field this request has that NotificationData lacks; it stays null unless setTimezone
     * is called.
     */
    private String timezone;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order. Unset strings print as null, and an unset route
        // id and active flag print as 0 and false.
        return "NotificationsRequest{deviceId=" + deviceId + ", routeId=" + routeId
                + ", departureTime=" + departureTime + ", active=" + active + ", daysOfWeek=" + daysOfWeek
                + ", timezone=" + timezone + "}";
    }
}
