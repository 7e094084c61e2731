package com.zenneren.mobile.ta.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.json.OverlappedMarkerData;
import com.zenneren.mobile.ta.android.json.WayPoints;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.json.config.MenuItem;
import com.zenneren.mobile.ta.android.managers.LocationUpdatesService;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen activity, also a TextToSpeech.OnInitListener. Its inner adapters read the activity's
 * lists directly, so getCount and getView always see the current list without any data being
 * handed over.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    /**
     * Lists the markers stacked at one map spot, one row per OverlappedMarkerData. The
     * SimpleAdapter data argument is not used for row content.
     */
    class OverlappedMarkerListAdapter extends SimpleAdapter {

        private LayoutInflater l_Inflater;
        Context mContext;

        public OverlappedMarkerListAdapter(Context context, List<? extends Map<String, ?>> data,
                                           int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            l_Inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of a NullPointerException.
            if (overlappedMarkerDataArrayList != null) {
                return overlappedMarkerDataArrayList.size();
            }

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the state of whatever they last showed. Every image, filter and
            // visibility below must be set on each call, not only when the view is new.
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.item_overlapped_marker, null);
            }

            // Returns the bare inflated row if the list was set to null between getCount and
            // getView.
            if (overlappedMarkerDataArrayList == null) {
                return convertView;
            }

            OverlappedMarkerData overlappedMarkerData = overlappedMarkerDataArrayList.get(position);
            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            String foregroundColor = configTheme.getColor().getForegroundColor();
            configTheme.getColor().getPrimaryColor();
            String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
            String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
            int bodyFontSize = configTheme.getFont().getBodyFontSize();

            LinearLayout llMenu = (LinearLayout) convertView.findViewById(R.id.ll_overlapped_marker);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_overlapped_marker_description);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_overlapped_marker);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_overlapped_marker_next);

            llMenu.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(secondaryBackgroundColor) + 0x33000000));
            tvName.setTextColor(Color.parseColor(foregroundColor));
            tvName.setTypeface(
                    Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
            // Sizes are in sp, so a bodyFontSize of 14 scales with the user's system font setting.
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyFontSize);
            ivNext.setColorFilter(Color.parseColor(secondaryBackgroundColor));

            int resId = MapUtilities.getMarkerIconByLayerID(MainActivity.this, overlappedMarkerData.getLayerID(), overlappedMarkerData.getData());

            String description = "";
            // Label fallback order is "Description", "description", "Name", "name". Each key is
            // tried only while the text is still empty. Data that is not valid JSON leaves the
            // label empty.
            if (overlappedMarkerData.getData() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(overlappedMarkerData.getData());
                    description = jsonObject.optString("Description", "");

                    if (description.isEmpty()) {
                        description = jsonObject.optString("description", "");

                        if (description.isEmpty()) {
                            description = jsonObject.optString("Name", "");

                            if (description.isEmpty()) {
                                description = jsonObject.optString("name", "");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            tvName.setText(Utilities.stripHtml(description));

            // Zero from getMarkerIconByLayerID means no icon was found for the layer, so the image
            // is left as it is.
            if (resId != 0) {
                ivIcon.setImageResource(resId);
            }

            return convertView;
        }
    }

    /**
     * Side menu rows, built from menuItems. A "trigger login" item turns into the signed-in user
     * row.
     */
    class MenuListAdapter extends SimpleAdapter {

        private LayoutInflater l_Inflater;
        Context mContext;

        public MenuListAdapter(Context context, List<? extends Map<String, ?>> data,
                               int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            l_Inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // menuItems is created non-null when the activity is built, so no null check is needed
            // here.
            return menuItems.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.item_menu, null);
            }

            MenuItem menuItem = menuItems.get(position);
            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            String foregroundColor = configTheme.getColor().getForegroundColor();
            String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
            int bodyFontSize = configTheme.getFont().getBodyFontSize();
            String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();


            LinearLayout llMenu = (LinearLayout) convertView.findViewById(R.id.ll_logout);
            TextView tvMenuName = (TextView) convertView.findViewById(R.id.tv_menu_name);
            ImageView ivMenu = (ImageView) convertView.findViewById(R.id.iv_menu);
            ImageView ivBigMenu = (ImageView) convertView.findViewById(R.id.iv_big_icon);
            TextView tvDivider = (TextView) convertView.findViewById(R.id.tv_divider);

            // With the default language the title is shown as is. Otherwise it goes through
            // stringMapping, and the raw title is kept when there is no entry.
            if (Utilities.isCurrentLanguageDefault()) {
                tvMenuName.setText(menuItem.getTitle());
            } else {
                if (menuItem.getTitle() != null && stringMapping.containsKey(menuItem.getTitle())) {
                    tvMenuName.setText(stringMapping.get(menuItem.getTitle()));
                } else {
                    tvMenuName.setText(menuItem.getTitle());
                }
            }

            tvMenuName.setTextColor(Color.parseColor(foregroundColor));
            tvMenuName.setTypeface(
                    Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
            tvMenuName.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyFontSize);

            // Icons are looked up by name in assetsMapping. Unknown or missing names fall back to
            // ic_info on both the small and big image.
            if (menuItem.getIcon() != null && assetsMapping.containsKey(menuItem.getIcon())) {
                int resourceId = assetsMapping.get(menuItem.getIcon());
                ivMenu.setImageResource(resourceId);
                ivBigMenu.setImageResource(resourceId);
            } else {
                ivMenu.setImageResource(R.drawable.ic_info);
                ivBigMenu.setImageResource(R.drawable.ic_info);
            }
            ivMenu.setColorFilter(Color.parseColor(foregroundColor));
            ivBigMenu.setColorFilter(Color.parseColor(foregroundColor));
            tvDivider.setBackgroundColor(Color.parseColor(secondaryBackgroundColor));

            // The user row shows only when the action matches "trigger login", ignoring case, and
            // a token is present. Both branches set all four visibilities so a recycled row cannot
            // keep the other layout.
            if (menuItem.getAction().equalsIgnoreCase("trigger login") &&
                    !(MyApplication.getInstance().getToken().isEmpty())) {
                TextView tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
                TextView tvLogout = (TextView) convertView.findViewById(R.id.tv_logout);
                int titleFontSize = configTheme.getFont().getTitleFontSize();

                llMenu.setVisibility(View.VISIBLE);
                tvMenuName.setVisibility(View.GONE);
                ivMenu.setVisibility(View.GONE);
                tvDivider.setVisibility(View.GONE);

                tvUserName.setText(MyApplication.getInstance().getUserName());
                tvUserName.setTextColor(Color.parseColor(foregroundColor));
                tvUserName.setTypeface(
                        Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
                tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyFontSize);
                tvLogout.setTextColor(Color.parseColor(foregroundColor));
                tvLogout.setTypeface(
                        Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
                tvLogout.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
            } else {
                llMenu.setVisibility(View.GONE);
                tvMenuName.setVisibility(View.VISIBLE);
                ivMenu.setVisibility(View.VISIBLE);
                tvDivider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Rows for the waypoints the user has added. Each row has a numbered marker and a remove
     * button.
     */
    class WayPointListAdapter extends SimpleAdapter {

        private LayoutInflater l_Inflater;
        Context mContext;

        public WayPointListAdapter(Context context, List<? extends Map<String, ?>> data,
                                   int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            l_Inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return consolidatedWayPoints.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.item_way_point, null);
            }

            WayPoints wayPoint = consolidatedWayPoints.get(position);
            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            String foregroundColor = configTheme.getColor().getForegroundColor();
            configTheme.getColor().getPrimaryBackgroundColor();
            configTheme.getColor().getSecondaryBackgroundColor();
            String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
            int bodyFontSize = configTheme.getFont().getBodyFontSize();

            LinearLayout llWayPoint = (LinearLayout) convertView.findViewById(R.id.ll_way_point);
            TextView tvAddress = (TextView) convertView.findViewById(R.id.tv_way_point_address);
            ImageView ivIndex = (ImageView) convertView.findViewById(R.id.iv_way_point_index);
            ImageView ivRemove = (ImageView) convertView.findViewById(R.id.iv_way_point_remove);

            // The marker icon depends on list position. After a removal every later row is
            // renumbered when notifyDataSetChanged runs.
            ivIndex.setImageResource(getWayPointMarkerIcon(position));
            ivIndex.setColorFilter(getResources().getColor((R.color.way_point_marker_color)));
            ivRemove.setColorFilter(Color.parseColor(foregroundColor));
            if (wayPoint.getAddress() != null) {
                tvAddress.setText(wayPoint.getAddress());
            } else {
                tvAddress.setText("");
            }
            tvAddress.setTextColor(Color.parseColor(foregroundColor));
            tvAddress.setTypeface(
                    Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
            tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyFontSize);

            // The position is stored on the view each time it is bound. The click reads it back,
            // so a recycled button acts on the row it shows now.
            ivRemove.setTag(position);
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mPosition = (int) v.getTag();
                    // The bounds check skips removal if the list has already shrunk below the
                    // tagged index, for example after two quick taps.
                    if (mPosition < consolidatedWayPoints.size()) {
                        consolidatedWayPoints.remove(mPosition);
                    }

                    // With no waypoints left, the button text changes to the close label.
                    if (consolidatedWayPoints.size() == 0) {
                        tvWayPointClose.setText(getString(R.string.close));
                    }

                    // Old waypoint markers are cleared before redrawing. Otherwise the removed
                    // waypoint's marker would stay on the map and the numbers would not match the
                    // list.
                    MapUtilities.clearMarkers(
                            MainActivity.this,
                            CurrentMapObjects.getInstance().getWayPointMapWayPointMarkers());
                    drawWayPointMarkers(true);
                    if (wayPointListAdapter != null) {
                        wayPointListAdapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Step-by-step trip instructions, drawn as a vertical timeline from origin to destination.
     */
    class DetailsOfTripListAdapter extends SimpleAdapter {

        private LayoutInflater l_Inflater;
        Context mContext;

        public DetailsOfTripListAdapter(Context context, List<? extends Map<String, ?>> data,
                                        int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            l_Inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The list starts as null, so this gives zero rows until instructions are set.
            if (currentLegsInstructions != null) {
                return currentLegsInstructions.size();
            }

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.item_trip_detail, null);
            }

            if (currentLegsInstructions == null) {
                return convertView;
            }

            String legInstruction = currentLegsInstructions.get(position);
            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            String foregroundColor = configTheme.getColor().getForegroundColor();
            String primaryColor = configTheme.getColor().getPrimaryColor();
            String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
            int bodyFontSize = configTheme.getFont().getBodyFontSize();

            TextView tvInstruction = (TextView) convertView.findViewById(R.id.tv_trip_detail_instruction);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_trip_detail);
            ImageView ivLine = (ImageView) convertView.findViewById(R.id.iv_trip_detail_line);

            // Row 0 is always the origin, the last row is the destination, and rows in between use
            // the tinted middle icon with the connecting line shown. A one-item list shows only
            // the origin. A two-item list shows origin then destination, with no middle row. The
            // filter is set to null on the end rows so a recycled middle row does not keep its
            // tint.
            if (position == 0) {
                ivIcon.setImageResource(R.drawable.ic_route_origin_detail);
                ivIcon.setColorFilter(null);
                ivLine.setVisibility(View.GONE);
            } else if (position < currentLegsInstructions.size() - 1) {
                ivIcon.setImageResource(R.drawable.ic_route_detail);
                ivIcon.setColorFilter(getResources().getColor(R.color.trip_detail_middle_tint_color));
                ivLine.setVisibility(View.VISIBLE);
            } else {
                ivIcon.setImageResource(R.drawable.ic_route_destination_detail);
                ivIcon.setColorFilter(null);
                ivLine.setVisibility(View.GONE);
            }

            tvInstruction.setText(legInstruction);
            tvInstruction.setTextColor(Color.parseColor(foregroundColor));
            tvInstruction.setTypeface(
                    Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
            tvInstruction.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyFontSize);
            ivLine.setColorFilter(Color.parseColor(primaryColor));

            return convertView;
        }
    }

    private ArrayList<MenuItem> menuItems = new ArrayList<>();

    private ArrayList<WayPoints> consolidatedWayPoints = new ArrayList<>();

    private WayPointListAdapter wayPointListAdapter;

    private TextView tvWayPointClose;

    /**
     * Stays null until instructions exist. The trip detail adapter checks for this.
     */
    private ArrayList<String> currentLegsInstructions = null;

    /**
     * Source of the overlapped marker rows. Replacing it needs notifyDataSetChanged on that
     * adapter.
     */
    private ArrayList<OverlappedMarkerData> overlappedMarkerDataArrayList = new ArrayList<>();

    /**
     * Receives location broadcasts from LocationUpdatesService. Broadcasts without a location
     * extra are ignored, so onLocationChangeHandler is only called with a non-null Location.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra(LocationUpdatesService.EXTRA_LOCATION);
            if (location != null) {
                Logger.i("BroadcastReceiver", "lat:" + location.getLatitude() + ",lng:" + location.getLongitude());
                onLocationChangeHandler(location);
            }
        }
    }
}
