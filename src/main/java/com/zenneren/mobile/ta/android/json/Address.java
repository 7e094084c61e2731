/*
 * Pairs the text shown for a suggestion with its place id; both are read and written through plain
 * accessors with no checks.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * A place autocomplete result.
 */
public class Address {

    private String address;
    private String placeId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
