package com.zenneren.mobile.ta.android;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.json.CombineRoute;
import com.zenneren.mobile.ta.android.json.NotificationData;
import com.zenneren.mobile.ta.android.json.Remote511Route;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the user's saved routes in a list, with a status colour for each route's delay, and lets
 * the user remove a route or manage its alerts. The TextToSpeech.OnInitListener interface makes
 * this activity the callback for speech engine initialisation.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    private RelativeLayout rlProgressBar;
    private RelativeLayout rlAddAlerts;
    private TextView tvProgress;

    private NotificationData currentNotificationData;
    private ArrayList<NotificationData> currentRouteNotificationData = new ArrayList<>();

    private My511RouteListAdapter my511RouteListAdapter;

    private View.OnClickListener unFavRouteClickListener = null;
    private View.OnClickListener showMy511RouteDetailClickListener = null;

    /**
     * Position of the most recent remove tap. The confirm dialog and the network callback read
     * this field again rather than keeping their own copy, so it always reflects the latest tap.
     */
    private int unFavRoutePosition = 0;

    private ArrayList<CombineRoute> combineRoutes = new ArrayList<>();

    /**
     * List Adapter to handle My 511 Route List
     */
    class My511RouteListAdapter extends SimpleAdapter {

        private LayoutInflater l_Inflater;

        /**
         * getResources().getColor(int) is deprecated, and SimpleAdapter is used here with raw map
         * types.
         */
        @SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are read from combineRoutes by position, but getCount is inherited from
            // SimpleAdapter and follows the data list given to the constructor. That list must
            // stay at least as long as combineRoutes, or some routes are never shown.
            CombineRoute route = combineRoutes.get(position);
            Remote511Route remote511Route = route.getRemote511Route();
            RouteProfile localRoute = route.getLocalRoute();
            View view = convertView;
            if (convertView == null) {
                // Inflating with a null root ignores the layout_ attributes on the item's root
                // view.
                view = l_Inflater.inflate(R.layout.layout_my_511_route_list_item, null);
            }
            ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            TextView tvNoTrafficTime = (TextView) view.findViewById(R.id.tv_no_traffic_time);
            TextView tvDelayTime = (TextView) view.findViewById(R.id.tv_delay_time);
            ImageView ivFav = (ImageView) view.findViewById(R.id.iv_fav);
            ImageView ivShowRouteDetail = (ImageView) view.findViewById(R.id.iv_show_route_detail);
            ImageView ivAlert = (ImageView) view.findViewById(R.id.iv_alert);
            RelativeLayout rlRouteStatus = (RelativeLayout) view.findViewById(R.id.rl_route_status);
            LinearLayout llRouteItem = (LinearLayout) view.findViewById(R.id.ll_route_item);

            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            // With no theme, rows keep their layout defaults. A recycled row keeps whatever
            // styling was applied to it earlier.
            if (configTheme != null) {
                String foregroundColor = configTheme.getColor().getForegroundColor();
                String backgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
                String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
                int bodyFontSize = configTheme.getFont().getBodyFontSize();
                tvTitle.setTextColor(Color.parseColor(foregroundColor));
                tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
                tvDistance.setTextColor(Color.parseColor(foregroundColor));
                tvDistance.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
                tvDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
                tvNoTrafficTime.setTextColor(Color.parseColor(foregroundColor));
                tvNoTrafficTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
                tvNoTrafficTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
                // The delay text gets no theme colour because the status colour below always sets
                // it.
                tvDelayTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
                tvDelayTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
                ivFav.setColorFilter(Color.parseColor(foregroundColor));
                ivShowRouteDetail.setColorFilter(Color.parseColor(foregroundColor));
                llRouteItem.setBackgroundColor(Color.parseColor(backgroundColor));
            }

            // The position is carried in the view's tag. A recycled row gets a new tag on every
            // bind, so the shared listener acts on the row's current position.
            ivShowRouteDetail.setTag(position);
            // One listener instance is created on first bind and reused for every row. It finds
            // its row only through the tag.
            if (showMy511RouteDetailClickListener == null) {
                showMy511RouteDetailClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        // The tag can be stale if routes were removed after this row was bound.
                        if (position < combineRoutes.size()) {
                            showMy511RouteDetail(position);
                        }
                    }
                };
            }
            ivShowRouteDetail.setOnClickListener(showMy511RouteDetailClickListener);

            ivFav.setTag(position);
            if (unFavRouteClickListener == null) {
                unFavRouteClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unFavRoutePosition = (int) view.getTag();
                        if (unFavRoutePosition < combineRoutes.size()) {
                            String msg = "";
                            // A remote route is checked first, so an entry with both a remote and
                            // a local route is treated as remote.
                            final CombineRoute nowRoute = combineRoutes.get(unFavRoutePosition);
                            if (nowRoute.getRemote511Route() != null) {
                                msg = getString(R.string.remove_favorite_route_from_list, nowRoute.getRemote511Route().getRouteName());
                            } else if (nowRoute.getLocalRoute() != null) {
                                int count = CurrentFavouriteLists.getInstance().notificationsCountSetToRoute(nowRoute.getLocalRoute().getId());
                                if (count > 0) {
                                    // For local routes, the message also says how many
                                    // notifications are attached to the route. This text is
                                    // prepended to the usual removal text.
                                    msg = getString(R.string.remove_favorite_notifications_associated_message, count)
                                            + " " + getString(R.string.remove_favorite_route_from_list, nowRoute.getLocalRoute().getName());
                                } else {
                                    msg = getString(R.string.remove_favorite_route_from_list, nowRoute.getLocalRoute().getName());
                                }
                            } else {
                                // With neither route present, the name is left empty and
                                // confirming does nothing.
                                msg = getString(R.string.remove_favorite_route_from_list, "");
                            }
                            showDialog("", msg, Html.fromHtml(getString(R.string.yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The list may have changed while the dialog was open, so the
                                    // bounds are checked again before indexing.
                                    if (unFavRoutePosition < combineRoutes.size()) {
                                        final CombineRoute nowRoute = combineRoutes.get(unFavRoutePosition);
                                        if (nowRoute.getRemote511Route() != null) {
                                            String webUrl = TAConfigurations.getConfigurations().getString(
                                                    "web_url", "");
                                            // The stored base URL is given a trailing "/" and
                                            // written back, so later joins with relative API paths
                                            // do not run the segments together.
                                            if (webUrl != null && !webUrl.endsWith("/")) {
                                                webUrl += "/";
                                                TAConfigurations.setString("web_url", webUrl);
                                            }
                                            String url = webUrl + TAConfigurations.getConfigurations()
                                                    .getString("delete_user_route_url",
                                                            "api/my511/DeleteUserRoute");
                                            // The server deletes by segment id, not by the list
                                            // position.
                                            url += "?segmentID=" + nowRoute.getRemote511Route().getSegmentId();
                                            if (tvProgress != null)
                                                tvProgress.setText(getString(R.string.deleting));
                                            rlProgressBar.setVisibility(View.VISIBLE);

                                            // The progress overlay set above stays up until one of
                                            // the two callbacks hides it.
                                            ServerDelegate.delMy511RouteRequest(url, "", new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // The row is removed only after the server reports
                                                    // success. On error, the list stays as it was.
                                                    if (unFavRoutePosition < combineRoutes.size()) {
                                                        final CombineRoute nowRoute = combineRoutes.get(unFavRoutePosition);
                                                        if (nowRoute.getRemote511Route() != null) {
                                                            final String routeName = nowRoute.getRemote511Route().getRouteName();
                                                            showNormalDialog(getString(R.string.remove_route_successfully, routeName));
                                                        }
                                                        combineRoutes.remove(unFavRoutePosition);
                                                    }
                                                    // The list is redrawn even if the position no longer
                                                    // fits the list.
                                                    my511RouteListAdapter.notifyDataSetInvalidated();
                                                    rlProgressBar.setVisibility(View.GONE);
                                                }

                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    rlProgressBar.setVisibility(View.GONE);
                                                    errorHandler(error);
                                                }
                                            });
                                        } else if (nowRoute.getLocalRoute() != null) {
                                            // Local routes are removed through deleteLocalRoute,
                                            // with no progress overlay shown from here.
                                            deleteLocalRoute(nowRoute.getLocalRoute().getId());
                                        }
                                    }
                                }
                            }, Html.fromHtml(getString(R.string.no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                        }
                    }
                };
            }
            ivFav.setOnClickListener(unFavRouteClickListener);

            // A remote route takes precedence over a local one when an entry has both.
            if (remote511Route != null) {
                ivLogo.setImageResource(R.drawable.ic_web511);
                ivLogo.setColorFilter(getResources().getColor(R.color.web_icon_color));

                tvTitle.setText(remote511Route.getRouteName());
                String totalDistance = "";
                if (TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true)) {
                    // Only lengths above 1000 m are shown in km, with two decimals. For example,
                    // 2500 gives "2.50 km", and exactly 1000 gives "1000 m". The fixed locale
                    // keeps "." as the decimal separator whatever the device locale is.
                    if (remote511Route.getLengthMeters() > 1000) {
                        totalDistance = String.format(Locale.CANADA, "%.2f km", remote511Route.getLengthMeters() / 1000.0);
                    } else {
                        totalDistance = String.valueOf(remote511Route.getLengthMeters()) + " m";
                    }
                } else {
                    if (remote511Route.getLengthMeters() > 1000) {
                        // For example, 3219 m / 1609.34 gives "2.00 mi". Lengths of 1000 m or less
                        // are still shown in metres when metric is off.
                        double miles = remote511Route.getLengthMeters() / 1609.34f;
                        totalDistance = String.format(Locale.US, "%.2f mi", miles);
                    } else {
                        totalDistance = String.valueOf(remote511Route.getLengthMeters()) + " m";
                    }
                }
                tvDistance.setText(totalDistance);

                // A route without an ETA is shown as having no delay, in green, with the time view
                // hidden.
                if (remote511Route.getRouteETA() == null) {
                    tvNoTrafficTime.setText("");
                    tvNoTrafficTime.setVisibility(View.GONE);
                    tvDelayTime.setText(getString(R.string.no_delay));
                    tvDelayTime.setTextColor(getResources().getColor(R.color.route_green));
                    rlRouteStatus.setBackgroundResource(R.drawable.left_round_corner_green_bg);
                } else {
                    getETAString(remote511Route.getRouteETA().getTravelTimeMinsNoTraffic());
                    String estimatedTimeOfArrival = getETAString(remote511Route.getRouteETA().getTravelTimeMins());
                    // The delay is the travel time with traffic minus the travel time without
                    // traffic. It is graded against two configurable thresholds: above heavy
                    // (default 5) is red, above noStatusClear (default 1) is yellow, and anything
                    // else is green. For example, 40 vs 32 gives 8, which is red; 35 vs 32 gives
                    // 3, which is yellow; 33 vs 32 gives 1, which is green with "1 min"-style
                    // delay text.
                    int minutes = remote511Route.getRouteETA().getTravelTimeMins() - remote511Route.getRouteETA().getTravelTimeMinsNoTraffic();
                    tvNoTrafficTime.setText(estimatedTimeOfArrival);
                    tvNoTrafficTime.setVisibility(View.VISIBLE);
                    int noStatusClear = TAConfigurations.getConfigurations().getInt("no_delay_less_than_mins_green", 1);
                    int heavyTraffic = TAConfigurations.getConfigurations().getInt("heavy_traffic_larger_than_mins_red", 5);
                    if (minutes > heavyTraffic) {
                        tvDelayTime.setText(getString(R.string.delay_with_time, minutes));
                        tvDelayTime.setTextColor(getResources().getColor(R.color.route_red));
                        rlRouteStatus.setBackgroundResource(R.drawable.left_round_corner_red_bg);
                    } else if (minutes > noStatusClear) {
                        tvDelayTime.setText(getString(R.string.delay_with_time, minutes));
                        tvDelayTime.setTextColor(getResources().getColor(R.color.route_yellow));
                        rlRouteStatus.setBackgroundResource(R.drawable.left_round_corner_yellow_bg);
                    } else {
                        // The "no delay" text is used only for exactly zero. Small and negative
                        // differences still use the delay text.
                        if (minutes == 0) {
                            tvDelayTime.setText(getString(R.string.no_delay));
                        } else {
                            tvDelayTime.setText(getString(R.string.delay_with_time, minutes));
                        }
                        tvDelayTime.setTextColor(getResources().getColor(R.color.route_green));
                        rlRouteStatus.setBackgroundResource(R.drawable.left_round_corner_green_bg);
                    }
                }
                // Notification alerts are looked up only for local routes, so the alert icon stays
                // hidden for remote routes.
                ivAlert.setVisibility(View.GONE);
            } else if (localRoute != null) {
                ivLogo.setImageResource(R.drawable.ic_mobile511);
                ivLogo.setColorFilter(getResources().getColor(R.color.mobile_icon_color));

                tvTitle.setText(localRoute.getName());
                tvDistance.setText(localRoute.getTotalDistance());
                if (localRoute.getRouteETA() == null) {
                    tvNoTrafficTime.setText("");
                    tvNoTrafficTime.setVisibility(View.GONE);
                    tvDelayTime.setText(getString(R.string.no_delay));
                    tvDelayTime.setTextColor(getResources().getColor(R.color.route_green));
                    rlRouteStatus.setBackgroundResource(R.drawable.left_round_corner_green_bg);
                } else {
                    getETAString(localRoute.getRouteETA().getTravelTimeMinsNoTraffic());
                    String estimatedTimeOfArrival = getETAString(localRoute.getRouteETA().getTravelTimeMins());
                    // Same delay rule and thresholds as for remote routes above.
                    int minutes = localRoute.getRouteETA().getTravelTimeMins() - localRoute.getRouteETA().getTravelTimeMinsNoTraffic();
                    tvNoTrafficTime.setText(estimatedTimeOfArrival);
                    tvNoTrafficTime.setVisibility(View.VISIBLE);
                    int noStatusClear = TAConfigurations.getConfigurations().getInt("no_delay_less_than_mins_green", 1);
                    int heavyTraffic = TAConfigurations.getConfigurations().getInt("heavy_traffic_larger_than_mins_red", 5);
                    if (minutes > heavyTraffic) {
                        tvDelayTime.setText(getString(R.string.delay_with_time, minutes));
                        tvDelayTime.setTextColor(getResources().getColor(R.color.route_red));
                        rlRouteStatus.setBackgroundResource(R.drawable.left_round_corner_red_bg);
                    } else if (minutes > noStatusClear) {
                        tvDelayTime.setText(getString(R.string.delay_with_time, minutes));
                        tvDelayTime.setTextColor(getResources().getColor(R.color.route_yellow));
                        rlRouteStatus.setBackgroundResource(R.drawable.left_round_corner_yellow_bg);
                    } else {
                        if (minutes == 0) {
                            tvDelayTime.setText(getString(R.string.no_delay));
                        } else {
                            tvDelayTime.setText(getString(R.string.delay_with_time, minutes));
                        }
                        tvDelayTime.setTextColor(getResources().getColor(R.color.route_green));
                        rlRouteStatus.setBackgroundResource(R.drawable.left_round_corner_green_bg);
                    }
                }
                // The alert icon is shown when at least one notification is set on this local
                // route.
                if (CurrentFavouriteLists.getInstance().notificationSetToRouteExist(localRoute.getId())) {
                    ivAlert.setVisibility(View.VISIBLE);
                } else {
                    ivAlert.setVisibility(View.GONE);
                }
            }
            return view;
        }

        public My511RouteListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            l_Inflater = LayoutInflater.from(context);
        }
    }

    /**
     * List Adapter to handle Alert Details.
     */
    class My511RouteAlertListAdapter extends SimpleAdapter {
        /**
         * Rows are drawn from currentRouteNotificationData. The data list passed to SimpleAdapter
         * affects neither the row count nor the row content.
         */
        Context mContext;

        private LayoutInflater l_Inflater;

        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NotificationData nowData = currentRouteNotificationData.get(position);

            View view = convertView;
            if (convertView == null) {
                view = l_Inflater.inflate(R.layout.item_route_adds_on_alert, null);
            }
            ImageView ivAlertStatus = (ImageView) view.findViewById(R.id.iv_alert_status);
            TextView tvAlertTime = (TextView) view.findViewById(R.id.tv_alert_time);
            TextView tvAlertDays = (TextView) view.findViewById(R.id.tv_alert_days);
            ImageView ivAlertDelete = (ImageView) view.findViewById(R.id.iv_alert_delete);
            LinearLayout llAlert = (LinearLayout) view.findViewById(R.id.ll_alert);

            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            if (configTheme != null) {
                String foregroundColor = configTheme.getColor().getForegroundColor();
                String backgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
                String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
                int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();
                tvAlertTime.setTextColor(Color.parseColor(foregroundColor));
                tvAlertTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
                tvAlertTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);
                tvAlertDays.setTextColor(Color.parseColor(foregroundColor));
                tvAlertDays.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
                tvAlertDays.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);
                ivAlertDelete.setColorFilter(Color.parseColor(foregroundColor));

                // Each bind creates a new drawable, so rows never share mutable drawable state.
                // The corner radius is 6 dp, converted to pixels.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor(backgroundColor));
                gradientDrawable.setCornerRadius(Convert.dpToPx(6));
                llAlert.setBackground(gradientDrawable);
            }

            // An alert's icon colour shows whether it is active. Both branches set the colour, so
            // recycled rows never keep a stale one.
            if (nowData.isActive()) {
                ivAlertStatus.setColorFilter(getResources().getColor(R.color.route_detail_alert_on));
            } else {
                ivAlertStatus.setColorFilter(getResources().getColor(R.color.route_detail_alert_off));
            }
            String departureTime = nowData.getDepartureTime();
            tvAlertTime.setText(departureTime);
            //Re-init the days
            String dayName = nowData.getDaysOfWeek();
            if (dayName != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // daysOfWeek is matched by the digits 1 to 7, which map to Monday through Sunday.
                // Output is always in Monday-first order, whatever the order of the digits. For
                // example, "731" gives Mon, Wed, Sun. Repeated digits add nothing, and a string
                // with no digits gives empty text.
                appendNewDayByStatus(stringBuilder, dayName.contains("1"), getString(R.string.mon), ", ");
                appendNewDayByStatus(stringBuilder, dayName.contains("2"), getString(R.string.tue), ", ");
                appendNewDayByStatus(stringBuilder, dayName.contains("3"), getString(R.string.wed), ", ");
                appendNewDayByStatus(stringBuilder, dayName.contains("4"), getString(R.string.thu), ", ");
                appendNewDayByStatus(stringBuilder, dayName.contains("5"), getString(R.string.fri), ", ");
                appendNewDayByStatus(stringBuilder, dayName.contains("6"), getString(R.string.sat), ", ");
                appendNewDayByStatus(stringBuilder, dayName.contains("7"), getString(R.string.sun), ", ");

                tvAlertDays.setText(stringBuilder.toString());
            } else {
                tvAlertDays.setText("");
            }

            ivAlertDelete.setTag(position);
            // Unlike in the route list, each bind attaches a new listener. The tag still supplies
            // the position.
            ivAlertDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    if (position < currentRouteNotificationData.size()) {
                        // The selected alert is stored before the call because later steps read
                        // currentNotificationData. refreshAddAlertPopupByAlertData takes no
                        // arguments and depends on it.
                        currentNotificationData = currentRouteNotificationData.get(position);
                        deleteAdvMonitor(currentNotificationData.getAdvMonId());
                    }
                }
            });
            llAlert.setTag(position);
            llAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    if (position < currentRouteNotificationData.size()) {
                        currentNotificationData = currentRouteNotificationData.get(position);
                        // The add-alert panel is shown first, then filled from the selected alert.
                        rlAddAlerts.setVisibility(View.VISIBLE);
                        refreshAddAlertPopupByAlertData();
                    }
                }
            });

            return view;
        }

        @Override
        public int getCount() {
            // Overridden so the row count always matches currentRouteNotificationData, which
            // getView indexes.
            return currentRouteNotificationData.size();
        }

        public My511RouteAlertListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            l_Inflater = LayoutInflater.from(context);
        }
    }

    public class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.RouteViewHolder> {

        Context context;
        public RecyclerViewHorizontalListAdapter(Context context){
            this.context = context;
        }


        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching lets the item's layout_ attributes
            // apply. RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route, parent, false);
            RouteViewHolder routeViewHolder = new RouteViewHolder(v);
            return routeViewHolder;
        }
    }
}
