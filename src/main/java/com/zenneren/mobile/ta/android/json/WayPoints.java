/*
 * Wraps one map point as plain latitude and longitude values, with an optional address attached
 * later.
 */
package com.zenneren.mobile.ta.android.json;

import com.google.android.gms.maps.model.LatLng;

/**
 * A way point of a route search; log is the longitude.
 */
public class WayPoints {

    private double lat;
    private double log;
    private String address;

    /**
     * Copies both coordinates out of latLng, and address stays null until setAddress is called.
     */
    public WayPoints(LatLng latLng) {
        this.lat = latLng.latitude;
        this.log = latLng.longitude;
    }

    public double getLat() {
        return lat;
    }

    public double getLog() {
        return log;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
