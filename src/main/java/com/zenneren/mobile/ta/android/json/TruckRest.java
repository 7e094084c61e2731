package com.zenneren.mobile.ta.android.json;

/**
 * A truck rest area or a public rest area; open is "open" or "closed".
 */
public class TruckRest {

    private String name;
    private double latitude;
    private double longitude;
    private String direction;
    private String open;
    private boolean played;
    private long playedTimestamp;
    private boolean isOverLapped;
    // Not read by the app itself: kept so that the item's detail (alert box or web template),
    // which shows the item's JSON, has the whole item.
    private String ID;

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDirection() {
        return direction;
    }

    public String getOpen() {
        return open;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public long getPlayedTimestamp() {
        return playedTimestamp;
    }

    public void setPlayedTimestamp(long playedTimestamp) {
        this.playedTimestamp = playedTimestamp;
    }

    public boolean isOverLapped() {
        return isOverLapped;
    }

    public void setOverLapped(boolean overLapped) {
        this.isOverLapped = overLapped;
    }
}
