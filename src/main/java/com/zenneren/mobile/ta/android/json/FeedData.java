package com.zenneren.mobile.ta.android.json;

/**
 * The identifier fields read back from a marker's JSON.
 */
public class FeedData {

    private String member;
    private String ID;

    public String getMember() {
        return member;
    }

    public String getID() {
        return ID;
    }
}
