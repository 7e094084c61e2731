/*
 * Holds the most recent server data for a traffic and transit app in one shared in-memory object,
 * and serializes single map features back to JSON on request. Callers obtain the object through
 * getInstance, store freshly parsed lists with the setters and read them back with the getters.
 * The lookup methods at the end scan one stored list for the first element whose coordinates fall
 * within a tiny tolerance of a given point and return that element as a Gson JSON string. A
 * separate stop-direction map and a server timestamp share the same lifetime.
 */
package com.zenneren.mobile.ta.android.cache;

import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.json.BorderWaitTime;
import com.zenneren.mobile.ta.android.json.BorderWaitTimePort;
import com.zenneren.mobile.ta.android.json.Cameras;
import com.zenneren.mobile.ta.android.json.Closure;
import com.zenneren.mobile.ta.android.json.Construction;
import com.zenneren.mobile.ta.android.json.Ferry;
import com.zenneren.mobile.ta.android.json.Incidents;
import com.zenneren.mobile.ta.android.json.MessageSigns;
import com.zenneren.mobile.ta.android.json.Polylines;
import com.zenneren.mobile.ta.android.json.RoadWork;
import com.zenneren.mobile.ta.android.json.Roundabout;
import com.zenneren.mobile.ta.android.json.SeasonalLoad;
import com.zenneren.mobile.ta.android.json.Snowplow;
import com.zenneren.mobile.ta.android.json.SpecialEvent;
import com.zenneren.mobile.ta.android.json.TrackMyPlow;
import com.zenneren.mobile.ta.android.json.TruckInspection;
import com.zenneren.mobile.ta.android.json.TruckParking;
import com.zenneren.mobile.ta.android.json.TruckRest;
import com.zenneren.mobile.ta.android.json.TruckRestriction;
import com.zenneren.mobile.ta.android.json.WeatherAlert;
import com.zenneren.mobile.ta.android.json.WeatherIncident;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Instances come only from getInstance, because the constructor is private, so every caller reads
 * and replaces the same set of lists.
 */
public class CurrentServerResponses {
    private ArrayList<Polylines> trafficPolylines;
    /**
     * Unlike the other fields this one is public, so it can be read or replaced directly as well
     * as through its getter and setter; it starts as null because the constructor never assigns
     * it.
     */
    public String highwayRoadConditionResponse;
    private ArrayList<Cameras> amaCameras;
    private ArrayList<Incidents> incidents;
    private ArrayList<Polylines> highwayTrafficConditionPolylines;
    private ArrayList<Polylines> transitPolylines;
    /**
     * Keyed by stop id, with the direction string as the value; created once in the constructor
     * and never replaced, so entries accumulate for the life of the singleton.
     */
    private HashMap<String, String> stopDirectionMap;
    /**
     * Starts at 0 until setServerTimestamp is called; the code itself gives the value no unit.
     */
    private long serverTimestamp;
    /**
     * Ferries, the border wait time and the message signs are left unassigned by the constructor,
     * so they stay null until their setters run; their lookup methods rely on the null checks for
     * this reason.
     */
    private ArrayList<Ferry> ferries;
    private BorderWaitTime borderWaitTime;
    private ArrayList<MessageSigns> messageSignsArrayList;
    private ArrayList<TruckParking> truckParkings;
    private ArrayList<TruckRestriction> truckRestrictions;
    private ArrayList<Roundabout> roundabouts;
    private ArrayList<TruckRest> truckRests;
    private ArrayList<TruckInspection> truckInspections;
    private ArrayList<SeasonalLoad> seasonalLoads;
    private ArrayList<Snowplow> snowplows;
    private ArrayList<RoadWork> roadWorks;
    private ArrayList<Construction> constructions;
    private ArrayList<Closure> closures;
    private ArrayList<SpecialEvent> specialEvents;
    private ArrayList<WeatherAlert> weatherAlerts;
    private ArrayList<WeatherIncident> weatherIncidents;
    /**
     * Two lists of the same type are kept apart: getTrackMyPlowData searches only
     * trackMyPlowMarkers, never this list.
     */
    private ArrayList<TrackMyPlow> trackMyPlows;
    private ArrayList<TrackMyPlow> trackMyPlowMarkers;
    /**
     * Uses the TruckRest type but is a separate list from truckRests, with its own setter and its
     * own lookup in getPublicRestData.
     */
    private ArrayList<TruckRest> publicRests;

    /**
     * Created lazily by the first getInstance call and then reused for every later call.
     */
    private static CurrentServerResponses instance;

    /**
     * Gives most list fields an empty list, so their getters return an empty list rather than null
     * before the first server response arrives; ferries, borderWaitTime, messageSignsArrayList and
     * highwayRoadConditionResponse are the exceptions.
     */
    private CurrentServerResponses() {
        stopDirectionMap = new HashMap<String, String>();
        serverTimestamp = 0;
        trafficPolylines = new ArrayList<Polylines>();
        transitPolylines = new ArrayList<Polylines>();
        highwayTrafficConditionPolylines = new ArrayList<Polylines>();
        // From here on the lists are assigned through the public setters rather than directly,
        // which has the same effect because each setter only stores its argument.
        setIncidents(new ArrayList<Incidents>());
        setRoadWorks(new ArrayList<RoadWork>());
        setConstructions(new ArrayList<Construction>());
        setSpecialEvents(new ArrayList<SpecialEvent>());
        setWeatherAlerts(new ArrayList<WeatherAlert>());
        setWeatherIncidents(new ArrayList<WeatherIncident>());
        setClosures(new ArrayList<Closure>());
        setSnowPlows(new ArrayList<Snowplow>());
        setAmaCameras(new ArrayList<Cameras>());
        setTruckParkings(new ArrayList<TruckParking>());
        setTruckRestrictions(new ArrayList<TruckRestriction>());
        setRoundabouts(new ArrayList<Roundabout>());
        setTruckInspections(new ArrayList<TruckInspection>());
        setTruckRests(new ArrayList<TruckRest>());
        setSeasonalLoads(new ArrayList<SeasonalLoad>());
        setTrackMyPlows(new ArrayList<TrackMyPlow>());
        setTrackMyPlowMarkers(new ArrayList<TrackMyPlow>());
        setPublicRests(new ArrayList<TruckRest>());
    }

    /**
     * The null check means the constructor runs once, on the first call; every later call returns
     * that same object with whatever data earlier setters stored.
     */
    public static CurrentServerResponses getInstance() {
        if (instance == null) {
            instance = new CurrentServerResponses();
        }
        return instance;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other
     * caller of this singleton.
     */
    public ArrayList<Polylines> getTrafficPolylines() {
        return trafficPolylines;
    }

    /**
     * Stores the given reference as is, replacing the whole list; passing null is accepted and
     * makes the getter return null.
     */
    public void setTrafficPolylines(ArrayList<Polylines> trafficPolylines) {
        this.trafficPolylines = trafficPolylines;
    }

    public ArrayList<Incidents> getIncidents() {
        return incidents;
    }

    public void setIncidents(ArrayList<Incidents> incidents) {
        this.incidents = incidents;
    }

    public ArrayList<Cameras> getAmaCameras() {
        return amaCameras;
    }

    public void setAmaCameras(ArrayList<Cameras> cameras) {
        this.amaCameras = cameras;
    }

    public ArrayList<Polylines> getHighwayTrafficConditionPolylines() {
        return highwayTrafficConditionPolylines;
    }

    public void setHighwayTrafficConditionPolylines(ArrayList<Polylines> highwayTrafficConditionPolylines) {
        this.highwayTrafficConditionPolylines = highwayTrafficConditionPolylines;
    }

    public String getHighwayRoadConditionResponse() {
        return highwayRoadConditionResponse;
    }

    public void setHighwayRoadConditionResponse(String highwayRoadConditionResponse) {
        this.highwayRoadConditionResponse = highwayRoadConditionResponse;
    }

    public ArrayList<Polylines> getTransitPolylines() {
        return transitPolylines;
    }

    public void setTransitPolylines(ArrayList<Polylines> transitPolylines) {
        this.transitPolylines = transitPolylines;
    }

    /**
     * A second call with the same stopId replaces the earlier direction, because HashMap.put
     * overwrites the value for an existing key.
     */
    public void setBusStopDirection(String stopId, String direction) {
        stopDirectionMap.put(stopId, direction);
    }

    /**
     * Returns null for a stopId that has never been set.
     */
    public String getBusStopDirection(String stopId) {
        return stopDirectionMap.get(stopId);
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    /**
     * Overwrites the previous value; nothing here checks that the new timestamp is later.
     */
    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    /**
     * Returns null until setFerries has been called, because the constructor does not create a
     * ferry list.
     */
    public ArrayList<Ferry> getFerries() {
        return ferries;
    }

    public void setFerries(ArrayList<Ferry> ferries) {
        this.ferries = ferries;
    }

    /**
     * A single object, not a list; the individual ports inside it are what getBorderWaitTimeData
     * searches.
     */
    public BorderWaitTime getBorderWaitTime() {
        return borderWaitTime;
    }

    public void setBorderWaitTime(BorderWaitTime borderWaitTime) {
        this.borderWaitTime = borderWaitTime;
    }

    /**
     * Null until setMessageSignsArrayList is called, for the same reason as the ferry list.
     */
    public ArrayList<MessageSigns> getMessageSignsArrayList() {
        return messageSignsArrayList;
    }

    public void setMessageSignsArrayList(ArrayList<MessageSigns> messageSignsArrayList) {
        this.messageSignsArrayList = messageSignsArrayList;
    }

    public ArrayList<TruckParking> getTruckParkings() {
        return truckParkings;
    }

    public void setTruckParkings(ArrayList<TruckParking> truckParkings) {
        this.truckParkings = truckParkings;
    }

    public ArrayList<TruckRestriction> getTruckRestrictions() {
        return truckRestrictions;
    }

    public void setTruckRestrictions(ArrayList<TruckRestriction> truckRestrictions) {
        this.truckRestrictions = truckRestrictions;
    }

    public ArrayList<Roundabout> getRoundabouts() {
        return roundabouts;
    }

    public void setRoundabouts(ArrayList<Roundabout> roundabouts) {
        this.roundabouts = roundabouts;
    }

    public ArrayList<TruckRest> getTruckRests() {
        return truckRests;
    }

    public void setTruckRests(ArrayList<TruckRest> truckRests) {
        this.truckRests = truckRests;
    }

    public ArrayList<TruckInspection> getTruckInspections() {
        return truckInspections;
    }

    public void setTruckInspections(ArrayList<TruckInspection> truckInspections) {
        this.truckInspections = truckInspections;
    }

    public ArrayList<SeasonalLoad> getSeasonalLoads() {
        return seasonalLoads;
    }

    public void setSeasonalLoads(ArrayList<SeasonalLoad> seasonalLoads) {
        this.seasonalLoads = seasonalLoads;
    }

    /**
     * Reads the snowplows field; the constructor gives it an empty list through setSnowPlows.
     */
    public ArrayList<Snowplow> getSnowPlows() {
        return snowplows;
    }

    public void setSnowPlows(ArrayList<Snowplow> snowplows) {
        this.snowplows = snowplows;
    }

    public ArrayList<RoadWork> getRoadWorks() {
        return roadWorks;
    }

    public void setRoadWorks(ArrayList<RoadWork> roadWorks) {
        this.roadWorks = roadWorks;
    }

    public ArrayList<Construction> getConstructions() {
        return constructions;
    }

    public void setConstructions(ArrayList<Construction> constructions) {
        this.constructions = constructions;
    }

    public ArrayList<Closure> getClosures() {
        return closures;
    }

    public void setClosures(ArrayList<Closure> closures) {
        this.closures = closures;
    }

    public ArrayList<SpecialEvent> getSpecialEvents() {
        return specialEvents;
    }

    public void setSpecialEvents(ArrayList<SpecialEvent> specialEvents) {
        this.specialEvents = specialEvents;
    }

    public ArrayList<WeatherAlert> getWeatherAlerts() {
        return weatherAlerts;
    }

    public void setWeatherAlerts(ArrayList<WeatherAlert> weatherAlerts) {
        this.weatherAlerts = weatherAlerts;
    }

    public ArrayList<WeatherIncident> getWeatherIncidents() {
        return weatherIncidents;
    }

    public void setWeatherIncidents(ArrayList<WeatherIncident> weatherIncidents) {
        this.weatherIncidents = weatherIncidents;
    }

    public ArrayList<TrackMyPlow> getTrackMyPlows() {
        return trackMyPlows;
    }

    public void setTrackMyPlows(ArrayList<TrackMyPlow> trackMyPlows) {
        this.trackMyPlows = trackMyPlows;
    }

    public ArrayList<TrackMyPlow> getTrackMyPlowMarkers() {
        return trackMyPlowMarkers;
    }

    public void setTrackMyPlowMarkers(ArrayList<TrackMyPlow> trackMyPlowMarkers) {
        this.trackMyPlowMarkers = trackMyPlowMarkers;
    }

    public ArrayList<TruckRest> getPublicRests() {
        return publicRests;
    }

    public void setPublicRests(ArrayList<TruckRest> publicRests) {
        this.publicRests = publicRests;
    }

    /**
     * Finds the incident at a map point and returns it as JSON, or null when no incident matches.
     * The later lookup methods follow the same steps on their own lists.
     */
    public String getIncidentData(double latitude, double longitude) {
        // The setters accept null, so the list may be null even though the constructor starts it
        // empty; the check turns that case into a null result instead of an exception.
        if (getIncidents() != null) {
            // A linear scan in list order, so when two incidents share a location the earlier one
            // in the list is returned.
            for (Incidents data : getIncidents()) {
                // Each axis is compared separately against 0.000001 degrees, giving a small square
                // rather than a circle. For example, a stored latitude of 53.5461238 and a
                // requested 53.5461234 differ by 0.0000004 and match, while 53.5461250 differs by
                // 0.0000016 and does not. A NaN coordinate never matches because the comparison is
                // false.
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    // A new Gson instance is built for each match, and the whole incident object
                    // is serialized with Gson's default settings.
                    return new Gson().toJson(data);
                }
            }
        }
        // Reached both when the list is null and when no element lies within the tolerance, so
        // callers cannot tell those two cases apart.
        return null;
    }

    /**
     * Same tolerance scan as getIncidentData, over the road work list.
     */
    public String getRoadworkData(double latitude, double longitude) {
        if (getRoadWorks() != null) {
            for (RoadWork data : getRoadWorks()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same scan over constructions; null is returned when nothing lies within 0.000001 degrees on
     * both axes.
     */
    public String getConstructionData(double latitude, double longitude) {
        if (getConstructions() != null) {
            for (Construction data : getConstructions()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan over closures.
     */
    public String getClosureData(double latitude, double longitude) {
        if (getClosures() != null) {
            for (Closure data : getClosures()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same scan over weather alerts, with the first match in list order serialized.
     */
    public String getWeatherAlertData(double latitude, double longitude) {
        if (getWeatherAlerts() != null) {
            for (WeatherAlert data : getWeatherAlerts()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same scan over weather incidents, a list separate from the weather alerts.
     */
    public String getWeatherIncidentData(double latitude, double longitude) {
        if (getWeatherIncidents() != null) {
            for (WeatherIncident data : getWeatherIncidents()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Searches the snowplows list; track-my-plow data is searched separately in
     * getTrackMyPlowData.
     */
    public String getSnowPlowData(double latitude, double longitude) {
        if (getSnowPlows() != null) {
            for (Snowplow data : getSnowPlows()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same scan over special events.
     */
    public String getSpecialEventData(double latitude, double longitude) {
        if (getSpecialEvents() != null) {
            for (SpecialEvent data : getSpecialEvents()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Searches truckRests only; public rests of the same type are looked up in getPublicRestData.
     */
    public String getTruckRestData(double latitude, double longitude) {
        if (getTruckRests() != null) {
            for (TruckRest data : getTruckRests()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same scan over truck inspections.
     */
    public String getTruckInspectionData(double latitude, double longitude) {
        if (getTruckInspections() != null) {
            for (TruckInspection data : getTruckInspections()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same scan over roundabouts.
     */
    public String getRoundaboutData(double latitude, double longitude) {
        if (getRoundabouts() != null) {
            for (Roundabout data : getRoundabouts()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same scan over seasonal loads.
     */
    public String getSeasonalLoadData(double latitude, double longitude) {
        if (getSeasonalLoads() != null) {
            for (SeasonalLoad data : getSeasonalLoads()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * The null check matters most here, because the ferry list stays null until setFerries is
     * called.
     */
    public String getFerryData(double latitude, double longitude) {
        if (getFerries() != null) {
            for (Ferry data : getFerries()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Like the ferry lookup, this returns null until setMessageSignsArrayList has stored a list.
     */
    public String getMessageSignsData(double latitude, double longitude) {
        if (getMessageSignsArrayList() != null) {
            for (MessageSigns data : getMessageSignsArrayList()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same scan over truck parkings.
     */
    public String getTruckParkingData(double latitude, double longitude) {
        if (getTruckParkings() != null) {
            for (TruckParking data : getTruckParkings()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same scan over truck restrictions.
     */
    public String getTruckRestrictionData(double latitude, double longitude) {
        if (getTruckRestrictions() != null) {
            for (TruckRestriction data : getTruckRestrictions()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Only the outer BorderWaitTime is checked for null; the scan runs over the ports it returns
     * and reads their coordinates through getLat and getLng. The matching port, not the whole
     * BorderWaitTime, is serialized.
     */
    public String getBorderWaitTimeData(double latitude, double longitude) {
        if (getBorderWaitTime() != null) {
            for (BorderWaitTimePort data : getBorderWaitTime().getPort()) {
                if (Math.abs(data.getLat() - latitude) < 0.000001 && Math.abs(data.getLng() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Scans publicRests, which share the TruckRest type with truckRests but are stored and
     * searched separately.
     */
    public String getPublicRestData(double latitude, double longitude) {
        if (getPublicRests() != null) {
            for (TruckRest data : getPublicRests()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }


    /**
     * Searches trackMyPlowMarkers, so a point that is present only in trackMyPlows returns null
     * here.
     */
    public String getTrackMyPlowData(double latitude, double longitude) {
        if (getTrackMyPlowMarkers() != null) {
            for (TrackMyPlow data : getTrackMyPlowMarkers()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan over the camera list stored by setAmaCameras.
     */
    public String getCameraData(double latitude, double longitude) {
        if (getAmaCameras() != null) {
            for (Cameras data : getAmaCameras()) {
                if (Math.abs(data.getLatitude() - latitude) < 0.000001 && Math.abs(data.getLongitude() - longitude) < 0.000001) {
                    return new Gson().toJson(data);
                }
            }
        }
        return null;
    }
}
