package com.zenneren.mobile.ta.android;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.json.AddRouteProfileResponse;
import com.zenneren.mobile.ta.android.json.Address;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.Routes;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.managers.ConfigManager;
import com.zenneren.mobile.ta.android.managers.LocationManager;
import com.zenneren.mobile.ta.android.managers.LocationUpdatesService;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;

/**
 * Main screen: map, destination search, route list, saving routes, route options and waypoints,
 * with location updates from LocationUpdatesService and text-to-speech.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    private DisplayMetrics gDm = new DisplayMetrics();

    /****************************
     * --- Map Components --- *
     ***************************/
    private GoogleMap mapView;
    private GoogleMap mapViewWayPoint;
    private TextToSpeech tts;
    private MyReceiver myReceiver;
    private LocationUpdatesService mService = null;
    private boolean mBound = false;
    private AudioManager am;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    private LinearLayout llSearchBar;
    private TextView tvEmptySearchHistory;
    private RelativeLayout rlProgressBar;
    private TextView tvProgress;
    private AutoCompleteTextView atSearchDestination;
    private LinearLayout llRecent;
    private LinearLayout llSavedRoutes;

    private ListView lvAutoComplete;
    private ScrollView svSearchList;
    private RelativeLayout rlSearchDestinationContent;
    private boolean softKeyboardShown = false;
    private RecyclerView rvRoutes;
    private RecyclerViewHorizontalListAdapter recyclerViewHorizontalListAdapter;
    private SavedRoutesListAdapter savedRoutesListAdapter;
    private ArrayList<Routes> routes;
    private RelativeLayout rlAddRoute;
    private LinearLayout llAddRoutePopup;
    private TextView tvAddRouteTitle;
    private TextView tvAddRouteMessage;
    private TextView tvAddRouteSave;
    private ImageView ivAddRouteClose;
    private EditText etAddRoute;

    private int selectedRouteIndex = 0;

    private RelativeLayout rlSearchRouteOptions;
    private LinearLayout llSearchRouteOptionsPopup;
    private LinearLayout llAdvancedOptions;
    private LinearLayout llAdvancedRoutes;
    private LinearLayout llAddWayPoint;
    private TextView tvAdvancedOptions;
    private TextView tvAvoidHighway;
    private TextView tvAvoidTollRoad;
    private TextView tvAdvancedRoutes;
    private TextView tvAddWayPoint;
    private LinearLayout llAvoidHighway;
    private LinearLayout llAvoidTollRoad;
    private ImageView ivAvoidHighway;
    private ImageView ivAvoidTollRoad;
    private ImageView ivAddWayPoint;
    private ImageView ivSearchRouteOptionsClose;
    private SwitchCompat swAvoidHighway;
    private SwitchCompat swAvoidTollRoad;

    private RelativeLayout rlAddWayPoint;
    private WayPointListAdapter wayPointListAdapter;

    private int currentRouteId = -1;

    /**
     * Service connection object.
     */
    private ServiceConnection mServiceConnection = null;

    private int routeIDFromNotification = -1;

    private ArrayList<Address> autoCompleteResultList = new ArrayList<>();

    /**
     * Binds to LocationUpdatesService and registers the receiver for its location broadcasts.
     */
    public void startMyReceiver() {
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                mBound = false;
            }
        };
        // BIND_AUTO_CREATE starts the service if needed; mService stays null until
        // onServiceConnected runs, and mBound tracks whether it is available.
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
                new IntentFilter(LocationUpdatesService.ACTION_BROADCAST));
    }

    /**
     * Receiver for broadcasts sent by {@link LocationUpdatesService}.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra(LocationUpdatesService.EXTRA_LOCATION);
            // Broadcasts without a location extra are ignored.
            if (location != null) {
                Logger.i("BroadcastReceiver", "lat:" + location.getLatitude()
                        + ",lng:" + location.getLongitude());
                onLocationChangeHandler(location);
            }
        }
    }

    private void startLocationManager() {
        // The location manager, service binding and receiver are all skipped when fine location
        // permission is not granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager.getInstance(this).start();
            startMyReceiver();
        }
    }

    /**
     * Initializes or reads config theme setting.
     */
    private void initConfigTheme() {
        // Runs only when no theme is set yet, so a theme restored from saved state in onCreate
        // takes precedence over the stored configuration.
        if (MyApplication.getInstance().configTheme == null) {
            String configThemeJsonString = TAConfigurations.getConfigurations().getString("current_theme", "{}");
            // The default "{}" makes a missing key parse to an empty theme rather than leave the
            // theme null; only an explicitly empty string skips parsing.
            if (!configThemeJsonString.isEmpty()) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                MyApplication.getInstance().configTheme = gson.fromJson(configThemeJsonString, ConfigTheme.class);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindowManager().getDefaultDisplay().getMetrics(gDm);
        // Restored before initConfigTheme so a recreated activity keeps its previous theme.
        if (savedInstanceState != null) {
            MyApplication.getInstance().configTheme = (ConfigTheme) savedInstanceState.getSerializable("config_theme");
        }

        initConfigTheme();

        if (getIntent() != null) {
            int routeID = getIntent().getIntExtra("route_id", -1);
            Log.i("apptag", "Main page routeID:" + routeID);
            // -1 marks "no route requested"; only a real id overrides the field's default.
            if (routeID != -1) {
                routeIDFromNotification = routeID;
            }
        }
        am = (AudioManager) TAContext.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int audioFocusChangeState) {
                Logger.d("audio_focus", "Audio focus status:" + audioFocusChangeState);
                if (audioFocusChangeState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    Logger.d("audio_focus", "Audio focus loss transient, stop playing alert.");
                } else if (audioFocusChangeState == AudioManager.AUDIOFOCUS_GAIN) {
                    Logger.d("audio_focus", "Audio focus gain, try to play the next alert.");
                } else if (audioFocusChangeState == AudioManager.AUDIOFOCUS_LOSS) {
                    Logger.d("audio_focus", "Audio focus loss, stop playing alert.");
                    // Only a permanent loss gives up audio focus; transient loss and regain are
                    // logged only.
                    am.abandonAudioFocus(afChangeListener);
                }
            }
        };

        // This activity is the init listener; onInit is called once the named speech engine is
        // ready.
        tts = new TextToSpeech(this, this, "com.google.android.tts");
        myReceiver = new MyReceiver();

        // Order matters: the map fragment exists before views are looked up, views are found
        // before they are configured, and listeners are attached last.
        createMapFragmentIfNeeded();
        initWidgets();
        setupWidgets();
        setupListener();

        // Tips appear only when the feature is enabled and have not already been shown.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_tips", false)) {
            if (!TAConfigurations.getConfigurations().getBoolean("tips_shown", false)) {
                showTooltips();
            }
        }

        refreshViewsByMode();

        //keep the initial focus off the search field
        atSearchDestination.clearFocus();
        llSearchBar.requestFocus();
    }

    /**
     * If opened from a notification carrying a route id, finds that saved route, marks it as most
     * recent and activates it.
     */
    private void checkIsFromNotification() {
        if (routeIDFromNotification != -1) {
            try {
                ArrayList<RouteProfile> routeProfiles = CurrentFavouriteLists.getInstance().getFavouriteRoutes();
                for (int i = 0; i < routeProfiles.size(); i++) {
                    RouteProfile routeProfile = routeProfiles.get(i);
                    if (routeProfile.getId() == routeIDFromNotification) {
                        routeProfile.setRecentTime(System.currentTimeMillis());
                        // Re-sorts the list after its recent time changes, so the list's natural
                        // ordering reflects the route just opened.
                        Collections.sort(routeProfiles);
                        activateRouteFromSavedRoutes(routeProfile);
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reset even when no profile matched or an exception was thrown, so a notification's
            // route is handled at most once.
            routeIDFromNotification = -1;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Check if it is in dark or night mode
        if (Utilities.isDarkMode()) {
            if (mapView != null) {
                //For night mode
                mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.night_mode_map_style));
            }
            if (mapViewWayPoint != null) {
                //For night mode
                mapViewWayPoint.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.night_mode_map_style));
            }
        } else {
            if (mapView != null) {
                //For normal mode
                mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.normal_map_style));
            }
            if (mapViewWayPoint != null) {
                //For normal mode
                mapViewWayPoint.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.normal_map_style));
            }
        }
        // The activity handles this change itself instead of being recreated, so configuration is
        // reloaded and views are looked up and set up again.
        ConfigManager.initGlobalVariablesWithConfig();

        //Update views for new configuration change
        initWidgets();
        setupWidgets();

        initLocateMeButton();
    }

    private boolean keyboardShown(View rootView) {
        // Threshold in dp for deciding the soft keyboard is open; it is scaled by screen density
        // below, so at a density of 2.625 the cutoff is 262.5 px.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // The keyboard covers the lower part of the window, so the gap between the root view's
        // bottom and the visible frame's bottom approximates its height.
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Shows or hides the search sections according to keyboard state and which lists have content.
     */
    private void refreshRecentList() {
        // The search content panel is visible only while the soft keyboard is reported shown.
        if (softKeyboardShown) {
            rlSearchDestinationContent.setVisibility(View.VISIBLE);
            // The empty-history message appears only when autocomplete results, saved routes and
            // recent destinations are all empty; otherwise each section is shown only if it has
            // items.
            if (autoCompleteResultList.size() == 0 && CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() == 0
                    && CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size() == 0) {
                svSearchList.setVisibility(View.GONE);
                tvEmptySearchHistory.setVisibility(View.VISIBLE);
            } else {
                svSearchList.setVisibility(View.VISIBLE);
                tvEmptySearchHistory.setVisibility(View.GONE);
                if (autoCompleteResultList.size() == 0) {
                    lvAutoComplete.setVisibility(View.GONE);
                } else {
                    lvAutoComplete.setVisibility(View.VISIBLE);
                }

                if (CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() == 0) {
                    llSavedRoutes.setVisibility(View.GONE);
                } else {
                    llSavedRoutes.setVisibility(View.VISIBLE);
                }

                if (CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size() == 0) {
                    llRecent.setVisibility(View.GONE);
                } else {
                    llRecent.setVisibility(View.VISIBLE);
                }
            }
        } else {
            rlSearchDestinationContent.setVisibility(View.GONE);
        }

    }

    private void initRoutesViewPager() {
        rvRoutes = (RecyclerView) findViewById(R.id.rv_routes);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Items are laid out anchored to the end of the horizontal list.
        mLayoutManager.setStackFromEnd(true);
        rvRoutes.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.route_list_divider));
        rvRoutes.addItemDecoration(dividerItemDecoration);

        recyclerViewHorizontalListAdapter = new RecyclerViewHorizontalListAdapter(this);
        rvRoutes.setAdapter(recyclerViewHorizontalListAdapter);
    }

    private void initAddRoutePopup() {
        rlAddRoute = (RelativeLayout) findViewById(R.id.rl_add_route);
        llAddRoutePopup = (LinearLayout) findViewById(R.id.ll_add_route_popup);
        tvAddRouteTitle = (TextView) findViewById(R.id.tv_add_route_title);
        tvAddRouteMessage = (TextView) findViewById(R.id.tv_add_route_message);
        tvAddRouteSave = (TextView) findViewById(R.id.tv_add_route_save);
        etAddRoute = (EditText) findViewById(R.id.et_add_route);
        ivAddRouteClose = (ImageView) findViewById(R.id.iv_add_route_close);

        ivAddRouteClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAddRoute.setVisibility(View.GONE);
                enableAccessibilityForPopUpOrSlideUp();
            }
        });
        tvAddRouteSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String routeName = etAddRoute.getText().toString();
                // Empty names and names already used by a saved route are rejected before any
                // request is sent.
                if (routeName.isEmpty()) {
                    showToastMessage(getString(R.string.route_name_empty_warning));
                    return;
                }

                if (MapUtilities.isRouteNameExist(routeName)) {
                    showToastMessage(getString(R.string.route_name_is_in_use));
                    return;
                }

                saveRoute(routeName);
            }
        });

    }

    /**
     * Sends the selected route to the server under the given name; on success it is saved locally,
     * the favourites list is refreshed and the route is marked saved.
     */
    private void saveRoute(String routeName) {
        enableAccessibilityForPopUpOrSlideUp();

        if (tvProgress != null) {
            tvProgress.setText(getString(R.string.saving));
        }
        rlProgressBar.setVisibility(View.VISIBLE);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the response is null the progress bar is hidden but the add-route popup stays
                // open.
                rlProgressBar.setVisibility(View.GONE);
                if (response != null) {
                    Gson gson = new Gson();
                    AddRouteProfileResponse addRouteProfileResponse = gson.fromJson(response.toString(), AddRouteProfileResponse.class);

                    // The route is read at response time using the current selectedRouteIndex, and
                    // the server's route id is stored with it.
                    CurrentFavouriteLists.getInstance().saveRouteToLocal(MainActivity.this, routes.get(selectedRouteIndex), String.valueOf(addRouteProfileResponse.getRouteId()));

                    currentRouteId = addRouteProfileResponse.getRouteId();

                    CurrentFavouriteLists.getInstance().updateFavouriteRoutes(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.d("getRouteList", "response=" + response);
                            Gson gson = new Gson();
                            try {
                                ArrayList<RouteProfile> routeProfiles = gson.fromJson(response, new TypeToken<List<RouteProfile>>(){}.getType());
                                // The favourites list is cleared before refilling; if parsing
                                // yields null it stays empty and the adapter is not notified.
                                CurrentFavouriteLists.getInstance().getFavouriteRoutes().clear();
                                if (routeProfiles != null) {
                                    for (RouteProfile routeProfile : routeProfiles) {
                                        // The recent time is kept on the same scale as
                                        // System.currentTimeMillis(), so the server value is
                                        // multiplied by 1000; a value of 1,500 becomes 1,500,000.
                                        // The L suffix keeps the product in long arithmetic.
                                        routeProfile.setRecentTime(routeProfile.getLastUpdatedTime() * 1000L);

                                        // Only profiles whose isIs_favorite() is false are added
                                        // to this list.
                                        if (!routeProfile.isIs_favorite()) {
                                            CurrentFavouriteLists.getInstance().getFavouriteRoutes().add(routeProfile);
                                        }
                                    }
                                    // Locally cached routes are merged in before sorting, so both
                                    // sources share one ordering.
                                    CurrentFavouriteLists.getInstance().addCachedDataToFavouriteRoutes(MainActivity.this);
                                    Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteRoutes());

                                    if (savedRoutesListAdapter != null) {
                                        savedRoutesListAdapter.notifyDataSetChanged();
                                        setSavedRoutesListHeight();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    rlAddRoute.setVisibility(View.GONE);

                    // Marks the route as saved so the horizontal list can redraw its state.
                    routes.get(selectedRouteIndex).setSaved(true);
                    if (recyclerViewHorizontalListAdapter != null) {
                        recyclerViewHorizontalListAdapter.notifyDataSetChanged();
                    }

                    showSavedRouteSuccessfully();
                    hideKeyboard();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                rlProgressBar.setVisibility(View.GONE);
                // A 403 from the server is shown as the route being too long; any other failure,
                // including one with no network response, gets the generic retry message.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    showToastMessage(getString(R.string.toast_error_route_too_long));
                    enableAccessibilityForPopUpOrSlideUp();
                } else {
                    showToastMessage(getString(R.string.network_error_retry));
                    enableAccessibilityForPopUpOrSlideUp();
                }
            }
        };
        ServerDelegate.addProfile(routeName, routes.get(selectedRouteIndex), true, false, listener, errorListener);
    }

    /**
     * Finds the route options views; toggling an avoid switch saves the preference and reruns the
     * search.
     */
    private void initSearchRouteOptions() {
        rlSearchRouteOptions = (RelativeLayout) findViewById(R.id.rl_search_route_options);
        llSearchRouteOptionsPopup = (LinearLayout) findViewById(R.id.ll_search_route_options_popup);
        llAdvancedOptions = (LinearLayout) findViewById(R.id.ll_advanced_options);
        llAdvancedRoutes = (LinearLayout) findViewById(R.id.ll_advanced_routes);
        llAddWayPoint = (LinearLayout) findViewById(R.id.ll_add_way_point);
        tvAdvancedOptions = (TextView) findViewById(R.id.tv_advanced_options);
        tvAvoidHighway = (TextView) findViewById(R.id.tv_avoid_highway);
        tvAvoidTollRoad = (TextView) findViewById(R.id.tv_avoid_toll_road);
        tvAdvancedRoutes = (TextView) findViewById(R.id.tv_advanced_routes);
        tvAddWayPoint = (TextView) findViewById(R.id.tv_add_way_point);
        llAvoidHighway = (LinearLayout) findViewById(R.id.ll_avoid_highway);
        llAvoidTollRoad = (LinearLayout) findViewById(R.id.ll_avoid_toll_road);
        ivAvoidHighway = (ImageView) findViewById(R.id.iv_avoid_highway);
        ivAvoidTollRoad = (ImageView) findViewById(R.id.iv_avoid_toll_road);
        ivAddWayPoint = (ImageView) findViewById(R.id.iv_add_way_point);
        ivSearchRouteOptionsClose = (ImageView) findViewById(R.id.iv_search_route_options_close);
        swAvoidHighway = (SwitchCompat) findViewById(R.id.sw_avoid_highway);
        swAvoidTollRoad = (SwitchCompat) findViewById(R.id.sw_avoid_toll_road);

        ivSearchRouteOptionsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSearchRouteOptions.setVisibility(View.GONE);
                enableAccessibilityForPopUpOrSlideUp();
            }
        });

        swAvoidHighway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored before the popup closes and the search reruns.
                TAConfigurations.setBoolean("route_options_avoid_highway", swAvoidHighway.isChecked());
                rlSearchRouteOptions.setVisibility(View.GONE);
                enableAccessibilityForPopUpOrSlideUp();
                searchRoute();
            }
        });

        swAvoidTollRoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAConfigurations.setBoolean("route_options_avoid_toll", swAvoidTollRoad.isChecked());
                rlSearchRouteOptions.setVisibility(View.GONE);
                enableAccessibilityForPopUpOrSlideUp();
                searchRoute();
            }
        });

        llAddWayPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waypoint panel is shown and the selected route drawn on its map before the
                // options popup is hidden.
                rlAddWayPoint.setVisibility(View.VISIBLE);
                showSelectedRouteOnWayPointMap();
                rlSearchRouteOptions.setVisibility(View.GONE);

                if (wayPointListAdapter != null) {
                    wayPointListAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Creates an empty adapter for the trip detail instructions.
     */
    private DetailsOfTripListAdapter getDetailsOfTripListAdapter() {
        // Starts with no rows; each row binds the key "tv_trip_detail_instruction" to the view
        // with the same id.
        ArrayList tripDetails = new ArrayList<>();
        return new DetailsOfTripListAdapter(this, tripDetails, R.layout.item_trip_detail,
                new String[]{"tv_trip_detail_instruction"}, new int[]{R.id.tv_trip_detail_instruction});
    }
}
