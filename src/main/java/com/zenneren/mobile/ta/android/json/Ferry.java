package com.zenneren.mobile.ta.android.json;

/**
 * One ferry terminal; status is e.g. "In service(normal operating hours)".
 */
public class Ferry {

    private double latitude;
    private double longitude;
    private String status;
    private boolean isOverLapped;
    // Not read by the app itself: kept so that the item's detail (alert box or web template),
    // which shows the item's JSON, has the whole item.
    private String ID;
    private String name;
    private String route;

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
        return isOverLapped;
    }

    public void setOverLapped(boolean overLapped) {
        this.isOverLapped = overLapped;
    }
}
