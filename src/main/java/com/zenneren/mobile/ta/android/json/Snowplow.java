package com.zenneren.mobile.ta.android.json;

/**
 * One snow plow position; bearing is the heading in degrees used to rotate its marker.
 */
public class Snowplow {

    private String vehicleID;
    private double latitude;
    private double longitude;
    private float bearing;
    private boolean played;
    private long playedTimestamp;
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

    public float getBearing() {
        return bearing;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public long getPlayedTimestamp() {
        return playedTimestamp;
    }

    public void setPlayedTimestamp(long playedTimestamp) {
        this.playedTimestamp = playedTimestamp;
    }

    public boolean isOverLapped() {
        return isOverLapped;
    }

    public void setOverLapped(boolean overLapped) {
        this.isOverLapped = overLapped;
    }
}
