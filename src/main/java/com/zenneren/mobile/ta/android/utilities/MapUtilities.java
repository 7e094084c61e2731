/*
 * Turns route and traffic-layer data into Google Map overlays, tile-canvas drawings, camera moves
 * and feed URLs. Most layer drawers copy their input list, build MarkerOptions on the calling
 * thread, and pick a title and icon through the configuration-driven lookups
 * getMarkerTitleByLayerID and getMarkerIconByLayerID, with hard-coded fallbacks. They then post
 * the addMarker call to the main thread and record the new marker in the shared CurrentMapObjects
 * singleton, in a per-layer list or a single slot. The MARKER_TYPE codes act both as cluster
 * groups and as keys for content-URL and icon lookups. URL builders fill placeholders from
 * TAConfigurations, the current language and the map's stored bounds.
 */
package com.zenneren.mobile.ta.android.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.R;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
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
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.SeasonalLoad;
import com.zenneren.mobile.ta.android.json.Snowplow;
import com.zenneren.mobile.ta.android.json.SpecialEvent;
import com.zenneren.mobile.ta.android.json.TrackMyPlow;
import com.zenneren.mobile.ta.android.json.TruckInspection;
import com.zenneren.mobile.ta.android.json.TruckParking;
import com.zenneren.mobile.ta.android.json.TruckRest;
import com.zenneren.mobile.ta.android.json.TruckRestriction;
import com.zenneren.mobile.ta.android.json.WayPoints;
import com.zenneren.mobile.ta.android.json.WeatherAlert;
import com.zenneren.mobile.ta.android.json.WeatherIncident;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class MapUtilities {

    /**
     * Smart-incident category codes, a numbering separate from the marker-type codes below.
     */
    public static final int SMART_INCIDENT_TYPE_ACCIDENT = 1;
    public static final int SMART_INCIDENT_TYPE_CONSTRUCTION = 2;
    public static final int SMART_INCIDENT_TYPE_POOR_ROAD_CONDITION = 3;
    public static final int SMART_INCIDENT_TYPE_EVENT = 4;
    public static final int SMART_INCIDENT_TYPE_OTHER = 5;

    /**
     * Marker-type codes. Each draw method passes its code as the marker's cluster group, and
     * drawMarker, getMarkerContentUrl and getIconImageByClusterType branch on these same values.
     * The codes must stay distinct from each other and from the way-point-map codes, or those
     * branches would send markers to the wrong CurrentMapObjects slot or config key.
     */
    public static final int MARKER_TYPE_START = 2;
    public static final int MARKER_TYPE_DESTINATION = 3;
    public static final int MARKER_TYPE_INCIDENT = 4;
    public static final int MARKER_TYPE_WAY_POINT = 5;
    public static final int MARKER_TYPE_ACTUAL_DESTINATION = 6;
    public static final int MARKER_TYPE_PARKING = 7;
    public static final int MARKER_TYPE_TRANSIT_DETAIL = 8;
    public static final int MARKER_TYPE_SMART_INCIDENT = 9;
    public static final int MARKER_TYPE_AMA_CAMERA = 10;
    public static final int MARKER_TYPE_FERRY = 11;
    public static final int MARKER_TYPE_BORDER_WAIT_TIME = 12;
    public static final int MARKER_TYPE_MESSAGE_SIGN = 13;
    public static final int MARKER_TYPE_SNOWPLOW = 14;
    public static final int MARKER_TYPE_TRUCK_PARKING = 15;
    public static final int MARKER_TYPE_TRUCK_RESTRICTION = 16;
    public static final int MARKER_TYPE_ROAD_WORK = 17;
    public static final int MARKER_TYPE_CONSTRUCTION = 18;
    public static final int MARKER_TYPE_AL_TOP_PLACE = 20;
    public static final int MARKER_TYPE_TRUCK_INSPECTION = 21;
    public static final int MARKER_TYPE_TRUCK_REST = 22;
    public static final int MARKER_TYPE_SEASONAL_LOAD = 23;
    public static final int MARKER_TYPE_ROUNDABOUT = 24;
    public static final int MARKER_TYPE_TRACK_MY_PLOW = 25;
    public static final int MARKER_TYPE_PUBLIC_REST_AREA = 26;
    public static final int MARKER_TYPE_CLOSURE = 66;
    public static final int MARKER_TYPE_SPECIAL_EVENT = 67;
    public static final int MARKER_TYPE_WEATHER_ALERT = 68;
    public static final int MARKER_TYPE_WEATHER_INCIDENT = 69;

    /**
     * Codes for markers on the separate way-point map. drawMarker routes them to the way-point-map
     * start, end and list slots of CurrentMapObjects rather than to the main route slots.
     */
    public static final int WAY_POINT_MAP_MARKER_TYPE_START = 62;
    public static final int WAY_POINT_MAP_MARKER_TYPE_DESTINATION = 63;
    public static final int WAY_POINT_MAP_MARKER_TYPE_WAY_POINT = 65;

    private static Lock highwayTrafficLock = new ReentrantLock();
    private static boolean first = true;
    private static Location previousLocation;
    private static Paint paint = new Paint();

    /**
     * Points the marker along the device's travel direction and moves it to the fix.
     * Location.getBearing returns 0 when the fix carries no bearing, so such a fix turns the
     * marker to north. The marker setters run directly, so the caller must already be on the main
     * thread.
     */
    public static void updateMyLocationMarker(Location loc, Marker myLocationMarker) {
        Logger.d("location", "bearing = " + loc.getBearing());
        myLocationMarker.setRotation(loc.getBearing());
        myLocationMarker.setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
    }

    /**
     * Moves the marker to the fix but forces rotation to 360 degrees, which is the same as 0
     * (north up), whatever the fix's bearing. Like the method above, it touches the marker
     * directly and must run on the main thread.
     */
    public static void followMyLocationMarker(Location loc, Marker myLocationMarker) {
        myLocationMarker.setRotation(360);
        myLocationMarker.setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
    }

    /**
     * Convenience form with all flags off: green routes are kept, polylines get zIndex 1, and the
     * camera does not move.
     */
    public static void drawPolylines(final FragmentActivity activity, final GoogleMap googleMap, final ArrayList<Polylines> polylines, final ArrayList<Polyline> polylineMapObjects) {
        drawPolylines(activity, googleMap, polylines, polylineMapObjects, false, false, false);
    }

    /**
     * Converts each route segment into a Google Map polyline. Its colour comes from the first
     * pipe-separated field of the display string, and its width is fixed. The options are built on
     * the calling thread and each addPolyline call is posted to the main thread. When
     * hasTextlessPin is set, the camera is also fitted to the route endpoints. With
     * removeGreenRoute set, segments in the green colour are deleted from the caller's own list as
     * a side effect.
     */
    public static void drawPolylines(final FragmentActivity activity, final GoogleMap googleMap, final ArrayList<Polylines> polylines, final ArrayList<Polyline> polylineMapObjects, final boolean removeGreenRoute, final boolean greaterzIndex, boolean hasTextlessPin) {
        if (polylines != null && polylines.size() > 0) {
            // The main-thread handler comes from the activity's decor view. View.getHandler
            // returns null while the view is not attached to a window, so the activity must be
            // showing when this runs.
            View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            LatLngBounds.Builder latLngBoundsBuilder = null;
            // The builder exists only when a camera fit is wanted. A null builder later means both
            // the bounds collection and the camera animation are skipped.
            if (hasTextlessPin) {
                latLngBoundsBuilder = new LatLngBounds.Builder();
            }

            int totalPointCount = 0;
            for (int i = 0; i < polylines.size(); i++) {
                final Polylines polyline = polylines.get(i);
                // A segment with no points ends the whole method, not just this iteration. Posts
                // already queued for earlier segments still add their polylines, but later
                // segments are not drawn and the camera is not moved.
                if (polyline.getPoints().length < 1) {
                    return;
                }
                totalPointCount += polyline.getPoints().length;
                // Only the first and last point of each segment go into the bounds, not the points
                // in between. For example, a segment running A, B, C contributes A and C, so a
                // detour through B that bulges outside that box can fall off screen after the fit.
                if (latLngBoundsBuilder != null) {
                    latLngBoundsBuilder.include(new LatLng(polyline.getPoints()[0].getLat(), polyline.getPoints()[0].getLog()));
                    latLngBoundsBuilder.include(new LatLng(polyline.getPoints()[polyline.getPoints().length - 1].getLat(),
                        polyline.getPoints()[polyline.getPoints().length - 1].getLog()));
                }
                polyline.setDisplay(polyline.getDisplay());

                // Display strings carry a hex colour before the first pipe. For example,
                // "0x568b4b|..." becomes "#568b4b" for Color.parseColor. An unparsable value
                // throws IllegalArgumentException, which is not caught here and leaves the method
                // on the caller's thread.
                final int polylineColor = Color.parseColor(polyline.getDisplay().split("\\|")[0].replaceFirst("0x", "#"));
                // Green segments are removed from the caller's list, and i is stepped back so the
                // element that slides into slot i is not skipped. The removal happens after the
                // bounds and point count were updated, so a removed segment still widens the
                // camera fit and is still counted in the log.
                if (polyline.getDisplay().split("\\|")[0].replaceFirst("0x", "#").equalsIgnoreCase("#568b4b") && removeGreenRoute) {
                    polylines.remove(i);
                    i--;
                } else {
                    final PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.color(polylineColor);
                    // Width is in screen pixels. A zIndex of 10 rather than 1 stacks these
                    // polylines above map shapes drawn with lower z values.
                    polylineOptions.width(15);
                    if (greaterzIndex) {
                        polylineOptions.zIndex(10);
                    } else {
                        polylineOptions.zIndex(1);
                    }
                    for (int j = 0; j < polyline.getPoints().length; j++) {
                        polylineOptions.add(new LatLng(polyline.getPoints()[j].getLat(), polyline.getPoints()[j].getLog()));
                    }

                    // The polyline is added and stored on the main thread. polylineMapObjects
                    // therefore fills only once the posted tasks run, and code reading it right
                    // after this method returns can see fewer entries than were drawn.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            polylineMapObjects.add(googleMap.addPolyline(polylineOptions));
                        }
                    });
                }
            }
            // The total includes segments that were later removed as green, because it is summed
            // before the removal check.
            Logger.i("counttag", "totalPointCount = " + totalPointCount);
            if (latLngBoundsBuilder != null) {
                // Built on the calling thread. The builder always holds at least two points here,
                // because the loop only reaches the end after including each remaining segment's
                // endpoints.
                final LatLngBounds bounds = latLngBoundsBuilder.build();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // newLatLngBounds with padding only throws IllegalStateException when
                            // the map has not been laid out yet. That failure is ignored, so in
                            // that case the polylines appear but the camera stays where it was.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Convert.dpToPx(50)));
                        } catch (IllegalStateException e) {
                            //ignore
                        }

                    }
                });
            }

        }
    }

    /**
     * Removes each stored polyline from the map on the UI thread, then empties the list.
     * runOnUiThread runs at once when already on the UI thread and otherwise queues the task.
     */
    public static void clearPolylines(FragmentActivity activity, final ArrayList<Polyline> polylineMapObjects) {
        if (polylineMapObjects != null) {
            for (final Polyline polyline : polylineMapObjects) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        polyline.remove();
                    }
                });
            }
            // The list is cleared right away, on the calling thread. The queued removals still
            // work because each task holds its own reference to its polyline.
            polylineMapObjects.clear();
        }
    }

    /**
     * Places one way-point pin per entry, in list order. Each marker is added on the UI thread and
     * appended to the shared way-point marker list. Unlike the layer drawers, it uses a fixed icon
     * and iterates the caller's list directly.
     */
    public static void drawWayPointMarkers(FragmentActivity activity, final GoogleMap googleMap, final ArrayList<WayPoints> wayPointList) {
        if (wayPointList != null) {
            for (int i = 0; i < wayPointList.size(); i++) {
                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.flat(false);
                // The anchor puts the horizontal centre and bottom edge of the icon on the
                // coordinate, so the pin's tip marks the spot.
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.clusterGroup(MARKER_TYPE_WAY_POINT);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_waypoint));
                // The snippet stores the way point's index as text, for example "2" for the third
                // entry, so a tapped marker can be traced back to its slot in wayPointList.
                markerOptions.snippet(String.valueOf(i));
                markerOptions.position(new LatLng(wayPointList.get(i).getLat(), wayPointList.get(i).getLog()));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getWayPointMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Maps an incident document type to a user-facing label. Names match case-insensitively. A
     * null or empty type yields the generic incident label, and an unrecognised type is returned
     * unchanged as the label.
     */
    public static String mappingIncidentEventType(FragmentActivity activity, String docType) {
        String mappedResult = activity.getResources().getString(R.string.incident);
        if (docType != null) {
            if (docType.equalsIgnoreCase("accidentsAndIncidents")) {
                mappedResult = activity.getResources().getString(R.string.incident);
            } else if (docType.equalsIgnoreCase("roadwork")) {
                mappedResult = activity.getResources().getString(R.string.roadwork);
            } else if (docType.equalsIgnoreCase("wideLoadReport")) {
                mappedResult = activity.getResources().getString(R.string.wide_load_report);
            } else if (docType.equalsIgnoreCase("specialEvents")) {
                mappedResult = activity.getResources().getString(R.string.specialEvents);
            } else if (docType.equalsIgnoreCase("closures")) {
                mappedResult = activity.getResources().getString(R.string.closures_layer_name);
            } else if (docType.equalsIgnoreCase("weather")) {
                mappedResult = activity.getResources().getString(R.string.weather_incident);
            } else if (docType.equalsIgnoreCase("weatherConditions")) {
                mappedResult = activity.getResources().getString(R.string.severer_weather);
            } else if (docType.equalsIgnoreCase("weatherClosures")) {
                mappedResult = activity.getResources().getString(R.string.weather_closure);
            } else if (docType.equalsIgnoreCase("obstruction")) {
                mappedResult = activity.getResources().getString(R.string.obstruction);
            } else if (docType.isEmpty()) {
                mappedResult = activity.getResources().getString(R.string.incident);
            } else {
                // Unknown types are shown as they are.
                mappedResult = docType;
            }
        }
        return mappedResult;
    }

    /**
     * Picks a drawable for an incident document type, matching names case-insensitively. Null,
     * empty or unrecognised types fall back to the generic incident marker. "roadwork" gets the
     * construction icon, while "wisconsinroadwork" gets the separate roadwork icon. Both "weather"
     * and "weatherConditions" share the severe-weather icon.
     */
    public static int getIncidentIconImage(FragmentActivity activity, String docType) {
        int iconImage = R.drawable.ic_marker_incident;
        if (docType == null || docType.isEmpty()) {
            iconImage = R.drawable.ic_marker_incident;
        } else if (docType.equalsIgnoreCase("accidentsAndIncidents")) {
            iconImage = R.drawable.ic_marker_incident;
        } else if (docType.equalsIgnoreCase("obstruction")) {
            iconImage = R.drawable.ic_marker_obstruction;
        } else if (docType.equalsIgnoreCase("roadwork")) {
            iconImage = R.drawable.ic_marker_construction;
        } else if (docType.equalsIgnoreCase("wisconsinroadwork")) {
            iconImage = R.drawable.ic_marker_roadwork;
        } else if (docType.equalsIgnoreCase("wideLoadReport")) {
            iconImage = R.drawable.ic_marker_wideload_reports;
        } else if (docType.equalsIgnoreCase("specialEvents")) {
            iconImage = R.drawable.ic_marker_special_event;
        } else if (docType.equalsIgnoreCase("closures")) {
            iconImage = R.drawable.ic_marker_closure;
        } else if (docType.equalsIgnoreCase("weather")) {
            iconImage = R.drawable.ic_marker_severe_weather;
        } else if (docType.equalsIgnoreCase("weatherConditions")) {
            iconImage = R.drawable.ic_marker_severe_weather;
        } else if (docType.equalsIgnoreCase("snowplow")) {
            iconImage = R.drawable.ic_marker_snowplow;
        } else if (docType.equalsIgnoreCase("weatherClosures")) {
            iconImage = R.drawable.ic_marker_weather_closure;
        }
        return iconImage;
    }

    /**
     * Resolves a marker's popover title from configuration, keyed by the layer ID, with optional
     * per-value mapping driven by a field of the item's JSON. Returns null only when layerID or
     * json is null. Otherwise it returns the mapped title, or the layer's base title, which is
     * then localised when the app language is not the default one.
     */
    public static String getMarkerTitleByLayerID(FragmentActivity activity, String layerID, String json) {

        if (layerID == null || json == null) {
            return null;
        }

        String title = "";
        // Three config keys are derived from the layer ID. For example, layer "incident" reads
        // "incident_marker_popover_title", "incident_marker_popover_mapping_title" and
        // "incident_marker_popover_mapping_title_key". Mapping is attempted only when both mapping
        // entries are non-empty.
        title = TAConfigurations.getConfigurations().getString(layerID + "_marker_popover_title", "");
        String markerMappingTitles = TAConfigurations.getConfigurations().getString(layerID + "_marker_popover_mapping_title", "");
        String markerMappingTitleKey = TAConfigurations.getConfigurations().getString(layerID + "_marker_popover_mapping_title_key", "");
        String mappedTitle = null;
        if (markerMappingTitles != null && !markerMappingTitles.isEmpty() && markerMappingTitleKey != null && !markerMappingTitleKey.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String markerMappingTitleKeyValue = null;
                // If the JSON lacks the configured field, the value stays null, no mapping entry
                // is tried, and the base title is kept.
                if (jsonObject.has(markerMappingTitleKey)) {
                    markerMappingTitleKeyValue = jsonObject.getString(markerMappingTitleKey);
                }
                if (markerMappingTitleKeyValue != null) {
                    String[] mappingTitles = markerMappingTitles.split(";");
                    for (String mappingTitle : mappingTitles) {
                        if (mappingTitle != null) {
                            String[] eachTitle = mappingTitle.split(",");
                            // Entries without a comma are skipped. Only the text between the first
                            // and second comma becomes the title, so a title that contains a comma
                            // is cut at that comma.
                            if (eachTitle.length > 1) {
                                if (eachTitle[0].equalsIgnoreCase(markerMappingTitleKeyValue)) {
                                    mappedTitle = eachTitle[1];
                                    break;
                                } else if (eachTitle[0].equalsIgnoreCase("<replace>")) {
                                    if (Utilities.titleStringMapping.containsKey(eachTitle[1])) {
                                        try {
                                            // When the template text is a known string key, the
                                            // localised resource is formatted with the field value
                                            // as its argument. Any failure there falls back to
                                            // plain substitution of "<value>" in the raw template.
                                            mappedTitle = activity.getResources().getString(Utilities.titleStringMapping.get(eachTitle[1]), markerMappingTitleKeyValue);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mappedTitle = eachTitle[1].replace("<value>", markerMappingTitleKeyValue);
                                        }
                                    } else {
                                        mappedTitle = eachTitle[1].replace("<value>", markerMappingTitleKeyValue);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                if (mappedTitle != null) {
                    title = mappedTitle;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A final title that matches a key in titleStringMapping is swapped for its localised
        // resource, but only when the app runs in a non-default language. Otherwise the configured
        // text is returned as is.
        if (title != null && !Utilities.isCurrentLanguageDefault() && Utilities.titleStringMapping.containsKey(title)) {
            return activity.getResources().getString(Utilities.titleStringMapping.get(title));
        }else{
            return title;
        }
    }

    /**
     * Resolves a marker icon from configuration with the same "value,icon" mapping scheme as the
     * title lookup. It reads "<layer>_marker_icon", "<layer>_marker_mapping_icons" and
     * "<layer>_marker_mapping_icons_key". The chosen icon name is turned into a drawable ID
     * through titleIconMapping, and 0 means no usable icon, which the draw methods treat as a cue
     * to use their own default.
     */
    public static int getMarkerIconByLayerID(FragmentActivity activity, String layerID, String json) {

        if (layerID == null || json == null) {
            return 0;
        }

        String icon = TAConfigurations.getConfigurations().getString(layerID + "_marker_icon", "");
        String markerMappingIcons = TAConfigurations.getConfigurations().getString(layerID + "_marker_mapping_icons", "");
        String markerMappingIconsKey = TAConfigurations.getConfigurations().getString(layerID + "_marker_mapping_icons_key", "");
        String mappedIcon = null;
        if (markerMappingIcons != null && !markerMappingIcons.isEmpty() && markerMappingIconsKey != null && !markerMappingIconsKey.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String markerMappingIconsKeyValue = null;
                if (jsonObject.has(markerMappingIconsKey)) {
                    markerMappingIconsKeyValue = jsonObject.getString(markerMappingIconsKey);
                }
                if (markerMappingIconsKeyValue != null) {
                    String[] mappingIcons = markerMappingIcons.split(";");
                    for (String mappingTitle : mappingIcons) {
                        if (mappingTitle != null) {
                            String[] eachIcon = mappingTitle.split(",");
                            if (eachIcon.length > 1) {
                                if (eachIcon[0].equalsIgnoreCase(markerMappingIconsKeyValue)) {
                                    mappedIcon = eachIcon[1];
                                    break;
                                } else if (Utilities.titleStringMapping.containsKey(eachIcon[0]) && activity.getResources().getString(Utilities.titleStringMapping.get(eachIcon[0])).equalsIgnoreCase(markerMappingIconsKeyValue)) {
                                    mappedIcon = eachIcon[1];
                                    break;
                                } else if (eachIcon[0].equalsIgnoreCase("<replace>")) {
                                    mappedIcon = eachIcon[1].replace("<value>", markerMappingIconsKeyValue);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (mappedIcon != null) {
                    icon = mappedIcon;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Unknown icon names, including the empty base name of an unconfigured layer, end as 0
        // rather than a resource ID.
        if (icon != null && Utilities.titleIconMapping.containsKey(icon)) {
            return Utilities.titleIconMapping.get(icon);
        } else {
            return 0;
        }
    }

    /**
     * Draws one marker per incident. Titles and icons use the "incident" layer configuration, with
     * fallbacks derived from the event type. Each marker is added on the UI thread and appended to
     * the shared incident list. A null list draws nothing.
     */
    public static void drawIncidentMarkers(FragmentActivity activity, final GoogleMap googleMap, ArrayList<Incidents> incidents) {
        Gson gson = new Gson();
        if (incidents != null) {
            // Iterates a copy made on the calling thread, so changes the caller makes to its own
            // list during the loop do not disturb the iteration.
            ArrayList<Incidents> incidentsArrayList = new ArrayList<>(incidents);
            for (Incidents incident : incidentsArrayList) {
                final MarkerOptions markerOptions = new MarkerOptions();
                Logger.d("maptag", "drawing major incident markers...");
                // The item is serialised with Gson so the config lookups can read arbitrary fields
                // by name. The title is resolved for every incident, but the icon lookup is
                // skipped for overlapped ones.
                String markerTitle = getMarkerTitleByLayerID(activity, "incident", gson.toJson(incident));
                // Icon priority: the overlapping-cluster icon wins, then a configured icon, then
                // the icon implied by the event type.
                if (incident.isOverLapped()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                } else {
                    int markerIcon = getMarkerIconByLayerID(activity, "incident", gson.toJson(incident));
                    if (markerIcon != 0) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(getIncidentIconImage(activity, incident.getEventType())));
                    }
                }

                if (markerTitle != null) {
                    markerOptions.title(markerTitle);
                } else {
                    // Fallback title from the event type, used when the config lookup yields null.
                    markerOptions.title(mappingIncidentEventType(activity, incident.getEventType()));
                }
                markerOptions.position(new LatLng(incident.getLatitude(), incident.getLongitude()));

                markerOptions.anchor(0.5f, 1.0f);
                // The marker type doubles as the cluster group, so the map extensions library
                // groups incident markers only with other markers of the same group.
                markerOptions.clusterGroup(MARKER_TYPE_INCIDENT);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getIncidentMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Draws snowplow markers rotated to each vehicle's bearing. The fallback icon is the fixed
     * snowplow drawable. A null list draws nothing, and each marker is added on the UI thread and
     * stored in the shared snowplow list.
     */
    public static void drawSnowPlowMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<Snowplow> snowPlowArrayList) {
        Gson gson = new Gson();
        if (snowPlowArrayList != null) {
            ArrayList<Snowplow> snowplowList = new ArrayList<>(snowPlowArrayList);
            String markerTitle;

            for (Snowplow snow : snowplowList) {
                final MarkerOptions markerOptions = new MarkerOptions();

                markerTitle = getMarkerTitleByLayerID(activity, "snowplow", gson.toJson(snow));
                if (snow.isOverLapped()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                } else {
                    int markerIcon = getMarkerIconByLayerID(activity, "snowplow", gson.toJson(snow));
                    if (markerIcon != 0) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                    } else {
                        // Passing the fixed type "snowplow" always selects ic_marker_snowplow from
                        // getIncidentIconImage.
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(getIncidentIconImage(activity, "snowplow")));
                    }
                }

                if (markerTitle != null) {
                    markerOptions.title(markerTitle);
                } else if (layerName != null) {
                    markerOptions.title(layerName);
                }
                Logger.d("maptag", "drawing snow plow markers...");
                markerOptions.position(new LatLng(snow.getLatitude(), snow.getLongitude()));
                markerOptions.anchor(0.5f, 1.0f);
                // A flat marker lies on the map surface, so its rotation stays relative to map
                // north as the camera turns, keeping the plow pointed along its bearing.
                markerOptions.rotation(snow.getBearing());
                markerOptions.flat(true);
                markerOptions.clusterGroup(MARKER_TYPE_SNOWPLOW);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getSnowPlowMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Draws road-work markers from the "roadwork" layer configuration. Icon and title fallbacks
     * come from each item's event type, as for incidents. Markers are added on the UI thread into
     * the shared road-work list.
     */
    public static void drawRoadWorkMarkers(FragmentActivity activity, final GoogleMap googleMap, ArrayList<RoadWork> roadWorks) {
        Gson gson = new Gson();
        if (roadWorks != null) {
            ArrayList<RoadWork> roadWorkList = new ArrayList<>(roadWorks);
            for (RoadWork roadWork : roadWorkList) {
                final MarkerOptions markerOptions = new MarkerOptions();

                String markerTitle = getMarkerTitleByLayerID(activity, "roadwork", gson.toJson(roadWork));
                if (roadWork.isOverLapped()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                } else {
                    int markerIcon = getMarkerIconByLayerID(activity, "roadwork", gson.toJson(roadWork));
                    if (markerIcon != 0) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                    } else {
                        // The event type selects the fallback icon. For example,
                        // "wisconsinroadwork" yields ic_marker_roadwork and "roadwork" yields
                        // ic_marker_construction.
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(getIncidentIconImage(activity, roadWork.getEventType())));
                    }
                }
                if (markerTitle != null) {
                    markerOptions.title(markerTitle);
                } else {
                    markerOptions.title(mappingIncidentEventType(activity, roadWork.getEventType()));
                }
                Logger.d("maptag", "drawing road work markers...");
                markerOptions.position(new LatLng(roadWork.getLatitude(), roadWork.getLongitude()));
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.clusterGroup(MARKER_TYPE_ROAD_WORK);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getRoadWorkMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Draws construction markers from the "construction" layer configuration. The fallbacks are
     * fixed: the construction icon and the construction string. Markers are added on the UI thread
     * into the shared construction list.
     */
    public static void drawConstructionMarkers(FragmentActivity activity, final GoogleMap googleMap, ArrayList<Construction> constructions) {
        Gson gson = new Gson();
        if (constructions != null) {
            ArrayList<Construction> constructionList = new ArrayList<>(constructions);
            for (Construction construction : constructionList) {
                final MarkerOptions markerOptions = new MarkerOptions();

                String markerTitle = getMarkerTitleByLayerID(activity, "construction", gson.toJson(construction));
                if (construction.isOverLapped()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                } else {
                    int markerIcon = getMarkerIconByLayerID(activity, "construction", gson.toJson(construction));
                    if (markerIcon != 0) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_construction));
                    }
                }

                if (markerTitle != null) {
                    markerOptions.title(markerTitle);
                } else {
                    markerOptions.title(activity.getResources().getString(R.string.construction));
                }

                Logger.d("maptag", "drawing construction markers...");
                markerOptions.position(new LatLng(construction.getLatitude(), construction.getLongitude()));
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.clusterGroup(MARKER_TYPE_CONSTRUCTION);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getConstructionMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Draws closure markers using the "closures" layer ID, which must match the prefix of the
     * closure config keys. Markers fall back to the closure icon and label and are added on the UI
     * thread into the shared closure list.
     */
    public static void drawClosureMarkers(FragmentActivity activity, final GoogleMap googleMap, ArrayList<Closure> closures) {
        Gson gson = new Gson();
        if (closures != null) {
            ArrayList<Closure> closureList = new ArrayList<>(closures);
            for (Closure closure : closureList) {
                final MarkerOptions markerOptions = new MarkerOptions();
                String markerTitle = getMarkerTitleByLayerID(activity, "closures", gson.toJson(closure));
                if (closure.isOverLapped()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                } else {
                    int markerIcon = getMarkerIconByLayerID(activity, "closures", gson.toJson(closure));
                    if (markerIcon != 0) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_closure));
                    }
                }
                if (markerTitle != null) {
                    markerOptions.title(markerTitle);
                } else {
                    markerOptions.title(activity.getResources().getString(R.string.closure));
                }
                Logger.d("maptag", "drawing construction markers...");
                markerOptions.position(new LatLng(closure.getLatitude(), closure.getLongitude()));
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.clusterGroup(MARKER_TYPE_CLOSURE);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getClosureMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Draws weather-alert markers. A null layerName is replaced up front by the localised
     * weather-alert label, so every marker ends up with a title. Markers go into the shared
     * weather-alert list on the UI thread.
     */
    public static void drawWeatherAlertMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<WeatherAlert> weatherAlerts) {
        Gson gson = new Gson();
        if (layerName == null) {
            layerName = activity.getResources().getString(R.string.weather_alert);
        }
        if (weatherAlerts != null) {
            ArrayList<WeatherAlert> weatherAlertList = new ArrayList<>(weatherAlerts);
            for (WeatherAlert weatherAlert : weatherAlertList) {
                final MarkerOptions markerOptions = new MarkerOptions();

                String markerTitle = getMarkerTitleByLayerID(activity, "weather_alert", gson.toJson(weatherAlert));
                if (weatherAlert.isOverLapped()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                } else {
                    int markerIcon = getMarkerIconByLayerID(activity, "weather_alert", gson.toJson(weatherAlert));
                    if (markerIcon != 0) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_weather_alert));
                    }
                }
                if (markerTitle != null) {
                    markerOptions.title(markerTitle);
                } else {
                    markerOptions.title(layerName);
                }
                Logger.d("maptag", "drawing weather alert markers...");
                markerOptions.position(new LatLng(weatherAlert.getLatitude(), weatherAlert.getLongitude()));
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.clusterGroup(MARKER_TYPE_WEATHER_ALERT);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getWeatherAlertMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Draws weather-incident markers keyed by the "weatherIncident" layer ID. The fallback is the
     * severe-weather icon, and a null layerName is replaced by the layer's localised name. Markers
     * are added on the UI thread into the shared weather-incident list.
     */
    public static void drawWeatherIncidentMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<WeatherIncident> weatherIncidents) {
        Gson gson = new Gson();
        if (layerName == null) {
            layerName = activity.getResources().getString(R.string.weather_incident_layer_name);
        }
        if (weatherIncidents != null) {
            ArrayList<WeatherIncident> weatherIncidentList = new ArrayList<>(weatherIncidents);
            for (WeatherIncident weatherIncident : weatherIncidentList) {
                final MarkerOptions markerOptions = new MarkerOptions();

                String markerTitle = getMarkerTitleByLayerID(activity, "weatherIncident", gson.toJson(weatherIncident));
                if (weatherIncident.isOverLapped()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                } else {
                    int markerIcon = getMarkerIconByLayerID(activity, "weatherIncident", gson.toJson(weatherIncident));
                    if (markerIcon != 0) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_severe_weather));
                    }
                }
                if (markerTitle != null) {
                    markerOptions.title(markerTitle);
                } else {
                    markerOptions.title(layerName);
                }
                Logger.d("maptag", "drawing weather alert markers...");
                markerOptions.position(new LatLng(weatherIncident.getLatitude(), weatherIncident.getLongitude()));
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.clusterGroup(MARKER_TYPE_WEATHER_INCIDENT);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getWeatherIncidentMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Draws special-event markers using the "special_events" layer configuration, with the fixed
     * special-event icon and label as fallbacks. Markers are added on the UI thread into the
     * shared special-event list.
     */
    public static void drawSpecialEventMarkers(FragmentActivity activity, final GoogleMap googleMap, ArrayList<SpecialEvent> specialEvents) {
        Gson gson = new Gson();

        if (specialEvents != null) {
            ArrayList<SpecialEvent> specialEventList = new ArrayList<>(specialEvents);
            for (SpecialEvent event : specialEventList) {
                final MarkerOptions markerOptions = new MarkerOptions();
                String markerTitle = getMarkerTitleByLayerID(activity, "special_events", gson.toJson(event));
                if (event.isOverLapped()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                } else {
                    int markerIcon = getMarkerIconByLayerID(activity, "special_events", gson.toJson(event));
                    if (markerIcon != 0) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_special_event));
                    }
                }

                if (markerTitle != null) {
                    markerOptions.title(markerTitle);
                } else {
                    markerOptions.title(activity.getResources().getString(R.string.specialEvents));
                }

                Logger.d("maptag", "drawing construction markers...");
                markerOptions.position(new LatLng(event.getLatitude(), event.getLongitude()));
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.clusterGroup(MARKER_TYPE_SPECIAL_EVENT);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getSpecialEventMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Draws camera markers. Unlike the drawers above, it posts through the decor view's handler,
     * which must be non-null (window attached). A null layerName becomes the localised camera
     * label, and markers go into the shared camera list.
     */
    public static void drawAmaCameraMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<Cameras> cameras) {
        if (cameras != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            Logger.d("amatag", "amaCameraMarkers size = " + cameras.size());
            if (layerName == null) {
                layerName = activity.getResources().getString(R.string.camera);
            }
            Gson gson = new Gson();
            ArrayList<Cameras> cameraList = new ArrayList<>(cameras);
            String markerTitle;
            for (Cameras amaCamera : cameraList) {
                // Each camera is wrapped in its own try, so an exception while preparing one
                // camera skips only that camera and the loop continues with the rest.
                try {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "camera", gson.toJson(amaCamera));
                    if (amaCamera.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "camera", gson.toJson(amaCamera));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_camera));
                        }
                    }
                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else {
                        markerOptions.title(layerName);
                    }
                    markerOptions.position(new LatLng(amaCamera.getLatitude(), amaCamera.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_AMA_CAMERA);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getCameraMarkers().add(marker);
                        }
                    });
                } catch (Exception e) {
                    //ignore

                }
            }
        }
    }

    /**
     * Draws one marker per border port of a wait-time feed, keyed by the "border_wait_times" layer
     * ID. Markers are posted to the main thread and stored in the shared border wait-time list.
     */
    public static void drawBorderWaitTimeMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, BorderWaitTime borderWaitTime) {
        if (borderWaitTime != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            // getPort() must be non-null: its size is read here, outside the per-port try, so a
            // null port list would throw straight to the caller.
            Logger.d("border", "Markers size = " + borderWaitTime.getPort().size());
            if (layerName == null) {
                layerName = activity.getResources().getString(R.string.border_wait_times_layer_name);
            }
            String markerTitle;
            Gson gson = new Gson();
            // The ports are iterated directly, not from a copy, so the feed's port list must not
            // change while markers are being prepared.
            for (BorderWaitTimePort port : borderWaitTime.getPort()) {
                try {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "border_wait_times", gson.toJson(port));
                    if (port.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "border_wait_times", gson.toJson(port));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_border_crossing));
                        }
                    }
                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else {
                        markerOptions.title(layerName);
                    }
                    markerOptions.position(new LatLng(port.getLat(), port.getLng()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_BORDER_WAIT_TIME);

                    // Ports missing their own update date or time inherit the feed-level values,
                    // which changes the port objects themselves. This happens after the port was
                    // serialised for the title and icon lookups, so those lookups see the port
                    // without the inherited fields.
                    if (port.getLast_updated_date() == null && borderWaitTime.getLast_updated_date() != null) {
                        port.setLast_updated_date(borderWaitTime.getLast_updated_date());
                    }

                    if (port.getLast_updated_time() == null && borderWaitTime.getLast_updated_time() != null) {
                        port.setLast_updated_time(borderWaitTime.getLast_updated_time());
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getBorderWaitTimeMarkers().add(marker);
                        }
                    });
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Draws message-sign markers from the "message_signs" configuration, with the message-sign
     * icon and a localised default layer name as fallbacks. Each sign is handled in its own try
     * and posted to the decor view's handler.
     */
    public static void drawMessageSignMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<MessageSigns> messageSigns) {
        if (messageSigns != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            Logger.d("border", "Markers size = " + messageSigns.size());
            if (layerName == null) {
                layerName = activity.getResources().getString(R.string.message_sign);
            }
            Gson gson = new Gson();
            String markerTitle;
            for (MessageSigns messageSign : new ArrayList<>(messageSigns)) {
                try {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "message_signs", gson.toJson(messageSign));
                    if (messageSign.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "message_signs", gson.toJson(messageSign));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_message_sign));
                        }
                    }

                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else {
                        markerOptions.title(layerName);
                    }
                    markerOptions.position(new LatLng(messageSign.getLatitude(), messageSign.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_MESSAGE_SIGN);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getMessageSignMarkers().add(marker);
                        }
                    });
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Draws truck-parking markers from the "truck_parking" configuration. The fallbacks are the
     * truck-parking icon and, when layerName is null, the localised truck-parking label. Markers
     * go into the shared truck-parking list via the main-thread handler.
     */
    public static void drawTruckParkingMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<TruckParking> parkings) {
        if (parkings != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            if (layerName == null) {
                layerName = activity.getResources().getString(R.string.truck_parking);
            }
            Gson gson = new Gson();
            String markerTitle;
            for (TruckParking parking : new ArrayList<>(parkings)) {
                try {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "truck_parking", gson.toJson(parking));
                    if (parking.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "truck_parking", gson.toJson(parking));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_truck_parking));
                        }
                    }

                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else {
                        markerOptions.title(layerName);
                    }
                    markerOptions.position(new LatLng(parking.getLatitude(), parking.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_TRUCK_PARKING);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getTruckParkingMarkers().add(marker);
                        }
                    });
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Draws truck-restriction markers from the "truck_restriction" configuration, using the same
     * per-item try and handler posting as the other truck layers. Markers are stored in the shared
     * truck-restriction list.
     */
    public static void drawTruckRestrictionMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<TruckRestriction> restrictions) {
        if (restrictions != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            if (layerName == null) {
                layerName = activity.getResources().getString(R.string.truck_restriction);
            }
            Gson gson = new Gson();
            String markerTitle;
            for (TruckRestriction restriction : new ArrayList<>(restrictions)) {
                try {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "truck_restriction", gson.toJson(restriction));
                    if (restriction.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "truck_restriction", gson.toJson(restriction));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_truck_restriction));
                        }
                    }

                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else {
                        markerOptions.title(layerName);
                    }
                    markerOptions.position(new LatLng(restriction.getLatitude(), restriction.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_TRUCK_RESTRICTION);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getTruckRestrictionMarkers().add(marker);
                        }
                    });
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Draws truck-inspection markers from the "truck_inspection" configuration, with the
     * inspection icon and a localised default name as fallbacks. Each marker is posted to the main
     * thread and stored in the shared inspection list.
     */
    public static void drawInspectionMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<TruckInspection> inspections) {
        if (inspections != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            if (layerName == null) {
                layerName = activity.getResources().getString(R.string.truck_inspection);
            }
            Gson gson = new Gson();
            String markerTitle;
            for (TruckInspection truckInspection : new ArrayList<>(inspections)) {
                try {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "truck_inspection", gson.toJson(truckInspection));
                    if (truckInspection.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "truck_inspection", gson.toJson(truckInspection));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_truck_inspection));
                        }
                    }

                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else {
                        markerOptions.title(layerName);
                    }
                    markerOptions.position(new LatLng(truckInspection.getLatitude(), truckInspection.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_TRUCK_INSPECTION);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getTruckInspectionMarkers().add(marker);
                        }
                    });
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Draws truck rest-area markers whose fallback icon and title depend on whether the area is
     * closed. There is no layerName parameter: the fallback titles are fixed open and closed
     * strings.
     */
    public static void drawTruckRestMarkers(FragmentActivity activity, final GoogleMap googleMap, ArrayList<TruckRest> rests) {
        if (rests != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            Gson gson = new Gson();
            // A single try encloses the whole loop, so an exception on one rest area stops the
            // remaining ones too. Markers already posted still appear.
            try {
                String markerTitle;
                for (TruckRest rest : new ArrayList<>(rests)) {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "truck_rest_area", gson.toJson(rest));
                    if (rest.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "truck_rest_area", gson.toJson(rest));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            // An area counts as closed when its open field equals "closed" or the
                            // localised "closed" string, ignoring case. Any other value, or null,
                            // counts as open. For example, "CLOSED" gives the closed icon and
                            // "Open 24h" gives the open icon.
                            if (rest.getOpen() != null && (rest.getOpen().equalsIgnoreCase("closed") || rest.getOpen().equalsIgnoreCase(activity.getString(R.string.closed)))) {
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_truck_restarea_closed));
                            } else {
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_truck_restarea_open));
                            }
                        }
                    }
                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else {
                        // The same closed test picks the fallback title, so icon and title always
                        // agree when neither comes from configuration.
                        if (rest.getOpen() != null && (rest.getOpen().equalsIgnoreCase("closed") || rest.getOpen().equalsIgnoreCase(activity.getString(R.string.closed)))) {
                            markerOptions.title(activity.getResources().getString(R.string.truck_restarea_closed));
                        } else {
                            markerOptions.title(activity.getResources().getString(R.string.truck_restarea_open));
                        }
                    }
                    markerOptions.position(new LatLng(rest.getLatitude(), rest.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_TRUCK_REST);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getTruckRestMarkers().add(marker);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws public rest-area markers from the same TruckRest data as the truck rest areas, but
     * under the "public_rest_area" layer ID, with public-area icons and titles. Markers are stored
     * in the shared public-rest list, and an exception ends the loop for the remaining items.
     */
    public static void drawPublicRestMarkers(FragmentActivity activity, final GoogleMap googleMap, ArrayList<TruckRest> rests) {
        if (rests != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            Gson gson = new Gson();
            try {
                String markerTitle;
                for (TruckRest rest : new ArrayList<>(rests)) {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "public_rest_area", gson.toJson(rest));
                    if (rest.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "public_rest_area", gson.toJson(rest));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            if (rest.getOpen() != null && (rest.getOpen().equalsIgnoreCase("closed") || rest.getOpen().equalsIgnoreCase(activity.getString(R.string.closed)))) {
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_public_rest_area_close));
                            } else {
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_public_rest_area_open));
                            }
                        }
                    }
                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else {
                        if (rest.getOpen() != null && (rest.getOpen().equalsIgnoreCase("closed") || rest.getOpen().equalsIgnoreCase(activity.getString(R.string.closed)))) {
                            markerOptions.title(activity.getResources().getString(R.string.public_rest_area_closed));
                        } else {
                            markerOptions.title(activity.getResources().getString(R.string.public_rest_area_open));
                        }
                    }
                    markerOptions.position(new LatLng(rest.getLatitude(), rest.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_PUBLIC_REST_AREA);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getPublicRestMarkers().add(marker);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws tracked-plow markers rotated from a compass-point direction string. A null layerName
     * becomes the localised layer name. Markers are added on the UI thread and stored in the
     * shared track-my-plow list.
     */
    public static void drawTrackMyPlowMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<TrackMyPlow> trackMyPlows) {
        Gson gson = new Gson();
        if (layerName == null) {
            layerName = activity.getResources().getString(R.string.track_my_plow_layer_name);
        }
        if (trackMyPlows != null) {
            ArrayList<TrackMyPlow> myPlowArrayList = new ArrayList<>(trackMyPlows);
            String markerTitle;
            // Kept across plows: a plow without a known direction reuses the previous angle.
            float rotationAngle = 0;
            for (TrackMyPlow myPlow : myPlowArrayList) {
                final MarkerOptions markerOptions = new MarkerOptions();

                Logger.d("maptag", "drawing track my plow markers...");

                markerTitle = getMarkerTitleByLayerID(activity, "track_my_plow", gson.toJson(myPlow));
                if (myPlow.isOverLapped()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                } else {
                    int markerIcon = getMarkerIconByLayerID(activity, "track_my_plow", gson.toJson(myPlow));
                    if (markerIcon != 0) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_track_my_plow));
                    }
                }

                if (markerTitle != null) {
                    markerOptions.title(markerTitle);
                } else {
                    markerOptions.title(layerName);
                }

                markerOptions.position(new LatLng(myPlow.getLatitude(), myPlow.getLongitude()));
                markerOptions.anchor(0.5f, 1.0f);

                // Eight compass points map to 45-degree steps, clockwise from north: "n" is 0, "e"
                // is 90, "sw" is 225, matched case-insensitively. An unrecognised or null
                // direction keeps the previous angle. For example, plows with directions "e", null
                // and "x" all get 90.
                if (myPlow.getDirection() != null) {
                    String direction = myPlow.getDirection();
                    if (direction.equalsIgnoreCase("n")) {
                        rotationAngle = 0;
                    } else if (direction.equalsIgnoreCase("ne")) {
                        rotationAngle = 45;
                    } else if (direction.equalsIgnoreCase("e")) {
                        rotationAngle = 90;
                    } else if (direction.equalsIgnoreCase("se")) {
                        rotationAngle = 135;
                    } else if (direction.equalsIgnoreCase("s")) {
                        rotationAngle = 180;
                    } else if (direction.equalsIgnoreCase("sw")) {
                        rotationAngle = 225;
                    } else if (direction.equalsIgnoreCase("w")) {
                        rotationAngle = 270;
                    } else if (direction.equalsIgnoreCase("nw")) {
                        rotationAngle = 315;
                    }
                }


                // Flat, so the compass rotation stays aligned with the map rather than the screen.
                markerOptions.rotation(rotationAngle);
                markerOptions.flat(true);
                markerOptions.clusterGroup(MARKER_TYPE_TRACK_MY_PLOW);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = googleMap.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getTrackMyPlowMarkers().add(marker);
                    }
                });
            }
        }
    }

    /**
     * Draws seasonal-load markers from the "seasonal_load" configuration, with the seasonal-load
     * icon and a localised default layer name as fallbacks. Markers are posted to the main thread
     * and stored in the shared seasonal-load list.
     */
    public static void drawSeasonalLoadMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<SeasonalLoad> loads) {
        if (loads != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            if (layerName == null) {
                layerName = activity.getResources().getString(R.string.seasonal_load);
            }
            Gson gson = new Gson();
            String markerTitle;
            for (SeasonalLoad load : new ArrayList<>(loads)) {
                try {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "seasonal_load", gson.toJson(load));
                    if (load.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "seasonal_load", gson.toJson(load));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_seasonal_load));
                        }
                    }

                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else {
                        markerOptions.title(layerName);
                    }
                    markerOptions.position(new LatLng(load.getLatitude(), load.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_SEASONAL_LOAD);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getSeasonalLoadMarkers().add(marker);
                        }
                    });
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Draws roundabout markers. The title falls back in three steps: the configured title, then
     * layerName, then the localised roundabout layer name. Markers are posted via the main-thread
     * handler into the shared roundabout list.
     */
    public static void drawRoundaboutMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<Roundabout> roundabouts) {
        if (roundabouts != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            Gson gson = new Gson();
            String markerTitle;
            for (Roundabout roundabout : new ArrayList<>(roundabouts)) {
                try {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "roundabout", gson.toJson(roundabout));
                    if (roundabout.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "roundabout", gson.toJson(roundabout));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_roundabout));
                        }
                    }

                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else if (layerName != null) {
                        markerOptions.title(layerName);
                    } else {
                        markerOptions.title(activity.getResources().getString(R.string.roundabout_layer_name));
                    }
                    markerOptions.position(new LatLng(roundabout.getLatitude(), roundabout.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_ROUNDABOUT);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getRoundaboutMarkers().add(marker);
                        }
                    });
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Draws ferry markers. The fallback icon reflects the service status, and the title falls back
     * to layerName and then to the localised ferry layer name. Markers are stored in the shared
     * ferry list.
     */
    public static void drawFerryMarkers(FragmentActivity activity, final GoogleMap googleMap, String layerName, ArrayList<Ferry> ferries) {
        if (ferries != null) {
            final View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();
            Logger.d("amatag", "amaCameraMarkers size = " + ferries.size());

            Gson gson = new Gson();
            ArrayList<Ferry> ferryArrayList = new ArrayList<>(ferries);
            String markerTitle;
            for (Ferry ferry : ferryArrayList) {
                try {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerTitle = getMarkerTitleByLayerID(activity, "ferry", gson.toJson(ferry));
                    if (ferry.isOverLapped()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlapping));
                    } else {
                        int markerIcon = getMarkerIconByLayerID(activity, "ferry", gson.toJson(ferry));
                        if (markerIcon != 0) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
                        } else {
                            // Status is compared against two exact phrases, ignoring case.
                            // Anything else, including a blank status, gets the no-service icon. A
                            // null status throws here, and the per-item catch then skips that
                            // ferry.
                            String status = ferry.getStatus();
                            if (status.equalsIgnoreCase("In service(normal operating hours)")) {
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_ferry_full_service));
                            } else if (status.equalsIgnoreCase("In service(modified operation)")) {
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_ferry_part_service));
                            } else {
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_ferry_no_service));
                            }
                        }
                    }

                    if (markerTitle != null) {
                        markerOptions.title(markerTitle);
                    } else if (layerName != null) {
                        markerOptions.title(layerName);
                    } else {
                        markerOptions.title(activity.getResources().getString(R.string.ferry_layer_name));
                    }
                    markerOptions.position(new LatLng(ferry.getLatitude(), ferry.getLongitude()));
                    markerOptions.anchor(0.5f, 1.0f);
                    markerOptions.clusterGroup(MARKER_TYPE_FERRY);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = googleMap.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getFerryMarkers().add(marker);
                        }
                    });
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Removes the markers from the map in one UI-thread task. The list itself is not emptied, so
     * it still holds the removed markers and the caller must clear it if it should be reused.
     */
    public static void clearMarkers(FragmentActivity activity, final ArrayList<Marker> markers) {
        if (markers != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Marker marker : markers) {
                        if (marker != null) {
                            marker.remove();
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides each marker on the UI thread, posting one task per marker. Hidden markers stay on the
     * map and in their lists, so showMarkers can reveal them again.
     */
    public static void hideMarkers(FragmentActivity activity, ArrayList<Marker> markers) {
        if (markers != null) {
            for (final Marker marker : markers) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (marker != null) {
                            marker.setVisible(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes a single marker on the UI thread. A null marker is ignored.
     */
    public static void clearMarker(FragmentActivity activity, final Marker marker) {
        if (marker != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    marker.remove();
                }
            });

        }
    }

    /**
     * Hides a single marker on the UI thread without removing it. A null marker is ignored.
     */
    public static void hideMarker(FragmentActivity activity, final Marker marker) {
        if (marker != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (marker != null) {
                        marker.setVisible(false);
                    }
                }
            });

        }
    }

    /**
     * Draws a generic marker and stores it according to markerType. Start, destination, actual
     * destination and the way-point-map start and end go into single slots, which replace any
     * marker stored before. Incident, way-point and way-point-map way-point markers are appended
     * to lists. Other types are drawn but not stored.
     */
    public static void drawMarker(final FragmentActivity activity, final GoogleMap googleMap, int markerIconSource, LatLng position, final int markerType) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIconSource));
        markerOptions.clusterGroup(markerType);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Marker marker = googleMap.addMarker(markerOptions);
                // The type test runs on the UI thread after addMarker, so a marker reaches its
                // slot only once this task has run.
                if (markerType == MARKER_TYPE_INCIDENT) {
                    CurrentMapObjects.getInstance().getIncidentMarkers().add(marker);
                } else if (markerType == MARKER_TYPE_START) {
                    CurrentMapObjects.getInstance().setStartMarker(marker);
                } else if (markerType == MARKER_TYPE_DESTINATION) {
                    CurrentMapObjects.getInstance().setEndMarker(marker);
                } else if (markerType == MARKER_TYPE_WAY_POINT) {
                    CurrentMapObjects.getInstance().getWayPointMarkers().add(marker);
                } else if (markerType == MARKER_TYPE_ACTUAL_DESTINATION) {
                    CurrentMapObjects.getInstance().setActualEndMarker(marker);
                } else if (markerType == WAY_POINT_MAP_MARKER_TYPE_START) {
                    CurrentMapObjects.getInstance().setWayPointMapStartMarker(marker);
                } else if (markerType == WAY_POINT_MAP_MARKER_TYPE_DESTINATION) {
                    CurrentMapObjects.getInstance().setWayPointMapEndMarker(marker);
                } else if (markerType == WAY_POINT_MAP_MARKER_TYPE_WAY_POINT) {
                    CurrentMapObjects.getInstance().getWayPointMapWayPointMarkers().add(marker);
                }
            }
        });
    }

    /**
     * Draws the route destination pin with the fixed destination icon and stores it as the end
     * marker, replacing any earlier one, once the UI thread runs the task.
     */
    public static void drawDestinationMarker(final FragmentActivity activity, final GoogleMap googleMap, LatLng endPoint) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(endPoint);
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_route_destination_map));
        markerOptions.clusterGroup(MARKER_TYPE_DESTINATION);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Marker marker = googleMap.addMarker(markerOptions);
                CurrentMapObjects.getInstance().setEndMarker(marker);
            }
        });
    }

    private static void drawPolyline(Canvas canvas, TileProjection projection, ArrayList<com.zenneren.mobile.ta.android.json.Location> locations) {
        float strokeWidth = 0;
        if (projection.getZoomLevel() >= 15) {
            strokeWidth = 16.0f;
        } else {
            strokeWidth = 5.0f;
        }

        String polylineBackground = TAConfigurations.getConfigurations().getString("SmartIncidentPolylineBg", "#4A148C");

        if (locations != null && locations.size() > 0) {
            try {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.TRANSPARENT);
                canvas.drawPaint(paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(8);
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);

                Paint paint2 = new Paint();
                paint2.setStyle(Paint.Style.FILL);
                paint2.setColor(Color.TRANSPARENT);
                canvas.drawPaint(paint2);
                paint2.setStyle(Paint.Style.STROKE);
                paint2.setStrokeWidth(strokeWidth);
                paint2.setAntiAlias(true);

                double adjustX = 0;
                double adjustY = 0;

                TileProjection.DoublePoint pt1 = new TileProjection.DoublePoint(0, 0);
                TileProjection.DoublePoint pt2 = new TileProjection.DoublePoint(0, 0);
                TileProjection.DoublePoint roundPoint1 = new TileProjection.DoublePoint(0, 0);
                TileProjection.DoublePoint roundPoint2 = new TileProjection.DoublePoint(0, 0);
                TileProjection.DoublePoint roundPoint3 = new TileProjection.DoublePoint(0, 0);
                Path path = new Path();

                double meters = Utilities.getDistance(projection.getTileBounds().northeast, projection.getTileBounds().southwest);
                double degrees = (float) (meters * 0.00000001f * 5);

                pt1.x = 0;
                pt1.y = 0;

                paint2.setColor(Color.parseColor(polylineBackground));
                paint2.setPathEffect(new CornerPathEffect(strokeWidth / 2));
                paint2.setStrokeJoin(Paint.Join.ROUND);
                paint2.setStrokeCap(Paint.Cap.ROUND);
                path.rewind();
                // Each point is shifted sideways relative to the next segment's direction.
                if (1 < locations.size()) {
                    double dax = locations.get(1).getLng() - locations.get(0).getLng();
                    double day = locations.get(1).getLat() - locations.get(0).getLat();

                    double slope;
                    if (dax != 0)
                        slope = day / dax;
                    else
                        slope = 0;
                    if (slope >= -1.0 && slope <= 1.0) {
                        if (dax > 0) {
                            adjustX = -degrees;
                        } else {
                            adjustX = degrees;
                        }
                    }
                    else {
                        if (day > 0) {
                            adjustY = degrees;
                        } else if (day < 0) {
                            adjustY = -degrees;
                        }
                    }
                }

                projection.latLngToPoint(locations.get(0).getLat() + adjustX, locations.get(0).getLng() + adjustY, pt1);
                path.moveTo((float) pt1.x, (float) pt1.y);
                pt2.x = pt1.x;
                pt2.y = pt1.y;
                for (int i = 1; i < locations.size(); i++) {
                    pt1.x = 0;
                    pt1.y = 0;
                    if (i + 1 < locations.size()) {
                        double dax = locations.get(i + 1).getLng() - locations.get(i).getLng();
                        double day = locations.get(i + 1).getLat() - locations.get(i).getLat();

                        double slope;
                        if (dax != 0)
                            slope = day / dax;
                        else
                            slope = 0;
                        if (slope >= -1.0 && slope <= 1.0) {
                            if (dax > 0) {
                                adjustX = -degrees;
                            } else {
                                adjustX = degrees;
                            }
                        } else {
                            if (day > 0) {
                                adjustY = degrees;
                            } else if (day < 0) {
                                adjustY = -degrees;
                            }
                        }
                    }
                    projection.latLngToPoint(locations.get(i).getLat() + adjustX, locations.get(i).getLng() + adjustY, pt1);
                    path.lineTo((float) pt1.x, (float) pt1.y);
                    if (i == 1){
                        roundPoint1.x = pt1.x;
                        roundPoint1.y = pt1.y;
                    }
                    if (i == locations.size() - 1) {
                        roundPoint2.x = pt1.x;
                        roundPoint2.y = pt1.y;
                    }
                    if (i == locations.size() - 2) {
                        roundPoint3.x = pt1.x;
                        roundPoint3.y = pt1.y;
                    }
                }
                canvas.drawPath(path, paint);
                canvas.drawPath(path, paint2);
            } catch (Exception e) {
                Logger.e("log", e.toString());
            }
        }

    }

    private static TileProjection.DoublePoint getRoundedPoint(TileProjection.DoublePoint pt1, TileProjection.DoublePoint pt2, float x) {
        TileProjection.DoublePoint roundPoint = new TileProjection.DoublePoint(0, 0);
        if (pt1 != null && pt2 != null) {
            if (pt2.x > pt1.x) {
                roundPoint.x = pt1.x - x;
            } else {
                roundPoint.x = pt1.x + x;
            }

            double b = (pt2.y - pt1.y) / (pt2.x - pt1.x);
            double value = pt1.y - (b * pt1.x);
            roundPoint.y = value + (b * roundPoint.x);
        }
        return roundPoint;
    }

    private static double calculateOffsetX(ArrayList<Polylines> polylines, int i, int j, float degrees) {
        double adjustX = 0;
        if (j + 1 < polylines.get(i).getPoints().length) {
            double dax = polylines.get(i).getPoints()[j + 1].getLog() - polylines.get(i).getPoints()[j].getLog();
            double day = polylines.get(i).getPoints()[j + 1].getLat() - polylines.get(i).getPoints()[j].getLat();

            double slope;
            if (dax != 0)
                slope = day / dax;
            else
                slope = 0;
            if (slope < -1.0 || slope > 1.0) {
                if (day > 0) {
                    adjustX = -degrees;
                } else if (day < 0) {
                    adjustX = degrees;
                }

            }
        }
        return adjustX;
    }

    private static double calculateOffsetY(ArrayList<Polylines> polylines, int i, int j, float degrees) {
        double adjustY = 0;
        if (j + 1 < polylines.get(i).getPoints().length) {
            double dax = polylines.get(i).getPoints()[j + 1].getLog() - polylines.get(i).getPoints()[j].getLog();
            double day = polylines.get(i).getPoints()[j + 1].getLat() - polylines.get(i).getPoints()[j].getLat();

            double slope;
            if (dax != 0)
                slope = day / dax;
            else
                slope = 0;
            if (slope < -1.0 || slope > 1.0) {
                // Do nothing
            } else {
                if (dax > 0) {
                    adjustY = degrees;
                } else {
                    adjustY = -degrees;
                }
            }
        }
        return adjustY;
    }

    private static boolean isPolylineOutOfBounds(Polylines polylines, TileProjection projection) {
        boolean hasPointsInBound = true;
        for (int j = 0; j < polylines.getPoints().length; j++) {
            LatLng latLng = new LatLng(polylines.getPoints()[j].getLat(), polylines.getPoints()[j].getLog());
            hasPointsInBound = projection.getTileBounds().contains(latLng);
            if (hasPointsInBound) {
                return false;
            }
        }

        if (!hasPointsInBound) {
            return true;
        }

        return true;
    }

    /**
     * Paints route polylines onto a map tile canvas. TileProjection converts each coordinate to
     * tile pixels, and each segment is drawn as one rounded, semi-transparent path in its own
     * colour. Exceptions are caught once around the whole loop and logged.
     */
    public static void drawRoutes(Canvas canvas, TileProjection projection, ArrayList<Polylines> polylines) {
        if (polylines != null && polylines.size() > 0) {
            try {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.TRANSPARENT);
                // Fills the canvas with a fully transparent colour before drawing; the same paint
                // is then switched to stroke mode for the routes.
                canvas.drawPaint(paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(12.0f);
                paint.setAntiAlias(true);
                // A corner radius of 6 pixels (12 / 2 in integer arithmetic), together with round
                // joins and caps, smooths the bends of the 12-pixel stroke.
                paint.setPathEffect(new CornerPathEffect(12 / 2));
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);

                TileProjection.DoublePoint pt1 = new TileProjection.DoublePoint(0, 0);
                Path path = new Path();

                for (int i = 0; i < polylines.size(); i++) {
                    pt1.x = 0;
                    pt1.y = 0;
                    // Uses the hex colour from the first pipe field of the display string, for
                    // example "0xff0000|..." becomes red. A null or empty display falls back to
                    // blue.
                    if (polylines.get(i).getDisplay() != null && !polylines.get(i).getDisplay().isEmpty()) {
                        paint.setColor(Color.parseColor(polylines.get(i).getDisplay().split("\\|")[0].replaceFirst("0x", "#")));
                    } else {
                        paint.setColor(Color.BLUE);
                    }

                    // setColor also resets alpha from the colour, so the alpha of 216 out of 255
                    // (about 85 percent) must be applied after it, for each segment.
                    paint.setAlpha(216);
                    path.rewind();

                    // Reading point 0 of a segment with no points throws, and because the catch
                    // sits outside the loop, that also stops drawing all later segments.
                    projection.latLngToPoint(polylines.get(i).getPoints()[0].getLat(), polylines.get(i).getPoints()[0].getLog(), pt1);
                    // A one-point segment becomes a 1-pixel circle that the stroke turns into a
                    // dot, since a lone moveTo would draw nothing.
                    if (polylines.get(i).getPoints().length == 1) {
                        path.addCircle((float) pt1.x, (float) pt1.y, 1f, Path.Direction.CW);
                    } else {
                        path.moveTo((float) pt1.x, (float) pt1.y);
                    }
                    for (int j = 1; j < polylines.get(i).getPoints().length; j++) {
                        pt1.x = 0;
                        pt1.y = 0;

                        projection.latLngToPoint(polylines.get(i).getPoints()[j].getLat(), polylines.get(i).getPoints()[j].getLog(), pt1);
                        path.lineTo((float) pt1.x, (float) pt1.y);
                    }
                    // The shared Path was rewound at the start of each iteration, so each drawPath
                    // call paints only the current segment.
                    canvas.drawPath(path, paint);
                }
            } catch (Exception e) {
                Logger.e("log", e.toString());
            }
        }
    }

    /**
     * Fits the camera to the endpoints of all route segments. Routes much taller than they are
     * wide get a narrower fitting box, leaving extra space above and below. The bounds are built
     * and applied on the main thread. An empty segment ends the method without moving the camera.
     */
    public static void zoomPanIntoMap(final FragmentActivity activity, final GoogleMap googleMap, ArrayList<Polylines> polylines) {
        final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        if (polylines != null && polylines.size() > 0) {
            View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();

            for (int i = 0; i < polylines.size(); i++) {
                Polylines polyline = polylines.get(i);
                // A segment with no points returns before anything is posted, so the camera stays
                // put.
                if (polyline.getPoints().length < 1) {
                    return;
                }
                latLngBoundsBuilder.include(new LatLng(polyline.getPoints()[0].getLat(), polyline.getPoints()[0].getLog()));
                latLngBoundsBuilder.include(new LatLng(polyline.getPoints()[polyline.getPoints().length - 1].getLat(), polyline.getPoints()[polyline.getPoints().length - 1].getLog()));
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Built inside the task; the builder always has points here, because every
                    // segment contributed its two endpoints.
                    final LatLngBounds bounds = latLngBoundsBuilder.build();
                    double blen = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
                    double glen = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
                    double xRatio = 0;
                    int vertical = 0;
                    // The vertical margin is chosen only when the latitude span exceeds the
                    // longitude span. A ratio above 2 reserves 250 dp at top and bottom, otherwise
                    // 166 dp. A zero longitude span makes the ratio infinite, which picks 250.
                    if (blen > glen) {
                        xRatio = blen / glen;
                        if (xRatio > 2) {
                            vertical = 250;
                        } else {
                            vertical = 166;
                        }
                    }

                    try {
                        if (vertical == 0) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Convert.dpToPx(50)));
                        } else {
                            int horizontal = activity.getResources().getDisplayMetrics().widthPixels;
                            // Fitting-box height is the screen height minus the margin on both
                            // sides. For example, a 1920 px screen with a margin converting to 750
                            // px leaves 1920 - 1500 = 420 px. If nothing is left, the plain 50 dp
                            // padding fit is used instead.
                            vertical = activity.getResources().getDisplayMetrics().heightPixels - (Convert.dpToPx(vertical) * 2);
                            if (vertical > 0) {
                                // This overload fits the bounds into a box of the given width and
                                // height, centred on the map, with no extra padding.
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, horizontal, vertical, 0));
                            } else {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Convert.dpToPx(50)));
                            }
                        }
                    } catch (IllegalStateException e) {
                        //ignore
                    }
                }
            });
        }
    }

    /**
     * Like zoomPanIntoMap but always uses a 50 dp padding and jumps the camera instead of
     * animating it.
     */
    public static void zoomPanIntoMapSmallPadding(final FragmentActivity activity, final GoogleMap googleMap, ArrayList<Polylines> polylines) {
        final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        if (polylines != null && polylines.size() > 0) {
            View decorView = activity.getWindow().getDecorView();
            Handler mainHandler = decorView.getHandler();

            for (int i = 0; i < polylines.size(); i++) {
                Polylines polyline = polylines.get(i);
                if (polyline.getPoints().length < 1) {
                    return;
                }
                latLngBoundsBuilder.include(new LatLng(polyline.getPoints()[0].getLat(), polyline.getPoints()[0].getLog()));
                latLngBoundsBuilder.include(new LatLng(polyline.getPoints()[polyline.getPoints().length - 1].getLat(), polyline.getPoints()[polyline.getPoints().length - 1].getLog()));
            }
            // When the decor view has no handler yet, a new Handler is created for the calling
            // thread's looper. This works only if the calling thread has a looper, and the camera
            // move then runs on that thread.
            if (mainHandler == null){
                mainHandler = new Handler();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final LatLngBounds bounds = latLngBoundsBuilder.build();
                    try {
                        // A map that has not been laid out yet throws IllegalStateException here;
                        // it is printed and the camera stays unchanged.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Convert.dpToPx(50)));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Hides markers directly on the calling thread, with no UI-thread posting, so it must be
     * called from the main thread. Null entries are skipped.
     */
    public static void hideMarkers(ArrayList<Marker> markers) {
        if (markers != null) {
            for (Marker marker : markers) {
                if (marker != null) {
                    marker.setVisible(false);
                }
            }
        }
    }

    /**
     * Makes markers visible directly on the calling thread, the counterpart of the no-activity
     * hideMarkers; it also requires the main thread.
     */
    public static void showMarkers(ArrayList<Marker> markers) {
        if (markers != null) {
            for (Marker marker : markers) {
                if (marker != null) {
                    marker.setVisible(true);
                }
            }
        }
    }

    /**
     * Tells whether a saved favourite route already uses this name, compared case-insensitively. A
     * null name, or no favourites list, gives false. Profiles with a null name never match,
     * because equalsIgnoreCase returns false for null.
     */
    public static boolean isRouteNameExist(String name) {
        if (name == null) {
            return false;
        }
        ArrayList<RouteProfile> routeProfileArrayList = CurrentFavouriteLists.getInstance().getFavouriteRoutes();
        if (routeProfileArrayList != null) {
            for (RouteProfile routeProfile : routeProfileArrayList) {
                if (name.equalsIgnoreCase(routeProfile.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a complete feed URL from a configured template. Language placeholders are filled
     * first, then the host is resolved, then an API key is added, the map-area corners are
     * inserted and a single leading slash is dropped. A null input is returned as null.
     */
    public static String constructFeedUrl(String feedUrl) {
        if (feedUrl != null) {
            // Two placeholder syntaxes, "$<lang_code>" and "[langCode]", both receive the current
            // language code, so templates may use either form.
            if (feedUrl.contains("$<lang_code>")){
                feedUrl = feedUrl.replace("$<lang_code>", Utilities.getCurrentLanguageCode());
            }

            if (feedUrl.contains("[langCode]")){
                feedUrl = feedUrl.replace("[langCode]", Utilities.getCurrentLanguageCode());
            }
            // URLs that start with "http" or carry a host placeholder are resolved in place. Any
            // other value is treated as a path and prefixed with the configured base URL and app
            // identifier.
            if (feedUrl.startsWith("http") || feedUrl.contains("$<web_url>") || feedUrl.contains("$<base_url>")) {
                if (feedUrl.contains("$<web_url>")) {
                    String value = TAConfigurations.getConfigurations().getString("web_url", "");
                    if (value != null) {
                        // One trailing slash is trimmed from the configured host, so a host ending
                        // in "/" followed by a template part starting with "/" does not give a
                        // double slash. For example, "H/" + "/feed" becomes "H/feed".
                        if (value.endsWith("/")) {
                            value = value.substring(0, value.length() - 1);
                        }
                        feedUrl = feedUrl.replace("$<web_url>", value);
                    }
                }
                if (feedUrl.contains("$<base_url>")) {
                    String value = TAConfigurations.getConfigurations().getString("base_url", "");
                    if (value != null) {
                        if (value.endsWith("/")) {
                            value = value.substring(0, value.length() - 1);
                        }
                        feedUrl = feedUrl.replace("$<base_url>", value);
                    }
                }
            } else {
                // use default.
                String baseUrl = TAConfigurations.getConfigurations().getString("base_url", "http://feeds.example/v6/");
                // A relative path is appended directly after the app identifier. For example, base
                // "B/", identifier "app" and path "/x" give "B/app/x".
                feedUrl = baseUrl + TAConfigurations.getConfigurations().getString("app_identifier", "") + feedUrl;
            }

            // An explicit "$<web_api_key>" placeholder takes priority. Otherwise the standard API
            // key parameter is appended, unless the URL already carries it.
            if (feedUrl.contains("$<web_api_key>")) {
                String webApiKey = TAConfigurations.getConfigurations().getString("web_api_key", "");
                feedUrl = feedUrl.replace("$<web_api_key>", webApiKey);
            } else if(!feedUrl.contains(APIResource.KEY_API_KEY + "=")) {
                String apiKey = TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
                // The separator depends on what is already there. "u?" becomes "u?<key>=v",
                // "u?a=1" becomes "u?a=1&<key>=v", and a URL without a query gets "?<key>=v".
                if (feedUrl.endsWith("?")) {
                    feedUrl = feedUrl + APIResource.KEY_API_KEY + "=" + apiKey;
                } else if (feedUrl.contains("?")) {
                    feedUrl = feedUrl + "&" + APIResource.KEY_API_KEY + "=" + apiKey;
                } else {
                    feedUrl = feedUrl + "?" + APIResource.KEY_API_KEY + "=" + apiKey;
                }
            }

            // Area placeholders take the stored map bounds: the top-left latitude and longitude
            // come from the northeast corner, and the bottom-right ones from the southwest corner.
            // With no stored bounds, the placeholders are left in the URL.
            LatLngBounds latLngBounds = CurrentMapObjects.getInstance().getLatLngBounds();
            if (latLngBounds != null){
                feedUrl = feedUrl
                        .replace("$<area_tl_lat>", String.valueOf(latLngBounds.northeast.latitude))
                        .replace("$<area_tl_lon>", String.valueOf(latLngBounds.northeast.longitude))
                        .replace("$<area_br_lat>", String.valueOf(latLngBounds.southwest.latitude))
                        .replace("$<area_br_lon>", String.valueOf(latLngBounds.southwest.longitude));
            }

            // Drops a single leading slash but leaves a URL that is just "/" unchanged.
            if (feedUrl.startsWith("/") && feedUrl.length() > 1) {
                feedUrl = feedUrl.substring(1);
            }
        }
        return feedUrl;
    }

    /**
     * Builds the URL for a marker's detail content. If either argument is null, the URL is
     * returned unchanged. Unlike constructFeedUrl, only "$<web_url>" counts as a host. Everything
     * else, including absolute http URLs, gets the base URL and app identifier prefix.
     */
    public static String constructMarkerContentUrl(String url, String attributeValue) {
        if (url != null && attributeValue != null) {
            if (url.contains("$<lang_code>")){
                url = url.replace("$<lang_code>", Utilities.getCurrentLanguageCode());
            }

            if (url.contains("[langCode]")){
                url = url.replace("[langCode]", Utilities.getCurrentLanguageCode());
            }

            // With "$<web_url>" present, no base prefix is added; the configured host replaces the
            // placeholder with one trailing slash trimmed.
            if (url.contains("$<web_url>")) {
                String value = TAConfigurations.getConfigurations().getString("web_url", "");
                if (value != null) {
                    if (value.endsWith("/")) {
                        value = value.substring(0, value.length() - 1);
                    }
                    url = url.replace("$<web_url>", value);
                }
            } else {
                // use default.
                String baseUrl = TAConfigurations.getConfigurations().getString("base_url", "http://feeds.example/v6/");
                url = baseUrl + TAConfigurations.getConfigurations().getString("app_identifier", "") + url;
            }

            if (url.contains("$<web_api_key>")) {
                String webApiKey = TAConfigurations.getConfigurations().getString("web_api_key", "");
                url = url.replace("$<web_api_key>", webApiKey);
            } else {
                // Without the web key placeholder, the API key is always appended after a new "?",
                // whether or not the template already has a query string.
                String apiKey = TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
                String urlNew = "?" + APIResource.KEY_API_KEY + "=" + apiKey;
                url = url + urlNew;
            }

            // The marker's attribute value fills "[lazy_id_value]" after the key has been
            // appended, so the placeholder may sit anywhere in the template, including inside the
            // query.
            url = url.replace("[lazy_id_value]", attributeValue);
            if(url.startsWith("/") && url.length() > 1){
                url = url.substring(1);
            }
        }

        return url;
    }

    /**
     * Returns the configured detail-content URL template for a marker type. Each listed layer type
     * has its own "<layer>_marker_content_url" key.
     */
    public static String getMarkerContentUrl(int markerType) {
        String configKey = "";
        switch (markerType) {
            case MARKER_TYPE_INCIDENT:
                configKey = "incident_marker_content_url";
                break;
            case MARKER_TYPE_ROAD_WORK:
                configKey = "roadwork_marker_content_url";
                break;
            case MARKER_TYPE_CLOSURE:
                configKey = "closures_marker_content_url";
                break;
            case MARKER_TYPE_CONSTRUCTION:
                configKey = "construction_marker_content_url";
                break;
            case MARKER_TYPE_AMA_CAMERA:
                configKey = "camera_marker_content_url";
                break;
            case MARKER_TYPE_BORDER_WAIT_TIME:
                configKey = "border_wait_times_marker_content_url";
                break;
            case MARKER_TYPE_FERRY:
                configKey = "ferry_marker_content_url";
                break;
            case MARKER_TYPE_MESSAGE_SIGN:
                configKey = "message_signs_marker_content_url";
                break;
            case MARKER_TYPE_SNOWPLOW:
                configKey = "snowplow_marker_content_url";
                break;
            case MARKER_TYPE_TRUCK_PARKING:
                configKey = "truck_parking_marker_content_url";
                break;
            case MARKER_TYPE_TRUCK_RESTRICTION:
                configKey = "truck_restriction_marker_content_url";
                break;
            case MARKER_TYPE_TRUCK_INSPECTION:
                configKey = "truck_inspection_marker_content_url";
                break;
            case MARKER_TYPE_SPECIAL_EVENT:
                configKey = "special_events_marker_content_url";
                break;
            case MARKER_TYPE_SEASONAL_LOAD:
                configKey = "seasonal_load_marker_content_url";
                break;
            case MARKER_TYPE_TRACK_MY_PLOW:
                configKey = "track_my_plow_marker_content_url";
                break;
            case MARKER_TYPE_TRUCK_REST:
                configKey = "truck_rest_area_marker_content_url";
                break;
            case MARKER_TYPE_PUBLIC_REST_AREA:
                configKey = "public_rest_area_marker_content_url";
                break;
            case MARKER_TYPE_ROUNDABOUT:
                configKey = "roundabout_marker_content_url";
                break;
            case MARKER_TYPE_WEATHER_ALERT:
                configKey = "weather_alert_marker_content_url";
                break;
            case MARKER_TYPE_WEATHER_INCIDENT:
                configKey = "weatherIncident_marker_content_url";
                break;

        }
        // Types without a case, such as start, destination or way-point markers, return an empty
        // string without reading the configuration.
        if (configKey.isEmpty()) {
            return "";
        } else {
            return TAConfigurations.getConfigurations().getString(configKey, "");
        }
    }

    /**
     * Draws the recent track of one snowplow onto a map tile. The plow is identified by the
     * vehicle ID inside a TrackMyPlow JSON tag, and every matching record is drawn as a
     * snow-circle bitmap, faint for older fixes and opaque for the newest. Any exception,
     * including unparsable JSON, is caught and printed, and the tile keeps whatever was drawn so
     * far.
     */
    public static void drawDetailSnowPlowTrack(FragmentActivity activity, Canvas canvas, TileProjection projection, ArrayList<TrackMyPlow> trackMyPlows, String tag) {

        Gson gson = new Gson();
        ArrayList<TrackMyPlow> fetchedIDs = new ArrayList<>();
        String fetchedID = "";

        if (tag != null) {
            try {
                // The tag is parsed back into a TrackMyPlow; a tag without a vehicle ID draws
                // nothing.
                TrackMyPlow trackMyPlow = gson.fromJson(tag, TrackMyPlow.class);
                if (trackMyPlow.getVehicleID() != null) {
                    fetchedID = trackMyPlow.getVehicleID();
                }
                else{
                    return;
                }
                String vehicleID = "";
                if (trackMyPlows != null) {
                    // Collects every record whose vehicle ID matches the tag's, ignoring case.
                    // Records with no vehicle ID are skipped.
                    for (int i = 0; i < trackMyPlows.size(); i++) {
                        if(trackMyPlows.get(i).getVehicleID()!= null) {
                            vehicleID = trackMyPlows.get(i).getVehicleID();
                            if (fetchedID.equalsIgnoreCase(vehicleID)) {
                                fetchedIDs.add(trackMyPlows.get(i));
                            }
                        }
                    }
                    if (fetchedIDs.size() > 0) {
                        // Sorts oldest first by lastUpdated, so the loop below draws newer fixes
                        // later, on top of older ones, and with higher alpha.
                        Collections.sort(fetchedIDs, new Comparator<TrackMyPlow>() {
                            @Override
                            public int compare(TrackMyPlow left, TrackMyPlow right) {
                                return (int) (left.getLastUpdated() - right.getLastUpdated());
                            }
                        });
                        Paint paint = new Paint();
                        TileProjection.DoublePoint pt = new TileProjection.DoublePoint(0, 0);

                        for (int i = 0; i < fetchedIDs.size(); i++) {
                            // The snow-circle drawable is loaded as a bitmap for each point. A
                            // drawable that is not a BitmapDrawable throws here and ends the
                            // drawing through the outer catch.
                            Bitmap smallMarker = ((BitmapDrawable) activity.getApplicationContext().getResources().getDrawable(R.drawable.ic_snowcircle)).getBitmap();
                            projection.latLngToPoint(fetchedIDs.get(i).getLatitude(), fetchedIDs.get(i).getLongitude(), pt);
                            // Alpha rises linearly from just above 55 to 255. For four fixes, i =
                            // 0 to 3 gives 200*1/4+55 = 105, then 155, 205 and 255, so only the
                            // newest fix is fully opaque.
                            int alphaValue = 200 * (i + 1) / fetchedIDs.size() + 55;
                            paint.setAlpha(alphaValue);

                            // Shifts the bitmap up and left by 10 pixels so that a roughly
                            // 20-pixel circle is centred on the projected point.
                            canvas.drawBitmap(smallMarker, (float) pt.x - 10, (float) pt.y - 10, paint);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a cluster group back to a representative icon. Only closures, construction, road work,
     * weather alerts and weather incidents have their own icons; every other code gets the generic
     * incident marker.
     */
    public static int getIconImageByClusterType(int clusterType) {
        int iconImage = R.drawable.ic_marker_incident;
        switch (clusterType) {
            case MARKER_TYPE_CLOSURE:
                iconImage = R.drawable.ic_marker_closure;
                break;
            case MARKER_TYPE_CONSTRUCTION:
                iconImage = R.drawable.ic_marker_construction;
                break;
            case MARKER_TYPE_ROAD_WORK:
                iconImage = R.drawable.ic_marker_roadwork;
                break;
            case MARKER_TYPE_WEATHER_ALERT:
                iconImage = R.drawable.ic_marker_weather_alert;
                break;
            case MARKER_TYPE_WEATHER_INCIDENT:
                iconImage = R.drawable.ic_marker_severe_weather;
                break;
        }
        return iconImage;
    }
}
