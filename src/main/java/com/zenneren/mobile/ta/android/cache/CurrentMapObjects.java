/*
 * Holds one shared registry of what is drawn on the map: three polyline lists, a marker list per
 * feature kind, several single markers, the last map bounds and a snowplow breadcrumb string.
 * Callers reach it through getInstance and then read or replace each item with its getter and
 * setter; getters hand out the live lists, so changes made through them land in the registry.
 * getAllMarkers flattens most marker lists into one fresh list. setInstance swaps or drops the
 * shared object, and getInstance builds an empty one whenever none is stored.
 */
package com.zenneren.mobile.ta.android.cache;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

/**
 * This class helps in maintaining all the current markers,polygons and polylines etc, which are present on Map.
 */
public class CurrentMapObjects {
    /**
     * Polyline lists are replaced wholesale by their setters and are not gathered by
     * getAllMarkers, which covers markers only.
     */
    private ArrayList<Polyline> trafficPolylines;
    private ArrayList<Polyline> highwayTrafficPolylines;
    private ArrayList<Polyline> routeSelectionPolylines;
    /**
     * Eight marker lists in one declaration; of these, specialEventMarkers is the only one that
     * getAllMarkers leaves out.
     */
    private ArrayList<Marker> incidentMarkers, cameraMarkers, snowplowMarkers, roadWorkMarkers, constructionMarkers, closureMarkers, specialEventMarkers, weatherAlertMarkers;
    private ArrayList<Marker> wayPointMarkers;
    private ArrayList<Marker> ferryMarkers;
    private ArrayList<Marker> borderWaitTimeMarkers;
    private ArrayList<Marker> messageSignMarkers;
    /**
     * Of these eight lists, weatherIncidentMarkers is the only one getAllMarkers leaves out; the
     * other seven are gathered.
     */
    private ArrayList<Marker> truckParkingMarkers, truckRestMarkers, truckInspectionMarkers, seasonalLoadMarkers, roundaboutMarkers, truckRestrictionMarkers, weatherIncidentMarkers,publicRestMarkers;
    private ArrayList<Marker> trackMyPlowMarkers;
    /**
     * These single markers are never created in this class and stay null until their setters run,
     * so callers must check before using them.
     */
    private Marker startMarker, endMarker, actualEndMarker, myLocationMarker, wayPointMapStartMarker, wayPointMapEndMarker;
    /**
     * Kept apart from wayPointMarkers and not gathered by getAllMarkers.
     */
    private ArrayList<Marker> wayPointMapWayPointMarkers;
    /**
     * Built lazily by getInstance; setInstance can overwrite it, including with null.
     */
    private static CurrentMapObjects instance;

    /**
     * Only stored and returned here; null until setLatLngBounds is called.
     */
    private LatLngBounds latLngBounds;
    /**
     * Null until set; the class stores the string as given and does not parse it.
     */
    private String currentSnowPlowBreadCrumbData = null;


    /**
     * Private so instances come from getInstance; every list field starts empty here, so list
     * getters return empty lists rather than null on a fresh instance, while single markers,
     * bounds and breadcrumb stay null.
     */
    private CurrentMapObjects() {
        trafficPolylines = new ArrayList<>();
        highwayTrafficPolylines = new ArrayList<>();
        routeSelectionPolylines = new ArrayList<>();
        incidentMarkers = new ArrayList<>();
        snowplowMarkers = new ArrayList<>();
        roadWorkMarkers = new ArrayList<>();
        constructionMarkers = new ArrayList<>();
        closureMarkers = new ArrayList<>();
        specialEventMarkers = new ArrayList<>();
        weatherAlertMarkers = new ArrayList<>();
        weatherIncidentMarkers = new ArrayList<>();
        cameraMarkers = new ArrayList<>();
        wayPointMarkers = new ArrayList<>();
        ferryMarkers = new ArrayList<>();
        borderWaitTimeMarkers = new ArrayList<>();
        messageSignMarkers = new ArrayList<>();
        truckParkingMarkers = new ArrayList<>();
        truckRestrictionMarkers = new ArrayList<>();
        truckRestMarkers = new ArrayList<>();
        truckInspectionMarkers = new ArrayList<>();
        seasonalLoadMarkers = new ArrayList<>();
        roundaboutMarkers = new ArrayList<>();
        trackMyPlowMarkers = new ArrayList<>();
        publicRestMarkers = new ArrayList<>();
        wayPointMapWayPointMarkers = new ArrayList<>();
    }

    /**
     * Builds a new list on each call by appending 19 of the marker lists in a fixed order, so
     * editing the result does not touch the stored lists, though the Marker objects are shared.
     * Example: with 2 incident and 3 camera markers and the rest empty, the result holds 5
     * markers, incidents at indices 0 and 1, cameras at 2 to 4. If any gathered list was set to
     * null, addAll throws NullPointerException.
     */
    public ArrayList<Marker> getAllMarkers() {
        ArrayList<Marker> allMarkers = new ArrayList<>();
        // The order of these appends fixes the order of the result: incidents first, then
        // snowplow, road work, construction, closure and camera markers, then the remaining kinds.
        allMarkers.addAll(incidentMarkers);
        allMarkers.addAll(snowplowMarkers);
        allMarkers.addAll(roadWorkMarkers);
        allMarkers.addAll(constructionMarkers);
        allMarkers.addAll(closureMarkers);
        allMarkers.addAll(cameraMarkers);
        allMarkers.addAll(weatherAlertMarkers);
        allMarkers.addAll(wayPointMarkers);
        allMarkers.addAll(ferryMarkers);
        allMarkers.addAll(borderWaitTimeMarkers);
        allMarkers.addAll(messageSignMarkers);
        allMarkers.addAll(truckParkingMarkers);
        allMarkers.addAll(truckRestrictionMarkers);
        allMarkers.addAll(truckRestMarkers);
        allMarkers.addAll(truckInspectionMarkers);
        allMarkers.addAll(seasonalLoadMarkers);
        allMarkers.addAll(roundaboutMarkers);
        allMarkers.addAll(trackMyPlowMarkers);
        allMarkers.addAll(publicRestMarkers);
        return allMarkers;
    }

    /**
     * Creates the registry on first call and returns that same object on later calls, unless
     * setInstance has replaced it.
     */
    public static CurrentMapObjects getInstance() {
        if (instance == null) {
            instance = new CurrentMapObjects();
        }
        return instance;
    }

    /**
     * Returns the stored list itself, not a copy; the same holds for every list getter below, so
     * adding or clearing through the result changes what later readers and getAllMarkers see.
     */
    public ArrayList<Polyline> getTrafficPolylines() {
        return trafficPolylines;
    }

    /**
     * Replaces the reference outright; the previous list is dropped from the registry, and the
     * caller's list is stored as given, so later edits to it show through. The same holds for each
     * setter below.
     */
    public void setTrafficPolylines(ArrayList<Polyline> trafficPolylines) {
        this.trafficPolylines = trafficPolylines;
    }

    public ArrayList<Polyline> getHighwayTrafficPolylines() {
        return highwayTrafficPolylines;
    }

    public void setHighwayTrafficPolylines(ArrayList<Polyline> highwayTrafficPolylines) {
        this.highwayTrafficPolylines = highwayTrafficPolylines;
    }

    public ArrayList<Polyline> getRouteSelectionPolylines() {
        return routeSelectionPolylines;
    }

    public void setRouteSelectionPolylines(ArrayList<Polyline> routeSelectionPolylines) {
        this.routeSelectionPolylines = routeSelectionPolylines;
    }

    /**
     * startMarker, endMarker and actualEndMarker are three independent slots; setting one leaves
     * the others as they were.
     */
    public Marker getStartMarker() {
        return startMarker;
    }

    public void setStartMarker(Marker startMarker) {
        this.startMarker = startMarker;
    }

    public Marker getEndMarker() {
        return endMarker;
    }

    public void setEndMarker(Marker endMarker) {
        this.endMarker = endMarker;
    }

    /**
     * myLocationMarker is not gathered by getAllMarkers, so work done over that combined list
     * skips it.
     */
    public Marker getMyLocationMarker() {
        return myLocationMarker;
    }

    public void setMyLocationMarker(Marker myLocationMarker) {
        this.myLocationMarker = myLocationMarker;
    }

    public ArrayList<Marker> getIncidentMarkers() {
        return incidentMarkers;
    }

    public void setIncidentMarkers(ArrayList<Marker> incidentMarkers) {
        this.incidentMarkers = incidentMarkers;
    }

    public ArrayList<Marker> getWayPointMarkers() {
        return wayPointMarkers;
    }

    public void setWayPointMarkers(ArrayList<Marker> wayPointMarkers) {
        this.wayPointMarkers = wayPointMarkers;
    }

    public ArrayList<Marker> getCameraMarkers() {
        return cameraMarkers;
    }

    public void setCameraMarkers(ArrayList<Marker> cameraMarkers) {
        this.cameraMarkers = cameraMarkers;
    }

    public Marker getActualEndMarker() {
        return actualEndMarker;
    }

    public void setActualEndMarker(Marker actualEndMarker) {
        this.actualEndMarker = actualEndMarker;
    }

    /**
     * Overwrites the shared object; passing null makes the next getInstance build a fresh registry
     * with empty lists and null markers.
     */
    public static void setInstance(CurrentMapObjects instance) {
        CurrentMapObjects.instance = instance;
    }

    public ArrayList<Marker> getFerryMarkers() {
        return ferryMarkers;
    }

    public void setFerryMarkers(ArrayList<Marker> ferryMarkers) {
        this.ferryMarkers = ferryMarkers;
    }

    public ArrayList<Marker> getBorderWaitTimeMarkers() {
        return borderWaitTimeMarkers;
    }

    public void setBorderWaitTimeMarkers(ArrayList<Marker> borderWaitTimeMarkers) {
        this.borderWaitTimeMarkers = borderWaitTimeMarkers;
    }

    public ArrayList<Marker> getMessageSignMarkers() {
        return messageSignMarkers;
    }

    public void setMessageSignMarkers(ArrayList<Marker> messageSignMarkers) {
        this.messageSignMarkers = messageSignMarkers;
    }

    public ArrayList<Marker> getTruckParkingMarkers() {
        return truckParkingMarkers;
    }

    public void setTruckParkingMarkers(ArrayList<Marker> truckParkingMarkers) {
        this.truckParkingMarkers = truckParkingMarkers;
    }

    public ArrayList<Marker> getTruckRestMarkers() {
        return truckRestMarkers;
    }

    public void setTruckRestMarkers(ArrayList<Marker> truckRestMarkers) {
        this.truckRestMarkers = truckRestMarkers;
    }

    public ArrayList<Marker> getTruckInspectionMarkers() {
        return truckInspectionMarkers;
    }

    public void setTruckInspectionMarkers(ArrayList<Marker> truckInspectionMarkers) {
        this.truckInspectionMarkers = truckInspectionMarkers;
    }

    public ArrayList<Marker> getSeasonalLoadMarkers() {
        return seasonalLoadMarkers;
    }

    public void setSeasonalLoadMarkers(ArrayList<Marker> seasonalLoadMarkers) {
        this.seasonalLoadMarkers = seasonalLoadMarkers;
    }

    public ArrayList<Marker> getRoundaboutMarkers() {
        return roundaboutMarkers;
    }

    public void setRoundaboutMarkers(ArrayList<Marker> roundaboutMarkers) {
        this.roundaboutMarkers = roundaboutMarkers;
    }

    public ArrayList<Marker> getTruckRestrictionMarkers() {
        return truckRestrictionMarkers;
    }

    public void setTruckRestrictionMarkers(ArrayList<Marker> truckRestrictionMarkers) {
        this.truckRestrictionMarkers = truckRestrictionMarkers;
    }

    /**
     * Reads and writes the snowplowMarkers field despite the differing capitalisation of the
     * accessor names.
     */
    public ArrayList<Marker> getSnowPlowMarkers() {
        return snowplowMarkers;
    }

    public void setSnowPlowMarkers(ArrayList<Marker> snowPlowMarkers) {
        this.snowplowMarkers = snowPlowMarkers;
    }

    public ArrayList<Marker> getRoadWorkMarkers() {
        return roadWorkMarkers;
    }

    public void setRoadWorkMarkers(ArrayList<Marker> roadWorkMarkers) {
        this.roadWorkMarkers = roadWorkMarkers;
    }

    public ArrayList<Marker> getConstructionMarkers() {
        return constructionMarkers;
    }

    public void setConstructionMarkers(ArrayList<Marker> constructionMarkers) {
        this.constructionMarkers = constructionMarkers;
    }

    public ArrayList<Marker> getClosureMarkers() {
        return closureMarkers;
    }

    public void setClosureMarkers(ArrayList<Marker> closureMarkers) {
        this.closureMarkers = closureMarkers;
    }

    /**
     * The way-point-map start and end markers are separate slots from startMarker and endMarker,
     * and neither is gathered by getAllMarkers.
     */
    public Marker getWayPointMapStartMarker() {
        return wayPointMapStartMarker;
    }

    public void setWayPointMapStartMarker(Marker wayPointMapStartMarker) {
        this.wayPointMapStartMarker = wayPointMapStartMarker;
    }

    public Marker getWayPointMapEndMarker() {
        return wayPointMapEndMarker;
    }

    public void setWayPointMapEndMarker(Marker wayPointMapEndMarker) {
        this.wayPointMapEndMarker = wayPointMapEndMarker;
    }

    public ArrayList<Marker> getWayPointMapWayPointMarkers() {
        return wayPointMapWayPointMarkers;
    }

    public void setWayPointMapWayPointMarkers(ArrayList<Marker> wayPointMapWayPointMarkers) {
        this.wayPointMapWayPointMarkers = wayPointMapWayPointMarkers;
    }

    public ArrayList<Marker> getSpecialEventMarkers() {
        return specialEventMarkers;
    }

    public void setSpecialEventMarkers(ArrayList<Marker> specialEventMarkers) {
        this.specialEventMarkers = specialEventMarkers;
    }

    public ArrayList<Marker> getWeatherAlertMarkers() {
        return weatherAlertMarkers;
    }

    public void setWeatherAlertMarkers(ArrayList<Marker> weatherAlertMarkers) {
        this.weatherAlertMarkers = weatherAlertMarkers;
    }

    public ArrayList<Marker> getWeatherIncidentMarkers() {
        return weatherIncidentMarkers;
    }

    public void setWeatherIncidentMarkers(ArrayList<Marker> weatherIncidentMarkers) {
        this.weatherIncidentMarkers = weatherIncidentMarkers;
    }

    /**
     * Stores the bounds reference as given; null clears it.
     */
    public void setLatLngBounds(LatLngBounds bounds) {
        latLngBounds = bounds;
    }

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    public ArrayList<Marker> getPublicRestMarkers() {
        return publicRestMarkers;
    }

    public void setPublicRestMarkers(ArrayList<Marker> publicRestMarkers) {
        this.publicRestMarkers = publicRestMarkers;
    }

    public ArrayList<Marker> getTrackMyPlowMarkers() {
        return trackMyPlowMarkers;
    }

    public void setTrackMyPlowMarkers(ArrayList<Marker> trackMyPlowMarkers) {
        this.trackMyPlowMarkers = trackMyPlowMarkers;
    }

    /**
     * Returns null until setCurrentSnowPlowBreadCrumbData has been called, or after it is called
     * with null.
     */
    public String getCurrentSnowPlowBreadCrumbData() {
        return currentSnowPlowBreadCrumbData;
    }

    public void setCurrentSnowPlowBreadCrumbData(String currentSnowPlowBreadCrumbData) {
        this.currentSnowPlowBreadCrumbData = currentSnowPlowBreadCrumbData;
    }
}
