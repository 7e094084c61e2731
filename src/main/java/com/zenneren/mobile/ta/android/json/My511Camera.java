/*
 * Carries one favourite camera's identifiers, two description lines, url and position. Every field
 * except url is read-only, so an instance arrives filled in and only its url can be replaced
 * later.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * A favourite camera of the signed-in user (My 511); id ends with "--<agency id>".
 */
public class My511Camera {

    private String id;
    private int sortId;
    private String displayName;
    private String description1;
    private String description2;
    private String url;
    private double latitude;
    private double longitude;

    public String getId() {
        return id;
    }

    public int getSortId() {
        return sortId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription1() {
        return description1;
    }

    public String getDescription2() {
        return description2;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only setter, so url is the single field that can change after the object is built.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
