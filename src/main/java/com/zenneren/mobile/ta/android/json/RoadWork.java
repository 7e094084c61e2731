/*
 * Holds one road work's id, type, position and start date. It also holds three app-side states:
 * whether and when it was played, and whether it overlaps another marker.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * One road work of the road work feed.
 */
public class RoadWork {

    private String ID;
    private String eventType;
    private double latitude;
    private double longitude;
    /**
     * played and playedTimestamp are set separately; nothing here ties them together, so one can
     * change without the other.
     */
    private boolean played;
    private long playedTimestamp;
    private boolean isOverLapped;
    // Read by name from the item's JSON (the overlap list's label, the alert box).
    private String description;
    /**
     * Boxed, so it can be null when absent; no getter reads it here.
     */
    private Long startDate;

    public String getID() {
        return ID;
    }

    public String getEventType() {
        return eventType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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
