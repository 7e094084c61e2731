package com.zenneren.mobile.ta.android;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.AudioAlertElement;
import com.zenneren.mobile.ta.android.json.FeedData;
import com.zenneren.mobile.ta.android.json.IncidentTypeMarkerData;
import com.zenneren.mobile.ta.android.managers.AlertsManager;
import com.zenneren.mobile.ta.android.managers.BorderWaitTimesManager;
import com.zenneren.mobile.ta.android.managers.ClosuresManager;
import com.zenneren.mobile.ta.android.managers.ConstructionManager;
import com.zenneren.mobile.ta.android.managers.FerryManager;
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
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.TimeZone;

import org.json.JSONArray;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    private ClusteringSettings clusteringSettings;
    private GoogleMap mapView;
    private Handler mapPanRefreshHandler = null;
    private Runnable mapPanRefreshRunnable = null;
    private LatLng mapPanAndRefreshTarget = null;
    private LinearProgressIndicator lpiMovingProgress;

    // Icon for marker detail
    private ImageView ivMarkerDetailIcon, ivMarkerWebDetailIcon;
    // Title for the marker detail
    private TextView tvMarkerDetailTitle, tvMarkerWebDetailTitle;
    // Date for the marker detail
    private TextView tvMarkerDetailDate;
    // Description for the marker detail
    private TextView tvMarkerDetailDescription;

    // Stop the playing alert
    private TextView tvMarkerDetailStop;
    // Skip the playing alert for playing the next
    private TextView tvMarkerDetailNext;
    // Pause/continue for the playing alert
    private TextView tvMarkerDetailPause;
    // Show marker details option panel
    private RelativeLayout rlMarkerDetail;

    private WebView wvMarkerWebDetail;
    private RelativeLayout rlMarkerWebDetail;

    private LinearLayout llMarkerDetailAudioPanel;

    /**
     * Looks up the cached feed item for a tapped marker by its cluster group and exact position.
     * The result is null for a null marker, for a group with no case here, or when the cache holds
     * nothing at that position. A new layer needs its own case here, or its markers open with no
     * data.
     */
    private String getMarkerData(Marker marker) {
        String itemData = null;
        if (marker != null) {
            double latitude = marker.getPosition().latitude;
            double longitude = marker.getPosition().longitude;
            switch (marker.getClusterGroup()) {
                case 4:
                    itemData = CurrentServerResponses.getInstance().getIncidentData(latitude, longitude);
                    break;
                case 10:
                    itemData = CurrentServerResponses.getInstance().getCameraData(latitude, longitude);
                    break;
                case 11:
                    itemData = CurrentServerResponses.getInstance().getFerryData(latitude, longitude);
                    break;
                case 12:
                    itemData = CurrentServerResponses.getInstance().getBorderWaitTimeData(latitude, longitude);
                    break;
                case 13:
                    itemData = CurrentServerResponses.getInstance().getMessageSignsData(latitude, longitude);
                    break;
                case 14:
                    itemData = CurrentServerResponses.getInstance().getSnowPlowData(latitude, longitude);
                    break;
                case 15:
                    itemData = CurrentServerResponses.getInstance().getTruckParkingData(latitude, longitude);
                    break;
                case 16:
                    itemData = CurrentServerResponses.getInstance().getTruckRestrictionData(latitude, longitude);
                    break;
                case 17:
                    itemData = CurrentServerResponses.getInstance().getRoadworkData(latitude, longitude);
                    break;
                case 18:
                    itemData = CurrentServerResponses.getInstance().getConstructionData(latitude, longitude);
                    break;
                case 21:
                    itemData = CurrentServerResponses.getInstance().getTruckInspectionData(latitude, longitude);
                    break;
                case 22:
                    itemData = CurrentServerResponses.getInstance().getTruckRestData(latitude, longitude);
                    break;
                case 23:
                    itemData = CurrentServerResponses.getInstance().getSeasonalLoadData(latitude, longitude);
                    break;
                case 24:
                    itemData = CurrentServerResponses.getInstance().getRoundaboutData(latitude, longitude);
                    break;
                case 25:
                    itemData = CurrentServerResponses.getInstance().getTrackMyPlowData(latitude, longitude);
                    break;
                case 26:
                    itemData = CurrentServerResponses.getInstance().getPublicRestData(latitude, longitude);
                    break;
                case 66:
                    itemData = CurrentServerResponses.getInstance().getClosureData(latitude, longitude);
                    break;
                case 67:
                    itemData = CurrentServerResponses.getInstance().getSpecialEventData(latitude, longitude);
                    break;
                case 68:
                    itemData = CurrentServerResponses.getInstance().getWeatherAlertData(latitude, longitude);
                    break;
                case 69:
                    itemData = CurrentServerResponses.getInstance().getWeatherIncidentData(latitude, longitude);
                    break;
            }
        }
        return itemData;
    }

    /**
     * Does nothing when the url or item is null. The member value is preferred as the identifier,
     * and the ID is used only when member is null.
     */
    private void getMarkerDetailAndShow(final String itemData, String url, final int feedLayerId) {
        if (url != null && itemData != null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();
            FeedData feedData = gson.fromJson(itemData, FeedData.class);
            String iden = feedData.getMember();
            if (iden == null) {
                iden = feedData.getID();
            }
            String uri = MapUtilities.constructMarkerContentUrl(url, iden);
            ServerDelegate.volleyStringRequest(Request.Method.GET, uri, "",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null && !response.isEmpty()) {
                                String iden = response;
                                // For an array reply only the first element is used. An empty
                                // array, or one that fails to parse, shows no panel at all.
                                if (iden.startsWith("[")) {
                                    try {
                                        final JSONArray items = new JSONArray(iden);
                                        if (items.length() > 0) {
                                            iden = items.get(0).toString();
                                            showMarkerDetailById(itemData, iden, feedLayerId);
                                        }
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showMarkerDetailById(itemData, iden, feedLayerId);
                                }
                            } else {
                                // Empty replies and request errors still open the detail, with an
                                // empty identifier, so a tap always gets a panel.
                                showMarkerDetailById(itemData, "", feedLayerId);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.e("get feed data error:", error.toString());
                            showMarkerDetailById(itemData, "", feedLayerId);
                        }
                    });
        }
    }

    private void populateWebDetailAndShow(final String itemData, final String htmlFileName, final String title, final int iconResourceId) {
        if (itemData != null && htmlFileName != null) {
            // Backslashes are doubled before quotes are escaped, so the item can sit inside a
            // double-quoted script string. In the other order, the backslashes added for quotes
            // would be doubled too. For example, a\b"c becomes a\\b"c and then a\\b\"c.
            String updatedItemData = itemData.replace("\\", "\\\\");
            try {
                String data = Utilities.loadDataFromAsset(MainActivity.this, htmlFileName);
                ivMarkerWebDetailIcon.setImageResource(iconResourceId);
                if (title != null) {
                    tvMarkerWebDetailTitle.setText(title);
                }
                if (data != null) {
                    // The placeholder is replaced along with its surrounding single quotes, so the
                    // template's own quoting is swapped for the double-quoted literal built here.
                    data = data.replace("'$<ITEM>'", "\"" + updatedItemData.replace("\"", "\\\"") + "\"");
                    // Templates use three different language placeholders, and all three get the
                    // same code.
                    data = data.replace("$<lang_code>", Utilities.getCurrentLanguageCode());
                    data = data.replace("[langCode]", Utilities.getCurrentLanguageCode());
                    data = data.replace("$<LANG>", Utilities.getCurrentLanguageCode());

                    if (wvMarkerWebDetail != null) {
                        wvMarkerWebDetail.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The panel is shown even when the item or file name is null, or when loading failed and
        // was only printed.
        if (rlMarkerWebDetail != null) {
            rlMarkerWebDetail.setVisibility(View.VISIBLE);
            disableAccessibilityForPopUpOrSlideUp();
        }
    }

    /**
     * Any playing alert is stopped first, so the old audio never runs behind a new panel. A null
     * item only stops playback and shows nothing.
     */
    private void populateMarkerDetailAndPlay(int feedLayerId, String itemData, String headerTitle, int headerType) {
        // Stop any previously playing alert.
        AlertsManager.getInstance().stopAndClearPlayer();
        if (itemData != null) {
            Gson gson = new Gson();
            try {
                // A non-null header title always takes precedence over the type mapped from the
                // item's event type.
                String eventType = headerTitle;
                // An empty item shows placeholder text. The title then comes only from
                // headerTitle, which may be null.
                if (!itemData.isEmpty()) {
                    IncidentTypeMarkerData incidentTypeMarkerData = gson.fromJson(itemData, IncidentTypeMarkerData.class);
                    if (eventType == null) {
                        eventType = MapUtilities.mappingIncidentEventType(MainActivity.this, incidentTypeMarkerData.getEventType());
                    }
                    String id = incidentTypeMarkerData.getID();
                    String description = incidentTypeMarkerData.getDescription();

                    // For playing routine, set it on each of the marker detail play panel.
                    AudioAlertElement audioElement = new AudioAlertElement();
                    // The spoken text is prefixed with the event type unless
                    // AnnounceIncidentWithType is false (the default is true) or there is no type.
                    if (TAConfigurations.getConfigurations().getBoolean("AnnounceIncidentWithType", true)
                            && eventType != null) {
                        audioElement.setDescription(eventType + " " +description);
                    } else {
                        audioElement.setDescription(description);
                    }
                    if (id != null) {
                        audioElement.setAlertID(id);
                    }
                    // The audio panel is touched only when both description and type exist.
                    // Otherwise it keeps whatever visibility the previous marker left.
                    if (description != null && eventType != null) {
                        if (isPlayButtonAvailableByLayerId(feedLayerId)) {
                            // For the only case of tvMarkerDetailStop is used for play button.
                            tvMarkerDetailStop.setTag(audioElement);
                            // Here the stop button acts as a play button, and its tag carries the
                            // alert to play.
                            tvMarkerDetailStop.setText(getString(R.string.play));
                            tvMarkerDetailNext.setVisibility(View.GONE);
                            tvMarkerDetailPause.setVisibility(View.GONE);
                            llMarkerDetailAudioPanel.setVisibility(View.VISIBLE);
                        } else {
                            llMarkerDetailAudioPanel.setVisibility(View.GONE);
                        }
                    }

                    // Marker Details Date Field
                    String date = "";
                    // A null or zero start date leaves the date empty, but the date label is still
                    // set below with that empty value.
                    if (incidentTypeMarkerData.getStartDate() != null && incidentTypeMarkerData.getStartDate() != 0) {
                        TimeZone tz = TimeZone.getDefault();
                        // The first argument is false, so this is the zone's standard-time short
                        // name, even while daylight time is in effect.
                        String shortDisplaName = tz.getDisplayName(false, TimeZone.SHORT);

                        // Timestamps below 10000000000 are treated as seconds and anything larger
                        // as milliseconds. For example, 1600000000 becomes 1600000000000 ms, while
                        // 1600000000000 is used unchanged.
                        if (incidentTypeMarkerData.getStartDate() < 10000000000L) {
                            // Convert s to ms.
                            date = Utilities.getFormattedDateFromTimestamp(incidentTypeMarkerData.getStartDate() * 1000,
                                    "yyyy-MM-dd HH:mm:ss") + " " + shortDisplaName;
                        } else {
                            date = Utilities.getFormattedDateFromTimestamp(incidentTypeMarkerData.getStartDate(),
                                    "yyyy-MM-dd HH:mm:ss") + " " + shortDisplaName;
                        }
                    }
                    tvMarkerDetailDate.setText(getString(R.string.marker_detail_start_date, date));
                    // Marker Details Description Field
                    if (description != null) {
                        tvMarkerDetailDescription.setText(Utilities.stripHtml(description));
                    } else {
                        tvMarkerDetailDescription.setText("");
                    }
                    // Marker Details Icon Field
                    if (headerType != 0) {
                        ivMarkerDetailIcon.setImageResource(headerType);
                    } else if (feedLayerId == 4) {
                        // Incident type
                        ivMarkerDetailIcon.setImageResource(MapUtilities.getIncidentIconImage(
                                MainActivity.this, incidentTypeMarkerData.getEventType()));
                    } else {
                        ivMarkerDetailIcon.setImageResource(MapUtilities.getIconImageByClusterType(feedLayerId));
                    }
                } else {
                    tvMarkerDetailDate.setText(getString(R.string.start_date));
                    tvMarkerDetailDescription.setText(getString(R.string.no_data_available_for_marker));
                    if (headerType != 0) {
                        ivMarkerDetailIcon.setImageResource(headerType);
                    } else {
                        ivMarkerDetailIcon.setImageResource(MapUtilities.getIconImageByClusterType(feedLayerId));
                    }
                }
                // Marker Details Title
                tvMarkerDetailTitle.setText(eventType);
            }catch (Exception ex) {
                // Parse or view errors are only printed. The panel is still shown below, possibly
                // with fields left from the previous marker.
                ex.printStackTrace();
            }
            // Show the marker details option panel
            rlMarkerDetail.setVisibility(View.VISIBLE);
            disableAccessibilityForPopUpOrSlideUp();
        }
    }

    /**
     * Does nothing until mapView exists. Clustering, map type and style are applied before the
     * tiles, markers, listeners and managers are set up, so markers added later go through
     * clustering. Location starts after the managers.
     */
    private void setUpMapIfNeeded() {
        // Set up the map only once it is available.
        if (mapView != null) {
            clusteringSettings = new ClusteringSettings();
            // The clustering cell size is kept exactly as configured.
            clusteringSettings.clusterSize(86.0);
            clusteringSettings.addMarkersDynamically(true);
            mapView.setClustering(clusteringSettings);
            mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            if (Utilities.isDarkMode()) {
                mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.night_mode_map_style));
            }
            mapView.getUiSettings().setZoomControlsEnabled(false);
            setupMapListeners();
            setupCompass();
            moveToDefaultLocation();
            setupTrafficTile();
            setupRoadConditionTile();
            setupMilePostTile();
            setupSnowPlowTileOverlay();
            initStaticLocationMarker();
            initFeatureListeners();
            addFeatureListeners();
            // Start any managers for its features.
            startManagers();
            startLocationManager();
            initLocateMeButton();
        }
    }

    /**
     * Opens this app's page in system settings. This is the only route left once the user has
     * stopped the permission prompt from appearing.
     */
    private void gotoAppPermissionSetting() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 9000 is the request code passed in requestLocationPermission. The two must stay equal.
        switch (requestCode) {
            case 9000: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // A denial, or a cancelled request with empty arrays, does nothing, and
                    // location stays off.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocationManager();
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless map-pan refresh is enabled (the default is off). It expects mapView to
     * be set. Nothing happens below pan_zoom_level (default 8), and the stored bounds are not
     * updated either.
     */
    private void mapPanAndRefreshHandling() {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_map_pan_refresh", false)) {
            // The handler and runnable are created once and then reused, so removeCallbacks below
            // cancels the refresh that was posted earlier.
            if (mapPanRefreshHandler == null) {
                mapPanRefreshHandler = new Handler();
            }
            if (mapPanRefreshRunnable == null) {
                mapPanRefreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        immediatelyRefresh();
                    }
                };
            }
            int panZoomLevel = TAConfigurations.getConfigurations().getInt(
                    "pan_zoom_level", 8);
            long panDistanceMeters = TAConfigurations.getConfigurations().getLong("pan_distance_meters", 10000L);
            Logger.d("pan", "panZoomLevel:" + panZoomLevel + ", map zoom:" + mapView.getCameraPosition().zoom);
            if (mapView.getCameraPosition().zoom >= panZoomLevel) {
                // Do refresh if map is zoomed in after a certain level
                boolean panAndRefresh = false;
                // The first qualifying pan always refreshes. After that, a refresh needs both
                // conditions: the visible region extends past the stored bounds, and the camera is
                // at least pan_distance_meters (default 10000) from the last refresh point. The
                // stored bounds are replaced by the visible region on every qualifying call,
                // whether or not a refresh follows.
                if (mapPanAndRefreshTarget == null) {
                    panAndRefresh = true;
                } else {
                    boolean availableData = isInside(CurrentMapObjects.getInstance().getLatLngBounds(),
                            mapView.getProjection().getVisibleRegion().latLngBounds);
                    if (!availableData) {
                        double distanceMeters = Utilities.getDistance(mapPanAndRefreshTarget,
                                mapView.getCameraPosition().target);
                        if (distanceMeters >= panDistanceMeters) {
                            // If the distance between the current target to end point is greater than the requested distance.
                            panAndRefresh = true;
                        }
                        Logger.d("pan", "distance:" + distanceMeters + ", pan_distance_meters:" + panDistanceMeters);
                    }
                }
                // Set current map bounding as the new reference.
                CurrentMapObjects.getInstance().setLatLngBounds(mapView.getProjection().getVisibleRegion().latLngBounds);
                if (panAndRefresh) {
                    // Debounces refreshes: each qualifying pan cancels the pending refresh and
                    // reposts it after pan_request_waiting_secs seconds. With the default of 2,
                    // the delay is 2000 ms.
                    mapPanRefreshHandler.removeCallbacks(mapPanRefreshRunnable);
                    mapPanRefreshHandler.postDelayed(mapPanRefreshRunnable,
                            TAConfigurations.getConfigurations().getInt("pan_request_waiting_secs", 2) * 1000);
                    // The reference point moves only when a refresh is scheduled, so distance
                    // builds up from the last refresh point. With the defaults, a 12 km pan at
                    // zoom 9 triggers a refresh, while two 6 km pans trigger one only on the
                    // second.
                    mapPanAndRefreshTarget = mapView.getCameraPosition().target;
                }
            }
        }
    }

    /**
     * Edges count as inside. If either bounds is null the result is false, which lets the distance
     * check decide.
     */
    private boolean isInside(LatLngBounds basePortion, LatLngBounds targetPortion) {
        if (basePortion != null && targetPortion != null) {
            return targetPortion.northeast.latitude <= basePortion.northeast.latitude &&
                    targetPortion.northeast.longitude <= basePortion.northeast.longitude &&
                    targetPortion.southwest.latitude >= basePortion.southwest.latitude &&
                    targetPortion.southwest.longitude >= basePortion.southwest.longitude;
        }
        return false;
    }

    /**
     * If the permission is already granted, location starts right away. Otherwise there are three
     * paths. If the rationale is due, an explanation is shown, and OK requests the permission. On
     * a first request the permission is asked for directly. After the explanation has been seen,
     * the user is sent to settings instead.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so the user must press OK, and OK always
                // re-requests.
                builder.setMessage(getString(R.string.request_fine_location_explanation))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        9000);
                            }
                        });
                builder.create().show();

                // The flag is set as soon as the dialog is shown, without waiting for the user's
                // answer.
                MyApplication.getInstance().setShowedPermissionExplanation(true);
            } else {
                // No explanation needed; request the permission
                if (!MyApplication.getInstance().isShowedPermissionExplanation()) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            9000);
                    return;
                }

                // The explanation was already shown; offer to open the app settings instead.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.request_fine_location_confirmation))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                gotoAppPermissionSetting();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null);
                builder.create().show();
            }
        } else {
            // Fine Location Permission already granted
            startLocationManager();
        }
    }

    /**
     * Returns early while any enabled feature's manager is still loading. Disabled features are
     * ignored. The overlap check and hiding the progress bar happen only once every enabled
     * manager has finished. A new feature needs a check here too, or the bar can hide before its
     * data has arrived.
     */
    private void finishLoadingChecking() {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_incident", false)) {
            if (!TrafficIncidentManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_camera", false)) {
            if (!TrafficCameraManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_ferry", false)) {
            if (!FerryManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_border_wait_times", false)) {
            if (!BorderWaitTimesManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_message_signs", false)) {
            if (!MessageSignsManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_snowplow", false)) {
            if (!SnowPlowManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_roadwork", false)) {
            if (!RoadWorkManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_construction", false)) {
            if (!ConstructionManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_closures", false)) {
            if (!ClosuresManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_special_events", false)) {
            if (!SpecialEventManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_weather_alert", false)) {
            if (!WeatherAlertManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_weatherIncident", false)) {
            if (!WeatherIncidentManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_parking", false)) {
            if (!TruckParkingManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_restriction", false)) {
            if (!TruckRestrictionManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_seasonal_load", false)) {
            if (!SeasonalLoadManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_inspection", false)) {
            if (!TruckInspectionManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_rest_area", false)) {
            if (!TruckRestManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_roundabout", false)) {
            if (!RoundaboutManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_public_rest_area", false)) {
            if (!PublicRestAreaManager.getInstance().isFinishLoading()) {
                return;
            }
        }
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_track_my_plow", false)) {
            if (!TrackMyPlowManager.getInstance().isFinishLoading()) {
                return;
            }
        }

        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_overlapped_marker", false)) {
            checkOverlappedMarkers();
        }
        // Hide the moving steps of the progress bar
        if (lpiMovingProgress != null) {
            // The bar may not exist yet, so it is hidden only when present.
            lpiMovingProgress.setVisibility(View.GONE);
        }
    }
}
