package com.zenneren.mobile.ta.android.json;

/**
 * A point of a polyline; log is the longitude.
 */
public class Point {

    private double lat;
    private double log;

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
}
