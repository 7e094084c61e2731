/*
 * Holds the fields of one update request. They are filled only through its setters and written out
 * as one line of text by toString, since the class has no getters.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * The body of an update advance monitor request.
 */
public class UpdateNotificationsRequest {

    /**
     * Fields that are never set keep Java defaults: 0 for the ints, false for active and null for
     * the strings.
     */
    private int advMonId;
    private int appId;
    private String deviceId;
    private int routeId;
    private String departureTime;
    private boolean active;
    private String daysOfWeek;
    private String timezone;

    public void setAdvMonId(int advMonId) {
        this.advMonId = advMonId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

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
        // String concatenation prints an unset String field as null, e.g. deviceId=null, so the
        // output shows which setters were skipped.
        return "UpdateNotificationsRequest{advMonId=" + advMonId + ", appId=" + appId
                + ", deviceId=" + deviceId + ", routeId=" + routeId + ", departureTime=" + departureTime
                + ", active=" + active + ", daysOfWeek=" + daysOfWeek + ", timezone=" + timezone + "}";
    }
}
