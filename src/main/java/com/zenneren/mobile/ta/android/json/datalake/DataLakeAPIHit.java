/*
 * Models one search hit as a nested tree: the hit holds a Locations, that holds a MainLocation,
 * and that holds the directions and a PointLocation with lat and lon. Any level can be null, so
 * reading a position means checking each step of getLocations().getMain().getPointLocation().
 */
package com.zenneren.mobile.ta.android.json.datalake;

import java.util.ArrayList;

/**
 * One item of a data lake search (incident, weather event or camera).
 */
public class DataLakeAPIHit {

    private String id;
    private String name;
    private String description;
    private String travelIqDescription;
    /**
     * Boxed Long, so an absent time stays null instead of 0.
     */
    private Long startDate;
    private Long lastUpdated;
    private String url;
    private String videoUrl;
    private Locations locations;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTravelIqDescription() {
        return travelIqDescription;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Locations getLocations() {
        return locations;
    }

    /**
     * The locations of a hit.
     */
    public static class Locations {
        private MainLocation main;

        public MainLocation getMain() {
            return main;
        }
    }

    /**
     * The main location: directions of travel and a point.
     */
    public static class MainLocation {
        private ArrayList<String> directionOfTravel;
        private PointLocation pointLocation;

        /**
         * Returns the list itself and not a copy, so changes made through this getter alter this
         * hit.
         */
        public ArrayList<String> getDirectionOfTravel() {
            return directionOfTravel;
        }

        public PointLocation getPointLocation() {
            return pointLocation;
        }
    }

    /**
     * A point.
     */
    public static class PointLocation {
        /**
         * Unlike the hit's Long fields, lat and lon are primitives and read 0.0 when absent.
         */
        private double lat;
        private double lon;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }
}
