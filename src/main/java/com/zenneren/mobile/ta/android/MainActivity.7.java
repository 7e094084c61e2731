package com.zenneren.mobile.ta.android;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.TileOverlay;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.json.FeedData;
import com.zenneren.mobile.ta.android.json.Ferry;
import com.zenneren.mobile.ta.android.json.TruckRest;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen: sets up camera, click and marker listeners, and routes marker taps to camera
 * screens, web templates or an alert view by cluster group.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    private GoogleMap mapView;
    private LinearLayout llLayers;
    private RelativeLayout rlTopControl;
    private RelativeLayout rlBottomControl;
    private ImageView centerLocationButton;

    private View mapCompassView;

    private Location currentLocation = null;

    private Runnable controllerAnimationRunnable = null;
    private Handler controllerAnimationHandler = new Handler();
    /**
     * While this is 2, camera gestures neither hide nor restore the top and bottom controls.
     */
    private int currentMode = 0;

    /**
     * Null while clustering is off; see the camera change listener.
     */
    private ClusteringSettings clusteringSettings;
    private RelativeLayout rlOverlappedMarkerListPopup;
    private ListView lvOverlappedMarkerList;
    private OverlappedMarkerListAdapter overlappedMarkerListAdapter;
    private TileOverlay snowPlowTileOverlay;


    private void setupMapListeners() {

        mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideSearchAndLayer();
            }
        });

    mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                Logger.e("map", "OnCameraChange");

                if (currentLocation != null) {
                    if (position != null) {
                        // Follow mode is dropped only when both longitude and latitude differ from
                        // the last fix by more than 0.0001 degrees, so a pan along a single axis
                        // keeps the button selected.
                        if (Math.abs(currentLocation.getLongitude() - position.target.longitude) > 0.0001
                            && Math.abs(currentLocation.getLatitude() - position.target.latitude) > 0.0001) {
                            if (centerLocationButton.isSelected()) {
                                ConfigTheme theme = MyApplication.getInstance().configTheme;
                                if (theme != null) {
                                    String ColorStr = theme.getColor().getSecondaryBackgroundColor();
                                    centerLocationButton.setColorFilter(Color.parseColor(ColorStr));

                                    centerLocationButton.setContentDescription(getString(R.string.toggle_follow_me_off));
                                }
                                centerLocationButton.setSelected(false);
                                TAConfigurations.setBoolean("enable_locate_me", false);
                            }
                        }
                    }
                } else {
                    // With no location fix yet, any camera change turns follow mode off if it is
                    // on.
                    if(centerLocationButton.isSelected()) {
                        ConfigTheme theme = MyApplication.getInstance().configTheme;
                        if (theme != null) {
                            String ColorStr = theme.getColor().getSecondaryBackgroundColor();
                            centerLocationButton.setColorFilter(Color.parseColor(ColorStr));

                            centerLocationButton.setContentDescription(getString(R.string.toggle_follow_me_off));
                        }
                        centerLocationButton.setSelected(false);
                        TAConfigurations.setBoolean("enable_locate_me", false);
                    }
                }

                if (position != null) {
                    // Clustering is off when zoom is within 8 levels of the maximum; with a
                    // maximum of 21, zoom 13 and above shows every marker on its own.
                    if (position.zoom >= (mapView.getMaxZoomLevel() - 8.0)) {
                        clusteringSettings = null;
                        mapView.setClustering(null);
                    } else if (clusteringSettings == null) {
                        //restart clustering marker
                        clusteringSettings = new ClusteringSettings();
                        clusteringSettings.clusterSize(86.0);
                        clusteringSettings.addMarkersDynamically(true);
                        // Clears any clustering still applied before the new settings are set.
                        mapView.setClustering(null);
                        mapView.setClustering(clusteringSettings);
                    }
                }
                mapPanAndRefreshHandling();

            }
        });

        mapView.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                Logger.e("map", "OnCameraMoveStarted");
                // reason 1: camera moved by a user gesture
                if (reason == 1 && currentMode != 2) {
                    if (rlTopControl.getVisibility() == View.VISIBLE) {
                        rlTopControl.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.exit_to_top));
                        rlTopControl.setVisibility(View.GONE);
                    }
                    if (rlBottomControl.getVisibility() == View.VISIBLE) {
                        rlBottomControl.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.exit_to_bottom));
                        if (mapCompassView != null) {
                            mapCompassView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.exit_to_bottom));
                            mapCompassView.setVisibility(View.GONE);
                        }
                        rlBottomControl.setVisibility(View.GONE);
                    }
                    // Cancels any pending restore so hidden controls do not slide back in during
                    // the gesture.
                    controllerAnimationHandler.removeCallbacks(controllerAnimationRunnable);

                    hideKeyboard();

                    if (llLayers.getVisibility() == View.VISIBLE) {
                        closeLayerMenu();
                    }
                }
            }
        });

        // Brings back the controls hidden by a gesture; scheduled from the camera idle listener.
        controllerAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                if (currentMode != 2) {
                    if (rlTopControl.getVisibility() == View.GONE) {
                        rlTopControl.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.enter_from_top));
                        rlTopControl.setVisibility(View.VISIBLE);
                    }
                    if (rlBottomControl.getVisibility() == View.GONE) {
                        rlBottomControl.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.enter_from_bottom));
                        rlBottomControl.setVisibility(View.VISIBLE);
                        // The compass is shown again only when the map is rotated; at bearing 0 it
                        // stays hidden.
                        if (mapCompassView != null && mapView.getCameraPosition().bearing != 0f) {
                            mapCompassView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.enter_from_bottom));
                            mapCompassView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };

        mapView.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Logger.e("map", "OnCameraIdle");
                controllerAnimationHandler.removeCallbacks(controllerAnimationRunnable);
                // Removing before posting keeps at most one pending restore, so the controls come
                // back 500 ms after the last idle, not once per idle.
                if (currentMode != 2) {
                    controllerAnimationHandler.postDelayed(controllerAnimationRunnable, 500);
                }
            }
        });

        mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map's default marker behaviour never
                // runs, including for null markers.
                if (marker == null) {
                    Log.i("map2", "marker is null");
                    return true;
                }

                hideSearchAndLayer();

                if (marker.isCluster()) {
                    // Zooms one level plus 0.1 into the cluster; from zoom 10 the camera goes to
                    // 11.1.
                    mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),
                        mapView.getCameraPosition().zoom + 1f + 0.1f));
                    Log.i("map2", "marker is cluster, animating camera....");
                } else {

                    //open overlapped markers list if config exists
                    String data = getMarkerData(marker);
                    JSONObject json = null;
                    boolean isOverlapped = false;
                    // The overlap flag is read only when the feature is enabled and the marker has
                    // data; a parse failure leaves isOverlapped false and the tap falls through to
                    // normal handling.
                    if (TAConfigurations.getConfigurations().getBoolean("enable_feature_overlapped_marker", false) && data != null) {
                        try {
                            json = new JSONObject(data);
                            isOverlapped = json.optBoolean("isOverLapped", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!isOverlapped) {
                        String markerContentUrl = MapUtilities.getMarkerContentUrl(marker.getClusterGroup());
                        // An empty content URL means the detail is built locally from the marker
                        // data. The result must not be null here.
                        if (markerContentUrl.isEmpty()) { //is non-web content

                            if (marker.getClusterGroup() == 10) { //ama camera marker special processing
                                Log.i("map2", "is ama camera marker");

                                Intent intent;
                                if (TAConfigurations.getConfigurations().getBoolean("enable_feature_group_camera", false)) {
                                    intent = new Intent(MainActivity.this, NewTrafficCameraActivity.class);
                                } else {
                                    intent = new Intent(MainActivity.this, NewTrafficCameraNoGroupingActivity.class);
                                }
                                // The position is passed as "latitude|longitude", for example
                                // "45.5|-73.6".
                                intent.putExtra("TrafficCameraGeoLocation", marker.getPosition().latitude + "|" + marker.getPosition().longitude);
                                startActivity(intent);

                            } else {
                                if (data != null) {
                                    // Groups without a content URL, other than 10, are shown only
                                    // if they carry data; showMarkerDetail ignores groups it has
                                    // no branch for.
                                    showMarkerDetail(marker.getClusterGroup(), data);
                                }
                            }
                        } else {
                            if (data != null) {
                                getMarkerDetailAndShow(data, markerContentUrl, marker.getClusterGroup());
                            }
                        }

                    } else {
                        // The popup list is filled before it is made visible, and the adapter is
                        // refreshed before the list height is set from a 360 dp value.
                        generateOverlappedMarkersData(marker.getPosition().latitude, marker.getPosition().longitude);
                        setupOverlappedMarkerPopup();
                        rlOverlappedMarkerListPopup.setVisibility(View.VISIBLE);
                        disableAccessibilityForPopUpOrSlideUp();

                        if (overlappedMarkerListAdapter != null) {
                            overlappedMarkerListAdapter.notifyDataSetInvalidated();
                        }
                        Utilities.setTotalHeightToListView(lvOverlappedMarkerList, Convert.dpToPx(360));
                    }
                }
                return true;
            }
        });

        mapView.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // The road-condition lookup needs the feature flag on (default off) and the layer
                // toggle on (default on).
                if (mapView != null
                    && TAConfigurations.getConfigurations().getBoolean("enable_feature_road_conditions", false)
                    && TAConfigurations.getConfigurations().getBoolean("layer_road_condition_toggle", true)) {
                    checkRoadConditionAndShowPopUp(latLng.latitude, latLng.longitude, mapView.getCameraPosition().zoom);
                }
            }
        });

    }

    /**
     * Routes a marker's data to a detail view by cluster group. The alert path is checked first,
     * so groups 4, 17, 18 and 66, or any layer whose trigger type is "open alert box", never reach
     * the web templates. In the web branches a null title falls back to the configured layer
     * title, then to a string resource, and a markerIcon of 0 means no configured icon, so the
     * branch's default drawable is used. Unknown groups show nothing.
     */
    private void showMarkerDetail(int clusterGroup, String data) {
        if (data != null) {
            //check the special processing types first
            String markerLayerID = getLayerIdByClusterType(clusterGroup);

            String markerTriggerType = null;
            if (markerLayerID != null) {
                // A layer with no trigger type configured defaults to "open detail box"; a null
                // layer ID leaves the trigger type null, so only the group number decides.
                markerTriggerType = TAConfigurations.getConfigurations().getString(markerLayerID + "_marker_trigger_type", "open detail box");
            }
            String newTitle = MapUtilities.getMarkerTitleByLayerID(this, markerLayerID, data);
            int markerIcon = MapUtilities.getMarkerIconByLayerID(this, markerLayerID, data);

            if (clusterGroup == 4
                || clusterGroup == 17
                || clusterGroup == 18
                || clusterGroup == 66
                || (markerTriggerType != null && markerTriggerType.equalsIgnoreCase("open alert box"))) {

                populateMarkerDetailAndPlay(clusterGroup, data, newTitle, markerIcon);

            } else if (clusterGroup == 14) {

                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Snowplow");
                    newTitle = tmpTitle == null ? getString(R.string.snowplow_layer_name) : tmpTitle;
                }
                //show the content in a web view (snow plow)
                int iconRes = markerIcon == 0 ? R.drawable.ic_marker_snowplow : markerIcon;
                populateWebDetailAndShow(data, "template/snowplow.html", newTitle, iconRes);

            } else if (clusterGroup == 13) {

                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Message Signs");
                    newTitle = tmpTitle == null ? getString(R.string.message_signs_layer_name) : tmpTitle;
                }
                //show the content in a web view (message sign)
                int iconRes = markerIcon == 0 ? R.drawable.ic_marker_message_sign : markerIcon;
                populateWebDetailAndShow(data, "template/direct_message.html", newTitle, iconRes);

            } else if (clusterGroup == 15) {

                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Truck Parking");
                    newTitle = tmpTitle == null ? getString(R.string.truck_parking_layer_name) : tmpTitle;
                }
                //show the content in a web view
                int iconRes = markerIcon == 0 ? R.drawable.ic_marker_truck_parking : markerIcon;
                populateWebDetailAndShow(data, "template/truck_parking.html", newTitle, iconRes);

            } else if (clusterGroup == 16) {

                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Truck Restrictions");
                    newTitle = tmpTitle == null ? getString(R.string.truck_restriction_layer_name) : tmpTitle;
                }
                //show the content in a web view
                int iconRes = markerIcon == 0 ? R.drawable.ic_marker_truck_restriction : markerIcon;
                populateWebDetailAndShow(data, "template/truck_restrictions.html", newTitle, iconRes);

            } else if (clusterGroup == 12) {

                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Border Wait Times");
                    newTitle = tmpTitle == null ? getString(R.string.border_wait_times_layer_name) : tmpTitle;
                }
                //show the content in a web view
                int iconRes = markerIcon == 0 ? R.drawable.ic_marker_border_crossing : markerIcon;
                populateWebDetailAndShow(data, "template/border_wait_time.html", newTitle, iconRes);

            } else if (clusterGroup == 11) {

                // get marker icon based on field named 'status'
                Ferry ferryJSON = new Gson().fromJson(data, Ferry.class);

                int iconRes = R.drawable.ic_marker_ferry_full_service;
                if (ferryJSON != null) {
                    String feedStatus = ferryJSON.getStatus();
                    if (feedStatus != null) {
                        if (!feedStatus.equalsIgnoreCase("In service(normal operating hours)")) {
                            if (feedStatus.equalsIgnoreCase("In service(modified operation)")) {
                                iconRes = R.drawable.ic_marker_ferry_part_service;
                            } else {
                                iconRes = R.drawable.ic_marker_ferry_no_service;
                            }
                        }
                    }
                }

                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Ferries");
                    newTitle = tmpTitle == null ? getString(R.string.ferry_layer_name) : tmpTitle;
                }
                //show the content in a web view (general)
                int icon = markerIcon == 0 ? iconRes : markerIcon;
                populateWebDetailAndShow(data, "template/ferries.html", newTitle, icon);

            } else if (clusterGroup == 22) {

                int iconRes = R.drawable.ic_marker_truck_restarea_open;
                String contentDesc = null;
                // An "open" value, or the localized open string, counts as open; any other value,
                // including null, counts as closed. If parsing throws, the open icon and the open
                // description are kept.
                try {
                    TruckRest truckRestJSON = new Gson().fromJson(data, TruckRest.class);
                    if (truckRestJSON.getOpen() != null && (truckRestJSON.getOpen().equalsIgnoreCase("open") ||
                            truckRestJSON.getOpen().equalsIgnoreCase(getString(R.string.open)))) {
                        contentDesc = getString(R.string.truck_restarea_open);
                    } else {
                        iconRes = R.drawable.ic_marker_truck_restarea_closed;
                        contentDesc = getString(R.string.truck_restarea_closed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Keeps the title non-null when parsing failed before a description was chosen.
                if (contentDesc == null) {
                    contentDesc = getString(R.string.truck_restarea_open);
                }

                if (newTitle == null) {
                    newTitle = contentDesc;
                }
                //show the content in a web view (general)
                int icon = markerIcon == 0 ? iconRes : markerIcon;
                populateWebDetailAndShow(data, "template/truck_rest_area.html", newTitle, icon);

            } else if (clusterGroup == 26) {

                int iconRes = R.drawable.ic_marker_public_rest_area_open;
                String contentDesc = null;
                try {
                    TruckRest truckRestJSON = new Gson().fromJson(data, TruckRest.class);
                    if (truckRestJSON.getOpen() != null && (truckRestJSON.getOpen().equalsIgnoreCase("open") ||
                            truckRestJSON.getOpen().equalsIgnoreCase(getString(R.string.open)))) {
                        contentDesc = getString(R.string.public_rest_area_open);
                    } else {
                        iconRes = R.drawable.ic_marker_public_rest_area_close;
                        contentDesc = getString(R.string.public_rest_area_closed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in group 22, a failed parse falls back to the open description for the title.
                if (newTitle == null) {
                    newTitle = contentDesc == null ? getString(R.string.public_rest_area_open) : contentDesc;
                }
                //show the content in a web view (general)
                int icon = markerIcon == 0 ? iconRes : markerIcon;
                populateWebDetailAndShow(data, "template/truck_rest_area.html", newTitle, icon);

            } else if (clusterGroup == 25) {

                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Track My Plow");
                    newTitle = tmpTitle == null ? getString(R.string.track_my_plow_layer_name) : tmpTitle;
                }
                //show the content in a web view
                int iconRes = markerIcon == 0 ? R.drawable.ic_marker_track_my_plow : markerIcon;
                populateWebDetailAndShow(data, "template/track_my_plow.html", newTitle, iconRes);

                //handle track my plow tile refresh
                if (data != null) {
                    CurrentMapObjects.getInstance().setCurrentSnowPlowBreadCrumbData(data);
                }
                if (snowPlowTileOverlay != null) {
                    snowPlowTileOverlay.clearTileCache();
                }

            } else if (clusterGroup == 23) {

                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Seasonal Loads");
                    newTitle = tmpTitle == null ? getString(R.string.seasonal_load_layer_name) : tmpTitle;
                }
                //show the content in a web view
                int iconRes = markerIcon == 0 ? R.drawable.ic_marker_seasonal_load : markerIcon;
                populateWebDetailAndShow(data, "template/seasonal_loads.html", newTitle, iconRes);

            } else if (clusterGroup == 68) {
                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Weather Alerts");
                    newTitle = tmpTitle == null ? getString(R.string.weather_alerts_layer_name) : tmpTitle;
                }
                //show the content in a web view
                int iconRes = markerIcon == 0 ? R.drawable.ic_marker_weather_alert : markerIcon;
                populateWebDetailAndShow(data, "template/weather_alert.html", newTitle, iconRes);
            } else if (clusterGroup == 69) {
                if (newTitle == null) {
                    String tmpTitle = getLayerTitle("Weather Incident");
                    newTitle = tmpTitle == null ? getString(R.string.weather_incident_layer_name) : tmpTitle;
                }
                //show the content in a web view
                int iconRes = markerIcon == 0 ? R.drawable.ic_marker_severe_weather : markerIcon;
                populateWebDetailAndShow(data, "template/weather_alert.html", newTitle, iconRes);
            }
        }

    }

    /**
     * Opens the camera screen for group 10 and hands every other group to showMarkerDetail.
     * Despite its name, detailUrl is parsed as FeedData JSON, and its member becomes the camera_id
     * extra.
     */
    private void showMarkerDetailById(String detailUrl, String data, int clusterGroup) {

        // Nothing is shown unless both detailUrl and data are non-null.
        if (detailUrl != null && data != null) { //getting marker detail content

            if (clusterGroup == 10) {
                //ama camera marker special processing

                Log.i("map2", "is ama camera marker");
                Intent intent;
                if (TAConfigurations.getConfigurations().getBoolean("enable_feature_group_camera", false)) {
                    intent = new Intent(MainActivity.this, NewTrafficCameraActivity.class);
                } else {
                    intent = new Intent(MainActivity.this, NewTrafficCameraNoGroupingActivity.class);
                }

                Gson gson = new GsonBuilder().serializeNulls().create();
                FeedData selectedJSONFeed = null;
                // A parse failure, or a null parse result, skips camera_id; the activity still
                // starts with camera_data only.
                try {
                    selectedJSONFeed = gson.fromJson(detailUrl, FeedData.class);
                    intent.putExtra("camera_id", selectedJSONFeed.getMember());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("camera_data", data);
                startActivity(intent);

            } else {
                showMarkerDetail(clusterGroup, data);
            }

        }

    }
}
