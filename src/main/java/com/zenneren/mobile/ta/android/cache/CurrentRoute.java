/*
 * Holds the state of the one active route for the whole process, created lazily by getInstance and
 * then shared by every caller. Callers fill it through setters when a route starts and reset
 * fields when it ends. The accessors store and return values as given, with no checks and no links
 * between fields, so callers must keep related fields in step. The list fields hold the caller's
 * list object itself, so changes made through that object later also show here.
 */
package com.zenneren.mobile.ta.android.cache;

import com.google.android.gms.maps.model.LatLng;
import com.zenneren.mobile.ta.android.json.Polylines;

import java.util.ArrayList;

/**
 * The state of the active route: the route started from a search, a saved route or a My 511
 * route. MainActivity fills it when a route is activated and clears it when the route ends.
 * Process-wide, reached through getInstance.
 */
public class CurrentRoute {

    /**
     * Assigned only inside getInstance and never set back to null, so ending a route means
     * resetting the fields rather than dropping the object.
     */
    private static CurrentRoute instance;

    /**
     * Starts as an empty string rather than null, like activeRouteName, so it has a value before
     * any route is set.
     */
    private String activeRouteID = "";
    private String activeRouteName = "";
    /**
     * Kept apart from my511RouteActive; each flag has its own setter and neither one changes the
     * other.
     */
    private boolean routeActive = false;
    private boolean my511RouteActive = false;
    private String activeRouteStartAddress;
    private String activeRouteDestAddress;
    private LatLng startPoint;
    private LatLng destinationPoint;
    /**
     * Holds the list object passed to setPolylines; the caller and this holder share it from then
     * on.
     */
    private ArrayList<Polylines> polylines;
    /**
     * -1 when no route is active.
     */
    private int routeType = -1;
    /**
     * directions and distances are set separately, and nothing here keeps their lengths equal.
     */
    private ArrayList<String> directions;
    private ArrayList<Double> distances;
    /**
     * When the route was activated, in ms since the epoch; 0 when none is active.
     */
    private long timeActivated = 0L;
    /**
     * Route length in km or mi, as the metric setting says.
     */
    private double totalLength;
    /**
     * An int, so travel time is held in whole minutes.
     */
    private int travelTimeMins;
    /**
     * Straight-line distance from start to destination, in the same unit as totalLength.
     */
    private double totalDirectDistance;
    /**
     * Route length as shown, e.g. "12.35 km".
     */
    private String totalDistance;
    private String originalAddress;
    private String destinationAddress;
    private String overviewPolyline;

    /**
     * The first null check skips the lock once the object exists. The second check, made inside
     * the lock, stops a second object being made when two threads pass the first check together on
     * the first call.
     */
    public static CurrentRoute getInstance() {
        if (instance == null) {
            synchronized (CurrentRoute.class) {
                if (instance == null) {
                    instance = new CurrentRoute();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private CurrentRoute() {
    }

    public void setActiveRouteID(String activeRouteID) {
        this.activeRouteID = activeRouteID;
    }

    public void setActiveRouteName(String activeRouteName) {
        this.activeRouteName = activeRouteName;
    }

    public boolean isRouteActive() {
        return routeActive;
    }

    public void setRouteActive(boolean routeActive) {
        this.routeActive = routeActive;
    }

    public void setMy511RouteActive(boolean my511RouteActive) {
        this.my511RouteActive = my511RouteActive;
    }

    public void setActiveRouteStartAddress(String activeRouteStartAddress) {
        this.activeRouteStartAddress = activeRouteStartAddress;
    }

    public void setActiveRouteDestAddress(String activeRouteDestAddress) {
        this.activeRouteDestAddress = activeRouteDestAddress;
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

    public ArrayList<Polylines> getPolylines() {
        return polylines;
    }

    public void setPolylines(ArrayList<Polylines> polylines) {
        this.polylines = polylines;
    }

    public int getRouteType() {
        return routeType;
    }

    /**
     * Any int is accepted; nothing here checks that the value is a known route type.
     */
    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public ArrayList<String> getDirections() {
        return directions;
    }

    public void setDirections(ArrayList<String> directions) {
        this.directions = directions;
    }

    public ArrayList<Double> getDistances() {
        return distances;
    }

    public void setDistances(ArrayList<Double> distances) {
        this.distances = distances;
    }

    public void setTimeActivated(long timeActivated) {
        this.timeActivated = timeActivated;
    }

    public double getTotalLength() {
        return totalLength;
    }

    /**
     * Does not update totalDistance or totalDirectDistance, so a caller that changes the length
     * must also set the display string itself.
     */
    public void setTotalLength(double totalLength) {
        this.totalLength = totalLength;
    }

    public int getTravelTimeMins() {
        return travelTimeMins;
    }

    public void setTravelTimeMins(int travelTimeMins) {
        this.travelTimeMins = travelTimeMins;
    }

    public double getTotalDirectDistance() {
        return totalDirectDistance;
    }

    public void setTotalDirectDistance(double totalDirectDistance) {
        this.totalDirectDistance = totalDirectDistance;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getOriginalAddress() {
        return originalAddress;
    }

    public void setOriginalAddress(String originalAddress) {
        this.originalAddress = originalAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getOverviewPolyline() {
        return overviewPolyline;
    }

    public void setOverviewPolyline(String overviewPolyline) {
        this.overviewPolyline = overviewPolyline;
    }
}
