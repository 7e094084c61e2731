package com.zenneren.mobile.ta.android.json;

/**
 * The body of an ETA request; units is "metric" or "imperial".
 */
public class GetETARequest {

    private String polyline;
    private String units;

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
