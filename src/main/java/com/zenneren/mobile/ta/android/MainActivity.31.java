package com.zenneren.mobile.ta.android;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zenneren.mobile.ta.android.cache.CurrentRoute;
import com.zenneren.mobile.ta.android.json.AddRouteProfileRequest;
import com.zenneren.mobile.ta.android.json.CombineRoute;
import com.zenneren.mobile.ta.android.json.NotificationData;
import com.zenneren.mobile.ta.android.json.Point;
import com.zenneren.mobile.ta.android.json.Polylines;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.List;

/**
 * Main route screen. It lists local and remote routes, opens a route on the map, and shows a
 * detail overlay with alert add-ons.
 */
public class MainActivity extends BaseActivity
        implements TextToSpeech.OnInitListener {
    private My511RouteListAdapter my511RouteListAdapter;

    private ArrayList<CombineRoute> combineRoutes = new ArrayList<>();
    private View rlMy511RouteDetail;
    private LinearLayout llMy511RouteDetailPopup;
    private TextView tvMy511RouteDetailName;
    private TextView tvMy511RouteDetailOrin;
    private TextView tvMy511RouteDetailOrinAddress;
    private TextView tvMy511RouteDetailDestination;
    private TextView tvMy511RouteDetailDestinationAddress;
    private TextView tvMy511RouteDetailTime;
    private TextView tvMy511RouteDetailTimeContent;
    private ImageView ivMy511RouteDetailOrin;
    private ImageView ivMy511RouteDetailDestination;
    private ImageView ivMy511RouteDetailTime;
    private ImageView ivMy511RouteDetailClose;
    private RelativeLayout rlMy511RouteDetailOrin;
    private RelativeLayout rlMy511RouteDetailDestination;
    private RelativeLayout rlMy511RouteDetailTime;

    private LinearLayout llRoutesAddsOn;
    private LinearLayout llRouteAddsOnEmpty;
    private TextView tvRouteAddsOn;
    private TextView tvRouteAddsOnEmptyText;
    private TextView tvRouteAddsOnAddText;
    private ImageView ivRouteAddsOnEmptyIcon;
    private ImageView ivRouteAddsOnAddAlert;
    private ImageView ivRouteAddsOnAddAction;
    private ListView lvRouteAddsOnAlerts;
    private LinearLayout llRouteAddsOnAdd;
    private ListView my511RoutesListView;
    private ScrollView svNoMy511Routes;
    private CombineRoute currentCombineRoute = null;
    private LinearLayout llMy511RouteDetailContent;
    private My511RouteAlertListAdapter my511RouteAlertListAdapter;
    private View myFavoriteView;
    private NotificationData currentNotificationData = null;
    private RelativeLayout rlAddAlerts;

    /**
     * The empty view is set before the adapter, so an empty route list shows svNoMy511Routes as
     * soon as the list is attached.
     */
    private void initRemoteRoutes() {
        my511RoutesListView.setEmptyView(svNoMy511Routes);
        // Fills combineRoutes before the click listener can index into it.
        populateCombineRoutes();
        my511RouteListAdapter = getMy511RouteMenuAdapter();

        my511RoutesListView.setAdapter(my511RouteListAdapter);

        my511RoutesListView
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    // Guards against a position past the end of combineRoutes, which get() would
                    // reject with an exception. A local route wins over a remote one when a
                    // CombineRoute has both.
                    if (position < combineRoutes.size()) {
                        CombineRoute cr = combineRoutes.get(position);
                        if (cr.getLocalRoute() != null) {
                            showLocalRouteOnMap(cr.getLocalRoute());
                        } else if (cr.getRemote511Route() != null) {
                            showRemoteRouteOnMap(cr.getRemote511Route());
                        }
                    }
                }
            });
    }

    /**
     * Applies theme colours, fonts and sizes to the route detail overlay and the add-on panel.
     * Every font comes from assets/fonts/<primaryFontFamily>.ttf, and createFromAsset throws if
     * that file is missing. Sizes use dip units, so they do not follow the system font scale.
     */
    private void setupMy511RouteDetailLayout() {
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme == null) {
            if (!Utilities.reinitCurrentTheme()) {
                return;
            }
        }
        String primaryColor = configTheme.getColor().getPrimaryColor();
        configTheme.getColor().getSecondaryColor();
        String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
        String foregroundColor = configTheme.getColor().getForegroundColor();
        String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
        configTheme.getFont().getSecondaryFontFamily();
        int bodyFontSize = configTheme.getFont().getBodyFontSize();
        configTheme.getFont().getTitleFontSize();
        int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();

        // Each view gets its own GradientDrawable. A drawable holds its own bounds and state, so
        // one instance shared by several views would be drawn with the last view's bounds.
        GradientDrawable shape = new GradientDrawable();
        // Subtracting 0x41000000 lowers only the alpha byte, and only while that byte is at least
        // 0x41. For example, opaque #FF336699 becomes #BE336699 (alpha 190 of 255, about 75%), so
        // the popup frame is a translucent copy of the content background.
        shape.setColor(Color.parseColor(primaryBackgroundColor) - 0x41000000);
        shape.setCornerRadius(Convert.dpToPx(10));
        llMy511RouteDetailPopup.setBackground(shape);

        shape = new GradientDrawable();
        shape.setColor(Color.parseColor(primaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(10));
        llMy511RouteDetailContent.setBackground(shape);

        shape = new GradientDrawable();
        shape.setColor(Color.parseColor(primaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(10));
        llRoutesAddsOn.setBackground(shape);

        shape = new GradientDrawable();
        shape.setColor(Color.parseColor(secondaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(10));
        rlMy511RouteDetailOrin.setBackground(shape);

        shape = new GradientDrawable();
        shape.setColor(Color.parseColor(secondaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(10));
        rlMy511RouteDetailDestination.setBackground(shape);

        shape = new GradientDrawable();
        shape.setColor(Color.parseColor(secondaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(10));
        rlMy511RouteDetailTime.setBackground(shape);

        ivMy511RouteDetailOrin.setColorFilter(Color.parseColor(primaryColor));
        ivMy511RouteDetailDestination.setColorFilter(Color.parseColor(primaryColor));
        ivMy511RouteDetailTime.setColorFilter(Color.parseColor(primaryColor));

        ivMy511RouteDetailClose.setColorFilter(Color.parseColor(foregroundColor));

        tvMy511RouteDetailOrin.setTextColor(Color.parseColor(foregroundColor));
        tvMy511RouteDetailOrin.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvMy511RouteDetailOrin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvMy511RouteDetailDestination.setTextColor(Color.parseColor(foregroundColor));
        tvMy511RouteDetailDestination.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvMy511RouteDetailDestination.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvMy511RouteDetailTime.setTextColor(Color.parseColor(foregroundColor));
        tvMy511RouteDetailTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvMy511RouteDetailTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvMy511RouteDetailName.setTextColor(Color.parseColor(foregroundColor));
        tvMy511RouteDetailName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvMy511RouteDetailName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvMy511RouteDetailOrinAddress.setTextColor(Color.parseColor(foregroundColor));
        tvMy511RouteDetailOrinAddress.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvMy511RouteDetailOrinAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

        tvMy511RouteDetailDestinationAddress.setTextColor(Color.parseColor(foregroundColor));
        tvMy511RouteDetailDestinationAddress.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvMy511RouteDetailDestinationAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

        tvMy511RouteDetailTimeContent.setTextColor(Color.parseColor(foregroundColor));
        tvMy511RouteDetailTimeContent.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvMy511RouteDetailTimeContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

        shape = new GradientDrawable();
        // A stroke with no fill colour draws the empty-state box as a 2dp outline with 6dp corners
        // over the content background.
        shape.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor));
        shape.setCornerRadius(Convert.dpToPx(6));
        llRouteAddsOnEmpty.setBackground(shape);

        tvRouteAddsOn.setTextColor(Color.parseColor(foregroundColor));
        tvRouteAddsOn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvRouteAddsOn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvRouteAddsOnEmptyText.setTextColor(Color.parseColor(foregroundColor));
        tvRouteAddsOnEmptyText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvRouteAddsOnEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvRouteAddsOnAddText.setTextColor(Color.parseColor(foregroundColor));
        tvRouteAddsOnAddText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
        tvRouteAddsOnAddText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        ivRouteAddsOnEmptyIcon.setColorFilter(Color.parseColor(foregroundColor));
        ivRouteAddsOnAddAction.setColorFilter(Color.parseColor(foregroundColor));
    }


    /**
     * Binds every view of the detail overlay and wires its listeners. This must run before
     * setupMy511RouteDetailLayout, which dereferences these fields. The listeners read
     * myFavoriteView and rlAddAlerts only when clicked.
     */
    private void initMy511RouteDetailLayout() {

        rlMy511RouteDetail = findViewById(R.id.rl_my511_route_detail);
        llMy511RouteDetailPopup = (LinearLayout) findViewById(R.id.ll_my511_route_detail_popup);
        llMy511RouteDetailContent = (LinearLayout) findViewById(R.id.ll_my511_route_detail_content);
        llRoutesAddsOn = (LinearLayout) findViewById(R.id.ll_routes_adds_on);
        tvMy511RouteDetailName = (TextView) findViewById(R.id.tv_my511_route_detail_name);
        tvMy511RouteDetailOrin = (TextView) findViewById(R.id.tv_my511_route_detail_orin);
        tvMy511RouteDetailOrinAddress = (TextView) findViewById(R.id.tv_my511_route_detail_orin_address);
        tvMy511RouteDetailDestination = (TextView) findViewById(R.id.tv_my511_route_detail_destination);
        tvMy511RouteDetailDestinationAddress = (TextView) findViewById(R.id.tv_my511_route_detail_destination_address);
        tvMy511RouteDetailTime = (TextView) findViewById(R.id.tv_my511_route_detail_time);
        tvMy511RouteDetailTimeContent = (TextView) findViewById(R.id.tv_my511_route_detail_time_content);
        ivMy511RouteDetailOrin = (ImageView) findViewById(R.id.iv_my511_route_detail_orin);
        ivMy511RouteDetailDestination = (ImageView) findViewById(R.id.iv_my511_route_detail_destination);
        ivMy511RouteDetailTime = (ImageView) findViewById(R.id.iv_my511_route_detail_time);
        ivMy511RouteDetailClose = (ImageView) findViewById(R.id.iv_my511_route_detail_close);
        rlMy511RouteDetailOrin = (RelativeLayout) findViewById(R.id.rl_my511_route_detail_orin);
        rlMy511RouteDetailDestination = (RelativeLayout) findViewById(R.id.rl_my511_route_detail_destination);
        rlMy511RouteDetailTime = (RelativeLayout) findViewById(R.id.rl_my511_route_detail_time);
        llRouteAddsOnEmpty = (LinearLayout) findViewById(R.id.ll_route_adds_on_empty);
        llRouteAddsOnAdd = (LinearLayout) findViewById(R.id.ll_route_adds_on_add);
        tvRouteAddsOn = (TextView) findViewById(R.id.tv_route_adds_on);
        tvRouteAddsOnEmptyText = (TextView) findViewById(R.id.tv_route_adds_on_empty_text);
        tvRouteAddsOnAddText = (TextView) findViewById(R.id.tv_route_adds_on_add_text);
        ivRouteAddsOnEmptyIcon = (ImageView) findViewById(R.id.iv_route_adds_on_empty_icon);
        ivRouteAddsOnAddAlert = (ImageView) findViewById(R.id.iv_route_adds_on_add_alert);
        ivRouteAddsOnAddAction = (ImageView) findViewById(R.id.iv_route_adds_on_add_action);
        lvRouteAddsOnAlerts = (ListView) findViewById(R.id.lv_route_adds_on_alerts);

        my511RouteAlertListAdapter = getMy511RouteAlertListAdapter();
        lvRouteAddsOnAlerts.setAdapter(my511RouteAlertListAdapter);

        ivMy511RouteDetailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlMy511RouteDetail.setVisibility(View.GONE);
                // Returning myFavoriteView to AUTO lets screen readers reach it again once the
                // detail overlay is gone.
                myFavoriteView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                // Rebuilds combineRoutes before notifying the adapter. The adapter is null-checked
                // because it is only created in initRemoteRoutes.
                populateCombineRoutes();
                if (my511RouteListAdapter != null) {
                    my511RouteListAdapter.notifyDataSetChanged();
                }
            }
        });

        llRouteAddsOnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentCombineRoute != null) {
                    // A local route can take alerts directly. A remote route must first be copied
                    // to a local one through the dialog below.
                    if (currentCombineRoute.getLocalRoute() != null) {
                        // Cleared so the add-alert popup is filled for a new alert rather than an
                        // existing one.
                        currentNotificationData = null;
                        rlAddAlerts.setVisibility(View.VISIBLE);
                        // Hides the detail overlay from screen readers so focus stays inside the
                        // add-alert popup shown on top of it.
                        rlMy511RouteDetail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        refreshAddAlertPopupByAlertData();
                    } else if (currentCombineRoute.getRemote511Route() != null) {
                        // The local copy is named routeName-segmentId, so route "Commute" with
                        // segment 42 is looked for and saved as "Commute-42".
                        final String searchingLocalRouteName = currentCombineRoute.getRemote511Route().getRouteName() + "-" + currentCombineRoute.getRemote511Route().getSegmentId();
                        // An existing local copy with that name blocks a second copy. The user
                        // gets a warning instead of a duplicate.
                        if (localRouteExist(searchingLocalRouteName)) {
                            showNormalDialog(getString(R.string.local_copy_route_warning_message, searchingLocalRouteName));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            // The dialog is not cancelable, so it closes only through its buttons.
                            // Cancel has no listener and just dismisses it.
                            builder.setMessage(getString(R.string.copy_route_to_local_message))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            saveRemoteRouteToLocal(searchingLocalRouteName);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel), null);
                            AlertDialog alert = builder.create();

                            alert.show();
                        }
                    }
                }

            }
        });

        ivRouteAddsOnAddAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the local-route path of the empty-state click: start a new alert
                // and keep accessibility focus in the popup.
                currentNotificationData = null;
                rlAddAlerts.setVisibility(View.VISIBLE);
                rlMy511RouteDetail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                refreshAddAlertPopupByAlertData();
            }
        });


    }

    /**
     * Builds an add-route request from the remote route of currentCombineRoute and POSTs it as
     * JSON, passing both callbacks to the request. When there is no current remote route, only the
     * app id, device id and name are sent, and CurrentRoute is left untouched.
     */
    public void addProfileFromRemote(final String routeName, final Response.Listener requestCallback, final Response.ErrorListener errCallback) {

        Logger.i("startroutetag", "a");
        Gson gson = new Gson();
        final AddRouteProfileRequest req = new AddRouteProfileRequest();

        // set up required parameters
        req.setAppId(TAConfigurations.getConfigurations()
            .getInt(APIResource.KEY_APP_ID, 1));
        req.setDeviceId(TAContext.getHashedDeviceID());
        req.setName(routeName);

        LatLng startLatLng;
        LatLng endLatLng;
        if (currentCombineRoute != null && currentCombineRoute.getRemote511Route() != null) {
            ArrayList<String> routePolylines = currentCombineRoute.getRemote511Route().getEncodedPolyline();

            ArrayList<Polylines> polylines = new ArrayList<>();
            List<Point> gpsRoutePoints = null;
            final ArrayList<Point> allGpsPoints = new ArrayList<>();
            Polylines pl = null;
            Point[] points = null;
            // Null or empty polylines are skipped. A Polylines object is added only when its
            // string decodes.
            if (routePolylines != null && !routePolylines.isEmpty()) {
                for (String polyline : routePolylines) {
                    pl = new Polylines();
                    if (polyline != null && !polyline.isEmpty()) {
                        gpsRoutePoints = Utilities.decodeGPSPointsForRoute(polyline);
                        // Copies the decoded list into an array, because setPoints takes an array.
                        points = new Point[gpsRoutePoints.size()];
                        for (int i = 0; i < points.length; i++) {
                            points[i] = gpsRoutePoints.get(i);
                        }
                        // Points from every non-empty polyline are joined in order. The start is
                        // the first point of the first such polyline and the end is the last point
                        // of the last one.
                        allGpsPoints.addAll(gpsRoutePoints);

                        pl.setPoints(points);
                        polylines.add(pl);
                    }
                }
            }

            if (allGpsPoints.size() > 0) {
                Point p = allGpsPoints.get(0);
                startLatLng = new LatLng(p.getLat(), p.getLog());
                p = allGpsPoints.get(allGpsPoints.size() - 1);
                endLatLng = new LatLng(p.getLat(), p.getLog());
                // The same encoded string is sent to the server and cached in CurrentRoute, so
                // both stay identical.
                String encodedOverviewPolylines = Utilities.encodeGPSPointsForOverviewPolyline(allGpsPoints);
                req.setRoutePolyline(encodedOverviewPolylines);
                CurrentRoute.getInstance().setOverviewPolyline(encodedOverviewPolylines);
            } else {
                // With no decoded points the request carries no coordinates or overview polyline,
                // and CurrentRoute keeps its previous overview polyline.
                startLatLng = null;
                endLatLng = null;
            }

            if (startLatLng != null) {
                req.setStartLat(startLatLng.latitude);
                req.setStartLng(startLatLng.longitude);
            }
            if (endLatLng != null) {
                req.setEndLat(endLatLng.latitude);
                req.setEndLng(endLatLng.longitude);
            }
            // These run even when no points were decoded. In that case they store null and clear
            // any start and destination left in CurrentRoute.
            CurrentRoute.getInstance().setStartPoint(startLatLng);
            CurrentRoute.getInstance().setDestinationPoint(endLatLng);
        }

        // Serialized once, so the logged body and the sent body are the same string.
        final String addProfileRequest = gson.toJson(req);
        Logger.i("activateroute", "add_route_profile_request: " + addProfileRequest);
        // The URL is built as base_url + app_identifier + URL_ADD_ROUTE + "?" + KEY_API_KEY + "="
        // + the configured key. Each part falls back to its default when the configuration lacks
        // it.
        ServerDelegate.volleyJsonObjectRequest(Request.Method.POST, TAConfigurations
                .getConfigurations().
                getString("base_url", "http://travel-assist.example/ta_v6/")
                + TAConfigurations.getConfigurations().
                getString("app_identifier", "")
                + APIResource.URL_ADD_ROUTE + "?"
                + APIResource.KEY_API_KEY + "=" + TAConfigurations.getConfigurations()
                .getString(APIResource.KEY_API_KEY, ""),
            addProfileRequest,
            requestCallback,
            errCallback);
    }

}
