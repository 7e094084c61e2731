package com.zenneren.mobile.ta.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.RoundCap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.json.Address;
import com.zenneren.mobile.ta.android.json.DestinationProfile;
import com.zenneren.mobile.ta.android.json.NotificationData;
import com.zenneren.mobile.ta.android.json.Point;
import com.zenneren.mobile.ta.android.json.Polylines;
import com.zenneren.mobile.ta.android.json.ResponseRouteSelection;
import com.zenneren.mobile.ta.android.json.Routes;
import com.zenneren.mobile.ta.android.json.WayPoints;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that looks up origin and destination, requests routes and draws the selected one on the
 * main map and on the way-point map. It also answers text-to-speech init callbacks.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    private Location currentLocation = null;
    private DestinationProfile startProfile;
    private DestinationProfile destinationProfile;
    private ArrayList<WayPoints> consolidatedWayPoints = new ArrayList<>();
    private ArrayList<String> currentLegsInstructions = null;
    private ResponseRouteSelection responseRouteSelection;


    private GoogleMap mapView;
    private GoogleMap mapViewWayPoint;
    private int selectedRouteIndex = 0;
    private RecyclerViewHorizontalListAdapter recyclerViewHorizontalListAdapter;
    private DetailsOfTripListAdapter detailsOfTripListAdapter;

    private ArrayList<Routes> routes;

    private RelativeLayout rlProgressBar;

    private RecentSearchListAdapter recentSearchListAdapter;
    private JsonObjectRequest searchRouteRequest = null;

    private LinearLayout llDetailsOfTrip;

    private int currentMode = 0;


    private TextView tvProgress;

    private Polyline routePolyline = null;
    private Polyline routePolylineOnWayPoint = null;

    private AutoCompleteTextView atCurrentFocused;
    private AutoCompleteTextView atSearchDestination;

    private ArrayList<Address> autoCompleteResultList = new ArrayList<>();
    private NotificationData currentNotificationData = null;
    private RelativeLayout rlAddAlerts;

    /**
     * Get coordinates via Google place APIs
     *
     * @param placeId Google Place ID
     */
    public void getLatLongFromPlaceId(String placeId) {
        try {
            // The Place ID is URL-encoded. An UnsupportedEncodingException from that lands in the
            // outer catch, and no request is sent.
            ServerDelegate.volleyStringRequest(Request.Method.GET,
                    "https://maps.googleapis.com/maps/api/place/details/json?key=" + MyApplication.getInstance().getApplicationContext().getString(R.string.google_browser_key) + "&placeid=" + URLEncoder.encode(placeId, "UTF-8"),
                    "", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (response != null) {
                                    double lng;
                                    double lat;
                                    JSONObject json = new JSONObject(response);
                                    lng = json.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                                    lat = json.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                                    // The coordinates go to whichever profile matches the focused
                                    // field. View does not override equals, so this compares the
                                    // two fields as the same object. With no focused field neither
                                    // profile changes, but the search still runs.
                                    if (atCurrentFocused != null) {
                                        if (atCurrentFocused.equals(atSearchDestination)) {
                                            if (destinationProfile != null) {
                                                destinationProfile.setLat(lat);
                                                destinationProfile.setLog(lng);
                                                destinationProfile.setRecentTime(System.currentTimeMillis());
                                                CurrentFavouriteLists.getInstance().addRecentlySearchedDestinations(destinationProfile);
                                            }

                                        } else {
                                            if (startProfile != null) {
                                                startProfile.setLat(lat);
                                                startProfile.setLog(lng);
                                                startProfile.setRecentTime(System.currentTimeMillis());
                                                CurrentFavouriteLists.getInstance().addRecentlySearchedDestinations(startProfile);
                                            }
                                        }
                                    }
                                    //startProfile & destination has been set
                                    consolidatedWayPoints.clear();
                                    searchRoute();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing key in the Place response throws JSONException. The
                                // progress view is hidden, but no message is shown.
                                rlProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures show a blocking dialog rather than a toast.
                            showFailedByGooglePlace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFailedByGooglePlace() {
        rlProgressBar.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.failed_by_google_place))
                .setTitle(getString(R.string.attention))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK), null);

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Show dialog indicating that the route has been saved and prompting to add alert
     */
    private void showSavedRouteSuccessfully() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.successfully_saved_route))
                .setTitle(getString(R.string.attention))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.add_traffic_alerts), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh alert is started rather than editing the last one.
                        currentNotificationData = null;
                        rlAddAlerts.setVisibility(View.VISIBLE);
                        refreshAddAlertPopupByAlertData();
                        disableAccessibilityForPopUpOrSlideUp();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Generic dialog with message and OK button
     *
     * @param message Message to be displayed.
     */
    private void showNormalDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle(getString(R.string.attention))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK), null);

        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void searchRoute() {
        if (recentSearchListAdapter != null)
            recentSearchListAdapter.notifyDataSetChanged();
        setRecentSearchListHeight();
        // With an empty destination no request is made and the pending progress view is hidden.
        if (atSearchDestination.getText().toString().isEmpty()) {
            atSearchDestination.requestFocus();
            rlProgressBar.setVisibility(View.GONE);

            return;
        } else {
            // The progress text is only set when the view is not already visible, so the text set
            // by searchNewDestination stays in place.
            if (rlProgressBar.getVisibility() != View.VISIBLE) {
                if (tvProgress != null) {
                    tvProgress.setText(getString(R.string.searching));
                }
                rlProgressBar.setVisibility(View.VISIBLE);
            }
        }

        //remove existing polylines
        if (routePolyline != null) {
            routePolyline.remove();
        }

        //remove markers
        MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getStartMarker());
        MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getEndMarker());


        Response.Listener<JSONObject> responseListener;
        Response.ErrorListener responseError;

        //cancel last request
        if (searchRouteRequest != null) {
            // Cancelling the earlier request keeps its response from being delivered. Only the
            // latest search then updates the screen.
            searchRouteRequest.cancel();
        }

        //full timed route
        double odStartLat = startProfile != null ? startProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude();
        double odStartLng = startProfile != null ? startProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude();
        double odEndLat = destinationProfile != null ? destinationProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude();
        double odEndLng = destinationProfile != null ? destinationProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude();

        responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                rlProgressBar.setVisibility(View.GONE);
                searchRouteRequest = null;
                if (response != null) {
                    Log.d("route", "get route response:" + response.toString());
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    try {
                        String originalAddress = startProfile != null ? startProfile.getAddress() : "";
                        String destinationAddress = destinationProfile != null ? destinationProfile.getAddress() : "";
                        responseRouteSelection = gson.fromJson(response.toString(), ResponseRouteSelection.class);
                        ArrayList<Routes> getRoutes = responseRouteSelection.getRoutes();
                        // Routes beyond the first three are dropped. The loop removes from the end
                        // so the indexes stay valid, e.g. with 5 routes it removes index 4, then
                        // 3.
                        if (getRoutes.size() > 3) {
                            //keep max 3 routes
                            for (int i = getRoutes.size() - 1; i >= 3; i--) {
                                getRoutes.remove(i);
                            }
                        }
                        // Every route is stamped with the same origin, destination and addresses.
                        // An overview polyline is only encoded when decoding produced sorted
                        // points.
                        for (int i = 0; i < getRoutes.size(); i++) {
                            Routes r = getRoutes.get(i);
                            r.setStartLat(odStartLat);
                            r.setStartLng(odStartLng);
                            r.setEndLat(odEndLat);
                            r.setEndLng(odEndLng);
                            r.setOriginalAddress(originalAddress);
                            r.setDestinationAddress(destinationAddress);
                            r.decodePolylines(r.getPolylines());
                            if (r.getSortedPoints() != null)
                                r.setOverviewPolyline(Utilities.encodeGPSPointsForOverviewPolyline(r.getSortedPoints()));
                        }
                        //sort by travel time
                        Collections.sort(responseRouteSelection.getRoutes(), new Comparator<Routes>() {
                            @Override
                            public int compare(Routes o1, Routes o2) {
                                if (o1.getTravelTimeMins() < o2.getTravelTimeMins()) {
                                    return -1;
                                } else if (o1.getTravelTimeMins() > o2.getTravelTimeMins()) {
                                    return 1;
                                } else
                                    return 0;
                            }
                        });
                        fireRouteChanged();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Even after an exception the UI is refreshed. If fromJson itself threw,
                        // responseRouteSelection still holds the previous result.
                        fireRouteChanged();
                    }
                }
            }
        };
        responseError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                searchRouteRequest = null;
                // After an error the previous route selection is dropped as well.
                responseRouteSelection = null;
                rlProgressBar.setVisibility(View.GONE);
                showNetworkErrorToast();
            }
        };

        try {
            // The configured default applies only when the avoid-toll option has never been
            // stored.
            boolean avoidTollRoadDefaultValue = TAConfigurations.getConfigurations().getBoolean("avoid_toll_road_default_value", true);

            // Missing addresses are sent as empty strings. Missing profiles fall back to the
            // current location, the same as the captured locals above.
            searchRouteRequest = ServerDelegate.getRouteSelection(
                    currentLocation,
                    startProfile != null ? startProfile.getAddress() != null ? startProfile.getAddress() : "" : "",
                    destinationProfile != null ? destinationProfile.getAddress() != null ? destinationProfile.getAddress() : "" : "",
                    startProfile != null ? startProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
                    startProfile != null ? startProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude(),
                    destinationProfile != null ? destinationProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
                    destinationProfile != null ? destinationProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude(),
                    TAConfigurations.getConfigurations().getBoolean("route_options_avoid_toll", avoidTollRoadDefaultValue),
                    TAConfigurations.getConfigurations().getBoolean("route_options_avoid_highway", false),
                    consolidatedWayPoints, true, responseListener, responseError);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draw markers with/without WayPointsMap
     *
     * @param onWayPointMap true to draw on the way point map, false for the main map
     */
    protected void drawStartAndDestinationPin(boolean onWayPointMap) {
        GoogleMap useMap;
        int startId;
        int endId;
        // The main map and the way-point map each pass their own id values, 2/3 and 62/63.
        if (onWayPointMap) {
            useMap = mapViewWayPoint;
            startId = 62;
            endId = 63;
        } else {
            useMap = mapView;
            startId = 2;
            endId = 3;
        }
        // Pins are drawn only when the first route has decoded polylines, whatever route is
        // selected. responseRouteSelection must be non-null. destinationProfile must be non-null
        // once routes exist, because only the start has a fallback.
        ArrayList<Routes> routes = responseRouteSelection.getRoutes();
        if (routes.size() > 0 && routes.get(0).getDecodedPolylines().size() > 0) {

            if (startProfile != null) {
                MapUtilities.drawMarker(MainActivity.this, useMap, R.drawable.ic_route_origin_map, new LatLng(startProfile.getLat(), startProfile.getLog()), startId);
            } else
                MapUtilities.drawMarker(MainActivity.this, useMap, R.drawable.ic_route_origin_map, new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(), CurrentLocation.getInstance().getCurrentLocation().getLongitude()), startId);

            MapUtilities.drawMarker(MainActivity.this, useMap, R.drawable.ic_route_destination_map, new LatLng(destinationProfile.getLat(), destinationProfile.getLog()), endId);
        }
    }

    /**
     * Draw marker at WayPointMap position (Add Alerts page)
     *
     * @param i index of the way point
     */
    private void drawWayPointMarkerOnWayPointMap(int i) {
        // An index past the end of the list draws nothing.
        if (i < consolidatedWayPoints.size()) {
            WayPoints wp = consolidatedWayPoints.get(i);
            MapUtilities.drawMarker(MainActivity.this, mapViewWayPoint, getWayPointMarkerIcon(i), new LatLng(wp.getLat(), wp.getLog()), 65);
        }
    }

    /**
     * Draw markers at map (home) or mapViewWayPoint (AddAlerts page)
     *
     * @param onWayPointMap true to draw on the way point map, false for the main map
     */
    private void drawWayPointMarkers(boolean onWayPointMap) {
        GoogleMap useMap;
        int startId;
        if (onWayPointMap) {
            useMap = mapViewWayPoint;
            startId = 65;
        } else {
            useMap = mapView;
            startId = 5;
        }
        // Every way point on a map is drawn with the same id value. Only the icon changes with the
        // index.
        if (consolidatedWayPoints != null) {
            for (int i = 0; i < consolidatedWayPoints.size(); i++) {
                WayPoints wp = consolidatedWayPoints.get(i);
                MapUtilities.drawMarker(MainActivity.this, useMap, getWayPointMarkerIcon(i), new LatLng(wp.getLat(), wp.getLog()), startId);
            }
        }
    }

    /**
     * Draw route line with/without on WayPointMap
     *
     * @param routePoints   polylines of the route
     * @param routePolyline previously drawn polyline to remove, may be null
     * @param useMap        map to draw on
     * @return the new polyline
     */
    private Polyline drawRoutePolyline(ArrayList<Polylines> routePoints, Polyline routePolyline, GoogleMap useMap) {

        ConfigTheme configTheme = MyApplication.getInstance().configTheme;

        String strokeColor = configTheme.getColor().getMapOverlapStrokeColor();
        // An empty or missing overlap color falls back to the primary color. Color.parseColor
        // throws IllegalArgumentException for text it cannot parse.
        if (strokeColor == null || strokeColor.isEmpty()) {
            strokeColor = configTheme.getColor().getPrimaryColor();
        }

        //draw dashed line
        int DASH_LENGTH = Convert.dpToPx(20);
        int DOT_LENGTH = Convert.dpToPx(10);
        Dash dash = new Dash(DASH_LENGTH);
        Gap gap = new Gap(DOT_LENGTH);
        // The pattern starts with a gap, so each repeat is a 10dp gap followed by a 20dp dash.
        List<PatternItem> pattern = Arrays.asList(gap, dash);

        // The old line is removed before the new one is added. Callers must store the returned
        // polyline, or the next call cannot remove it.
        if (routePolyline != null) {
            routePolyline.remove();
        }
        PolylineOptions options = new PolylineOptions().width(Convert.dpToPx(8)).jointType(JointType.ROUND).endCap(new RoundCap())
                .startCap(new RoundCap()).pattern(pattern).zIndex(1)
                .color(Color.parseColor(strokeColor));

        // Points from all polylines are joined in list order into one line. With no points an
        // empty polyline is still added to the map.
        if (routePoints != null && routePoints.size() > 0) {
            for (int i = 0; i < routePoints.size(); i++) {
                Polylines p = routePoints.get(i);
                for (int j = 0; j < p.getPoints().length; j++) {
                    Point point = p.getPoints()[j];
                    options.add(new LatLng(point.getLat(), point.getLog()));
                }
            }
        }
        return useMap.addPolyline(options);
    }

    /**
     * Reload views after getting route data
     */
    private void fireRouteChanged() {
        // When there is no result or no routes, the toast is shown and the previous drawing stays
        // on the map.
        if (responseRouteSelection == null || responseRouteSelection.getRoutes().size() == 0) {
            showToastMessage(getString(R.string.no_route_found_message));
            return;
        }
        // The selection goes back to the first route, which is the fastest after sorting.
        selectedRouteIndex = 0;
        routes = responseRouteSelection.getRoutes();
        if (recyclerViewHorizontalListAdapter != null) {
            recyclerViewHorizontalListAdapter.notifyDataSetChanged();
        }
        showSelectedRoute();
    }

    /**
     * Show the selected route on AddAlerts map
     */
    private void showSelectedRouteOnWayPointMap() {

        //clear routes
        MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getWayPointMapStartMarker());
        MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getWayPointMapEndMarker());
        MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getWayPointMapWayPointMarkers());

        // The way-point map keeps its own markers and polyline, separate from the main map's.
        drawWayPointMarkers(true);
        drawStartAndDestinationPin(true);
        if (responseRouteSelection.getRoutes() != null) {
            // An index beyond the route count skips the zoom and the line but still leaves the
            // pins drawn above.
            if (selectedRouteIndex < responseRouteSelection.getRoutes().size()) {
                MapUtilities.zoomPanIntoMapSmallPadding(this, mapViewWayPoint, responseRouteSelection.getRoutes().get(selectedRouteIndex).getDecodedPolylines());
                routePolylineOnWayPoint = drawRoutePolyline(responseRouteSelection.getRoutes().get(selectedRouteIndex).getDecodedPolylines(), routePolylineOnWayPoint, mapViewWayPoint);
            }
        }

    }

    /**
     * Show selected route on map and details of trip
     */
    private void showSelectedRoute() {

        //clear routes
        MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getStartMarker());
        MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getEndMarker());
        MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getWayPointMarkers());


        //draw route
        drawWayPointMarkers(false);
        drawStartAndDestinationPin(false);
        if (responseRouteSelection.getRoutes() != null) {
            if (selectedRouteIndex < responseRouteSelection.getRoutes().size()) {
                MapUtilities.zoomPanIntoMap(this, mapView, responseRouteSelection.getRoutes().get(selectedRouteIndex).getDecodedPolylines());
                routePolyline = drawRoutePolyline(responseRouteSelection.getRoutes().get(selectedRouteIndex).getDecodedPolylines(), routePolyline, mapView);
            }
        }

        //get routes
        if (routes != null && selectedRouteIndex < routes.size()) {
            // The instructions are only replaced when the index is valid. Otherwise the previous
            // route's list stays.
            currentLegsInstructions = routes.get(selectedRouteIndex).getLegsInstructions();
        }

        setupDetailsOfTripMarginTop();
        // The trip details list is only refreshed while it is visible.
        if (llDetailsOfTrip.getVisibility() == View.VISIBLE) {
            if (detailsOfTripListAdapter != null) {
                detailsOfTripListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Show network error and suggest network retry
     */
    private void showNetworkErrorToast() {
        showToastMessage(getString(R.string.network_error_retry));
    }

    /**
     * Looks up the coordinates of the selected address, by geocoding or by Place ID
     *
     * @param selectedIndex Position of selected address.
     */
    protected void searchNewDestination(int selectedIndex) {
        // selectedIndex must be a valid position in autoCompleteResultList, or get throws
        // IndexOutOfBoundsException before any other check runs.
        Address add = autoCompleteResultList.get(selectedIndex);
        String theDestination = add.getAddress();
        String placeId = add.getPlaceId();
        // Without connectivity the method returns before the progress view is shown or either
        // profile is touched.
        if (!Utilities.hasInternetConnectivity()) {
            Utilities.showInternetConnectionDialog(MainActivity.this);
            return;
        }
        if (tvProgress != null) {
            tvProgress.setText(getString(R.string.searching));
        }

        rlProgressBar.setVisibility(View.VISIBLE);

        // startProfile is reset only when entering mode 1. The start then falls back to the
        // current location unless the focused field is the start field, which is assigned just
        // below. This reset must come before that assignment.
        if (currentMode != 1) {
            currentMode = 1;
            refreshViewsByMode();

            startProfile = null;
        }
        if (atCurrentFocused != null) {
            hideKeyboard();
            atCurrentFocused.setText(theDestination);
            //start editing
            if (atCurrentFocused.equals(atSearchDestination)) {
                //destination
                destinationProfile = new DestinationProfile();
                destinationProfile.setAddress(theDestination);
            } else {
                //start
                startProfile = new DestinationProfile();
                startProfile.setAddress(theDestination);
            }
        }
        String address;
        // Only the first word decides the lookup. For "123 Main St" the first word "123" is an
        // integer, so the address is geocoded. Any other text is resolved through its Place ID.
        if (theDestination.contains(" "))
            address = theDestination.substring(0, theDestination.indexOf(" "));
        else address = theDestination;

        if (Utilities.isInteger(address))
            getLatLongFromGeocode(theDestination);
        else
            getLatLongFromPlaceId(placeId);
    }


    /**
     * Merge recently searched lists into RecentSearches.
     */
    private void initRecentListData() {
        // Both lists are sorted in their natural order. Only recently searched destinations are
        // merged, so favourite routes are sorted but not copied.
        Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteRoutes());
        Collections.sort(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations());

        CurrentFavouriteLists.getInstance().getRecentSearches().clear();
        //merge data
        //10 recently searched items
        for (int i = 0; i < CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size(); i++) {
            // Only the first 10 destinations after sorting are kept. The loop stops at the
            // eleventh.
            if (i < 10) {
                CurrentFavouriteLists.getInstance().getRecentSearches().add(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(i));
            } else
                break;
        }

        // The merged list is sorted again so it has the same ordering as its source.
        Collections.sort(CurrentFavouriteLists.getInstance().getRecentSearches());
    }
}
