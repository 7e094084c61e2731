package com.zenneren.mobile.ta.android;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.json.DestinationProfile;
import com.zenneren.mobile.ta.android.json.WayPoints;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    private boolean softKeyboardShown = false;

    private LinearLayout llSearchBar;
    private LinearLayout llSearchBarOrigin;
    private LinearLayout llSearchBarDestination;

    private LinearLayout llSearchOrigin;
    private LinearLayout llSearchDestination;

    private ImageView ivSearchBack;
    private ImageView ivSearchOrigin;
    private ImageView ivSearchOptions;
    private ImageView ivSearchDestination;
    private ImageView ivSwap;

    private AutoCompleteTextView atSearchOrigin;
    private AutoCompleteTextView atSearchDestination;

    private DestinationProfile destinationProfile;
    private DestinationProfile startProfile;

    private LinearLayout llAddRoutePopup;
    private TextView tvAddRouteTitle;
    private TextView tvAddRouteMessage;
    private EditText etAddRoute;
    private ImageView ivAddRouteClose;
    private TextView tvAddRouteSave;

    private TextView tvProgress;
    private RelativeLayout rlProgressBar;

    private View myFavoriteView;

    private ArrayList<WayPoints> consolidatedWayPoints = new ArrayList<>();
    private RecyclerView rvRoutes;
    // 0: normal, 1: search route, 2: active route
    private int currentMode = 0;
    private LinearLayout llDetailsOfTrip;
    private RelativeLayout rlActiveRoute;
    private Polyline routePolyline = null;

    private RelativeLayout rlSearchRouteOptions;
    private SwitchCompat swAvoidHighway;
    private SwitchCompat swAvoidTollRoad;

    private ImageView ivShowMenuLayout;
    private RelativeLayout rlTopControl;
    private RelativeLayout rlBottomControl;
    private RelativeLayout rlRecentAlertIcon;
    private RelativeLayout rlDriveModeIcon;
    private RelativeLayout rlFavCenterIcons;
    private ImageView ivLogo;
    private LinearLayout llLayerLayout;
    private RelativeLayout rlGroupLayer;

    private void initSearchBar()
    {
        llSearchBar = findViewById(R.id.ll_search_bar);

        llSearchBarOrigin = findViewById(R.id.ll_search_bar_origin);
        llSearchBarDestination = findViewById(R.id.ll_search_bar_destination);

        llSearchOrigin = findViewById(R.id.ll_search_origin);
        llSearchDestination = findViewById(R.id.ll_search_destination);

        ivSearchBack = findViewById(R.id.iv_search_back);
        ivSearchOrigin = findViewById(R.id.iv_search_origin);
        ivSearchOptions = findViewById(R.id.iv_search_options);
        ivSearchDestination = findViewById(R.id.iv_search_destination);
        ivSwap = findViewById(R.id.iv_swap);

        atSearchOrigin = findViewById(R.id.at_search_origin);
        atSearchDestination = findViewById(R.id.at_search_destination);

        // Global layout fires on every layout pass. softKeyboardShown makes the recent list
        // refresh only when the keyboard changes between shown and hidden, not on each pass.
        atSearchDestination.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (MainActivity.this.keyboardShown(atSearchDestination.getRootView())) {
                    if (!softKeyboardShown) {
                        softKeyboardShown = true;

                        // On show, the list refreshes only if one of the two search fields owns
                        // the focus. On hide, it refreshes unconditionally.
                        if (atSearchDestination.hasFocus() || atSearchOrigin.hasFocus())
                            refreshRecentList();
                    }
                } else {
                    if (softKeyboardShown) {
                        softKeyboardShown = false;

                        refreshRecentList();
                    }
                }
            }
        });

        ivSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode and both endpoints are cleared before refreshViewsByMode. That way
                // normal mode never starts with a stale origin or destination.
                currentMode = 0;
                destinationProfile = null;
                startProfile = null;
                atSearchOrigin.setText("");
                atSearchDestination.setText("");

                refreshViewsByMode();
            }
        });

        ivSearchOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swAvoidHighway.setChecked(TAConfigurations.getConfigurations().getBoolean("route_options_avoid_highway", false));
                // When "route_options_avoid_toll" is unset, the toll switch falls back to
                // "avoid_toll_road_default_value", which itself defaults to true. The highway
                // switch defaults to false.
                boolean defaultVal = TAConfigurations.getConfigurations().getBoolean("avoid_toll_road_default_value", true);
                swAvoidTollRoad.setChecked(TAConfigurations.getConfigurations().getBoolean("route_options_avoid_toll", defaultVal));
                rlSearchRouteOptions.setVisibility(View.VISIBLE);
                disableAccessibilityForPopUpOrSlideUp();
            }
        });

        ivSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the two profiles. A null side clears its text field instead of showing an
                // address.
                DestinationProfile destinationTmp = destinationProfile;

                destinationProfile = startProfile;
                startProfile = destinationTmp;

                if (startProfile != null)
                    atSearchOrigin.setText(startProfile.getAddress());
                else
                    atSearchOrigin.setText("");

                if (destinationProfile != null)
                    atSearchDestination.setText(destinationProfile.getAddress());
                else
                    atSearchDestination.setText("");

                hideKeyboard();

                // After a swap with no destination, the current location becomes the destination.
                // It is reverse-geocoded first so the field shows an address rather than
                // coordinates.
                if (atSearchDestination.getText().toString().isEmpty()) {
                    final LatLng latLng = new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
                            CurrentLocation.getInstance().getCurrentLocation().getLongitude());

                    if (tvProgress != null)
                        tvProgress.setText(getString(R.string.searching));
                    rlProgressBar.setVisibility(View.VISIBLE);
                    getAddressFromLatLong(latLng,
                            new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (response != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            JSONArray resultsJSONArray = jsonObject.getJSONArray("results");
                                            // Only the first geocoding result is used. An empty
                                            // "results" array makes getJSONObject(0) throw
                                            // JSONException, which lands in the catch below.
                                            String formattedAddress = resultsJSONArray.getJSONObject(0).getString("formatted_address");
                                            Logger.d("test", "formattted address:" + formattedAddress);
                                            atSearchDestination.setText(formattedAddress);

                                            // Reuses the profile moved in by the swap if there is
                                            // one, and overwrites its position, time and address
                                            // with the current location.
                                            if (destinationProfile == null)
                                                destinationProfile = new DestinationProfile();
                                            destinationProfile.setLat(latLng.latitude);
                                            destinationProfile.setLog(latLng.longitude);
                                            destinationProfile.setRecentTime(System.currentTimeMillis());
                                            destinationProfile.setAddress(formattedAddress);

                                            // The geocoded location is stored as a recent
                                            // destination before the route search starts.
                                            CurrentFavouriteLists.getInstance().addRecentlySearchedDestinations(destinationProfile);

                                            // Waypoints from an earlier search are dropped so the
                                            // new route runs straight from origin to the geocoded
                                            // destination.
                                            consolidatedWayPoints.clear();
                                            searchRoute();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Routing is skipped on a parse failure, so the
                                            // spinner shown before the request is hidden here.
                                            rlProgressBar.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                } else
                    searchRoute();
            }
        });
    }

    /**
     * The listener receives only successful responses as the raw body string. Network and HTTP
     * errors go to showFailedByGooglePlace instead, and the listener is never called for them.
     */
    public void getAddressFromLatLong(LatLng latLng, com.android.volley.Response.Listener listener) {
        // Builds "latlng=<lat>,<lng>" from the double values, e.g. "latlng=43.65,-79.38".
        String url = "https://maps.googleapis.com/maps/api/geocode/json?key=" + MyApplication.getInstance().getApplicationContext().getString(R.string.google_browser_key) + "&" + "latlng" + "="
                + latLng.latitude + "," + latLng.longitude;
        ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showFailedByGooglePlace();
            }
        });
    }

    private void showNormalModeViews() {
        rlTopControl.setVisibility(View.VISIBLE);
        rlBottomControl.setVisibility(View.VISIBLE);

        llSearchBarOrigin.setVisibility(View.GONE);

        rlRecentAlertIcon.setVisibility(View.VISIBLE);

        // The menu and drive-mode icons are shown unless turned off in the configuration. Group
        // layers stay hidden unless turned on.
        if(TAConfigurations.getConfigurations().getBoolean("enable_feature_menu", true)) {
            ivShowMenuLayout.setVisibility(View.VISIBLE);
        }else{
            ivShowMenuLayout.setVisibility(View.GONE);
        }
        ivSearchOrigin.setVisibility(View.GONE);
        ivSearchDestination.setVisibility(View.GONE);
        ivSearchOptions.setVisibility(View.GONE);
        ivSwap.setVisibility(View.GONE);

        if(TAConfigurations.getConfigurations().getBoolean("enable_feature_drive_mode", true)) {
            rlDriveModeIcon.setVisibility(View.VISIBLE);
        }else{
            rlDriveModeIcon.setVisibility(View.GONE);
        }
        rlFavCenterIcons.setVisibility(View.VISIBLE);
        ivLogo.setVisibility(View.VISIBLE);
        llLayerLayout.setVisibility(View.VISIBLE);
        if(TAConfigurations.getConfigurations().getBoolean("enable_feature_group_layers", false)) {
            rlGroupLayer.setVisibility(View.VISIBLE);
        }else {
            rlGroupLayer.setVisibility(View.GONE);
        }
        // Layer markers hidden by the search and active modes are redrawn here. The route line and
        // the start and end markers are removed.
        refreshAllLayerMarkers();
        if (routePolyline != null) {
            routePolyline.remove();
        }
        MapUtilities.clearMarker(MainActivity.this, CurrentMapObjects.getInstance().getStartMarker());
        MapUtilities.clearMarker(MainActivity.this, CurrentMapObjects.getInstance().getEndMarker());

        rvRoutes.setVisibility(View.GONE);
        llDetailsOfTrip.setVisibility(View.GONE);
        rlActiveRoute.setVisibility(View.GONE);
    }

    private void showSearchRouteModeViews() {
        rlTopControl.setVisibility(View.VISIBLE);
        rlBottomControl.setVisibility(View.VISIBLE);

        llSearchBarOrigin.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the menu icon's space, so the search bar does not shift
        // in this mode.
        ivShowMenuLayout.setVisibility(View.INVISIBLE);
        ivSearchOrigin.setVisibility(View.VISIBLE);
        ivSearchDestination.setVisibility(View.VISIBLE);
        ivSearchOptions.setVisibility(View.VISIBLE);
        ivSwap.setVisibility(View.VISIBLE);

        rlRecentAlertIcon.setVisibility(View.GONE);
        rlDriveModeIcon.setVisibility(View.GONE);
        rlFavCenterIcons.setVisibility(View.GONE);
        ivLogo.setVisibility(View.GONE);
        llLayerLayout.setVisibility(View.GONE);
        rlGroupLayer.setVisibility(View.GONE);
        clearAllLayerMarkers();

        rvRoutes.setVisibility(View.VISIBLE);
        rlActiveRoute.setVisibility(View.GONE);
        myFavoriteView.setVisibility(View.GONE);
    }

    /**
     * Only the top and bottom controls and the active-route panel are touched. Other views keep
     * whatever the search mode left them as.
     */
    private void showActiveRouteModeViews() {
        rlTopControl.setVisibility(View.GONE);
        rlBottomControl.setVisibility(View.GONE);

        rlActiveRoute.setVisibility(View.VISIBLE);
        clearAllLayerMarkers();
    }

    /**
     * Only 0, 1 and 2 are handled. Any other value leaves every view as it is.
     */
    private void refreshViewsByMode() {
        switch (currentMode) {
            case 0:
                showNormalModeViews();
                break;
            case 1:
                showSearchRouteModeViews();
                break;
            case 2:
                showActiveRouteModeViews();
                break;
        }
    }

    private void setupSearchBar() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        // A null theme gets one reinit attempt. If that fails, the search bar keeps its
        // layout-defined styling.
        if (configTheme == null) {
            if (!Utilities.reinitCurrentTheme())
                return;
            configTheme = MyApplication.getInstance().configTheme;
        }

        String iconColor = configTheme.getColor().getPrimaryColor();
        String highlightedButtonTitleTextColor = configTheme.getColor().getSecondaryColor();
        String horizontalButtonsForegroundColor = configTheme.getColor().getTertiaryColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
        String foregroundColor = configTheme.getColor().getForegroundColor();
        //retrieving font-family from theme json file
        String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();

        int bodyFontSize = configTheme.getFont().getBodyFontSize();

        // Color.parseColor throws IllegalArgumentException for a theme colour it cannot parse, so
        // every colour string must be valid.
        ivSearchBack.setColorFilter(Color.parseColor(horizontalButtonsForegroundColor));

        ivSearchOrigin.setColorFilter(Color.parseColor(iconColor));

        ivSearchOptions.setColorFilter(Color.parseColor(horizontalButtonsForegroundColor));
        ivSearchDestination.setColorFilter(Color.parseColor(foregroundColor));

        ivSwap.setColorFilter(Color.parseColor(horizontalButtonsForegroundColor));

        GradientDrawable shapeSearchBar = new GradientDrawable();
        shapeSearchBar.setColor(Color.parseColor(primaryBackgroundColor));
        shapeSearchBar.setCornerRadius(Convert.dpToPx(10));
        llSearchBar.setBackground(shapeSearchBar);

        GradientDrawable shapeSearchOrigin = new GradientDrawable();
        // Only the top (alpha) byte is added to, and any carry out of bit 31 is dropped. A
        // six-digit "#RRGGBB" parses with alpha 0xFF, so "#FFFFFF" gives 0xFFFFFFFF + 0x3F000000 =
        // 0x3EFFFFFF, about a quarter opaque. An eight-digit colour with alpha 0x00 becomes alpha
        // 0x3F instead.
        shapeSearchOrigin.setColor(Color.parseColor(secondaryBackgroundColor) + 0x3F000000);
        shapeSearchOrigin.setCornerRadius(Convert.dpToPx(6));
        llSearchOrigin.setBackground(shapeSearchOrigin);

        GradientDrawable shapeSearchDestination = new GradientDrawable();
        // Same alpha arithmetic as the origin field, so both input boxes get an identical
        // translucent fill.
        shapeSearchDestination.setColor(Color.parseColor(secondaryBackgroundColor) + 0x3F000000);
        shapeSearchDestination.setCornerRadius(Convert.dpToPx(6));
        llSearchDestination.setBackground(shapeSearchDestination);

        //setting color, font-family and font-size for the origin and destination text
        atSearchOrigin.setTextColor(Color.parseColor(foregroundColor));
        // The font is loaded from assets at "fonts/<primaryFontFamily>.ttf". createFromAsset
        // throws if that file is missing.
        atSearchOrigin.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        // DIP units make the text size ignore the user's system font-scale setting, unlike SP.
        atSearchOrigin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        atSearchDestination.setTextColor(Color.parseColor(foregroundColor));
        atSearchDestination.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        atSearchDestination.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // Hint colours come from app resources rather than the theme, with separate values for
        // dark mode.
        if (Utilities.isDarkMode()) {
            atSearchOrigin.setHintTextColor(getResources().getColor(R.color.aoda_edit_text_hint_color_dark_mode));
            atSearchDestination.setHintTextColor(getResources().getColor(R.color.aoda_edit_text_hint_color_dark_mode));
        }
        else {
            atSearchOrigin.setHintTextColor(getResources().getColor(R.color.aoda_edit_text_hint_color));
            atSearchDestination.setHintTextColor(getResources().getColor(R.color.aoda_edit_text_hint_color));
        }
    }

    private void setupAddRoutePopup() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        // Same fallback as setupSearchBar. If the theme cannot be reinitialised, the popup keeps
        // its layout-defined styling.
        if (configTheme == null) {
            if (!Utilities.reinitCurrentTheme())
                return;
            configTheme = MyApplication.getInstance().configTheme;
        }

        String primaryColor = configTheme.getColor().getPrimaryColor();
        String highlightedButtonTitleTextColor = configTheme.getColor().getSecondaryColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
        String foregroundColor = configTheme.getColor().getForegroundColor();
        //retrieving font-family from theme json file
        String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();

        int bodyFontSize = configTheme.getFont().getBodyFontSize();
        int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();

        GradientDrawable backgroundAddRoutePopup = new GradientDrawable();
        backgroundAddRoutePopup.setColor(Color.parseColor(primaryBackgroundColor));
        backgroundAddRoutePopup.setCornerRadius(Convert.dpToPx(10));
        llAddRoutePopup.setBackground(backgroundAddRoutePopup);

        GradientDrawable backgroundAddRouteInput = new GradientDrawable();
        backgroundAddRouteInput.setColor(Color.parseColor(primaryBackgroundColor));
        // The input shares the popup's fill colour, so only the 2dp secondary-background stroke
        // marks its edge.
        backgroundAddRouteInput.setStroke(Convert.dpToPx(2), Color.parseColor(secondaryBackgroundColor));
        backgroundAddRouteInput.setCornerRadius(Convert.dpToPx(6));
        etAddRoute.setBackground(backgroundAddRouteInput);

        GradientDrawable backgroundAddRouteSave = new GradientDrawable();
        backgroundAddRouteSave.setColor(Color.parseColor(primaryColor));
        backgroundAddRouteSave.setCornerRadius(Convert.dpToPx(6));
        tvAddRouteSave.setBackground(backgroundAddRouteSave);

        //setting color, font-family, font-style and font-size for the popup texts
        tvAddRouteTitle.setTextColor(Color.parseColor(foregroundColor));
        // The BOLD style applies only to the title. The other popup texts use the family's regular
        // face.
        tvAddRouteTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvAddRouteTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvAddRouteMessage.setTextColor(Color.parseColor(foregroundColor));
        tvAddRouteMessage.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvAddRouteMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

        etAddRoute.setTextColor(Color.parseColor(foregroundColor));
        etAddRoute.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        etAddRoute.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
        etAddRoute.setHintTextColor(Color.parseColor(foregroundColor));

        // The save label uses the popup background colour on a primary-colour fill, which inverts
        // the popup's own colours.
        tvAddRouteSave.setTextColor(Color.parseColor(primaryBackgroundColor));
        tvAddRouteSave.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        tvAddRouteSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        ivAddRouteClose.setColorFilter(Color.parseColor(foregroundColor));
    }
}
