package com.zenneren.mobile.ta.android;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.json.DeleteAdvMonitorRequest;
import com.zenneren.mobile.ta.android.json.NotificationData;
import com.zenneren.mobile.ta.android.json.WayPoints;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.json.config.GroupLayer;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    /*-- setup page variables  --*/
    private int currentMode = 0;
    private TextView tvModeSwitchText;

    private LinearLayout llRouteAddsOnEmpty;

    private RelativeLayout rlAddWayPoint;
    private LinearLayout llAddWayPointPopup;
    private TextView tvWayPointDescription;
    private TextView tvWayPointClose;
    private TextView tvWayPointAdd;
    private ListView lvWayPoint;
    private GoogleMap mapViewWayPoint;
    private WayPointListAdapter wayPointListAdapter;
    private ArrayList<WayPoints> consolidatedWayPoints = new ArrayList<>();

    private LinearLayout llRouteAddsOnAdd;

    private RelativeLayout rlActiveRoute;
    private LinearLayout llActiveRouteBottomBar;
    private ImageView ivActiveRouteIcon;
    private ImageView ivActiveRouteDetails;
    private TextView tvActiveRouteTitle;
    private TextView tvActiveRouteDuration;
    private TextView tvActiveRouteDistance;
    private TextView tvActiveRouteExit;
    private ImageView ivActiveRouteDriveMode;

    private RelativeLayout rlActiveRouteDriveModeIcon;
    private ImageView ivDriveModeGroupLayer;
    private ImageView ivDriveModeGroupLayerBackground;

    private My511RouteListAdapter my511RouteListAdapter;
    private My511RouteAlertListAdapter my511RouteAlertListAdapter;

    private ArrayList<GroupLayer> groupLayers = new ArrayList<>();
    private int currentGroupLayerIndex = 0;

    private ArrayList<NotificationData> currentRouteNotificationData = new ArrayList<>();

    private LinearLayout llDetailsOfTrip;

    private RelativeLayout rlModeSwitchPopup;
    private TextView tvModeSwitchType;
    private AppCompatImageView ivCloseModeSwitch;

    private NotificationData currentNotificationData = null;

    private Runnable modeSwitchRunnable;
    // end setup page variables


    private void deleteAdvMonitor(int id) {
        try {
            Gson gson = new Gson();
            DeleteAdvMonitorRequest deleteAdvMonitorRequest = new DeleteAdvMonitorRequest();
            deleteAdvMonitorRequest.setDeviceId(TAContext.getHashedDeviceID());
            deleteAdvMonitorRequest.setAdvmonId(id);
            String requestString = gson.toJson(deleteAdvMonitorRequest);

            // PUT with a JSON body of hashed device id and monitor id. The API key goes in the
            // query string. Missing config keys fall back to the defaults shown.
            ServerDelegate.volleyJsonObjectRequest(Request.Method.PUT,
                TAConfigurations.getConfigurations().getString("base_url", "http://server.example/ta_v6/")
                    + TAConfigurations.getConfigurations().getString("app_identifier", "")
                    + APIResource.URL_DELETE_ADVANCE_MONITOR
                    + "?" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, ""),
                requestString, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("deleteAdvMonitor", "response=" + response.toString());

                        // The reload is asynchronous. The local removal below runs first, so the
                        // list updates at once and the server list refreshes the cache later.
                        loadNotificationFromServer();

                        // Removal depends on the exact object held in currentNotificationData. If
                        // it is null, nothing is removed but success is still reported.
                        if (currentNotificationData != null)
                            currentRouteNotificationData.remove(currentNotificationData);

                        if (my511RouteAlertListAdapter != null)
                            my511RouteAlertListAdapter.notifyDataSetChanged();

                        // Exactly one of the empty-state panel and the alert panel is visible,
                        // chosen by whether any alerts remain.
                        if (currentRouteNotificationData.size() == 0) {
                            llRouteAddsOnEmpty.setVisibility(View.VISIBLE);
                            llRouteAddsOnAdd.setVisibility(View.GONE);
                        } else {
                            llRouteAddsOnEmpty.setVisibility(View.GONE);
                            llRouteAddsOnAdd.setVisibility(View.VISIBLE);
                        }

                        showNormalDialog(getString(R.string.remove_alert_successfully));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.d("deleteAdvMonitor", "error=" + error.toString());
                        showNormalDialog(getString(R.string.failed_delete_alert));
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNotificationFromServer() {
        try {
            // GET with an empty body. The device id and API key are sent as query parameters.
            ServerDelegate.volleyJsonArrayRequest(Request.Method.GET,
                TAConfigurations.getConfigurations().getString("base_url", "http://server.example/ta_v6/")
                    + TAConfigurations.getConfigurations().getString("app_identifier", "")
                    + APIResource.URL_GET_ADVANCE_MONITOR_LIST + "?"
                    + APIResource.KEY_DEVICE_ID + "=" + TAContext.getHashedDeviceID()
                    + "&" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, ""),
                "",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Logger.d("notifications", "response=" + response);

                        Gson gson = new Gson();
                        Type myType = new TypeToken<ArrayList<NotificationData>>() {}.getType();
                        ArrayList<NotificationData> notifications = gson.fromJson(response.toString(), myType);
                        // A null parse result leaves the cached notification list unchanged.
                        if (notifications != null){
                            CurrentFavouriteLists.getInstance().setNotificationData(notifications);
                        }

                        if (my511RouteListAdapter != null)
                            my511RouteListAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged, and the cache keeps its previous contents.
                        Logger.d("notifications", "error=" + error.toString());
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends fullName only when the switch is checked, with the separator only between entries.
     * Example: "Mon" plus a checked Tue with ", " gives "Mon, Tue". Returns the same builder for
     * chaining.
     */
    private StringBuilder appendNewDay(StringBuilder str, SwitchCompat day,
                                       String fullName, String sperate){
        if (day.isChecked()){
            if (str.length() > 0){
                str.append(sperate)
                    .append(fullName);
            } else {
                str.append(fullName);
            }
        }
        return str;
    }

    /**
     * Same rule as appendNewDay, but takes the checked state as a boolean instead of reading a
     * switch.
     */
    private StringBuilder appendNewDayByStatus(StringBuilder str, boolean isChecked,
                                               String fullName, String sperate){
        if (isChecked){
            if (str.length() > 0){
                str.append(sperate)
                    .append(fullName);
            } else {
                str.append(fullName);
            }
        }
        return str;
    }

    private void initWayPointMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mv_way_point);
        if (mapFragment != null) {
            mapFragment.getExtendedMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // mapViewWayPoint stays null until this callback runs. The dark style is
                    // applied only here, when the map first becomes ready.
                    mapViewWayPoint = googleMap;
                    if (Utilities.isDarkMode()) {
                        mapViewWayPoint.setMapStyle(MapStyleOptions.loadRawResourceStyle(MainActivity.this,
                                R.raw.night_mode_map_style));
                    }
                }
            });
        }
    }

    private void initAddWayPoint() {

        initWayPointMap();

        rlAddWayPoint = findViewById(R.id.rl_add_way_point);
        llAddWayPointPopup = findViewById(R.id.ll_add_way_point_popup);
        tvWayPointDescription = findViewById(R.id.tv_way_point_description);
        tvWayPointClose = findViewById(R.id.tv_way_point_close);
        tvWayPointAdd = findViewById(R.id.tv_way_point_add);
        lvWayPoint = findViewById(R.id.lv_way_points);

        wayPointListAdapter = getWayPointListAdapter();
        lvWayPoint.setAdapter(wayPointListAdapter);
        // The description text stands in for the list while the adapter has no rows.
        lvWayPoint.setEmptyView(tvWayPointDescription);

        tvWayPointClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing restores accessibility behind the popup and runs the route search again,
                // so added points take effect.
                rlAddWayPoint.setVisibility(View.GONE);
                enableAccessibilityForPopUpOrSlideUp();
                searchRoute();
            }
        });
        tvWayPointAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit of five points is checked before the duplicate check. The candidate
                // point is the current camera target, the center of the map.
                if (consolidatedWayPoints.size() >= 5) {
                    showNormalDialog(getString(R.string.more_than_five_way_points_warning));
                } else if (isWayPointExist(mapViewWayPoint.getCameraPosition().target)) {
                    showNormalDialog(getString(R.string.way_point_exist_warning));
                } else {
                    // Captured as final so the async geocode callback uses the map center at the
                    // moment of the tap, not wherever the camera has moved since.
                    final LatLng targetLatLng = mapViewWayPoint.getCameraPosition().target;
                    getAddressFromLatLong(targetLatLng, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A null response adds nothing and shows no message.
                            if (response != null) {
                                try {
                                    // Only the first geocode result is used. An empty or missing
                                    // "results" array throws JSONException and shows the failure
                                    // message instead of adding a point.
                                    String address = new JSONObject(response).getJSONArray("results").getJSONObject(0)
                                            .getString("formatted_address");
                                    Logger.d("test", "formattted address:" + address);

                                    // keep only the part before the first comma
                                    int firstComma = address.indexOf(",");
                                    // With no comma the whole address is kept. Example: "12 Main
                                    // St, Springfield" becomes "12 Main St".
                                    if (firstComma != -1) {
                                        address = address.substring(0, firstComma);
                                    }

                                    // The point is appended before its address is set. The marker
                                    // is drawn at the new last index, so list position and marker
                                    // index match.
                                    consolidatedWayPoints.add(new WayPoints(targetLatLng));
                                    consolidatedWayPoints.get(consolidatedWayPoints.size() - 1).setAddress(address);
                                    drawWayPointMarkerOnWayPointMap(consolidatedWayPoints.size() - 1);

                                    if (wayPointListAdapter != null) {
                                        wayPointListAdapter.notifyDataSetChanged();
                                    }

                                    // After the first successful add, the close button is
                                    // relabelled so closing applies the new points.
                                    tvWayPointClose.setText(getString(R.string.apply));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showFailedByGooglePlace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private boolean isWayPointExist(LatLng latLng) {

        if (consolidatedWayPoints.size() > 0) {
            for (WayPoints wayPoints : consolidatedWayPoints) {

                // Two points count as the same when both latitude and longitude differ by less
                // than 1e-05 degrees (about a metre in latitude).
                if (Math.abs(wayPoints.getLat() - latLng.latitude) < 1e-05
                        && Math.abs(wayPoints.getLog() - latLng.longitude) < 1e-05) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The adapter starts with no rows. The key "tv_way_point_address" fills the text view with
     * that id.
     */
    private WayPointListAdapter getWayPointListAdapter() {
        List<Map<String, String>> data = new ArrayList<>();
        return new WayPointListAdapter(this, data, R.layout.item_way_point,
            new String[]{"tv_way_point_address"}, new int[]{R.id.tv_way_point_address});
    }


    private void initActiveRouteLayout() {
        rlActiveRoute = findViewById(R.id.rl_active_route);
        rlActiveRouteDriveModeIcon = findViewById(R.id.rl_active_route_drive_mode_icon);
        // The drive mode icon is shown when the flag is missing, because the default is true.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_drive_mode", true)) {
            rlActiveRouteDriveModeIcon.setVisibility(View.VISIBLE);
        } else {
            rlActiveRouteDriveModeIcon.setVisibility(View.GONE);
        }
        llActiveRouteBottomBar = findViewById(R.id.ll_active_route_bottom_bar);
        tvActiveRouteTitle = findViewById(R.id.tv_active_route_title);
        tvActiveRouteDuration = findViewById(R.id.tv_active_route_duration);
        tvActiveRouteDistance = findViewById(R.id.tv_active_route_distance);
        tvActiveRouteExit = findViewById(R.id.tv_active_route_exit);
        ivActiveRouteDetails = findViewById(R.id.iv_active_route_details);
        ivActiveRouteIcon = findViewById(R.id.iv_active_route_icon);
        ivActiveRouteDriveMode = findViewById(R.id.iv_active_route_drive_mode);
        ivActiveRouteDriveMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show drive mode
                driveModeShowUpAnimation();
            }
        });
        tvActiveRouteExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit sets currentMode back to 0 before the views are rebuilt for that mode.
                currentMode = 0;
                refreshViewsByMode();
            }
        });
        ivActiveRouteDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While details are shown, the active route views are hidden from accessibility
                // services and the icon takes the primary color. Hiding the details reverses both.
                if (llDetailsOfTrip.getVisibility() == View.GONE) {
                    llDetailsOfTrip.setVisibility(View.VISIBLE);
                    rlActiveRoute.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    disableAccessibilityForPopUpOrSlideUp();
                    ConfigTheme theme = MyApplication.getInstance().configTheme;
                    // One attempt is made to reload a missing theme. If it is still null, the icon
                    // tint is left unchanged. Theme colors must be strings that Color.parseColor
                    // accepts, such as "#RRGGBB".
                    if (theme == null && Utilities.reinitCurrentTheme())
                        theme = MyApplication.getInstance().configTheme;
                    if (theme != null) {
                        String primaryColor = theme.getColor().getPrimaryColor();
                        ivActiveRouteDetails.setColorFilter(Color.parseColor(primaryColor));
                    }
                } else {
                    llDetailsOfTrip.setVisibility(View.GONE);
                    rlActiveRoute.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    enableAccessibilityForPopUpOrSlideUp();
                    ConfigTheme theme = MyApplication.getInstance().configTheme;
                    if (theme == null && Utilities.reinitCurrentTheme())
                        theme = MyApplication.getInstance().configTheme;
                    if (theme != null) {
                        String secondaryBackgroundColor = theme.getColor().getSecondaryBackgroundColor();
                        ivActiveRouteDetails.setColorFilter(Color.parseColor(secondaryBackgroundColor));
                    }
                }

            }
        });
    }


    // group layers and mode switch related methods
    private void initGroupLayersData() {
        String groupLayersFeatureData = TAConfigurations.getConfigurations().getString("group_layers_feature_data", "");
        // 65535 is only the fallback when no index has been stored, and the check below treats it
        // as "no stored index".
        currentGroupLayerIndex = TAConfigurations.getConfigurations().getInt("group_layers_current_index", 65535);
        if (!groupLayersFeatureData.isEmpty()) {
            try {
                // optString turns a nested "groups" object into its JSON text, which is parsed
                // again here. Each value is one GroupLayer keyed by its layer id.
                String strGroups = new JSONObject(groupLayersFeatureData).optString("groups", "");
                if (!strGroups.isEmpty()) {
                    JSONObject jsonGroups = new JSONObject(strGroups);
                    // The final order comes from the sort by getOrder below, not from the order of
                    // these keys.
                    Iterator iterator = jsonGroups.keys();
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    groupLayers.clear();
                    while (iterator.hasNext()) {
                        String layerID = (String) iterator.next();
                        GroupLayer groupLayer = gson.fromJson(String.valueOf(jsonGroups.get(layerID)), GroupLayer.class);
                        // Disabled layers are dropped before sorting, so a stored index points
                        // into the filtered and sorted list. Changing a layer's enabled flag or
                        // order shifts which layer a stored index selects.
                        if (groupLayer.isEnabled()) {
                            groupLayers.add(groupLayer);
                        }
                    }

                    // With no enabled layers, the index and the stored current values are left
                    // untouched.
                    if (groupLayers.size() > 0) {
                        Collections.sort(groupLayers, new Comparator<GroupLayer>() {
                            @Override
                            public int compare(GroupLayer o1, GroupLayer o2) {
                                return o1.getOrder() - o2.getOrder();
                            }
                        });
                        // no valid stored index: fall back to the default group layer, else the first one
                        if (currentGroupLayerIndex == 65535 || currentGroupLayerIndex >= groupLayers.size()) {
                            for (int i = 0; i < groupLayers.size(); i++) {
                                if (groupLayers.get(i).isDefault()) {
                                    currentGroupLayerIndex = i;
                                    break;
                                }
                            }
                            // If no layer is default, the index is still out of range and falls
                            // back to 0. Example: nothing stored (65535), three layers, none
                            // default, gives 0.
                            if (currentGroupLayerIndex >= groupLayers.size())
                                currentGroupLayerIndex = 0;
                            // The index is persisted only when it had to be corrected. A valid
                            // stored index is kept as it is.
                            TAConfigurations.setInt("group_layers_current_index", currentGroupLayerIndex);
                        }
                        // The current layer is stored as JSON with nulls kept. Its layer ids are
                        // stored only when present, otherwise the previous ids value stays.
                        TAConfigurations.setString("group_layers_current_value",
                                gson.toJson(groupLayers.get(currentGroupLayerIndex)));
                        if (groupLayers.get(currentGroupLayerIndex) != null && groupLayers.get(currentGroupLayerIndex).getLayerIds() != null) {
                            TAConfigurations.setString("group_layers_current_layer_ids", groupLayers.get(currentGroupLayerIndex).getLayerIds());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initModeSwitchInDriveMode() {
        RelativeLayout rlModeSwitchInDriveMode = findViewById(R.id.rl_drive_mode_group_layer);
        // Shown only when both flags are true, and both default to false.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_group_layers", false)
                && TAConfigurations.getConfigurations().getBoolean("enable_feature_mode_switch_in_drive_mode", false)) {
            rlModeSwitchInDriveMode.setVisibility(View.VISIBLE);
        } else {
            rlModeSwitchInDriveMode.setVisibility(View.GONE);
        }

        ivDriveModeGroupLayer = findViewById(R.id.iv_drive_mode_group_layer);
        ivDriveModeGroupLayerBackground = findViewById(R.id.iv_drive_mode_group_layer_bg);

        // ivCloseModeSwitch must already be assigned before this method runs. Closing also cancels
        // the pending auto-hide.
        ivCloseModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlModeSwitchPopup.setVisibility(View.GONE);
                if (rlModeSwitchPopup.getHandler() != null)
                    rlModeSwitchPopup.getHandler().removeCallbacks(modeSwitchRunnable);
            }
        });

        rlModeSwitchInDriveMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeSwitchAction();
            }
        });
    }

    private void modeSwitchAction() {
        // Fewer than two layers makes this a no-op, and no popup appears.
        if (groupLayers != null && groupLayers.size() > 1) {
            // Cycles through the layers in sorted order. With three layers: 0, 1, 2, then 0.
            if (currentGroupLayerIndex < groupLayers.size() - 1)
                currentGroupLayerIndex++;
            else
                currentGroupLayerIndex = 0;
            Gson gson = new GsonBuilder().serializeNulls().create();
            TAConfigurations.setInt("group_layers_current_index", currentGroupLayerIndex);
            TAConfigurations.setString("group_layers_current_value",
                    gson.toJson(groupLayers.get(currentGroupLayerIndex)));
            if (groupLayers.get(currentGroupLayerIndex) != null) {

                if (groupLayers.get(currentGroupLayerIndex).getLayerIds() != null)
                    TAConfigurations.setString("group_layers_current_layer_ids",
                            groupLayers.get(currentGroupLayerIndex).getLayerIds());

                if (groupLayers.get(currentGroupLayerIndex).getEnableText() != null) {
                    String enableTextOriginal = groupLayers.get(currentGroupLayerIndex).getEnableText();
                    String enableTextDisplayed = enableTextOriginal;
                    // The label is translated only outside the default language and only when its
                    // lowercase form is a mapping key. Otherwise the raw text is shown.
                    if (!Utilities.isCurrentLanguageDefault() && enableTextOriginal != null
                            && stringMapping.containsKey(enableTextOriginal.toLowerCase())) {
                        enableTextDisplayed = getString(stringMapping.get(enableTextOriginal.toLowerCase()));
                    }
                    tvModeSwitchType.setText(enableTextDisplayed);
                }
            }

            // Layers are set up before markers are filtered, so filtering works on the newly
            // selected layer.
            setupGroupLayers();
            if (TAConfigurations.getConfigurations().getBoolean("enable_feature_overlapped_marker", false))
                checkOverlappedMarkers();
            else
                filterLayers(false);

            rlModeSwitchPopup.setVisibility(View.VISIBLE);
            // The hint text appears only the first time ever, because the flag is persisted.
            if (TAConfigurations.getConfigurations().getBoolean("mode_switch_hint_shown", false))
                tvModeSwitchText.setVisibility(View.GONE);
            else {
                tvModeSwitchText.setVisibility(View.VISIBLE);
                TAConfigurations.setBoolean("mode_switch_hint_shown", true);
            }
            // The popup hides itself after 5000 ms through modeSwitchRunnable.
            rlModeSwitchPopup.getHandler().postDelayed(modeSwitchRunnable, 5000);
        }
    }


}
