/*
 * Describes a saved route with its ids, name, favourite flag, coordinates, addresses, directions
 * and distance, plus display state set by the app. Instances order themselves by recentTime,
 * newest first, so sorting a list of them puts the last used route at the top.
 */
package com.zenneren.mobile.ta.android.json;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;

/**
 * A saved route. lastUpdatedTime is in seconds; recentTime (ms), startPoint, destinationPoint,
 * storedPolylines and routeETA are set by the app.
 */
public class RouteProfile implements Comparable<RouteProfile> {

    private int id;
    private String profile_id;
    private String name;
    private boolean is_favorite;
    private long lastUpdatedTime;
    /**
     * Write-only: it is read only by compareTo, and stays 0 until setRecentTime is called.
     */
    private long recentTime;
    private String routePolyline;
    /**
     * Boxed Doubles can be null; unboxing a null into a double throws NullPointerException, so
     * callers must check before use.
     */
    private Double startLat;
    private Double startLng;
    private Double endLat;
    private Double endLng;
    /**
     * Null until setStartPoint and setDestinationPoint run, since nothing else here assigns them.
     */
    private LatLng startPoint;
    private LatLng destinationPoint;
    private ArrayList<Polylines> storedPolylines;
    private RouteETA routeETA;
    private ArrayList<String> directions;
    private ArrayList<Double> distances;
    private int routeType;
    private String originalAddress;
    private String destinationAddress;
    private String totalDistance;

    public int getId() {
        return id;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public String getName() {
        return name;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setRecentTime(long recentTime) {
        this.recentTime = recentTime;
    }

    public String getRoutePolyline() {
        return routePolyline;
    }

    public Double getStartLat() {
        return startLat;
    }

    public Double getStartLng() {
        return startLng;
    }

    public Double getEndLat() {
        return endLat;
    }

    public Double getEndLng() {
        return endLng;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public LatLng getDestinationPoint() {
        return destinationPoint;
    }

    public void setDestinationPoint(LatLng destinationPoint) {
        this.destinationPoint = destinationPoint;
    }

    public ArrayList<Polylines> getStoredPolylines() {
        return storedPolylines;
    }

    public void setStoredPolylines(ArrayList<Polylines> storedPolylines) {
        this.storedPolylines = storedPolylines;
    }

    public RouteETA getRouteETA() {
        return routeETA;
    }

    public void setRouteETA(RouteETA routeETA) {
        this.routeETA = routeETA;
    }

    public ArrayList<String> getDirections() {
        return directions;
    }

    public ArrayList<Double> getDistances() {
        return distances;
    }

    public int getRouteType() {
        return routeType;
    }

    public String getOriginalAddress() {
        return originalAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    /**
     * The most recently used route comes first.
     */
    @Override
    public int compareTo(RouteProfile another) {
        // The arguments are swapped to sort in descending order. With this.recentTime 200 and
        // another's 100, Long.compare(100, 200) returns -1, so this route comes first. Equal times
        // return 0, and a route never given a time keeps 0 and falls after any route with a
        // positive time. Long.compare avoids the overflow that a subtraction could hit.
        return Long.compare(another.recentTime, recentTime);
    }
}
