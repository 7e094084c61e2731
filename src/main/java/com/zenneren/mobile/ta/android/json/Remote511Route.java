package com.zenneren.mobile.ta.android.json;

import java.util.ArrayList;

/**
 * A route saved on the My 511 web site. encodedMarkers is the JSON text of an array of EncodedMarker
 * (origin first, destination second); routeETA is set by the app.
 */
public class Remote511Route {

    private String routeName;
    private String segmentId;
    private double lengthMeters;
    private String encodedMarkers;
    private ArrayList<String> encodedPolyline;
    private ArrayList<Remote511RouteInstruction> instructions;
    private RouteETA routeETA;

    public String getRouteName() {
        return routeName;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public double getLengthMeters() {
        return lengthMeters;
    }

    public String getEncodedMarkers() {
        return encodedMarkers;
    }

    public ArrayList<String> getEncodedPolyline() {
        return encodedPolyline;
    }

    public ArrayList<Remote511RouteInstruction> getInstructions() {
        return instructions;
    }

    public RouteETA getRouteETA() {
        return routeETA;
    }

    public void setRouteETA(RouteETA routeETA) {
        this.routeETA = routeETA;
    }
}
