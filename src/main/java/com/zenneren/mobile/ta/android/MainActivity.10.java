package com.zenneren.mobile.ta.android;
import android.location.Location;
import android.speech.tts.TextToSpeech;
import com.androidmapsextensions.GoogleMap;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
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
import com.zenneren.mobile.ta.android.utilities.MapUtilities;

/**
 * Main map screen that redraws each feed's layer when its manager reports a change. Because it
 * implements TextToSpeech.OnInitListener, onInit is called on it once a TextToSpeech engine
 * created with this listener finishes starting.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    /**
     * The single map that every feed listener draws onto; every draw call below is given this map.
     */
    private GoogleMap mapView;
    // 0 is the normal map mode
    private int currentMode = 0;

    /**
     * Assigned in initFeatureListeners() as a plain forwarder to onLocationChangeHandler.
     */
    private LocationManager.LocationListener locationListener;

    /**
     * One listener per feed manager. Each field is assigned in initFeatureListeners() and holds
     * null before that runs.
     */
    private TrafficCameraManager.TrafficCameraListener trafficCameraListener;

    private TruckParkingManager.TruckParkingListener truckParkingListener;

    private TruckRestrictionManager.TruckRestrictionListener truckRestrictionListener;

    private TruckRestManager.TruckRestListener truckRestListener;

    private PublicRestAreaManager.PublicRestListener publicRestListener;

    private TrackMyPlowManager.TrackMyPlowListener trackMyPlowListener;

    private SeasonalLoadManager.SeasonalLoadListener seasonalLoadListener;

    private RoundaboutManager.RoundaboutListener roundaboutListener;

    private TruckInspectionManager.TruckInspectionListener truckInspectionListener;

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

    private TrafficIncidentManager.TrafficIncidentListener trafficIncidentListener;

    /**
     * Only assigns the listener fields; each one stays null until this method has run. Every flag
     * is read from TAConfigurations inside the callbacks rather than cached here, so a changed
     * setting takes effect at the next feed update without rebuilding any listener.
     */
    private void initFeatureListeners() {

        // Passes every location update straight to onLocationChangeHandler. The listener keeps no
        // state of its own.
        locationListener = new LocationManager.LocationListener() {
            @Override
            public void locationChanged(Location mostRecentLocation) {
                onLocationChangeHandler(mostRecentLocation);
            }
        };

        // The camera feature flag defaults to true, unlike most feeds below, so cameras are
        // handled unless the configuration turns them off. Drawing uses the cached AMA camera list
        // from CurrentServerResponses and the map held in mapView.
        trafficCameraListener = new TrafficCameraManager.TrafficCameraListener() {
            @Override
            public void trafficCameraChanged() {
                // handler feature traffic camera when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_camera", true)) {
                    // finishLoadingChecking() sits ahead of the layer toggle, mode and group
                    // checks, so with map pan refresh on it still runs for this feed when the
                    // layer is hidden, when currentMode is not 0, or when the layer is outside the
                    // current group layer. Moving it into the block below would skip it in all
                    // those cases. The same order is repeated in every feed listener in this
                    // method.
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    // Visibility is resolved in two steps: the user's toggle key, falling back to
                    // the configured default key, which itself falls back to true. For example,
                    // neither key set shows the layer; a default of false with no toggle hides it;
                    // a toggle of true shows it even when the default is false. On top of that,
                    // markers are drawn only in mode 0 and only when "camera" is inside the
                    // current group layer.
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_camera_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_camera_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("camera")) {
                        // With overlapped markers off, this layer alone is rebuilt from the cached
                        // response: clear, then draw. With them on, nothing is drawn here.
                        // checkOverlappedMarkers() runs instead, and only when map pan refresh is
                        // off. So with both flags on, the listener does nothing beyond the
                        // finishLoadingChecking() call above.
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(
                                    MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getCameraMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Camera");
                            // A null title from getLayerTitle falls back to the bundled string
                            // resource, so the draw call always receives a non-null layer name.
                            if (layerName == null)
                                layerName = getString(R.string.camera);
                            // redraw
                            MapUtilities
                                    .drawAmaCameraMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getAmaCameras());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Truck parking is off unless "enable_feature_truck_parking" is set, because the flag
        // defaults to false.
        truckParkingListener = new TruckParkingManager.TruckParkingListener() {
            @Override
            public void truckParkingChanged() {
                // handler feature truck parking when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_truck_parking", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_truck_parking_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_truck_parking_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("truck_parking")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getTruckParkingMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Truck Parking");
                            // A null title for "Truck Parking" falls back to the string resource.
                            if (layerName == null)
                                layerName = getString(R.string.truck_parking_layer_name);

                            MapUtilities
                                    .drawTruckParkingMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getTruckParkings());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Truck restrictions are off unless "enable_feature_truck_restriction" is set. Once
        // enabled, the layer toggle still defaults to true.
        truckRestrictionListener = new TruckRestrictionManager.TruckRestrictionListener() {
            @Override
            public void truckRestrictionChanged() {
                // handler feature truck restriction when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_truck_restriction", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations()
                            .getBoolean(
                                    "layer_truck_restriction_toggle",
                                    TAConfigurations
                                            .getConfigurations()
                                            .getBoolean(
                                                    "layer_truck_restriction_toggle_default",
                                                    true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("truck_restriction")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getTruckRestrictionMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Truck Restriction");
                            // A null title for "Truck Restriction" falls back to the string
                            // resource.
                            if (layerName == null)
                                layerName = getString(R.string.truck_restriction);

                            MapUtilities
                                    .drawTruckRestrictionMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getTruckRestrictions());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Truck rest areas use the "truck_rest_area" keys, both for the feature flag and the group
        // layer. The feature flag defaults to false, so this layer stays off unless configuration
        // enables it.
        truckRestListener = new TruckRestManager.TruckRestListener() {
            @Override
            public void truckRestChanged() {
                // handler feature truck rest when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_truck_rest_area", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_truck_rest_area_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_truck_rest_area_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("truck_rest_area")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getTruckRestMarkers());

                            // No layer name is passed for truck rest areas, so unlike truck
                            // parking there is no getLayerTitle lookup or string fallback.
                            MapUtilities
                                    .drawTruckRestMarkers(MainActivity.this,
                                            mapView, CurrentServerResponses
                                                    .getInstance()
                                                    .getTruckRests());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Public rest areas follow the same pattern as truck rest areas, under the
        // "public_rest_area" keys. The feature flag defaults to false.
        publicRestListener = new PublicRestAreaManager.PublicRestListener() {
            @Override
            public void publicRestChanged() {
                // handler feature public rest when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_public_rest_area", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_public_rest_area_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_public_rest_area_toggle_default",
                                    true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("public_rest_area")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getPublicRestMarkers());

                            // No layer name is passed here either, so no title lookup is made.
                            MapUtilities
                                    .drawPublicRestMarkers(MainActivity.this,
                                            mapView, CurrentServerResponses
                                                    .getInstance()
                                                    .getPublicRests());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Track my plow is gated by its own "track_my_plow" keys, independent of the snowplow
        // feed. The feature flag defaults to false.
        trackMyPlowListener = new TrackMyPlowManager.TrackMyPlowListener() {
            @Override
            public void trackMyPlowChanged() {
                // handler feature track my plow when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_track_my_plow", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_track_my_plow_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_track_my_plow_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("track_my_plow")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(
                                    MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getTrackMyPlowMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Track My Plow");
                            if (layerName == null)
                                layerName = getString(R.string.track_my_plow_layer_name);
                            // The cached data is read through getTrackMyPlowMarkers on
                            // CurrentServerResponses, and the markers being replaced are the ones
                            // from CurrentMapObjects.
                            MapUtilities
                                    .drawTrackMyPlowMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getTrackMyPlowMarkers());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        seasonalLoadListener = new SeasonalLoadManager.SeasonalLoadListener() {
            @Override
            public void seasonalLoadChanged() {
                // handler feature seasonal load when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_seasonal_load", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_seasonal_load_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_seasonal_load_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("seasonal_load")) {
                        // Unlike the other feeds, the layer title is resolved before the markers
                        // are cleared. The clear still precedes the draw, which is the order that
                        // matters for the redraw.
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // initialize layer name
                            String layerName = getLayerTitle("Seasonal Loads");
                            // A null title for "Seasonal Loads" falls back to the string resource.
                            if (layerName == null)
                                layerName = getString(R.string.seasonal_load_layer_name);

                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getSeasonalLoadMarkers());

                            MapUtilities
                                    .drawSeasonalLoadMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getSeasonalLoads());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Roundabouts are gated by the "roundabout" keys. The feature flag defaults to false.
        roundaboutListener = new RoundaboutManager.RoundaboutListener() {
            @Override
            public void roundaboutChanged() {
                // handler feature roundabout when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_roundabout", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_roundabout_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_roundabout_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("roundabout")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(
                                    MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getRoundaboutMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Roundabout");
                            // A null title for "Roundabout" falls back to the string resource.
                            if (layerName == null)
                                layerName = getString(R.string.roundabout_layer_name);
                            MapUtilities
                                    .drawRoundaboutMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getRoundabouts());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Truck inspections are gated by the "truck_inspection" keys. Drawing goes through
        // drawInspectionMarkers.
        truckInspectionListener = new TruckInspectionManager.TruckInspectionListener() {
            @Override
            public void truckInspectionChanged() {
                // handler feature truck inspection when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_truck_inspection", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_truck_inspection_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_truck_inspection_toggle_default",
                                    true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("truck_inspection")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getTruckInspectionMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Truck Inspection");
                            // A null title for "Truck Inspection" falls back to the string
                            // resource.
                            if (layerName == null)
                                layerName = getString(R.string.truck_inspection);

                            MapUtilities
                                    .drawInspectionMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getTruckInspections());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Ferry keys are singular ("ferry"), while the title looked up below is "Ferries".
        // Changing one does not change the other.
        ferryListener = new FerryManager.FerryListener() {
            @Override
            public void ferryChanged() {
                // handler feature ferry when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_ferry", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_ferry_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_ferry_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("ferry")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getFerryMarkers());
                            // initialize layer name
                            String layerName;
                            // A null result means no configured title. The ferry string resource
                            // is used instead.
                            layerName = getLayerTitle("Ferries");
                            if (layerName == null)
                                layerName = getString(R.string.ferry_layer_name);
                            MapUtilities
                                    .drawFerryMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getFerries());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Border wait times are gated by the "border_wait_times" keys. The feature flag defaults
        // to false.
        borderWaitTimesListener = new BorderWaitTimesManager.BorderWaitTimesListener() {
            @Override
            public void borderWaitTimesChanged() {
                // handler feature border wait times when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_border_wait_times", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_border_wait_times_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_border_wait_times_toggle_default",
                                    true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("border_wait_times")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getBorderWaitTimeMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Border Wait Times");
                            if (layerName == null)
                                layerName = getString(R.string.border_wait_times_layer_name);
                            // The cached data comes from getBorderWaitTime, which is singular,
                            // while the markers being cleared come from getBorderWaitTimeMarkers.
                            MapUtilities
                                    .drawBorderWaitTimeMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getBorderWaitTime());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Message signs are gated by the "message_signs" keys. The feature flag defaults to false.
        messageSignsListener = new MessageSignsManager.MessageSignsListener() {
            @Override
            public void messageSignsChanged() {
                // handler feature message signs when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_message_signs", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_message_signs_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_message_signs_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("message_signs")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {

                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getMessageSignMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Message Signs");
                            if (layerName == null)
                                layerName = getString(R.string.message_signs_layer_name);

                            // The cached signs are read through getMessageSignsArrayList.
                            MapUtilities
                                    .drawMessageSignMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getMessageSignsArrayList());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Snowplow keys are written "snowplow" with no underscore. This feed is separate from the
        // track my plow feed: it has its own flags, its own group key and its own marker set.
        snowplowListener = new SnowPlowManager.SnowPlowListener() {
            @Override
            public void snowplowChanged() {
                // handler feature snow plow when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_snowplow", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_snowplow_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_snowplow_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("snowplow")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities
                                    .clearMarkers(
                                            MainActivity.this,
                                            CurrentMapObjects.getInstance()
                                                    .getSnowPlowMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Snowplow");
                            // A null title for "Snowplow" falls back to the string resource.
                            if (layerName == null)
                                layerName = getString(R.string.snowplow_layer_name);
                            MapUtilities
                                    .drawSnowPlowMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getSnowPlows());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Road work keys are written "roadwork" with no underscore, for the feature flag, the
        // toggle and the group layer alike.
        roadWorkListener = new RoadWorkManager.RoadWorkListener() {
            @Override
            public void roadWorkChanged() {
                // handler feature road work when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_roadwork", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_roadwork_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_roadwork_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("roadwork")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(
                                    MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getRoadWorkMarkers());

                            // No layer name is passed for road work, so there is no title lookup.
                            MapUtilities
                                    .drawRoadWorkMarkers(MainActivity.this,
                                            mapView, CurrentServerResponses
                                                    .getInstance()
                                                    .getRoadWorks());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Construction follows the same gate order as the other feeds, under the "construction"
        // keys. The feature flag defaults to false.
        constructionListener = new ConstructionManager.ConstructionListener() {
            @Override
            public void constructionChanged() {
                // handler feature construction when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_construction", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_construction_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_construction_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("construction")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(
                                    MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getConstructionMarkers());

                            // No layer name is passed for construction.
                            MapUtilities.drawConstructionMarkers(
                                    MainActivity.this, mapView,
                                    CurrentServerResponses.getInstance()
                                            .getConstructions());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Closure keys are plural ("closures") throughout. Note that the listener type is
        // ClosureListener on ClosuresManager.
        closureListener = new ClosuresManager.ClosureListener() {
            @Override
            public void closureChanged() {
                // handler feature closures when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_closures", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_closures_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_closures_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("closures")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(
                                    MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getClosureMarkers());

                            // No layer name is passed for closures.
                            MapUtilities.drawClosureMarkers(MainActivity.this,
                                    mapView, CurrentServerResponses
                                            .getInstance().getClosures());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Special event keys are plural ("special_events") throughout. The feature flag defaults
        // to false.
        specialEventListener = new SpecialEventManager.SpecialEventListener() {
            @Override
            public void specialEventChanged() {
                // handler feature special events when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_special_events", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_special_events_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_special_events_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("special_events")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getSpecialEventMarkers());

                            // No layer name is passed for special events.
                            MapUtilities.drawSpecialEventMarkers(
                                    MainActivity.this, mapView,
                                    CurrentServerResponses.getInstance()
                                            .getSpecialEvents());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Weather alerts use the underscored "weather_alert" keys. These are distinct from the
        // camelCase weather incident keys below.
        weatherAlertListener = new WeatherAlertManager.WeatherAlertListener() {
            @Override
            public void weatherAlertChanged() {
                // handler feature weather alert when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_weather_alert", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_weather_alert_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_weather_alert_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("weather_alert")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getWeatherAlertMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Weather Alerts");
                            // A null title for "Weather Alerts" falls back to the string resource.
                            if (layerName == null)
                                layerName = getString(R.string.weather_alerts_layer_name);

                            MapUtilities
                                    .drawWeatherAlertMarkers(
                                            MainActivity.this,
                                            mapView,
                                            layerName,
                                            CurrentServerResponses
                                                    .getInstance()
                                                    .getWeatherAlerts());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // The configuration keys here use camelCase "weatherIncident" inside otherwise underscored
        // names ("enable_feature_weatherIncident", "layer_weatherIncident_toggle"). They must be
        // spelled exactly so, or the defaults apply: feature off, layer toggle true.
        weatherIncidentListener = new WeatherIncidentManager.WeatherIncidentListener() {
            @Override
            public void weatherIncidentChanged() {
                // handler feature weather incident when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_weatherIncident", false)) {
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_weatherIncident_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_weatherIncident_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("weatherIncident")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getWeatherIncidentMarkers());
                            // initialize layer name
                            String layerName = getLayerTitle("Weather Incident");
                            // A null title for "Weather Incident" falls back to the string
                            // resource.
                            if (layerName == null)
                                layerName = getString(R.string.weather_incident_layer_name);

                            MapUtilities.drawWeatherIncidentMarkers(
                                    MainActivity.this, mapView, layerName,
                                    CurrentServerResponses.getInstance()
                                            .getWeatherIncidents());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

        // Like the camera feed, the incident feature flag defaults to true, so incidents are
        // handled unless configuration disables them. Its keys use "incident", not
        // "traffic_incident". The group key passed to isInsideCurrentGroupLayer is "incident" as
        // well.
        trafficIncidentListener = new TrafficIncidentManager.TrafficIncidentListener() {
            @Override
            public void trafficIncidentChanged() {
                // handler feature incident when updated
                if (TAConfigurations.getConfigurations().getBoolean(
                        "enable_feature_incident", true)) {
                    // Same ordering as the other feeds: this runs before the visibility checks, so
                    // it is reached even when the incident layer is hidden.
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "enable_feature_map_pan_refresh", false))
                        finishLoadingChecking();
                    if (TAConfigurations.getConfigurations().getBoolean(
                            "layer_incident_toggle",
                            TAConfigurations.getConfigurations().getBoolean(
                                    "layer_incident_toggle_default", true))
                            && currentMode == 0
                            && isInsideCurrentGroupLayer("incident")) {
                        if (!TAConfigurations.getConfigurations().getBoolean(
                                "enable_feature_overlapped_marker", false)) {
                            // remove previous markers
                            MapUtilities.clearMarkers(MainActivity.this,
                                    CurrentMapObjects.getInstance()
                                            .getIncidentMarkers());

                            // No layer name is passed to the incident draw call, so no
                            // getLayerTitle lookup happens for this feed.
                            MapUtilities.drawIncidentMarkers(MainActivity.this,
                                    mapView, CurrentServerResponses
                                            .getInstance().getIncidents());
                        } else if (!TAConfigurations.getConfigurations()
                                .getBoolean("enable_feature_map_pan_refresh", false))
                            checkOverlappedMarkers();
                    }
                }
            }
        };

    }
}
