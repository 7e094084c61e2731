package com.zenneren.mobile.ta.android.json;

/**
 * One truck inspection station. overLapped is set by the app.
 */
public class TruckInspection {

    private double latitude;
    private double longitude;
    private boolean isOverLapped;
    // Not read by the app itself: kept so that the item's detail (alert box or web template),
    // which shows the item's JSON, has the whole item.
    private String ID;
    private String name;
    private String status;
    private String description;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isOverLapped() {
        return isOverLapped;
    }

    public void setOverLapped(boolean overLapped) {
        this.isOverLapped = overLapped;
    }
}
