/*
 * Describes one camera site with its own id, name, URLs and position, plus a list of its
 * individual views and rows of sensor readings. Most fields have a plain getter and setter with no
 * checks. The overlap flag starts false and changes only through setOverLapped.
 */
package com.zenneren.mobile.ta.android.json;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One camera site; views are its cameras. sensorData holds rows keyed by "Temperature", "Dewpoint",
 * "Relative Humidity", "Wind Speed", "Max Wind Direction" and "Last Updated".
 */
public class Cameras {

    private String id;
    private String name;
    private String description;
    /**
     * The site has its own url and videoUrl, apart from the ones on each entry in views.
     */
    private String url;
    private String videoUrl;
    private double latitude;
    private double longitude;
    /**
     * Each GroupedCameras entry carries the same id, name, description, url and videoUrl fields as
     * the site.
     */
    private ArrayList<GroupedCameras> views;
    /**
     * Each map in the list is one row of readings. This field has a getter and no setter, so no
     * method here fills it.
     */
    private ArrayList<HashMap<String, String>> sensorData;
    /**
     * Defaults to false.
     */
    private boolean isOverLapped;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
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

    public ArrayList<GroupedCameras> getViews() {
        return views;
    }

    public void setViews(ArrayList<GroupedCameras> views) {
        this.views = views;
    }

    public ArrayList<HashMap<String, String>> getSensorData() {
        return sensorData;
    }

    public boolean isOverLapped() {
        return isOverLapped;
    }

    public void setOverLapped(boolean overLapped) {
        this.isOverLapped = overLapped;
    }
}
