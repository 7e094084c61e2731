package com.zenneren.mobile.ta.android.json;

/**
 * One special event. overLapped is set by the app.
 */
public class SpecialEvent {

    private double latitude;
    private double longitude;
    private boolean isOverLapped;
    // Not read by the app itself: kept so that the item's detail (alert box or web template),
    // which shows the item's JSON, has the whole item.
    private String ID;
    private String eventType;
    private String description;
    private String name;
    private Long startDate;
    private Long endDate;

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
