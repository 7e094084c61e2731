package com.zenneren.mobile.ta.android.json;

/**
 * One ferry terminal; status is e.g. "In service(normal operating hours)".
 */
public class Ferry {

    private double latitude;
    private double longitude;
    private String status;
    private boolean overLapped;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStatus() {
        return status;
    }

    public boolean isOverLapped() {
        return overLapped;
    }

    public void setOverLapped(boolean overLapped) {
        this.overLapped = overLapped;
    }
}
