package com.zenneren.mobile.ta.android.json;

/**
 * The answer of an ETA request: distance and travel times in minutes, with and without traffic.
 */
public class RouteETA {

    private double distance;
    private int travelTimeMins;
    private int travelTimeMinsNoTraffic;

    public double getDistance() {
        return distance;
    }

    public int getTravelTimeMins() {
        return travelTimeMins;
    }

    public int getTravelTimeMinsNoTraffic() {
        return travelTimeMinsNoTraffic;
    }
}
