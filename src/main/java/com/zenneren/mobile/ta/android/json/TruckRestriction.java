package com.zenneren.mobile.ta.android.json;

/**
 * One truck restriction. overLapped is set by the app.
 */
public class TruckRestriction {

    private double latitude;
    private double longitude;
    private boolean overLapped;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isOverLapped() {
        return overLapped;
    }

    public void setOverLapped(boolean overLapped) {
        this.overLapped = overLapped;
    }
}
