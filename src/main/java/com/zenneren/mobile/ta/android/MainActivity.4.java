package com.zenneren.mobile.ta.android;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.widget.SwitchCompat;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.analytics.ClickStreamV2;
import com.zenneren.mobile.ta.android.json.CombineRoute;
import com.zenneren.mobile.ta.android.json.NotificationData;
import com.zenneren.mobile.ta.android.json.NotificationsRequest;
import com.zenneren.mobile.ta.android.json.UpdateNotificationsRequest;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.TimeZone;
import org.json.JSONObject;

/**
 * Holds the traffic-alert form, its repeat-days popup and the trip-details panel. Alerts are
 * created and updated through server requests.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    /**
     * -1 means no route is selected. Save creates a new alert only when this is not -1.
     */
    private int currentRouteId = -1;
    private LinearLayout llAddAlertsPopup;
    private int currentMode = 0;
    private SwitchCompat swAddAlertsActivate;
    private TimePicker tpAddAlerts;
    private LinearLayout llAddAlertsRepeat;
    private SwitchCompat swRepeatMonday;
    private SwitchCompat swRepeatTuesday;
    private SwitchCompat swRepeatWednesday;
    private SwitchCompat swRepeatThursday;
    private SwitchCompat swRepeatFriday;
    private SwitchCompat swRepeatSaturday;
    private SwitchCompat swRepeatSunday;
    private CombineRoute currentCombineRoute = null;
    /**
     * New alerts are appended here after a successful add while the route detail popup is visible.
     * Its size decides between the empty panel and the list panel.
     */
    private ArrayList<NotificationData> currentRouteNotificationData = new ArrayList<>();
    private View rlMy511RouteDetail;
    private LinearLayout llMy511RouteDetailPopup;
    private TextView tvAddAlertsCancel;
    private TextView tvAddAlertsTitle;
    private TextView tvAddAlertsSave;
    private TextView tvAddAlertsDivider;
    private TextView tvAddAlertsRepeat;
    private TextView tvAddAlertsRepeatContent;
    private TextView tvAddAlertsActivate;
    private ImageView ivAddAlertsNext;
    private RelativeLayout rlAddAlertsActivate;
    private LinearLayout llRepeatPopup;
    private TextView tvRepeatTitle;
    private TextView tvRepeatDivider;
    private TextView tvRepeatMonday;
    private TextView tvRepeatTuesday;
    private TextView tvRepeatWednesday;
    private TextView tvRepeatThursday;
    private TextView tvRepeatFriday;
    private TextView tvRepeatSaturday;
    private TextView tvRepeatSunday;
    private ImageView ivRepeatBack;
    private RelativeLayout rlAddAlerts;
    private My511RouteAlertListAdapter my511RouteAlertListAdapter;
    private LinearLayout llRouteAddsOnEmpty;
    private LinearLayout llRouteAddsOnAdd;
    private View myFavoriteView;
    private RelativeLayout rlActiveRoute;
    private ImageView ivActiveRouteDetails;
    /**
     * When non-null, Save updates this alert instead of creating one. The update callback also
     * edits this object in place.
     */
    private NotificationData currentNotificationData = null;
    private ImageView ivDetailsOfTripClose;
    private TextView tvDetailsOfTrip;
    private ListView lvDetailsOfTrip;
    private LinearLayout llDetailsOfTrip;
    private DetailsOfTripListAdapter detailsOfTripListAdapter;

    /**
     * Binds the trip-details panel and its list adapter. Closing the panel restores accessibility
     * to the views below it.
     */
    private void initDetailsOfTrip() {
        llDetailsOfTrip = findViewById(R.id.ll_details_of_trip);
        tvDetailsOfTrip = findViewById(R.id.tv_details_of_trip);
        ivDetailsOfTripClose = findViewById(R.id.iv_details_of_trip_close);
        lvDetailsOfTrip = findViewById(R.id.lv_details_of_trip);
        ivDetailsOfTripClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llDetailsOfTrip.setVisibility(View.GONE);
                enableAccessibilityForPopUpOrSlideUp();
                // The active-route layer gets accessibility back only when it is showing.
                if (rlActiveRoute != null && rlActiveRoute.getVisibility() == View.VISIBLE) {
                    rlActiveRoute.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }

                // Only mode 2 recolours the active-route details icon when the trip details close.
                if (currentMode == 2) {
                    ConfigTheme configTheme = MyApplication.getInstance().configTheme;
                    // If no theme is loaded and reinitialising it fails, the icon keeps its
                    // current tint.
                    if (configTheme == null && !Utilities.reinitCurrentTheme()) {
                        return;
                    }
                    String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
                    ivActiveRouteDetails.setColorFilter(Color.parseColor(secondaryBackgroundColor));
                }
            }
        });
        detailsOfTripListAdapter = getDetailsOfTripListAdapter();
        lvDetailsOfTrip.setAdapter(detailsOfTripListAdapter);
    }

    /**
     * Binds the add/edit alert form and its repeat-days popup, and wires Cancel, Save, Repeat and
     * Back.
     */
    private void initAddAlerts() {
        rlAddAlerts = findViewById(R.id.rl_add_alerts);
        llAddAlertsPopup = findViewById(R.id.ll_add_alerts_popup);
        llAddAlertsRepeat = findViewById(R.id.ll_add_alerts_repeat);
        rlAddAlertsActivate = findViewById(R.id.rl_add_alerts_activate);
        tvAddAlertsCancel = findViewById(R.id.tv_add_alerts_cancel);
        tvAddAlertsTitle = findViewById(R.id.tv_add_alerts_title);
        tvAddAlertsSave = findViewById(R.id.tv_add_alerts_save);
        tvAddAlertsDivider = findViewById(R.id.tv_add_alerts_divider);
        tvAddAlertsRepeat = findViewById(R.id.tv_add_alerts_repeat);
        tvAddAlertsRepeatContent = findViewById(R.id.tv_add_alerts_repeat_content);
        tvAddAlertsActivate = findViewById(R.id.tv_add_alerts_activate);
        ivAddAlertsNext = findViewById(R.id.iv_add_alerts_next);
        swAddAlertsActivate = findViewById(R.id.sw_add_alerts_activate);
        tpAddAlerts = findViewById(R.id.tp_add_alerts);

        llRepeatPopup = findViewById(R.id.ll_repeat_popup);
        tvRepeatTitle = findViewById(R.id.tv_repeat_title);
        tvRepeatDivider = findViewById(R.id.tv_repeat_divider);
        tvRepeatMonday = findViewById(R.id.tv_repeat_monday);
        tvRepeatTuesday = findViewById(R.id.tv_repeat_tuesday);
        tvRepeatWednesday = findViewById(R.id.tv_repeat_wednesday);
        tvRepeatThursday = findViewById(R.id.tv_repeat_thursday);
        tvRepeatFriday = findViewById(R.id.tv_repeat_friday);
        tvRepeatSaturday = findViewById(R.id.tv_repeat_saturday);
        tvRepeatSunday = findViewById(R.id.tv_repeat_sunday);
        swRepeatMonday = findViewById(R.id.sw_repeat_monday);
        swRepeatTuesday = findViewById(R.id.sw_repeat_tuesday);
        swRepeatWednesday = findViewById(R.id.sw_repeat_wednesday);
        swRepeatThursday = findViewById(R.id.sw_repeat_thursday);
        swRepeatFriday = findViewById(R.id.sw_repeat_friday);
        swRepeatSaturday = findViewById(R.id.sw_repeat_saturday);
        swRepeatSunday = findViewById(R.id.sw_repeat_sunday);
        ivRepeatBack = findViewById(R.id.iv_repeat_back);

        tvAddAlertsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accessibility goes back to the first visible layer underneath: route detail,
                // then favourites, otherwise the general restore.
                rlAddAlerts.setVisibility(View.GONE);
                if (rlMy511RouteDetail != null && rlMy511RouteDetail.getVisibility() == View.VISIBLE) {
                    rlMy511RouteDetail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else if (myFavoriteView != null && myFavoriteView.getVisibility() == View.VISIBLE) {
                    myFavoriteView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    enableAccessibilityForPopUpOrSlideUp();
                }
            }
        });

        tvAddAlertsSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accessibility is handed back before the request is sent, but the popup is hidden
                // only in the success callbacks. On failure the form stays open over a layer that
                // screen readers can reach again.
                if (rlMy511RouteDetail != null && rlMy511RouteDetail.getVisibility() == View.VISIBLE) {
                    rlMy511RouteDetail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else if (myFavoriteView != null && myFavoriteView.getVisibility() == View.VISIBLE) {
                    myFavoriteView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    enableAccessibilityForPopUpOrSlideUp();
                }
                // An existing alert takes precedence: if one is being edited, Save always updates
                // it, even when currentRouteId is also set. A new alert is created only when
                // nothing is being edited and a route id was set.
                if (currentNotificationData != null) {
                    updateAdvanceMonitor(swAddAlertsActivate.isChecked(), currentNotificationData.getRouteId(), currentNotificationData.getAdvMonId());
                } else if (currentRouteId != -1) {
                    addTrafficAlert(currentRouteId);
                }
            }
        });

        llAddAlertsRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llRepeatPopup.setVisibility(View.VISIBLE);
                // While the repeat popup is open, the add-alerts form and its children are hidden
                // from accessibility services. Going back restores them.
                llAddAlertsPopup.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        });

        ivRepeatBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llRepeatPopup.setVisibility(View.GONE);
                // This builds the visible summary from the same switches, in Monday-to-Sunday
                // order with ", " as separator. The request bodies use numeric codes instead.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder = appendNewDay(stringBuilder, swRepeatMonday, getString(R.string.mon), ", ");
                stringBuilder = appendNewDay(stringBuilder, swRepeatTuesday, getString(R.string.tue), ", ");
                stringBuilder = appendNewDay(stringBuilder, swRepeatWednesday, getString(R.string.wed), ", ");
                stringBuilder = appendNewDay(stringBuilder, swRepeatThursday, getString(R.string.thu), ", ");
                stringBuilder = appendNewDay(stringBuilder, swRepeatFriday, getString(R.string.fri), ", ");
                stringBuilder = appendNewDay(stringBuilder, swRepeatSaturday, getString(R.string.sat), ", ");
                stringBuilder = appendNewDay(stringBuilder, swRepeatSunday, getString(R.string.sun), ", ");
                String defaultInfo = stringBuilder.toString();
                tvAddAlertsRepeatContent.setText(defaultInfo);
                llAddAlertsPopup.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        });
    }

    /**
     * Builds a create-alert request from the form's time, active switch and repeat days and POSTs
     * it. On success the form closes, alerts are reloaded and, when route detail is showing, a
     * local record is appended. Both outcomes end in a dialog.
     */
    private void addTrafficAlert(int routeId) {
        try {
            Gson gson = new Gson();
            NotificationsRequest notificationsRequest = new NotificationsRequest();
            notificationsRequest.setDeviceId(TAContext.getHashedDeviceID());
            notificationsRequest.setRouteId(routeId);
            // TimePicker.getCurrentHour() is 0 to 23 whatever the display mode, so this is always
            // 24-hour and zero-padded. For example, 7 h 5 min becomes "07:05" and 18 h 30 min
            // becomes "18:30".
            notificationsRequest.setDepartureTime(String.format("%02d", tpAddAlerts.getCurrentHour()) + ":" + String.format("%02d", tpAddAlerts.getCurrentMinute()));
            notificationsRequest.setActive(swAddAlertsActivate.isChecked());
            StringBuilder stringBuilder = new StringBuilder();
            // Days are coded Monday = 1 through Sunday = 7, in that order, with "," passed as
            // separator. The same codes are built for the update request and for the local
            // NotificationData, so all three must change together.
            stringBuilder = appendNewDay(stringBuilder, swRepeatMonday, "1", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatTuesday, "2", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatWednesday, "3", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatThursday, "4", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatFriday, "5", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatSaturday, "6", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatSunday, "7", ",");
            String daysOfWeek = stringBuilder.toString();
            notificationsRequest.setDaysOfWeek(daysOfWeek);
            // The departure time carries no zone, so the device's default zone ID, such as
            // "America/Toronto", is sent with it.
            notificationsRequest.setTimezone(TimeZone.getDefault().getID());
            ClickStreamV2.logEvent("Advanced Monitoring - [Create...]", "Value:", notificationsRequest.toString());
            String request = gson.toJson(notificationsRequest);
            // When a key is missing from the configuration, the URL falls back to the given base
            // URL and to empty strings for the app identifier and the api key.
            String url = TAConfigurations.getConfigurations().getString("base_url", "http://api.traffic-alerts.example/ta_v6/") +
                    TAConfigurations.getConfigurations().getString("app_identifier", "") +
                    APIResource.URL_ADD_ADVANCE_MONITOR +
                    "?" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");
            ServerDelegate.volleyJsonObjectRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A reload from the server is started first. The local list below is still
                    // patched so the new entry shows at once.
                    loadNotificationFromServer();
                    Logger.d("addAdvanceMonitor", "response=" + response.toString());
                    if (rlAddAlerts != null) {
                        rlAddAlerts.setVisibility(View.GONE);
                    }
                    // The local route-detail list is patched only while that popup is showing.
                    // Otherwise the refresh started above is the only source of the new alert. The
                    // picker and switches are read again here, when the response arrives, not when
                    // the request was built.
                    if (llMy511RouteDetailPopup.getVisibility() == View.VISIBLE) {
                        if (currentCombineRoute != null && currentCombineRoute.getLocalRoute() != null) {
                            NotificationData notificationData = new NotificationData();
                            notificationData.setDeviceId(TAContext.getHashedDeviceID());
                            notificationData.setRouteId(currentCombineRoute.getLocalRoute().getId());
                            notificationData.setDepartureTime(String.format("%02d", tpAddAlerts.getCurrentHour()) + ":" + String.format("%02d", tpAddAlerts.getCurrentMinute()));
                            notificationData.setActive(swAddAlertsActivate.isChecked());
                            if (response != null) {
                                // A response without "advmon_id" gives 0. With a null response the
                                // id is left at its default.
                                notificationData.setAdvMonId(response.optInt("advmon_id", 0));
                            }

                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder = appendNewDay(stringBuilder, swRepeatMonday, "1", ",");
                            stringBuilder = appendNewDay(stringBuilder, swRepeatTuesday, "2", ",");
                            stringBuilder = appendNewDay(stringBuilder, swRepeatWednesday, "3", ",");
                            stringBuilder = appendNewDay(stringBuilder, swRepeatThursday, "4", ",");
                            stringBuilder = appendNewDay(stringBuilder, swRepeatFriday, "5", ",");
                            stringBuilder = appendNewDay(stringBuilder, swRepeatSaturday, "6", ",");
                            stringBuilder = appendNewDay(stringBuilder, swRepeatSunday, "7", ",");
                            String daysOfWeek = stringBuilder.toString();
                            notificationData.setDaysOfWeek(daysOfWeek);

                            // The record is appended only when the current route has a local
                            // route.
                            currentRouteNotificationData.add(notificationData);
                        }
                        if (my511RouteAlertListAdapter != null) {
                            my511RouteAlertListAdapter.notifyDataSetChanged();
                        }
                        // This is checked after the possible append, so a first successful add
                        // switches from the empty panel to the list.
                        if (currentRouteNotificationData.size() == 0) {
                            llRouteAddsOnEmpty.setVisibility(View.VISIBLE);
                            llRouteAddsOnAdd.setVisibility(View.GONE);
                        } else {
                            llRouteAddsOnEmpty.setVisibility(View.GONE);
                            llRouteAddsOnAdd.setVisibility(View.VISIBLE);
                        }
                    }
                    showNormalDialog(getString(R.string.traffic_alert_added_successfully));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.d("addAdvanceMonitor", "error=" + error.toString());
                    showNormalDialog(getString(R.string.traffic_alert_added_failed));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the form's current values as a PUT for an existing alert. On success the same values
     * are copied into currentNotificationData and the form is closed.
     */
    private void updateAdvanceMonitor(boolean isActivate, int routeId, int advMonId) {
        try {
            Gson gson = new Gson();
            UpdateNotificationsRequest updateNotificationsRequest = new UpdateNotificationsRequest();
            updateNotificationsRequest.setActive(isActivate);
            updateNotificationsRequest.setAdvMonId(advMonId);
            updateNotificationsRequest.setDeviceId(TAContext.getHashedDeviceID());
            // The app id falls back to 1 when it is not configured.
            updateNotificationsRequest.setAppId(TAConfigurations.getConfigurations().getInt(APIResource.KEY_APP_ID, 1));
            updateNotificationsRequest.setRouteId(routeId);
            updateNotificationsRequest.setDepartureTime(String.format("%02d", tpAddAlerts.getCurrentHour()) + ":" + String.format("%02d", tpAddAlerts.getCurrentMinute()));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder = appendNewDay(stringBuilder, swRepeatMonday, "1", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatTuesday, "2", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatWednesday, "3", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatThursday, "4", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatFriday, "5", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatSaturday, "6", ",");
            stringBuilder = appendNewDay(stringBuilder, swRepeatSunday, "7", ",");
            String daysOfWeek = stringBuilder.toString();
            updateNotificationsRequest.setDaysOfWeek(daysOfWeek);
            updateNotificationsRequest.setTimezone(TimeZone.getDefault().getID());
            ClickStreamV2.logEvent("Advanced Monitoring - [Create...]", "Value:", updateNotificationsRequest.toString());
            String request = gson.toJson(updateNotificationsRequest);
            String url = TAConfigurations.getConfigurations().getString("base_url", "http://api.traffic-alerts.example/ta_v6/") +
                    TAConfigurations.getConfigurations().getString("app_identifier", "") +
                    APIResource.URL_UPDATE_ADVANCE_MONITOR +
                    "?" + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations().getString(APIResource.KEY_API_KEY, "");

            // The alert is identified by advMonId. The route id and device id are sent with it.
            ServerDelegate.volleyJsonObjectRequest(Request.Method.PUT, url, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.d("updateAdvanceMonitor", "response=" + response.toString());
                    // The object is changed in place and the adapter is notified, so the list
                    // shows the new time, days and state without a reload.
                    if (currentNotificationData != null) {
                        currentNotificationData.setDepartureTime(String.format("%02d", tpAddAlerts.getCurrentHour()) + ":" + String.format("%02d", tpAddAlerts.getCurrentMinute()));
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder = appendNewDay(stringBuilder, swRepeatMonday, "1", ",");
                        stringBuilder = appendNewDay(stringBuilder, swRepeatTuesday, "2", ",");
                        stringBuilder = appendNewDay(stringBuilder, swRepeatWednesday, "3", ",");
                        stringBuilder = appendNewDay(stringBuilder, swRepeatThursday, "4", ",");
                        stringBuilder = appendNewDay(stringBuilder, swRepeatFriday, "5", ",");
                        stringBuilder = appendNewDay(stringBuilder, swRepeatSaturday, "6", ",");
                        stringBuilder = appendNewDay(stringBuilder, swRepeatSunday, "7", ",");
                        String daysOfWeek = stringBuilder.toString();
                        currentNotificationData.setDaysOfWeek(daysOfWeek);
                        currentNotificationData.setActive(swAddAlertsActivate.isChecked());
                        if (my511RouteAlertListAdapter != null) {
                            my511RouteAlertListAdapter.notifyDataSetChanged();
                        }
                    }
                    if (rlAddAlerts != null) {
                        rlAddAlerts.setVisibility(View.GONE);
                    }
                    showNormalDialog(getString(R.string.update_alert_successfully));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.d("updateAdvanceMonitor", "error=" + error.toString());
                    showNormalDialog(getString(R.string.failed_update_alert));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
