/*
 * Collects the inputs of a route search: start and end coordinates, way points, avoid options, and
 * provider, mode, unit and language strings. All of these are write-only except the way point
 * list.
 */
package com.zenneren.mobile.ta.android.json;

import java.util.ArrayList;

/**
 * The body of a route search; each way point is a [lat, lng] pair.
 */
public class RequestRouteSelection {

    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;
    /**
     * Starts as an empty list and has no setter, so callers add way points to the list returned by
     * getWayPoints; their order is the order of the adds.
     */
    private ArrayList<Double[]> wayPoints = new ArrayList<>();
    /**
     * Both avoid flags, noTolls and noHwys, default to false until set.
     */
    private boolean noTolls;
    private boolean noHwys;
    private String provider;
    private String mode;
    private String unit;
    private String languageCode;

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public ArrayList<Double[]> getWayPoints() {
        return wayPoints;
    }

    public void setNoTolls(boolean noTolls) {
        this.noTolls = noTolls;
    }

    public void setNoHwys(boolean noHwys) {
        this.noHwys = noHwys;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
