package com.zenneren.mobile.ta.android.json;

/**
 * One point of a plow trail; direction is n, ne, e, se, s, sw, w or nw.
 */
public class TrackMyPlow {

    private String vehicleID;
    private double latitude;
    private double longitude;
    private String direction;
    private long lastUpdated;
    private boolean isOverLapped;
    // Read by name from the item's JSON (the overlap list's label) and shown by the web template.
    private String description;

    public String getVehicleID() {
        return vehicleID;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDirection() {
        return direction;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public boolean isOverLapped() {
        return isOverLapped;
    }

    public void setOverLapped(boolean overLapped) {
        this.isOverLapped = overLapped;
    }
}
