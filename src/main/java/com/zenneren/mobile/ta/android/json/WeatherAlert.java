/*
 * Holds one weather alert's identity, text, times and position, plus three values that callers
 * update while handling it: whether its audio was played, when, and whether it overlaps. The class
 * only stores values and has no logic of its own.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * One weather alert (type: watch, warning or advisory). played, playedTimestamp and overLapped are set
 * by the app.
 */
public class WeatherAlert {

    private String ID;
    private String type;
    private String priority;
    private String city;
    private String region;
    private String description;
    /**
     * These are boxed Longs, so an absent date stays null rather than 0. The class only writes
     * these two and has no getters for them.
     */
    private Long startDate;
    private Long lastUpdated;
    private String eventType;
    private String directionOfTravel;
    /**
     * Primitive doubles read 0.0 until set, so a position that was never filled reads as 0,0
     * rather than null.
     */
    private double latitude;
    private double longitude;
    private boolean played;
    /**
     * Reads 0 until setPlayedTimestamp is called, and holds whatever unit the caller passes.
     */
    private long playedTimestamp;
    private boolean isOverLapped;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getType() {
        return type;
    }

    public String getPriority() {
        return priority;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setDirectionOfTravel(String directionOfTravel) {
        this.directionOfTravel = directionOfTravel;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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
