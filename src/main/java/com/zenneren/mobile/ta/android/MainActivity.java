package com.zenneren.mobile.ta.android;

import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.TileOverlay;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zenneren.mobile.ta.android.json.DestinationProfile;
import com.zenneren.mobile.ta.android.json.RecentAlert;
import com.zenneren.mobile.ta.android.json.ResponseRouteSelection;
import com.zenneren.mobile.ta.android.json.Routes;
import com.zenneren.mobile.ta.android.managers.BorderWaitTimesManager;
import com.zenneren.mobile.ta.android.managers.ClosuresManager;
import com.zenneren.mobile.ta.android.managers.ConstructionManager;
import com.zenneren.mobile.ta.android.managers.FerryManager;
import com.zenneren.mobile.ta.android.managers.LocationManager;
import com.zenneren.mobile.ta.android.managers.LocationUpdatesService;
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
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing OnInitListener lets the activity itself be passed when the TextToSpeech engine is
 * created, so speech setup finishes in this class's onInit.
 */
public class MainActivity extends BaseActivity
        implements TextToSpeech.OnInitListener {

    private View mapCompassView;
    private View.OnClickListener nextCameraClickListener;
    private View.OnClickListener previousCameraClickListener;
    private ArrayList<Routes> routes;
    private ResponseRouteSelection responseRouteSelection;
    /**
     * Request code for the fine-location permission prompt, used to pick out its result. Codes
     * passed through the AndroidX permission and activity-result calls must fit in the lower 16
     * bits (0 to 65535), which 9000 does. It must also differ from MY_FAV_LOGIN_REQUEST_CODE.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 9000;
    /**
     * Double-brace initialization creates an anonymous HashMap subclass. Because it runs in a
     * static initializer, it has no enclosing MainActivity instance and holds no activity. Keys
     * are drawable names given as strings. A name missing from the map gives null from get, and
     * unboxing that to int throws NullPointerException. The map itself is mutable; final only
     * fixes the reference.
     */
    static final Map<String, Integer> assetsMapping =
            new HashMap<String, Integer>() {
                {
                    put("ic_call", R.drawable.ic_call);
                    put("ic_drive_mode", R.drawable.ic_drive_mode);
                    put("ic_login", R.drawable.ic_login);
                    put("ic_info", R.drawable.ic_info);
                    put("ic_twitter", R.drawable.ic_twitter);
                    put("ic_link", R.drawable.ic_link);
                    put("ic_feedback", R.drawable.ic_feedback);
                    put("ic_setting", R.drawable.ic_setting);
                    put("ic_faq", R.drawable.ic_faq);
                    put("ic_privacy", R.drawable.ic_privacy);
                    put("ic_disclaimer", R.drawable.ic_disclaimer);
                    put("ic_tips", R.drawable.ic_tips);
                    put("ic_traffic_times", R.drawable.ic_traffic_times);
                    put("ic_car_map_view", R.drawable.ic_car_map_view);
                    put("ic_truck_map_view", R.drawable.ic_truck_map_view);
                    put("ic_facebook", R.drawable.ic_facebook);
                }
            };
    /**
     * Its keys repeat the two vehicle-mode entries of assetsMapping, "ic_car_map_view" and
     * "ic_truck_map_view", but map them to the larger mode images. A new vehicle mode needs an
     * entry in both maps, or this lookup returns null.
     */
    static final Map<String, Integer> vehicleModeIconMapping =
            new HashMap<String, Integer>() {
                {
                    put("ic_car_map_view", R.drawable.img_car_mode);
                    put("ic_truck_map_view", R.drawable.img_truck_mode);
                }
            };
    /**
     * Keys are matched exactly, including case and spaces, so "Drive Mode" finds an entry and
     * "drive mode" does not. The two lowercase sentences are full message texts, not menu labels.
     * Unmatched text gives null rather than a fallback string.
     */
    static final Map<String, Integer> stringMapping =
            new HashMap<String, Integer>() {
                {
                    put("Login", R.string.log_in);
                    put("Truck Friendly Stops", R.string.truck_friendly_stops);
                    put("Drive Mode", R.string.drive_mode);
                    put("Call 511", R.string.call_511);
                    put("Info", R.string.menu_info);
                    put("Twitter", R.string.twitter);
                    put("Using 511", R.string.using);
                    put("Link", R.string.link);
                    put("511 Web", R.string.web_511);
                    put("Feedback", R.string.feedback);
                    put("Settings", R.string.settings);
                    put("FAQ", R.string.faq);
                    put("Privacy", R.string.privacy);
                    put("Disclaimer", R.string.disclaimer);
                    put("Tips", R.string.tips);
                    put("App Tips", R.string.app_tips);
                    put("Traffic time", R.string.traffic_time);
                    put("Travel Times", R.string.travel_times);
                    put("Facebook", R.string.facebook);
                    put("public drive mode is on", R.string.public_drive_mode_on);
                    put("trucker drive mode is on", R.string.trucker_drive_mode_on);
                }
            };
    /**
     * Legend labels for the traffic and road-condition layers, mapped to localized strings. The
     * same exact-match rule applies, so a label spelled differently from these keys has no
     * translation.
     */
    static final Map<String, Integer> legendStringMapping =
            new HashMap<String, Integer>() {
                {
                    put("Fast", R.string.fast);
                    put("Normal", R.string.normal);
                    put("Some Traffic", R.string.some_traffic);
                    put("Heavy Traffic", R.string.heavy_traffic);
                    put("Stopped", R.string.stopped);
                    put("No Report", R.string.no_report);
                    put("Covered", R.string.covered);
                    put("Partly Covered", R.string.partly_covered);
                    put("Bare", R.string.bare);
                    put("Reduced Visibility", R.string.reduced_visibility);
                }
            };
    /**
     * Request code that marks the result coming back from the favorites login screen. It must stay
     * distinct from the location permission code 9000 and within 0 to 65535.
     */
    private static int MY_FAV_LOGIN_REQUEST_CODE = 9526;

    /**
     * Speech engine for spoken alerts. It can only be used after onInit reports success.
     */
    private TextToSpeech tts;
    private RelativeLayout rlTopControl, rlRecentAlert, rlDriveModeTips, rlOverlappedMarkerList, rlAudioPlayback;
    private EditText etAddRoute;
    private LinearLayout llCallTrafficCenter, llDriveMode, llDetailsOfTrip;
    private ImageView ivCloseAudioPlayback;
    private AppCompatImageView ivCloseModeSwitch;
    private TextView tvDetailsOfTrip;
    private ListView lvDetailsOfTrip, lvAutoComplete, lvOverlappedMarkerList;
    private ImageView ivDetailsOfTripClose, ivOverlappedMarkerListClose;
    private RecentSearchListAdapter recentSearchListAdapter;
    private AutoCompleteListAdapter autoCompleteListAdapter;
    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
    private RelativeLayout rlSearchDestinationContent;
    private LinearLayout llModeSwitchPopup;
    private Runnable modeSwitchRunnable;
    private TextView tvModeSwitchText, tvModeSwitchType;
    private OverlappedMarkerListAdapter overlappedMarkerListAdapter;
    private DetailsOfTripListAdapter detailsOfTripListAdapter;
    /**
     * One player for marker-detail audio playback. The stop, pause and next controls all act on
     * this single instance.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Audio focus is requested and released through this manager. Releasing it needs the same
     * afChangeListener instance that was used to request it.
     */
    private AudioManager am;
    /**
     * Keep one instance for the whole request-and-release cycle. A new listener object would not
     * match the original request when focus is abandoned.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private RecyclerView rvRoutes;
    private View myFavoriteView, driveModeView;
    private View.OnClickListener playLastAlertListener;
    private ImageLoadingListener imageLoadingListener;
    private RecyclerViewHorizontalListAdapter recyclerViewHorizontalListAdapter;
    /**
     * Latest recent-alert list, kept so the header arrows can step through it and the last alert
     * can be played again.
     */
    private ArrayList<RecentAlert> recentAlertResponse;

    /**
     * Tile overlay handles are kept so each layer can later be removed or hidden on its own.
     * Losing a handle leaves that overlay on the map.
     */
    private TileOverlay activeRouteTileOverlay;
    private Animation aniRotateClk;
    private AnimatorSet animationBottomIn;
    private AnimatorSet animationBottomInReverse;
    private AnimatorSet animationTopOut;
    private AnimatorSet animationTopOutReverse;
    /**
     * Whichever of the origin and destination fields has focus. Autocomplete results are written
     * into this field.
     */
    private AutoCompleteTextView atCurrentFocused;
    private AutoCompleteTextView atSearchDestination;
    private AutoCompleteTextView atSearchOrigin;
    private BorderWaitTimesManager.BorderWaitTimesListener borderWaitTimesListener;
    private SwitchCompat borderWaitTimesToggleButton;
    private AppCompatTextView btnBackToAlerts;
    private AppCompatTextView btnPlayLastAlert;
    private ImageView centerLocationButton;
    private ClosuresManager.ClosureListener closureListener;
    private SwitchCompat closuresToggleButton;
    /**
     * Clustering options for the map markers. Overlapping markers that cannot be told apart are
     * listed in rlOverlappedMarkerList instead.
     */
    private ClusteringSettings clusteringSettings;
    private ConstructionManager.ConstructionListener constructionListener;
    private SwitchCompat constructionToggleButton;
    /**
     * The trip's end points: destinationProfile for the destination and startProfile for the
     * origin. Swapping origin and destination exchanges these two profiles.
     */
    private DestinationProfile destinationProfile;
    private FerryManager.FerryListener ferryListener;
    private SwitchCompat ferryToggleButton;
    private View footerView;
    private SwitchCompat incidentsToggleButton;
    private SwitchCompat inspectionToggleButton;
    private ImageView ivActiveRouteDetails;
    private ImageView ivActiveRouteDriveMode;
    private ImageView ivActiveRouteIcon;
    private ImageView ivAddAlertsNext;
    private ImageView ivAddRouteClose;
    private ImageView ivAddWayPoint;
    private ImageView ivAvoidHighway;
    private ImageView ivAvoidTollRoad;
    private AppCompatImageView ivCallTrafficCenter;
    private ImageView ivDriveMode;
    private ImageView ivDriveModeBackground;
    private ImageView ivDriveModeGroupLayer;
    private ImageView ivDriveModeGroupLayerBackground;
    private ImageView ivDriveModeTips;
    private ImageView ivFav;
    private ImageView ivFavBackground;
    private ImageView ivFavTips;
    private ImageView ivGroupLayer;
    private ImageView ivGroupLayerBackground;
    private ImageView ivLastUpdatedCamera;
    private ImageView ivLastUpdatedRoute;
    private ImageView ivLayerController;
    private ImageView ivLayerControllerBackground;
    private AppCompatImageView ivLeaveVoicemail;
    private ImageView ivLocateMeBg;
    private ImageView ivLogo;
    private ImageView ivMarkerDetailClose;
    private ImageView ivMarkerDetailIcon;
    private ImageView ivMarkerWebDetailClose;
    private ImageView ivMarkerWebDetailIcon;
    private ImageView ivMy511RouteDetailClose;
    private ImageView ivMy511RouteDetailDestination;
    private ImageView ivMy511RouteDetailOrin;
    private ImageView ivMy511RouteDetailTime;
    private ImageView ivMyFavoriteArrow;
    private ImageView ivNext;
    private ImageView ivPause;
    private ImageView ivRecentAlert;
    private ImageView ivRecentAlertAnimBg;
    private ImageView ivRecentAlertClose;
    private ImageView ivRecentAlertHeaderIcon;
    private ImageView ivRecentAlertHeaderNext;
    private ImageView ivRecentAlertHeaderPrevious;
    private ImageView ivRecentAlertOn;
    private ImageView ivRecentAlertTips;
    private ImageView ivRepeatBack;
    private ImageView ivRoadConditionTips;
    private ImageView ivRouteAddsOnAddAction;
    private ImageView ivRouteAddsOnAddAlert;
    private ImageView ivRouteAddsOnEmptyIcon;
    private ImageView ivSearchBack;
    private ImageView ivSearchDestination;
    private ImageView ivSearchOptions;
    private ImageView ivSearchOrigin;
    private ImageView ivSearchRouteOptionsClose;
    private ImageView ivShowMenuLayout;
    private ImageView ivStop;
    private ImageView ivSwap;
    private ImageView ivTriangleRight;
    private ImageView ivVehicleMode;
    private LinearLayout legendRoadConditionLayout;
    private LinearLayout legendTrafficLayout;
    private LinearLayout llActiveRouteBottomBar;
    private LinearLayout llAddAlertsPopup;
    private LinearLayout llAddAlertsRepeat;
    private LinearLayout llAddRoutePopup;
    private LinearLayout llAddWayPoint;
    private LinearLayout llAddWayPointPopup;
    private LinearLayout llAdvancedOptions;
    private LinearLayout llAdvancedRoutes;
    private LinearLayout llAvoidHighway;
    private LinearLayout llAvoidTollRoad;
    private LinearLayout llDriveModeTips;
    private LinearLayout llEmptyRecentAlert;
    private LinearLayout llLastUpdatedCamera;
    private LinearLayout llLastUpdatedRoute;
    private LinearLayout llLayerLayout;
    private LinearLayout llLayers;
    private LinearLayout llMapContainer;
    private LinearLayout llMarkerDetailAudioPanel;
    private LinearLayout llMarkerDetailContent;
    private LinearLayout llMy511RouteDetailContent;
    private LinearLayout llMy511RouteDetailPopup;
    private LinearLayout llNoMy511Cameras;
    private LinearLayout llNoMy511Routes;
    private LinearLayout llRecent;
    private LinearLayout llRecentAlertContent;
    private LinearLayout llRepeatPopup;
    private LinearLayout llRouteAddsOnAdd;
    private LinearLayout llRouteAddsOnEmpty;
    private LinearLayout llRoutesAddsOn;
    private LinearLayout llSavedRoutes;
    private LinearLayout llSearchBar;
    private LinearLayout llSearchBarDestination;
    private LinearLayout llSearchBarOrigin;
    private LinearLayout llSearchDestination;
    private LinearLayout llSearchOrigin;
    private LinearLayout llSearchRouteOptionsPopup;
    private LinearLayout llTipsAutoAlert;
    private LinearLayout llTipsAutoDim;
    private LinearLayout llTipsAutoDrive;
    private LocationManager.LocationListener locationListener;
    private LinearProgressIndicator lpiMovingProgress;
    private ListView lvRecent;
    private ListView lvRouteAddsOnAlerts;
    private ListView lvSavedRoutes;
    private ListView lvWayPoint;
    /**
     * Public so that other classes can open, close or read the navigation drawer and its menu
     * list.
     */
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    private SupportMapFragment mapFragment;
    /**
     * Main map. mapViewWayPoint is a separate GoogleMap, so markers and overlays added to one do
     * not appear on the other.
     */
    private GoogleMap mapView;
    private GoogleMap mapViewWayPoint;
    private MenuListAdapter menuListAdapter;
    private SwitchCompat messageSignToggleButton;
    private MessageSignsManager.MessageSignsListener messageSignsListener;
    private TileOverlay milepostOverlay;
    private SwitchCompat milepostToggleButton;
    private My511CameraListAdapter my511CameraListAdapter;
    private ListView my511CamerasListView;
    private My511RouteAlertListAdapter my511RouteAlertListAdapter;
    private My511RouteListAdapter my511RouteListAdapter;
    private ListView my511RoutesListView;
    private MyReceiver myReceiver;
    private PublicRestAreaManager.PublicRestListener publicRestListener;
    private SwitchCompat publicRestToggleButton;
    private RelativeLayout rlActiveRoute;
    private RelativeLayout rlActiveRouteDriveModeIcon;
    private RelativeLayout rlAddAlerts;
    private RelativeLayout rlAddAlertsActivate;
    private RelativeLayout rlAddRoute;
    private RelativeLayout rlAddWayPoint;
    private RelativeLayout rlBottomControl;
    private RelativeLayout rlDriveModeIcon;
    private RelativeLayout rlFavCenterIcons;
    private RelativeLayout rlGroupLayer;
    private RelativeLayout rlMapAndBottom;
    private RelativeLayout rlMapView;
    private RelativeLayout rlMarkerDetail;
    private RelativeLayout rlMarkerWebDetail;
    private RelativeLayout rlModeSwitchPopup;
    private RelativeLayout rlMy511CameraHighlight;
    private RelativeLayout rlMy511Cameras;
    private View rlMy511RouteDetail;
    private RelativeLayout rlMy511RouteDetailDestination;
    private RelativeLayout rlMy511RouteDetailOrin;
    private RelativeLayout rlMy511RouteDetailTime;
    private RelativeLayout rlMy511Routes;
    private RelativeLayout rlMy511RoutesHighlight;
    private RelativeLayout rlMyFavoriteArrow;
    private RelativeLayout rlOverlappedMarkerListPopup;
    private RelativeLayout rlProgressBar;
    private RelativeLayout rlRecentAlertHeader;
    private RelativeLayout rlRecentAlertIcon;
    private RelativeLayout rlSearchRouteOptions;
    private RelativeLayout rlTips;
    private RelativeLayout rlVoiceReport;
    private SwitchCompat roadCamerasToggleButton;
    private TileOverlay roadConditionTileOverlay;
    private SwitchCompat roadConditionsToggleButton;
    private RoadWorkManager.RoadWorkListener roadWorkListener;
    private SwitchCompat roadWorkToggleButton;
    private RoundaboutManager.RoundaboutListener roundaboutListener;
    private SwitchCompat roundaboutToggleButton;
    private SavedRoutesListAdapter savedRoutesListAdapter;
    private Animation scaleDownAnim;
    private Animation scaleUpAnim;
    private SeasonalLoadManager.SeasonalLoadListener seasonalLoadListener;
    private SwitchCompat seasonalLoadToggleButton;
    private TileOverlay snowPlowTileOverlay;
    private SnowPlowManager.SnowPlowListener snowplowListener;
    private SwitchCompat snowplowToggleButton;
    private SpecialEventManager.SpecialEventListener specialEventListener;
    private SwitchCompat specialEventsToggleButton;
    private DestinationProfile startProfile;
    /**
     * Marker for a fixed location, kept so it can be moved or removed without searching the map.
     */
    private Marker staticLocationMarker;
    private ScrollView svLayers;
    private ScrollView svNoMy511Cameras;
    private ScrollView svNoMy511Routes;
    private ScrollView svSearchList;
    private SwitchCompat swAddAlertsActivate;
    private SwitchCompat swAvoidHighway;
    private SwitchCompat swAvoidTollRoad;
    /**
     * One switch per weekday for the alert repeat schedule. Together they build the text shown in
     * tvAddAlertsRepeatContent.
     */
    private SwitchCompat swRepeatFriday;
    private SwitchCompat swRepeatMonday;
    private SwitchCompat swRepeatSaturday;
    private SwitchCompat swRepeatSunday;
    private SwitchCompat swRepeatThursday;
    private SwitchCompat swRepeatTuesday;
    private SwitchCompat swRepeatWednesday;
    private SwitchCompat tbAutoAlert;
    private SwitchCompat tbAutoDim;
    private SwitchCompat tbAutoDrive;
    private SwitchCompat tbTipsAutoAlert;
    private SwitchCompat tbTipsAutoDim;
    private SwitchCompat tbTipsAutoDrive;
    private TimePicker tpAddAlerts;
    private TrackMyPlowManager.TrackMyPlowListener trackMyPlowListener;
    private SwitchCompat trackMyPlowToggleButton;
    private TrafficCameraManager.TrafficCameraListener trafficCameraListener;
    private TrafficIncidentManager.TrafficIncidentListener trafficIncidentListener;
    private TileOverlay trafficTileOverlay;
    private SwitchCompat trafficToggleButton;
    private TruckInspectionManager.TruckInspectionListener truckInspectionListener;
    private TruckParkingManager.TruckParkingListener truckParkingListener;
    private SwitchCompat truckParkingToggleButton;
    private TruckRestManager.TruckRestListener truckRestListener;
    private SwitchCompat truckRestToggleButton;
    private TruckRestrictionManager.TruckRestrictionListener truckRestrictionListener;
    private SwitchCompat truckRestrictionToggleButton;
    private TextView tvActiveRouteDistance;
    private TextView tvActiveRouteDuration;
    private TextView tvActiveRouteExit;
    private TextView tvActiveRouteTitle;
    private TextView tvAddAlertsActivate;
    private TextView tvAddAlertsCancel;
    private TextView tvAddAlertsDivider;
    private TextView tvAddAlertsRepeat;
    private TextView tvAddAlertsRepeatContent;
    private TextView tvAddAlertsSave;
    private TextView tvAddAlertsTitle;
    private TextView tvAddRouteMessage;
    private TextView tvAddRouteSave;
    private TextView tvAddRouteTitle;
    private TextView tvAddWayPoint;
    private TextView tvAdvancedOptions;
    private TextView tvAdvancedRoutes;
    private TextView tvAutoAlert;
    private TextView tvAutoDim;
    private TextView tvAutoDrive;
    private TextView tvAvoidHighway;
    private TextView tvAvoidTollRoad;
    private TextView tvDriveModeTips;
    private TextView tvEmptyCamerasTitle;
    private TextView tvEmptyRecentAlertHint;
    private TextView tvEmptyRecentAlertTitle;
    private TextView tvEmptyRoutesTitle;
    private TextView tvEmptySearchHistory;
    private TextView tvFavTips;
    private TextView tvFavoriteCamerasDescriptionContent;
    private TextView tvFavoriteCamerasDescriptionTitle;
    private TextView tvFavoriteCamerasLogIn;
    private TextView tvFavoriteRoutesDescriptionContent;
    private TextView tvFavoriteRoutesDescriptionTitle;
    private TextView tvFavoriteRoutesLogIn;
    private TextView tvLastUpdatedCamera;
    private TextView tvLastUpdatedRoute;
    private TextView tvLeaveVoicemail;
    private TextView tvMarkerDetailDate;
    private TextView tvMarkerDetailDescription;
    private TextView tvMarkerDetailNext;
    private TextView tvMarkerDetailPause;
    private TextView tvMarkerDetailStop;
    private TextView tvMarkerDetailTitle;
    private TextView tvMarkerWebDetailTitle;
    private TextView tvMy511CamerasTab;

    // Receives location updates broadcast by LocationUpdatesService
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getParcelableExtra returns null when the intent carries no extra under this key. The
            // cast assumes the sender stores a Location there, and any other Parcelable type under
            // the same key throws ClassCastException.
            Location location = (Location) intent.getParcelableExtra(LocationUpdatesService.EXTRA_LOCATION);
            // A broadcast without a location is dropped here, so onLocationChangeHandler is only
            // ever called with a non-null Location.
            if (location != null) {
                Logger.i("BroadcastReceiver", "lat:" + location.getLatitude() + ",lng:" + location.getLongitude());
                MainActivity.this.onLocationChangeHandler(location);
            }
        }
    }
}
