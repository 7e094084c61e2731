package com.zenneren.mobile.ta.android.json;

/**
 * A searched origin or destination; log is the longitude, recentTime the time of its last use (ms).
 */
public class DestinationProfile implements Comparable<DestinationProfile> {

    private String address;
    private double lat;
    private double log;
    private long recentTime;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLog() {
        return log;
    }

    public void setLog(double log) {
        this.log = log;
    }

    public void setRecentTime(long recentTime) {
        this.recentTime = recentTime;
    }

    /**
     * The most recently used destination comes first.
     */
    @Override
    public int compareTo(DestinationProfile another) {
        return Long.compare(another.recentTime, recentTime);
    }
}
