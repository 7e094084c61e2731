package com.zenneren.mobile.ta.android.json;

/**
 * A spoken alert in the queue: its text and the id of its item.
 */
public class AudioAlertElement {

    private String description;
    private String alertID;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlertID() {
        return alertID;
    }

    public void setAlertID(String alertID) {
        this.alertID = alertID;
    }
}
