package com.zenneren.mobile.ta.android;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.json.config.GroupLayer;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.ToastHelper;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.HashMap;
import java.util.Map;

/**
 * Map screen. It binds the controls and applies theme colours, and it keeps the layer menu, the
 * locate-me toggle and the group layer mode in step with saved configuration.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    private SupportMapFragment mapFragment;
    private GoogleMap mapView;

    private RelativeLayout rlMapView, rlBottomControl, rlFavCenterIcons;
    private LinearProgressIndicator lpiMovingProgress;

    private Handler movingProgressHandler = null;
    private Runnable movingProgressRunnable = null;

    private ImageView centerLocationButton, ivVehicleMode, ivFav, ivLocateMeBg;
    private ImageView ivLayerControllerBackground, ivDriveModeBackground, ivFavBackground;
    private ScrollView svLayers;
    private AppCompatImageView ivCloseModeSwitch;
    private TextView tvEmptySearchHistory, tvModeSwitchType, tvModeSwitchText, tvProgress;

    private RelativeLayout rlSearchDestinationContent, rlGroupLayer, rlTopControl, rlProgressBar;
    private ImageView ivGroupLayer, ivGroupLayerBackground;
    private ImageView ivLayerController, ivLogo, ivTriangleRight, ivDriveMode;
    private ImageView ivDriveModeGroupLayer, ivDriveModeGroupLayerBackground;
    private RelativeLayout rlMapAndBottom, rlDriveModeIcon, rlModeSwitchPopup;
    private LinearLayout llLayerLayout, llLayers, llSearchBar;
    private LinearLayout llModeSwitchPopup, llMapContainer, legendRoadConditionLayout, legendTrafficLayout;

    private Runnable modeSwitchRunnable;

    /**
     * Keys are icon names from the saved GroupLayer; an unknown name leaves the vehicle mode image
     * unchanged.
     */
    static final Map<String, Integer> vehicleModeIconMapping = new HashMap<String, Integer>() {{
        put("ic_car_map_view", R.drawable.img_car_mode);
        put("ic_truck_map_view", R.drawable.img_truck_mode);
    }};

    private void initGroupLayers() {
        initGroupLayersData();
        rlGroupLayer = (RelativeLayout) findViewById(R.id.rl_group_layer);
        // The group layer control is shown only when the feature flag is set; it defaults to off.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_group_layers", false)) {
            rlGroupLayer.setVisibility(View.VISIBLE);
        } else {
            rlGroupLayer.setVisibility(View.GONE);
        }
        ivGroupLayer = (ImageView) findViewById(R.id.iv_group_layer);
        ivGroupLayerBackground = (ImageView) findViewById(R.id.iv_group_layer_bg);
        rlModeSwitchPopup = (RelativeLayout) findViewById(R.id.rl_mode_switch_popup);
        llModeSwitchPopup = (LinearLayout) findViewById(R.id.ll_mode_switch_popup);
        tvModeSwitchType = (TextView) findViewById(R.id.tv_mode_switch_type);
        tvModeSwitchText = (TextView) findViewById(R.id.tv_mode_switch_text);
        ivCloseModeSwitch = (AppCompatImageView) findViewById(R.id.iv_close_mode_switch);
        ivVehicleMode = (ImageView) findViewById(R.id.iv_vehicle_mode);

        // Hides the mode switch popup. The close button removes it from the popup's handler so
        // that a delayed hide still queued does not fire after the popup was closed by hand.
        modeSwitchRunnable = new Runnable() {
            @Override
            public void run() {
                rlModeSwitchPopup.setVisibility(View.GONE);
            }
        };

        ivCloseModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlModeSwitchPopup.setVisibility(View.GONE);
                //Get handler of rlModeSwitchPopup to remove delayed check action
                if (rlModeSwitchPopup.getHandler() != null) {
                    // remove delayed action
                    rlModeSwitchPopup.getHandler().removeCallbacks(modeSwitchRunnable);
                }
            }
        });
        rlGroupLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeSwitchAction();
            }
        });

        initModeSwitchInDriveMode();
    }

    /**
     * Applies the saved group layer (icons, colours, content descriptions and the publicModeActive
     * flag) and styles the mode switch popup from the theme.
     */
    private void setupGroupLayers() {
        ConfigTheme theme = MyApplication.getInstance().configTheme;
        if (theme == null) {
            if (!Utilities.reinitCurrentTheme())
                return;
        }

        String primaryColor = theme.getColor().getPrimaryColor();
        String secondaryColor = theme.getColor().getSecondaryColor();
        String primaryBackgroundColor = theme.getColor().getPrimaryBackgroundColor();
        String foregroundColor = theme.getColor().getForegroundColor();

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // theme colours must be in a format it accepts.
        ivGroupLayerBackground.setColorFilter(Color.parseColor(primaryBackgroundColor));

        String fontFamily = theme.getFont().getPrimaryFontFamily();
        float fontSize = theme.getFont().getBodyFontSize();
        // The default "{}" parses to a GroupLayer whose icon is null, so with no saved value the
        // else branch below runs and public mode is switched on.
        String strGroupLayerOnRestore = TAConfigurations.getConfigurations().getString("group_layers_current_value", "{}");
        Gson gson = new GsonBuilder().serializeNulls().create();
        GroupLayer groupLayerOnRestore = gson.fromJson(strGroupLayerOnRestore, GroupLayer.class);
        if (groupLayerOnRestore != null && groupLayerOnRestore.getIcon() != null) {
            // An icon missing from assetsMapping leaves both group layer images as they are; the
            // vehicle mode image follows the same rule with vehicleModeIconMapping.
            if (assetsMapping.containsKey(groupLayerOnRestore.getIcon())) {
                ivGroupLayer.setImageResource(assetsMapping.get(groupLayerOnRestore.getIcon()));
                ivDriveModeGroupLayer.setImageResource(assetsMapping.get(groupLayerOnRestore.getIcon()));
            }
            if (vehicleModeIconMapping.containsKey(groupLayerOnRestore.getIcon())) {
                ivVehicleMode.setImageResource(vehicleModeIconMapping.get(groupLayerOnRestore.getIcon()));
            }
            // Any icon name containing "truck" (for example "ic_truck_map_view") turns public mode
            // off; every other icon counts as public mode. Both branches apply the same secondary
            // colour, so only the descriptions and the publicModeActive flag differ.
            if (groupLayerOnRestore.getIcon().contains("truck")) {
                ivGroupLayer.setColorFilter(Color.parseColor(secondaryColor));
                ivDriveModeGroupLayerBackground.setColorFilter(Color.parseColor(secondaryColor));
                ivGroupLayer.setContentDescription(getString(R.string.trucker_drive_mode_on));
                ivDriveModeGroupLayer.setContentDescription(getString(R.string.trucker_drive_mode_on));
                MyApplication.getInstance().publicModeActive = false;
            } else {
                ivGroupLayer.setColorFilter(Color.parseColor(secondaryColor));
                ivDriveModeGroupLayerBackground.setColorFilter(Color.parseColor(secondaryColor));
                ivGroupLayer.setContentDescription(getString(R.string.public_drive_mode_on));
                ivDriveModeGroupLayer.setContentDescription(getString(R.string.public_drive_mode_on));
                MyApplication.getInstance().publicModeActive = true;
            }
        } else {
            ivGroupLayer.setColorFilter(Color.parseColor(secondaryColor));
            ivDriveModeGroupLayerBackground.setColorFilter(Color.parseColor(secondaryColor));
            ivGroupLayer.setContentDescription(getString(R.string.public_drive_mode_on));
            ivDriveModeGroupLayer.setContentDescription(getString(R.string.public_drive_mode_on));
            MyApplication.getInstance().publicModeActive = true;
        }

        // setup for mode switch popup
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor(primaryBackgroundColor));
        // 10 dp is converted to pixels for the current screen density.
        shape.setCornerRadius(Convert.dpToPx(10));
        llModeSwitchPopup.setBackground(shape);

        // The font family must match an asset file; for example "Roboto" loads "fonts/Roboto.ttf".
        tvModeSwitchType.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf"));
        // Sizes in dip do not scale with the user's font size setting.
        tvModeSwitchType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        tvModeSwitchText.setTextColor(Color.parseColor(foregroundColor));
        tvModeSwitchText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf"));
        tvModeSwitchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    }

    /**
     * Shows only the layer rows whose tag appears in the saved id list. Outside initialization it
     * also sets each row's markers: saved toggle for listed layers, off for the rest.
     */
    private void filterLayers(boolean initialize) {
        // With no layer rows or no saved id list, every row keeps its current visibility and no
        // markers change.
        if (llLayers == null || llLayers.getChildCount() <= 0) {
            return;
        }
        String smartphoneLayerIds = TAConfigurations.getConfigurations().getString("group_layers_current_layer_ids", "");
        if (smartphoneLayerIds == null || smartphoneLayerIds.isEmpty()) {
            return;
        }
        for (int i = 0; i < llLayers.getChildCount(); i++) {
            View layerView = llLayers.getChildAt(i);
            String tagValue = (String) layerView.getTag();
            if (tagValue == null) {
                continue;
            }
            // Membership is a plain substring test on the stored id string, not a split into
            // separate ids.
            if (smartphoneLayerIds.contains(tagValue)) {
                // layer in smartphone layers
                layerView.setVisibility(View.VISIBLE);
                // On initialize only visibility changes; markers are left as they are.
                if (!initialize) {
                    // restore the saved toggle state for the layer's markers
                    String layerId = "layer_" + tagValue + "_toggle";
                    // A layer with no saved toggle counts as enabled, so its markers are shown.
                    boolean isEnable = TAConfigurations.getConfigurations().getBoolean(layerId, true);
                    controlMarkersByGroupLayer(tagValue, isEnable);
                }
            } else {
                // layer not in smartphone layers
                layerView.setVisibility(View.GONE);
                if (!initialize) {
                    // turn off the layer's markers
                    controlMarkersByGroupLayer(tagValue, false);
                }
            }
        }
    }

    private void initWidgets() {

        // Runs first because it binds rlGroupLayer, ivVehicleMode and the mode switch popup views.
        initGroupLayers();

        rlMapView = (RelativeLayout) findViewById(R.id.rl_map_view);
        lpiMovingProgress = (LinearProgressIndicator) findViewById(R.id.lpi_moving_progress);
        // The handler and the runnable that hides the progress bar exist only when map pan refresh
        // is on; otherwise both stay null. The null checks keep instances from an earlier call.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_map_pan_refresh", false)) {
            if (movingProgressHandler == null) {
                movingProgressHandler = new Handler();
            }
            if (movingProgressRunnable == null) {
                movingProgressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (lpiMovingProgress != null) {
                            lpiMovingProgress.setVisibility(View.GONE);
                        }
                    }
                };
            }
        }
        tvEmptySearchHistory = (TextView) findViewById(R.id.tv_empty_search_history);
        rlSearchDestinationContent = (RelativeLayout) findViewById(R.id.rl_search_destination_content);
        svLayers = (ScrollView) findViewById(R.id.sv_layers);
        ivLayerController = (ImageView) findViewById(R.id.iv_layer_controller);
        ivLayerController.setContentDescription(getString(R.string.layer_controls_closed));
        ivDriveMode = (ImageView) findViewById(R.id.iv_drive_mode);

        ivDriveMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driveModeShowUpAnimation();
            }
        });
        ivFav = (ImageView) findViewById(R.id.iv_fav);
        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpMy511Layout();
            }
        });
        centerLocationButton = (ImageView) findViewById(R.id.iv_locate_me);
        ivLocateMeBg = (ImageView) findViewById(R.id.iv_locate_me_bg);
        rlDriveModeIcon = (RelativeLayout) findViewById(R.id.rl_drive_mode_icon);
        rlFavCenterIcons = (RelativeLayout) findViewById(R.id.rl_fav_center_icons);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        llLayerLayout = (LinearLayout) findViewById(R.id.ll_layer_layout);
        ivLayerControllerBackground = (ImageView) findViewById(R.id.iv_layer_controller_bg);
        ivDriveModeBackground = (ImageView) findViewById(R.id.iv_drive_mode_bg);
        ivFavBackground = (ImageView) findViewById(R.id.iv_fav_bg);
        ivTriangleRight = (ImageView) findViewById(R.id.iv_triangle_right);
        llLayers = (LinearLayout) findViewById(R.id.ll_layers);
        rlTopControl = (RelativeLayout) findViewById(R.id.rl_top_control);
        rlBottomControl = (RelativeLayout) findViewById(R.id.rl_bottom_control);
        rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progress_bar);
        tvProgress = (TextView) findViewById(R.id.tv_progress);

        rlMapAndBottom = (RelativeLayout) findViewById(R.id.rl_map_and_bottom);
        llMapContainer = (LinearLayout) findViewById(R.id.ll_map_container);

        initSearchBar();
        initRecentList();
        initRecentAlertPopup();
        initRoutesViewPager();
        initAddRoutePopup();
        initSearchRouteOptions();
        initDetailsOfTrip();
        initAddAlerts();
        initAddWayPoint();
        initActiveRouteLayout();
        initMy511Layout();
        initMy511RouteDetailLayout();
        initOverlappedMarkerPopup();
    }

    /**
     * Restores the locate-me toggle from the saved flag. When it is enabled and a location is
     * known, the camera is centred once; it does not follow later updates here.
     */
    private void initLocateMeButton() {
        boolean enabled = TAConfigurations.getConfigurations().getBoolean("enable_locate_me", false);

        ConfigTheme theme = MyApplication.getInstance().configTheme;
        if (enabled) {
            if (CurrentLocation.getInstance().getCurrentLocation() != null) {
                if (theme != null) {
                    String primaryColor = theme.getColor().getPrimaryColor();
                    centerLocationButton.setColorFilter(Color.parseColor(primaryColor));
                    centerLocationButton.setContentDescription(getString(R.string.toggle_follow_me_on));
                }

                // Just center app to current location
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(
                        new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
                                CurrentLocation.getInstance().getCurrentLocation().getLongitude()));
                mapView.animateCamera(cameraUpdate);
            }
        } else {
            if (theme != null) {
                String secondaryBackground = theme.getColor().getSecondaryBackgroundColor();
                centerLocationButton.setColorFilter(Color.parseColor(secondaryBackground));
                centerLocationButton.setContentDescription(getString(R.string.toggle_follow_me_off));
            }
        }
        // Selection follows the saved flag even when there is no location yet; in that case the
        // button is selected with no colour change and no camera move.
        centerLocationButton.setSelected(enabled);
    }

    private void setupListener() {
        centerLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigTheme theme = MyApplication.getInstance().configTheme;
                String primaryColor = theme.getColor().getPrimaryColor();
                String secondaryBackground = theme.getColor().getSecondaryBackgroundColor();

                if (centerLocationButton.isSelected()) {
                    centerLocationButton.setColorFilter(Color.parseColor(secondaryBackground));
                    centerLocationButton.setContentDescription(getString(R.string.toggle_follow_me_off));
                    centerLocationButton.setSelected(false);
                } else if (CurrentLocation.getInstance().getCurrentLocation() != null
                        && (CurrentLocation.getInstance().getCurrentLocation().getLatitude() != 0.0
                        || CurrentLocation.getInstance().getCurrentLocation().getLongitude() != 0.0)) {
                    centerLocationButton.setColorFilter(Color.parseColor(primaryColor));
                    centerLocationButton.setContentDescription(getString(R.string.toggle_follow_me_on));

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(
                            new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
                                    CurrentLocation.getInstance().getCurrentLocation().getLongitude()));
                    mapView.animateCamera(cameraUpdate);
                    centerLocationButton.setSelected(true);
                } else {
                    ToastHelper.showShortDurationToast(MainActivity.this, getString(R.string.waiting_for_location));
                }

                // This runs after all three branches, so a click made while waiting for a location
                // logs and saves the unselected state.
                ClickStreamV2.logEvent("Map View - [Toggle Center Location...]", "Enabled:", centerLocationButton.isSelected());
                ClickStreamV2.logGoogleAnalyticEvent(ClickStreamV2.app_map_view_my_location_button);
                // initLocateMeButton reads this saved value on the next setup.
                TAConfigurations.setBoolean("enable_locate_me", centerLocationButton.isSelected());
            }
        });

        ivLayerController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the menu is open is taken from llLayers visibility; there is no separate
                // flag.
                if (llLayers.getVisibility() == View.VISIBLE) {
                    closeLayerMenu();
                } else {
                    // reset scrollview scroll position
                    svLayers.scrollTo(0, 0);
                    expandLayerMenu();
                }
            }
        });
    }

    /**
     * Closing must restore the accessibility settings that expandLayerMenu removed. Otherwise the
     * search bar, map and legends stay hidden from screen readers.
     */
    private void closeLayerMenu() {
        llLayers.setVisibility(View.GONE);
        ivTriangleRight.setVisibility(View.GONE);
        ivLayerController.setImageResource(R.drawable.btn_layer_off);
        ivLayerController.setContentDescription(getString(R.string.layer_controls_closed));

        enableAccessibilityForLayerMenu();
    }

    /**
     * While the menu is open, the views behind it are hidden from accessibility services so that
     * focus stays in the menu.
     */
    private void expandLayerMenu() {
        llLayers.setVisibility(View.VISIBLE);
        ivTriangleRight.setVisibility(View.VISIBLE);
        ivLayerController.setImageResource(R.drawable.btn_layer_on);
        ivLayerController.setContentDescription(getString(R.string.layer_controls_open));

        disableAccessibilityForLayerMenu();
    }

    /**
     * The views listed here must match those in enableAccessibilityForLayerMenu, or a view stays
     * hidden after the menu closes.
     */
    private void disableAccessibilityForLayerMenu() {
        llSearchBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        rlMapAndBottom.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        rlGroupLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        legendRoadConditionLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        legendTrafficLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    private void enableAccessibilityForLayerMenu() {
        llSearchBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        rlMapAndBottom.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        rlGroupLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        legendRoadConditionLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        legendTrafficLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    /**
     * Hides the whole map container, with its descendants, from accessibility while a popup or
     * slide-up panel covers it.
     */
    private void disableAccessibilityForPopUpOrSlideUp() {
        llMapContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    private void enableAccessibilityForPopUpOrSlideUp() {
        llMapContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    /**
     * When the layout has no fragment with this id, no callback is registered and mapView stays
     * unset.
     */
    private void createMapFragmentIfNeeded() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);

        if (mapFragment != null) {
            mapFragment.getExtendedMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {

                    // mapView is assigned before the two calls below so that they run against the
                    // ready map.
                    mapView = map;
                    setUpMapIfNeeded();
                    checkIsFromNotification();
                }
            });
        }
    }


    /**
     * The layer menu is closed only when it is open, and closing it also restores accessibility
     * for the views behind it.
     */
    private void hideSearchAndLayer() {
        hideSearchContent();
        if (llLayers.getVisibility() == View.VISIBLE) {
            closeLayerMenu();
        }
    }

}
