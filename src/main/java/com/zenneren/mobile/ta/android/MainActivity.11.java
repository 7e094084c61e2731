package com.zenneren.mobile.ta.android;

import android.location.Location;
import android.speech.tts.TextToSpeech;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.AudioAlertElement;
import com.zenneren.mobile.ta.android.json.Incidents;
import com.zenneren.mobile.ta.android.managers.BorderWaitTimesManager;
import com.zenneren.mobile.ta.android.managers.ClosuresManager;
import com.zenneren.mobile.ta.android.managers.ConstructionManager;
import com.zenneren.mobile.ta.android.managers.FerryManager;
import com.zenneren.mobile.ta.android.managers.LocationManager;
import com.zenneren.mobile.ta.android.managers.MessageSignsManager;
import com.zenneren.mobile.ta.android.managers.PublicRestAreaManager;
import com.zenneren.mobile.ta.android.managers.RoadWorkManager;
import com.zenneren.mobile.ta.android.managers.RoundaboutManager;
import com.zenneren.mobile.ta.android.managers.SeasonalLoadManager;
import com.zenneren.mobile.ta.android.managers.SnowPlowManager;
import com.zenneren.mobile.ta.android.managers.SpecialEventManager;
import com.zenneren.mobile.ta.android.managers.TrackMyPlowManager;
import com.zenneren.mobile.ta.android.managers.TrafficCameraManager;
import com.zenneren.mobile.ta.android.managers.TrafficIncidentManager;
import com.zenneren.mobile.ta.android.managers.TruckInspectionManager;
import com.zenneren.mobile.ta.android.managers.TruckParkingManager;
import com.zenneren.mobile.ta.android.managers.TruckRestManager;
import com.zenneren.mobile.ta.android.managers.TruckRestrictionManager;
import com.zenneren.mobile.ta.android.managers.WeatherAlertManager;
import com.zenneren.mobile.ta.android.managers.WeatherIncidentManager;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    // Google Android Maps API integration classes
    private GoogleMap mapView;

    // Internal variables
    private com.zenneren.mobile.ta.android.json.Location preCheckedLocation = null;

    // Cached objects
    private Marker staticLocationMarker;

    // Layers' listeners
    private LocationManager.LocationListener locationListener;
    private TrafficIncidentManager.TrafficIncidentListener trafficIncidentListener;
    private TrafficCameraManager.TrafficCameraListener trafficCameraListener;
    private FerryManager.FerryListener ferryListener;
    private BorderWaitTimesManager.BorderWaitTimesListener borderWaitTimesListener;
    private MessageSignsManager.MessageSignsListener messageSignsListener;
    private SnowPlowManager.SnowPlowListener snowplowListener;
    private RoadWorkManager.RoadWorkListener roadWorkListener;
    private ConstructionManager.ConstructionListener constructionListener;
    private ClosuresManager.ClosureListener closureListener;
    private SpecialEventManager.SpecialEventListener specialEventListener;
    private WeatherAlertManager.WeatherAlertListener weatherAlertListener;
    private WeatherIncidentManager.WeatherIncidentListener weatherIncidentListener;
    private TruckParkingManager.TruckParkingListener truckParkingListener;
    private TruckRestrictionManager.TruckRestrictionListener truckRestrictionListener;
    private TruckRestManager.TruckRestListener truckRestListener;
    private TruckInspectionManager.TruckInspectionListener truckInspectionListener;
    private RoundaboutManager.RoundaboutListener roundaboutListener;
    private SeasonalLoadManager.SeasonalLoadListener seasonalLoadListener;
    private PublicRestAreaManager.PublicRestListener publicRestListener;
    private TrackMyPlowManager.TrackMyPlowListener trackMyPlowListener;

    /**
     * Clear all map markers;
     */
    private void clearAllLayerMarkers() {
        MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getAllMarkers());
    }

    /**
     * Redraw map markers
     */
    private void refreshAllLayerMarkers() {
        // Each listener is null-checked because a layer may have none assigned. The location
        // listener is not refreshed here, only the map layers.
        if (ferryListener != null) ferryListener.ferryChanged();
        if (borderWaitTimesListener != null) borderWaitTimesListener.borderWaitTimesChanged();
        if (messageSignsListener != null) messageSignsListener.messageSignsChanged();
        if (snowplowListener != null) snowplowListener.snowplowChanged();
        if (roadWorkListener != null) roadWorkListener.roadWorkChanged();
        if (constructionListener != null) constructionListener.constructionChanged();
        if (truckParkingListener != null) truckParkingListener.truckParkingChanged();
        if (truckRestrictionListener != null) truckRestrictionListener.truckRestrictionChanged();
        if (truckRestListener != null) truckRestListener.truckRestChanged();
        if (truckInspectionListener != null) truckInspectionListener.truckInspectionChanged();
        if (roundaboutListener != null) roundaboutListener.roundaboutChanged();
        if (seasonalLoadListener != null) seasonalLoadListener.seasonalLoadChanged();
        if (trafficIncidentListener != null) trafficIncidentListener.trafficIncidentChanged();
        if (trafficCameraListener != null) trafficCameraListener.trafficCameraChanged();
        if (closureListener != null) closureListener.closureChanged();
        if (specialEventListener != null) specialEventListener.specialEventChanged();
        if (weatherAlertListener != null) weatherAlertListener.weatherAlertChanged();
        if (weatherIncidentListener != null) weatherIncidentListener.weatherIncidentChanged();
        if (trackMyPlowListener != null) trackMyPlowListener.trackMyPlowChanged();
        if (publicRestListener != null) publicRestListener.publicRestChanged();
    }

    /**
     * Adds all Layer Managers Listeners;
     */
    private void addFeatureListeners() {
        // Add new feature listener
        LocationManager.getInstance(this).addListener(locationListener);
        TrafficIncidentManager.getInstance().addListener(trafficIncidentListener);
        TrafficCameraManager.getInstance().addListener(trafficCameraListener);
        FerryManager.getInstance().addListener(ferryListener);
        BorderWaitTimesManager.getInstance().addListener(borderWaitTimesListener);
        MessageSignsManager.getInstance().addListener(messageSignsListener);
        SnowPlowManager.getInstance().addListener(snowplowListener);
        RoadWorkManager.getInstance().addListener(roadWorkListener);
        ConstructionManager.getInstance().addListener(constructionListener);
        ClosuresManager.getInstance().addListener(closureListener);
        SpecialEventManager.getInstance().addListener(specialEventListener);
        WeatherAlertManager.getInstance().addListener(weatherAlertListener);
        WeatherIncidentManager.getInstance().addListener(weatherIncidentListener);
        TruckParkingManager.getInstance().addListener(truckParkingListener);
        TruckRestrictionManager.getInstance().addListener(truckRestrictionListener);
        TruckRestManager.getInstance().addListener(truckRestListener);
        TruckInspectionManager.getInstance().addListener(truckInspectionListener);
        RoundaboutManager.getInstance().addListener(roundaboutListener);
        SeasonalLoadManager.getInstance().addListener(seasonalLoadListener);
        PublicRestAreaManager.getInstance().addListener(publicRestListener);
        TrackMyPlowManager.getInstance().addListener(trackMyPlowListener);
    }

    /**
     * The marker is created only when a current location is cached. Otherwise staticLocationMarker
     * stays as it was.
     */
    private void initStaticLocationMarker() {
        if (CurrentLocation.getInstance().getCurrentLocation() != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.flat(false);
            // Anchoring at 0.5, 0.5 centres the icon on the position instead of standing it on its
            // bottom edge.
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location_red));
            markerOptions.position(new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(), CurrentLocation.getInstance().getCurrentLocation().getLongitude()));
            staticLocationMarker = mapView.addMarker(markerOptions);
        }
    }

    /**
     * Returns false only when the bearings from intersectionPoint to the two points are not
     * roughly opposite (165..195 degrees apart) and the point is at least
     * SmartIncidentInsideRadius (default 15) from both. Example: bearings 10 and 190 differ by
     * 180, so the result is true at any distance.
     */
    private boolean isCloseToIncident(com.zenneren.mobile.ta.android.json.Location intersectionPoint,
                                      com.zenneren.mobile.ta.android.json.Location incident1,
                                      com.zenneren.mobile.ta.android.json.Location incident2) {
        boolean isNotBackside = true;
        double bearTo2Front = Utilities.bearingTo(intersectionPoint, incident1);
        double bearTo2Behind = Utilities.bearingTo(intersectionPoint, incident2);
        // Adding 720 keeps the difference positive before the modulo, assuming each bearing lies
        // within -360..360.
        double bearBetweenTwo = Math.abs((bearTo2Front - bearTo2Behind + 720) % 360);

        if (!(bearBetweenTwo >= 165 && bearBetweenTwo <= 195)) { // not in symmetric directions

            double radius = TAConfigurations.getConfigurations().getFloat("SmartIncidentInsideRadius", 15F);
            // too far from both points
            if (!(Utilities.getDistance(intersectionPoint, incident1) <
                    radius) &&
                    !(Utilities.getDistance(intersectionPoint, incident2) <
                            radius)) {
                isNotBackside = false;
            }
        }
        return isNotBackside;
    }

    /**
     * speed is in metres per second as given by Location.getSpeed; multiplying by 3.6 gives km/h.
     * isNull selects the radii for incidents without a usable direction. The sensitivity array
     * must hold at least three entries: index 0 is the default, 1 scales by 1.25 and 2 by 1.5.
     * Example: 20 m/s is 72 km/h, which takes the highway band (3000 by default), or 4500 on the
     * high setting.
     */
    private double getInsideRadius(float speed, boolean isNull) {
        // need to adjust the inside radius according to the sensitivity level,
        boolean bIsHigh = false;
        boolean bIsMeduim = false;
        double returnRadius;

        // Bands: up to 0.1 km/h still, up to 60 local, up to 100 highway, above 100 express.
        if (speed * 3.6F <= 0.1) {
            returnRadius = TAConfigurations.getConfigurations().getFloat("IncidentStillRadius", 500F);
        } else if (speed * 3.6F <= 60F) {
            returnRadius = (isNull ?
                    TAConfigurations.getConfigurations().getFloat("IncidentNoDirectionLocalRadius", 1000F) :
                    TAConfigurations.getConfigurations().getFloat("IncidentDirectionLocalRadius", 1000F));
        } else if (speed * 3.6F <= 100F) {
            returnRadius = (isNull ?
                    TAConfigurations.getConfigurations().getFloat("IncidentNoDirectionHwyRadius", 3000F) :
                    TAConfigurations.getConfigurations().getFloat("IncidentDirectionHwyRadius", 3000F));
        } else if (speed * 3.6F > 100F) {
            returnRadius = TAConfigurations.getConfigurations().getFloat("IncidentHwyExpressRadius", 5000F);
        } else {
            returnRadius = TAConfigurations.getConfigurations().getFloat("IncidentStillRadius", 500F);
        }

        String[] sensitivityValues = getResources().getStringArray(R.array.announcement_sensitivity_value_arrays);
        String level = TAConfigurations.getConfigurations().getString("AnnouncementSensitivity", sensitivityValues[0]);

        // if user choose High, it needs to increase 50%
        if (level.equals(sensitivityValues[2])) {
            bIsHigh = true;
        }

        // if user choose meduim, it needs to increase 25%
        if (level.equals(sensitivityValues[1])) {
            bIsMeduim = true;
        }

        if (bIsHigh) {
            returnRadius = returnRadius * 1.5;
        } else if (bIsMeduim) {
            returnRadius = returnRadius * 1.25;
        }

        return returnRadius;
    }

    /**
     * Exit radius used to re-arm played incidents. It is scaled by the same sensitivity factors as
     * the play radius, so the gap between the two grows with the setting.
     */
    private double getOutsideRadius() {
        double returnRadius = TAConfigurations.getConfigurations().getFloat("IncidentExitRadius", 5000F);

        String[] sensitivityValues = getResources().getStringArray(R.array.announcement_sensitivity_value_arrays);
        String level = TAConfigurations.getConfigurations().getString("AnnouncementSensitivity", sensitivityValues[0]);

        if (level.equals(sensitivityValues[2])) {
            returnRadius = returnRadius * 1.5;
        }

        if (level.equals(sensitivityValues[1])) {
            returnRadius = returnRadius * 1.25;
        }
        return returnRadius;
    }

    public void checkAndPlayIncident(Location location) {
        AudioAlertElement element;
        Incidents incident;

        double outSideRadius = getOutsideRadius();

        // Defaults to "ALL", so every organization's incidents are announced unless the setting
        // narrows them.
        String org_auto_play = TAConfigurations.getConfigurations().getString("org_auto_play", "ALL");
        com.zenneren.mobile.ta.android.json.Location mLocation = new com.zenneren.mobile.ta.android.json.Location();
        mLocation.setLat(location.getLatitude());
        mLocation.setLng(location.getLongitude());

        // The first fix only seeds preCheckedLocation. A heading needs two points, so nothing is
        // announced until the second call.
        if (preCheckedLocation == null) {
            preCheckedLocation = mLocation;
            return;
        }

        // Fixes slower than 4.1 m/s (about 14.8 km/h) return before preCheckedLocation is updated,
        // so the next heading is measured from the last fix taken at or above this speed. It also
        // means getInsideRadius is never reached here with a speed in its "still" band.
        if (location.getSpeed() < 4.1) {
            return;
        }

        // calculate the current direction
        double bearing = Utilities.bearingTo(preCheckedLocation, mLocation);

        // The current fix becomes the start point for the next heading only after this call's
        // bearing has been taken from the old one.
        preCheckedLocation = mLocation;

        // no direction such as "*",or null
        boolean boolDirection = true;

        // bearing of the incident's direction of travel
        double travelDirection = 0;
        // bearing to incident, relative to the current direction
        double bearingTo = 0;
        double bearingDelta = 0;
        boolean boolNextRenderCheck;

        //make a copy of incidents list because during the process of announcement, the origin incidents could be changed
        ArrayList<Incidents> incidents = new ArrayList<Incidents>();


        // Holds the list's monitor while copying, so a writer that locks the same list cannot
        // change it mid-copy. The copy holds the same Incidents objects, so setPlayed below
        // changes the cached incidents, not private duplicates.
        synchronized (CurrentServerResponses.getInstance().getIncidents()) {
            incidents.addAll(CurrentServerResponses.getInstance().getIncidents());
        }

        // the time needs to compare to current
        long currentTime = System.currentTimeMillis() / 1000;
        //seconds, timer setting for exit
        long exittime = TAConfigurations.getConfigurations().getLong("IncidentExitTimer", 15L);


        for (int i = 0; i < incidents.size(); i++) {
            incident = incidents.get(i);
            boolDirection = true;
            travelDirection = 0;
            bearingDelta = 0;
            boolNextRenderCheck = true;

            // skip incidents of organizations not selected for auto-play
            if (incident.getOrganization() == null
                    || org_auto_play.equalsIgnoreCase("all")
                    || org_auto_play.contains(incident.getOrganization())) {
                // distance from where we are to this incident
                double distance = Utilities.getDistance(mLocation, incident.getLatitude(), incident.getLongitude());
                // split on whether this incident has already been announced
                if (!incident.isPlayed()) {
                    // boolDirection stays true, meaning "no direction", when the field is null or
                    // empty, or when no compass test matches it (else branch). Such incidents use
                    // the no-direction radii and skip the direction-of-travel test.
                    if (incident.getDirectionOfTravel() != null && !incident.getDirectionOfTravel().isEmpty()) {
                        String direction = incident.getDirectionOfTravel().toLowerCase();
                        boolDirection = false;
                        // The tests run in this order and each one also matches any text
                        // containing the localized word. A value that matches several tests takes
                        // the first one that matches.
                        if (isNorth(direction)) {
                            travelDirection = 0.0;
                        } else if (isEast(direction)) {
                            travelDirection = 90.0;
                        } else if (isSouth(direction)) {
                            travelDirection = 180.0;
                        } else if (isWest(direction)) {
                            travelDirection = 270.0;
                        } else {
                            boolDirection = true;
                        }
                    }

                    //get real radius to play from configuration
                    double playRadius = getInsideRadius(location.getSpeed(), boolDirection);

                    if (distance <= playRadius) {
                        // compare bearing to
                        bearingTo = Math.abs(
                                Utilities.bearingTo(mLocation.getLat(), mLocation.getLng(), incident.getLatitude(), incident.getLongitude())
                                        - bearing + 720) % 360;

                        // Both bearings are brought into 0..360, so "ahead" means within 30
                        // degrees either side of the heading. Example: heading 350, incident at
                        // bearing 10 gives |10 - 350 + 720| % 360 = 20, which counts as ahead.
                        if (!(bearingTo <= 30 || bearingTo >= 330)) {
                            //it isn't in the same direction as our forward velocity, may as well stop considering it here
                            boolNextRenderCheck = false;
                        }

                        if (boolNextRenderCheck) {
                            // with direction information, our heading must match the incident's direction of travel
                            if (!boolDirection) {
                                // The heading must be within 90 degrees of the incident's
                                // direction of travel. Example: heading 100 against eastbound (90)
                                // gives 10 and passes; against westbound (270) it gives 190 and
                                // fails.
                                bearingDelta = Math.abs(bearing - travelDirection + 720) % 360;

                                if (!(bearingDelta <= 90 || bearingDelta >= 270)) {
                                    boolNextRenderCheck = false;
                                }
                            }
                        }

                        if (boolNextRenderCheck) {
                            if (incident.getDescription() != null) {

                                element = new AudioAlertElement();

                                // When enabled, the spoken text starts with a readable event type
                                // taken from the incident's event type.
                                if (TAConfigurations.getConfigurations().getBoolean("AnnounceIncidentWithType", true)) {
                                    String eventTypeReadable = MapUtilities.mappingIncidentEventType(this, incident.getEventType());
                                    element.setDescription(eventTypeReadable + " " + incident.getDescription());
                                } else {
                                    element.setDescription(incident.getDescription());
                                }

                                element.setAlertID(incident.getID());
                                speakOut(element);
                            }

                            // The incident is marked played even when it has no description and
                            // nothing is spoken. It is then ignored until it leaves the exit
                            // radius.
                            incident.setPlayedTimestamp(currentTime);
                            incident.setPlayed(true);
                            Logger.i("detect", "detected setPlayed to true for incident id:" + incident.getID() + ",PlayedTimestamp:" + incident.getPlayedTimestamp());
                        }
                    }

                } else {  // incident already played

                    // beyond the exit radius the incident may be announced again later
                    if (distance > outSideRadius) {
                        // The played flag is cleared only beyond the exit radius, not the play
                        // radius. The gap between the two radii stops an incident from being
                        // announced again each time the position jitters across the play radius.
                        incident.setPlayed(false);
                        Logger.i("detect", "detected setPlayed to false for incident id:" + incident.getID());
                    }
                }

            }
        }
        incidents.clear();
    }


    /**
     * Same speed bands and sensitivity scaling as getInsideRadius, read from the WeatherAlert
     * configuration keys.
     */
    private double getWeatherAlertInsideRadius(float speed, boolean isNull) {
        // need to adjust the inside radius according to the sensitivity level,
        boolean bIsHigh = false;
        boolean bIsMeduim = false;
        double returnRadius;

        if (speed * 3.6F <= 0.1) {
            returnRadius = TAConfigurations.getConfigurations().getFloat("WeatherAlertStillRadius", 500F);
        } else if (speed * 3.6F <= 60F) {
            returnRadius = (isNull ?
                    TAConfigurations.getConfigurations().getFloat("WeatherAlertNoDirectionLocalRadius", 1000F) :
                    TAConfigurations.getConfigurations().getFloat("WeatherAlertDirectionLocalRadius", 1000F));
        } else if (speed * 3.6F <= 100F) {
            returnRadius = (isNull ?
                    TAConfigurations.getConfigurations().getFloat("WeatherAlertNoDirectionHwyRadius", 3000F) :
                    TAConfigurations.getConfigurations().getFloat("WeatherAlertDirectionHwyRadius", 3000F));
        } else if (speed * 3.6F > 100F) {
            returnRadius = TAConfigurations.getConfigurations().getFloat("WeatherAlertHwyExpressRadius", 5000F);
        } else {
            returnRadius = TAConfigurations.getConfigurations().getFloat("WeatherAlertStillRadius", 500F);
        }

        String[] sensitivityValues = getResources().getStringArray(R.array.announcement_sensitivity_value_arrays);
        String level = TAConfigurations.getConfigurations().getString("AnnouncementSensitivity", sensitivityValues[0]);

        // if user choose High, it needs to increase 50%
        if (level.equals(sensitivityValues[2])) {
            bIsHigh = true;
        }

        // if user choose meduim, it needs to increase 25%
        if (level.equals(sensitivityValues[1])) {
            bIsMeduim = true;
        }

        if (bIsHigh) {
            returnRadius = returnRadius * 1.5;
        } else if (bIsMeduim) {
            returnRadius = returnRadius * 1.25;
        }

        return returnRadius;
    }

    /**
     * Weather alert counterpart of getOutsideRadius, read from its own exit radius key.
     */
    private double getWeatherAlertOutsideRadius() {
        double returnRadius = TAConfigurations.getConfigurations().getFloat("WeatherAlertExitRadius", 5000F);

        String[] sensitivityValues = getResources().getStringArray(R.array.announcement_sensitivity_value_arrays);
        String level = TAConfigurations.getConfigurations().getString("AnnouncementSensitivity", sensitivityValues[0]);

        if (level.equals(sensitivityValues[2])) {
            returnRadius = returnRadius * 1.5;
        }

        if (level.equals(sensitivityValues[1])) {
            returnRadius = returnRadius * 1.25;
        }
        return returnRadius;
    }

    /**
     * Truck rest area counterpart of getOutsideRadius, read from its own exit radius key.
     */
    private double getTruckRestAreaOutsideRadius() {
        double returnRadius = TAConfigurations.getConfigurations().getFloat("TruckRestAreaExitRadius", 5000F);

        String[] sensitivityValues = getResources().getStringArray(R.array.announcement_sensitivity_value_arrays);
        String level = TAConfigurations.getConfigurations().getString("AnnouncementSensitivity", sensitivityValues[0]);

        if (level.equals(sensitivityValues[2])) {
            returnRadius = returnRadius * 1.5;
        }

        if (level.equals(sensitivityValues[1])) {
            returnRadius = returnRadius * 1.25;
        }
        return returnRadius;
    }

    /**
     * Same speed bands and sensitivity scaling as getInsideRadius, read from the TruckRestArea
     * configuration keys.
     */
    private double getTruckRestAreaInsideRadius(float speed, boolean isNull) {
        // need to adjust the inside radius according to the sensitivity level,
        boolean bIsHigh = false;
        boolean bIsMeduim = false;
        double returnRadius;

        if (speed * 3.6F <= 0.1) {
            returnRadius = TAConfigurations.getConfigurations().getFloat("TruckRestAreaStillRadius", 500F);
        } else if (speed * 3.6F <= 60F) {
            returnRadius = isNull ?
                    TAConfigurations.getConfigurations().getFloat("TruckRestAreaNoDirectionLocalRadius", 1000F) :
                    TAConfigurations.getConfigurations().getFloat("TruckRestAreaDirectionLocalRadius", 1000F);
        } else if (speed * 3.6F <= 100F) {
            returnRadius = isNull ?
                    TAConfigurations.getConfigurations().getFloat("TruckRestAreaNoDirectionHwyRadius", 3000F) :
                    TAConfigurations.getConfigurations().getFloat("TruckRestAreaDirectionHwyRadius", 3000F);
        } else if (speed * 3.6F > 100F) {
            returnRadius = TAConfigurations.getConfigurations().getFloat("TruckRestAreaHwyExpressRadius", 5000F);
        } else {
            returnRadius = TAConfigurations.getConfigurations().getFloat("TruckRestAreaStillRadius", 500F);
        }

        String[] sensitivityValues = getResources().getStringArray(R.array.announcement_sensitivity_value_arrays);
        String level = TAConfigurations.getConfigurations().getString("AnnouncementSensitivity", sensitivityValues[0]);

        // if user choose High, it needs to increase 50%
        if (level.equals(sensitivityValues[2])) {
            bIsHigh = true;
        }

        // if user choose meduim, it needs to increase 25%
        if (level.equals(sensitivityValues[1])) {
            bIsMeduim = true;
        }

        if (bIsHigh) {
            returnRadius = returnRadius * 1.5;
        } else if (bIsMeduim) {
            returnRadius = returnRadius * 1.25;
        }

        return returnRadius;
    }

    /**
     * direction arrives lowercased from checkAndPlayIncident. Accepts the word, its "bound" form,
     * the code "1", or any text containing the localized north string.
     */
    private boolean isNorth(String direction) {
        if (direction != null) {
            String north = getString(R.string.north);
            if (direction.equalsIgnoreCase("north") || direction.equals("1") ||
                    direction.equalsIgnoreCase("northbound") || direction.toLowerCase().contains(north)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the word, its "bound" form, the code "2", or any text containing the localized east
     * string.
     */
    private boolean isEast(String direction) {
        if (direction != null) {
            String east = getString(R.string.east);
            if (direction.equalsIgnoreCase("east") || direction.equals("2") ||
                    direction.equalsIgnoreCase("eastbound") || direction.toLowerCase().contains(east)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the word, its "bound" form, the code "3", or any text containing the localized south
     * string.
     */
    private boolean isSouth(String direction) {
        if (direction != null) {
            String south = getString(R.string.south);
            if (direction.equalsIgnoreCase("south") || direction.equals("3") ||
                    direction.equalsIgnoreCase("southbound") || direction.toLowerCase().contains(south)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the word, its "bound" form, the code "4", the single letter "t", or any text
     * containing the localized west string.
     */
    private boolean isWest(String direction) {
        if (direction != null) {
            String west = getString(R.string.west);
            if (direction.equalsIgnoreCase("west") || direction.equals("4") ||
                    direction.equalsIgnoreCase("westbound") || direction.toLowerCase().contains(west) || direction.toLowerCase().equals("t")) {
                return true;
            }
        }
        return false;
    }
}
