package com.zenneren.mobile.ta.android.json;

/**
 * A recent alert message; startTime and endTime are in seconds. read is set by the app.
 */
public class RecentAlert {

    private String id;
    private String message;
    private String notes;
    private long startTime;
    private long endTime;
    private boolean highImportance;
    private boolean read;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getNotes() {
        return notes;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isHighImportance() {
        return highImportance;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
