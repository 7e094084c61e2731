package com.zenneren.mobile.ta.android;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentRoute;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.DestinationProfile;
import com.zenneren.mobile.ta.android.json.Incidents;
import com.zenneren.mobile.ta.android.json.Mp3;
import com.zenneren.mobile.ta.android.json.Point;
import com.zenneren.mobile.ta.android.json.Polylines;
import com.zenneren.mobile.ta.android.json.RouteETA;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.Routes;
import com.zenneren.mobile.ta.android.json.WayPoints;
import com.zenneren.mobile.ta.android.managers.AlertsManager;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.PolylineEncoding;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.ToastHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Main screen of the application
 *
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    //views
    private AutoCompleteTextView atSearchOrigin;
    private AutoCompleteTextView atSearchDestination;
    private AutoCompleteTextView atCurrentFocused;

    private RelativeLayout rlProgressBar;
    private TextView tvProgress;
    private GoogleMap mapView;
    private LinearLayout llDetailsOfTrip;
    private TextView tvActiveRouteDistance;
    private TextView tvActiveRouteDuration;
    private TextView tvActiveRouteTitle;
    private TextView tvLastUpdatedCamera;
    private TextView tvLastUpdatedRoute;

    private DetailsOfTripListAdapter detailsOfTripListAdapter;

    private DestinationProfile destinationProfile;
    private DestinationProfile startProfile;
    private ArrayList<Routes> routes;
    private Location currentLocation = null;
    private ArrayList<WayPoints> consolidatedWayPoints = new ArrayList<>();
    private ArrayList<String> currentLegsInstructions = null;
    /**
     * Index into routes of the search result to activate.
     */
    private int selectedRouteIndex = 0;

    //current screen mode (1: search mode, 2: active route mode)
    private int currentMode = 0;
    /**
     * Last route line drawn on the map; passed back to drawRoutePolyline on the next activation.
     */
    private Polyline routePolyline = null;

    private void refreshLastUpdatedRoute() {
        long currentTimeMillis = System.currentTimeMillis();
        // The time is stored on the application even when the label view is null.
        MyApplication.getInstance().setLastUpdateRouteTime(currentTimeMillis);
        String formattedDate = Utilities.getFormattedDateTimeForLastUpdated(currentTimeMillis);
        if (tvLastUpdatedRoute != null) {
            tvLastUpdatedRoute.setText(getString(R.string.last_updated_time, formattedDate));
        }
    }

    public void deactivateRoute() {
        //use route Singleton class to reset active route info to default
        CurrentRoute.getInstance().setActiveRouteID("");
        CurrentRoute.getInstance().setActiveRouteName("");
        CurrentRoute.getInstance().setRouteActive(false);
        CurrentRoute.getInstance().setMy511RouteActive(false);
        CurrentRoute.getInstance().setStartPoint(null);
        CurrentRoute.getInstance().setDestinationPoint(null);
        CurrentRoute.getInstance().setPolylines(null);
        CurrentRoute.getInstance().setRouteType(-1);
        CurrentRoute.getInstance().setDirections(null);
        CurrentRoute.getInstance().setDistances(null);
        CurrentRoute.getInstance().setTimeActivated(0L);
    }


    /**
     * create an array of polylines based on a route-polyline string
     *
     * @param routePolyline
     * @return array of polyline items.
     */
    public ArrayList<Polylines> getPolylines(String routePolyline) {
        ArrayList<Polylines> wayPolylineList = new ArrayList<>();

        if (routePolyline != null && !routePolyline.isEmpty()) {
            // Decode failures are printed and swallowed, so a bad string yields an empty list
            // rather than an exception.
            try {
                List<LatLng> polyLine = PolylineEncoding.decode(routePolyline);
                Polylines polyline = new Polylines();

                // At most one Polylines entry is produced, holding every decoded point in order. A
                // null or empty string gives an empty list.
                if (polyLine != null) {
                    Point[] points = new Point[polyLine.size()];

                    for (int j = 0; j < polyLine.size(); j++) {
                        LatLng latLng = polyLine.get(j);
                        points[j] = new Point();
                        points[j].setLat(latLng.latitude);
                        points[j].setLog(latLng.longitude);
                    }
                    polyline.setPoints(points);
                    wayPolylineList.add(polyline);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wayPolylineList;
    }

    public void activateRouteFromSearchRoutes() {
        // Does nothing when no search results are held or the selected index is past the end.
        if (routes != null && selectedRouteIndex < routes.size()) {
            //get the route details based on the position.
            Routes route = routes.get(selectedRouteIndex);
            // change the mode to 2: ACTIVE MODE
            currentMode = 2;
            //clear the origin and destination text fields
            atSearchOrigin.setText("");


            atSearchDestination.setText("");

            currentLegsInstructions = route.getLegsInstructions();
            if (detailsOfTripListAdapter != null) {
                detailsOfTripListAdapter.notifyDataSetChanged();
            }

            setupDetailsOfTripMarginTop();
            //need to deactivate a current route (if applicable) to refresh the UI properly and then activate the selected route.
            deactivateRoute();
            // speak a text to notify that system is getting the traffic data
            if (!TAConfigurations.getConfigurations().getBoolean("CloseGetTraffic", false)) {
                // The announcement runs on its own thread, off the UI thread. It is skipped
                // entirely when CloseGetTraffic is true.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AlertsManager.getInstance().stopAndClearPlayer();

                        // The French or Spanish clip is chosen only when the multilanguage flag is
                        // on (default true) and the device language starts with that code. Every
                        // other case uses the default clip.
                        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_support_multilanguage", true)
                                && Locale.getDefault().getLanguage().startsWith("fr")) {

                            Mp3 mp3 = new Mp3("rs_julie_checking_traffic_on_route_fr_v5.mp3");
                            AlertsManager.getInstance().processMp3(mp3);
                        } else if (TAConfigurations.getConfigurations().getBoolean("enable_feature_support_multilanguage", true)
                                && Locale.getDefault().getLanguage().startsWith("es")) {
                            Mp3 mp3 = new Mp3("rs_julie_checking_traffic_on_route_es_v5.mp3");
                            AlertsManager.getInstance().processMp3(mp3);

                        } else {
                            Mp3 mp3 = new Mp3("checking_traffic_on_route_v4.mp3");
                            AlertsManager.getInstance().processMp3(mp3);
                        }

                    }
                }).start();
            }

            //activate the selected route
            CurrentRoute.getInstance().setActiveRouteID("");
            CurrentRoute.getInstance().setActiveRouteName(route.getDestinationAddress());
            CurrentRoute.getInstance().setRouteActive(true);
            CurrentRoute.getInstance().setActiveRouteStartAddress(TAContext.getAppContext().getString(R.string.original_location));
            CurrentRoute.getInstance().setActiveRouteDestAddress(TAContext.getAppContext().getString(R.string.destination));
            CurrentRoute.getInstance().setStartPoint(new LatLng(route.getStartLat(), route.getStartLng()));
            CurrentRoute.getInstance().setDestinationPoint(new LatLng(route.getEndLat(), route.getEndLng()));
            CurrentRoute.getInstance().setPolylines(route.getDecodedPolylines());
            CurrentRoute.getInstance().setRouteType(route.getRouteType());
            CurrentRoute.getInstance().setDirections(route.getLegsInstructions());
            CurrentRoute.getInstance().setDistances(route.getLegsLengthsKM());
            CurrentRoute.getInstance().setTimeActivated(System.currentTimeMillis());
            // The total length is stored in km or miles according to the metric setting, and the
            // distance text below labels it the same way.
            if (TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
                CurrentRoute.getInstance().setTotalLength(route.getLengthKM());
            } else {
                CurrentRoute.getInstance().setTotalLength(route.getLengthMI());
            }
            CurrentRoute.getInstance().setTravelTimeMins(route.getTravelTimeMins());

            //update route polylines for colouring traffic by using new polylines
            CurrentServerResponses.getInstance().setTrafficPolylines(route.getDecodedPolylines());

            //make sure all current Incidents can be played on the new route.
            if (TAConfigurations.getConfigurations().getBoolean("enable_feature_incident", false)) {
                //Add a temp list to make sure it will not affect the CurrentServerResponse.getInstance().getIncidents() which being itterate by another thread
                ArrayList<Incidents> tempList = new ArrayList<>();
                //add all existing incidents to the temp list
                synchronized (CurrentServerResponses.getInstance().getIncidents()) {
                    // Copies the list while holding its monitor so the loop below does not iterate
                    // the shared list. The copy holds the same Incidents objects, so setPlayed
                    // still changes the shared incidents.
                    tempList.addAll(CurrentServerResponses.getInstance().getIncidents());
                }
                //mark all incidents as not played. In this way we will give chance for all current incidents.
                for (Incidents incident : tempList) {
                    // Clears the played flag so each current incident can be announced again on
                    // the newly activated route.
                    incident.setPlayed(false);
                }
            }


            // update UI
            refreshViewsByMode();

            // Reads the start and destination just stored in CurrentRoute, converting metres to
            // km.
            double routeDirectDistance = Utilities.getDistance(CurrentRoute.getInstance().getStartPoint(), CurrentRoute.getInstance().getDestinationPoint()) / 1000.0;

            if (!TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
                // Converts the km value to miles when metric is off, matching the unit chosen for
                // the total length above.
                routeDirectDistance *= 0.621371;
            }
            CurrentRoute.getInstance().setTotalDirectDistance(routeDirectDistance);


            // Locale.CANADA fixes the decimal separator to a period whatever the device locale,
            // e.g. "12.35" rather than "12,35".
            String distanceString = String.format(Locale.CANADA, "%.2f", CurrentRoute.getInstance().getTotalLength());
            if (TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
                distanceString = distanceString + " km";
            } else {
                distanceString = distanceString + " mi";
            }
            tvActiveRouteDistance.setText(getString(R.string.around_distance, distanceString));

            String strTime = getRemainingTime(route.getTravelTimeMins());
            tvActiveRouteDuration.setText(getString(R.string.duration_left, strTime));

            String remainingTime = Utilities.getArrivalTime(route.getTravelTimeMins());
            tvActiveRouteTitle.setText(getString(R.string.arrive_at_time, remainingTime));
        }

    }


    /**
     * set the remaining time (h, min) properly.
     *
     * @param minutes e.g 260 min
     * @return the time as hours and minutes text
     */
    public String getRemainingTime(int minutes) {
        int tmpSeconds = minutes;
        // The input is in minutes. For example, 260 gives 4 h and 20 min.
        int hours = tmpSeconds / 60;
        int mins = tmpSeconds % 60;
        String strTime = "";
        // Below one hour only minutes are shown, e.g. 45 gives "45 min". Zero or negative input
        // always shows "1 min".
        if (hours < 1) {
            if (minutes >= 1) {
                strTime = minutes + " " + getString(R.string.min);
            } else {
                strTime = "1 " + getString(R.string.min);
            }
        } else {
            // At one hour or more the minutes are always shown, even when zero, e.g. 120 gives "2
            // h 0 min".
            strTime = hours + " " + getString(R.string.h) + " " + mins + " " + getString(R.string.min);
        }

        return strTime;
    }

    private void setupDetailsOfTripMarginTop() {
        // The cast requires the parent of llDetailsOfTrip to be a FrameLayout; any other parent
        // throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llDetailsOfTrip.getLayoutParams();

        if (currentMode == 2) {//ACTIVE MODE
            // Active route mode uses the smaller top margin; every other mode, including the
            // initial 0, uses the larger one.
            params.topMargin = Convert.dpToPx(30);
        } else {
            params.topMargin = Convert.dpToPx(146);
        }

        // Setting the params back is what applies the changed margin to the view.
        llDetailsOfTrip.setLayoutParams(params);
    }

    //this method is used whenever the user selects a route from saved routes
    protected void activateRouteFromSavedRoutes(final RouteProfile routeProfile) {
        // make sure internet is available
        if (!Utilities.hasInternetConnectivity() && !TAConfigurations.getConfigurations().getBoolean("EnableFeatureOfflineMode", false)) {
            Utilities.showInternetConnectionDialog(this);
            return;
        }

        try {
            //update recently used time of the clicked route for sorting recent routes.
            routeProfile.setRecentTime(System.currentTimeMillis());
            Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteRoutes());//sort current list, based on recently used.


            // change the mode to 2: ACTIVE MODE
            currentMode = 2;
            //clear the origin and destination text fields
            atSearchOrigin.setText("");


            atSearchDestination.setText("");

            currentLegsInstructions = routeProfile.getDirections();
            if (detailsOfTripListAdapter != null) {
                detailsOfTripListAdapter.notifyDataSetChanged();
            }

            setupDetailsOfTripMarginTop();
            //need to deactivate a current route (if applicable) to refresh the UI properly and then activate the selected route.
            deactivateRoute();

            // speak a text to notify that system is getting the traffic data
            if (!TAConfigurations.getConfigurations().getBoolean("CloseGetTraffic", false)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AlertsManager.getInstance().stopAndClearPlayer();

                        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_support_multilanguage", true)
                                && Locale.getDefault().getLanguage().startsWith("fr")) {

                            Mp3 mp3 = new Mp3("rs_julie_checking_traffic_on_route_fr_v5.mp3");
                            AlertsManager.getInstance().processMp3(mp3);
                        } else if (TAConfigurations.getConfigurations().getBoolean("enable_feature_support_multilanguage", true)
                                && Locale.getDefault().getLanguage().startsWith("es")) {
                            Mp3 mp3 = new Mp3("rs_julie_checking_traffic_on_route_es_v5.mp3");
                            AlertsManager.getInstance().processMp3(mp3);

                        } else {
                            Mp3 mp3 = new Mp3("checking_traffic_on_route_v4.mp3");
                            AlertsManager.getInstance().processMp3(mp3);
                        }
                    }
                }).start();
            }

            //activate the selected route
            CurrentRoute.getInstance().setActiveRouteID(routeProfile.getProfile_id());
            CurrentRoute.getInstance().setActiveRouteName(routeProfile.getName());
            CurrentRoute.getInstance().setRouteActive(true);


            // Rebuilds a point only when both coordinates are present. Otherwise the profile keeps
            // whatever point it already had, which may be null.
            if (routeProfile.getStartLat() != null && routeProfile.getStartLng() != null) {
                routeProfile.setStartPoint(new LatLng(routeProfile.getStartLat(), routeProfile.getStartLng()));
            }

            if (routeProfile.getEndLat() != null && routeProfile.getEndLng() != null) {
                routeProfile.setDestinationPoint(new LatLng(routeProfile.getEndLat(), routeProfile.getEndLng()));
            }

            // Stored polylines are rebuilt from the encoded string on every activation.
            if (routeProfile.getRoutePolyline() != null) {
                routeProfile.setStoredPolylines(getPolylines(routeProfile.getRoutePolyline()));
            }

            CurrentRoute.getInstance().setActiveRouteStartAddress(TAContext.getAppContext().getString(R.string.original_location));
            CurrentRoute.getInstance().setActiveRouteDestAddress(TAContext.getAppContext().getString(R.string.destination));
            CurrentRoute.getInstance().setStartPoint(routeProfile.getStartPoint());
            CurrentRoute.getInstance().setDestinationPoint(routeProfile.getDestinationPoint());
            CurrentRoute.getInstance().setPolylines(routeProfile.getStoredPolylines());
            CurrentRoute.getInstance().setRouteType(routeProfile.getRouteType());
            CurrentRoute.getInstance().setDirections(routeProfile.getDirections());
            CurrentRoute.getInstance().setDistances(routeProfile.getDistances());
            CurrentRoute.getInstance().setTimeActivated(System.currentTimeMillis());

            //update route polylines for colouring traffic by using new polylines
            CurrentServerResponses.getInstance().setTrafficPolylines(routeProfile.getStoredPolylines());

            //make sure all current Incidents can be played on the new route.
            if (TAConfigurations.getConfigurations().getBoolean("enable_feature_incident", false)) {
                //Add a temp list to make sure it will not affect the CurrentServerResponse.getInstance().getIncidents() which being itterate by another thread
                ArrayList<Incidents> tempList = new ArrayList<>();
                //add all existing incidents to the temp list
                synchronized (CurrentServerResponses.getInstance().getIncidents()) {
                    tempList.addAll(CurrentServerResponses.getInstance().getIncidents());
                }
                //mark all incidents as not played. In this way we will give chance for all current incidents.
                for (Incidents incident : tempList) {
                    incident.setPlayed(false);
                }
            }

            //hide keyboard
            hideKeyboard();
            //remove current origin/dest markers
            MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getStartMarker());
            // Removes the previous origin, destination and waypoint markers before the new route's
            // markers are drawn.
            MapUtilities.clearMarker(this, CurrentMapObjects.getInstance().getEndMarker());
            MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getWayPointMarkers());

            MapUtilities.drawMarker(this, mapView, R.drawable.ic_route_origin_map, CurrentRoute.getInstance().getStartPoint(), 2);
            MapUtilities.drawMarker(this, mapView, R.drawable.ic_route_destination_map, CurrentRoute.getInstance().getDestinationPoint(), 3);


            MapUtilities.zoomPanIntoMapSmallPadding(this, mapView,
                    CurrentRoute.getInstance().getPolylines());

            // The previous route line is passed in and the returned one is kept, so the next
            // activation hands over the line drawn here.
            routePolyline = drawRoutePolyline(CurrentRoute.getInstance().getPolylines(), routePolyline, mapView);

            // update UI
            refreshViewsByMode();


            // The summary fields stay blank until the ETA response arrives. On error they remain
            // blank and only the retry dialog shows.
            tvActiveRouteDistance.setText("");
            tvActiveRouteDuration.setText("");
            tvActiveRouteTitle.setText("");

            // The ETA request sends the encoded polyline string, not the decoded points.
            ServerDelegate.getETARequest(routeProfile.getRoutePolyline(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    RouteETA routeETA = new Gson().fromJson(response, RouteETA.class);

                    // For saved routes, length and travel time come from the ETA response rather
                    // than from the stored profile.
                    CurrentRoute.getInstance().setTotalLength(routeETA.getDistance());
                    CurrentRoute.getInstance().setTravelTimeMins(routeETA.getTravelTimeMins());
                    // Recomputed here so the direct distance matches the route stored above;
                    // updateETAInActiveRouteMode divides by it.
                    double routeDirectDistance = Utilities.getDistance(CurrentRoute.getInstance().getStartPoint(), CurrentRoute.getInstance().getDestinationPoint()) / 1000.0;

                    if (!TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
                        routeDirectDistance *= 0.621371;
                    }
                    CurrentRoute.getInstance().setTotalDirectDistance(routeDirectDistance);


                    String distanceString = String.format(Locale.CANADA, "%.2f", CurrentRoute.getInstance().getTotalLength());
                    if (TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
                        distanceString = distanceString + " km";
                    } else {
                        distanceString = distanceString + " mi";
                    }
                    tvActiveRouteDistance.setText(getString(R.string.around_distance, distanceString));

                    String strTime = getRemainingTime(routeETA.getTravelTimeMins());
                    tvActiveRouteDuration.setText(getString(R.string.duration_left, strTime));

                    String remainingTime = Utilities.getArrivalTime(routeETA.getTravelTimeMins());
                    tvActiveRouteTitle.setText(getString(R.string.arrive_at_time, remainingTime));


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showNormalDialog(getString(R.string.network_error_retry));
                }
            });

        } catch (Exception e) {
            // Any exception in this flow is printed and swallowed. State changed before the
            // failing step is left as it is.
            e.printStackTrace();
        }


    }


    private void updateETAInActiveRouteMode() {
        // Only updates while a route is active (mode 2).
        if (currentMode == 2) {

            Location currentLocation = CurrentLocation.getInstance().getCurrentLocation();
            double totalDistance = CurrentRoute.getInstance().getTotalLength();
            double totalDirectDistance = CurrentRoute.getInstance().getTotalDirectDistance();


            //calculate direct distance between our current location and the final destination.
            LatLng currentLocationLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            double routeDirectDistance = Utilities.getDistance(currentLocationLatLng, CurrentRoute.getInstance().getDestinationPoint()) / 1000.0;

            if (!TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
                // Converts to miles under the same setting as the stored direct distance, so the
                // ratio below compares like units.
                routeDirectDistance *= 0.621371;
            }

            if (totalDirectDistance > 0) {
                // Scales the full route length by how much of the straight-line distance is left.
                // For example, a 20 km route whose start was 10 km from the destination in a
                // straight line, with 4 km now left, shows 20 × 4 / 10 = 8 km. When the stored
                // direct distance is not positive, the unscaled full length is shown.
                totalDistance = totalDistance * routeDirectDistance / totalDirectDistance;
            }

            String distanceString = "";

            if (TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
                distanceString = String.format(Locale.CANADA, "%.2f", totalDistance) + " km";
            } else {
                distanceString = String.format(Locale.CANADA, "%.2f", totalDistance) + " mi";
            }

            tvActiveRouteDistance.setText(getString(R.string.around_distance, distanceString));

            //apply same ratio of distance to get the time ratio
            int timeMins = (int) (routeDirectDistance * CurrentRoute.getInstance().getTravelTimeMins() / totalDirectDistance);
            String strTime = getRemainingTime(timeMins);
            tvActiveRouteDuration.setText(getString(R.string.duration_left, strTime));

            String remainingTime = Utilities.getArrivalTime(timeMins);
            tvActiveRouteTitle.setText(getString(R.string.arrive_at_time, remainingTime));
        }
    }

    protected void searchRecent(int position) {
        // check if hasInternetConnectivity failed,
        if (!Utilities.hasInternetConnectivity()) {
            Utilities.showInternetConnectionDialog(this);
            return;
        }

        // Stops only when location services are off and no location is cached; either one alone
        // lets the search go on.
        if (!Utilities.checkIfLocationServiceIsOn(this) && CurrentLocation.getInstance().getCurrentLocation() == null) {
            return;
        }

        // The progress text is set only when the view exists, but the progress bar below is always
        // shown.
        if (tvProgress != null) {
            tvProgress.setText(getString(R.string.searching));
        }

        rlProgressBar.setVisibility(View.VISIBLE);


        // startProfile is reset only on the switch into search mode, so repeated searches in
        // search mode keep a chosen start.
        if (currentMode != 1) {
            // change the mode to 1: SEARCH MODE
            currentMode = 1;
            // update UI
            refreshViewsByMode();
            //make startProfile =null, so whenever user tries to search for a new route, even if start point is current location,
            // the EditText won't be empty.
            startProfile = null;
        }

        if (atCurrentFocused != null) {
            //hide keyboard
            hideKeyboard();

            if (atCurrentFocused.equals(atSearchDestination)) {//if the current focus is on destination
                // Both fields pick from the same recently searched list by position. An
                // out-of-range position throws from get.
                destinationProfile = CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(position);
                destinationProfile.setRecentTime(System.currentTimeMillis());
                //add slected address again to the list, so it will be sorted automatically from recent to old, to be shown as first item on the list
                CurrentFavouriteLists.getInstance().addRecentlySearchedDestinations(destinationProfile);
                atCurrentFocused.setText(destinationProfile.getAddress());

            } else {// if the current focus is on start address.
                startProfile = CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(position);
                startProfile.setRecentTime(System.currentTimeMillis());
                //add slected address again to the list, so it will be sorted automatically from recent to old, to be shown as first item on the list
                CurrentFavouriteLists.getInstance().addRecentlySearchedDestinations(startProfile);

                atCurrentFocused.setText(startProfile.getAddress());
            }
        }

        //clear waypoints
        consolidatedWayPoints.clear();

        //search route by user inputs.
        searchRoute();

    }


    private void showToastMessage(String msg) {
        ToastHelper.showLongDurationToast(this, msg);
    }

    public void showDialog(int messageId, int positiveButtonLabelId, DialogInterface.OnClickListener listener) {
        // Empty title and not cancelable, so the dialog closes only through its button.
        showDialog("", getString(messageId),
                getString(positiveButtonLabelId), listener, false);
    }

    public void showDialog(String title, String message,
                           String positiveButtonLabel, DialogInterface.OnClickListener listener, boolean setCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(setCancelable);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonLabel, listener);
        builder.create().show();
    }

    private void refreshLastUpdatedCamera() {
        long currentTimeMillis = System.currentTimeMillis();
        // The time is stored on the application even when the label view is null.
        MyApplication.getInstance().setLastUpdateCameraTime(currentTimeMillis);
        String formattedDate = Utilities.getFormattedDateTimeForLastUpdated(currentTimeMillis);
        if (tvLastUpdatedCamera != null) {
            tvLastUpdatedCamera.setText(getString(R.string.last_updated_time, formattedDate));
        }
    }

}
