/*
 * Holds one advance monitor's route, ids, departure time, days and on/off state. Every field can
 * be both read and written except deviceId, which can only be set.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * An advance monitor (traffic alert on a saved route): departureTime is "HH:mm", daysOfWeek the days
 * as digits 1 to 7.
 */
public class NotificationData {

    /**
     * No getter exists, so once set the device id cannot be read back through this class.
     */
    private String deviceId;
    private int routeId;
    private int advMonId;
    /**
     * Stored exactly as given; the setter does not check the format.
     */
    private String departureTime;
    private String daysOfWeek;
    /**
     * Defaults to false, so a monitor is inactive until setActive(true) is called.
     */
    private boolean active;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getAdvMonId() {
        return advMonId;
    }

    public void setAdvMonId(int advMonId) {
        this.advMonId = advMonId;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
