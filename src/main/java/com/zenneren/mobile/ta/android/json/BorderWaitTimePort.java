package com.zenneren.mobile.ta.android.json;

/**
 * One border crossing of the border wait time feed.
 */
public class BorderWaitTimePort {

    private double lat;
    private double lng;
    private String last_updated_date;
    private String last_updated_time;
    private boolean isOverLapped;
    // Read by name from the item's JSON (name: the overlap list's label) and shown by the web template.
    private String name;
    private Integer passengerWaitMinutes;
    private Integer commercialWaitMinutes;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getLast_updated_date() {
        return last_updated_date;
    }

    public void setLast_updated_date(String last_updated_date) {
        this.last_updated_date = last_updated_date;
    }

    public String getLast_updated_time() {
        return last_updated_time;
    }

    public void setLast_updated_time(String last_updated_time) {
        this.last_updated_time = last_updated_time;
    }

    public boolean isOverLapped() {
        return isOverLapped;
    }

    public void setOverLapped(boolean overLapped) {
        this.isOverLapped = overLapped;
    }
}
