package com.zenneren.mobile.ta.android.json;

/**
 * One marker of a group of markers at the same place: its layer, its cluster group and its item as JSON.
 */
public class OverlappedMarkerData {

    private int markerGroup;
    private String layerID;
    private String data;
    private double latitude;
    private double longitude;

    public int getMarkerGroup() {
        return markerGroup;
    }

    public void setMarkerGroup(int markerGroup) {
        this.markerGroup = markerGroup;
    }

    public String getLayerID() {
        return layerID;
    }

    public void setLayerID(String layerID) {
        this.layerID = layerID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
