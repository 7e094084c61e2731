package com.zenneren.mobile.ta.android.json;

/**
 * The incident fields read back from a marker's JSON; startDate is in seconds or milliseconds.
 */
public class IncidentTypeMarkerData {

    private String ID;
    private String eventType;
    private String description;
    private Long startDate;

    public String getID() {
        return ID;
    }

    public String getEventType() {
        return eventType;
    }

    public String getDescription() {
        return description;
    }

    public Long getStartDate() {
        return startDate;
    }
}
