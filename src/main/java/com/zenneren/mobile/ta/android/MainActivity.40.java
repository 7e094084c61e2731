package com.zenneren.mobile.ta.android;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.toolbox.StringRequest;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.json.Address;
import com.zenneren.mobile.ta.android.json.DestinationProfile;
import com.zenneren.mobile.ta.android.json.RouteProfile;
import com.zenneren.mobile.ta.android.json.Routes;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseActivity implements
        TextToSpeech.OnInitListener {
    /**
     * This adapter shows the horizontal route cards. It reads routes and selectedRouteIndex from
     * the activity, so it must be notified whenever either of them changes.
     */
    public class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.RouteViewHolder> {

        public class RouteViewHolder extends RecyclerView.ViewHolder {
            LinearLayout llRoute;
            LinearLayout llRouteDetail;
            ImageView ivRouteDetail;
            TextView tvRouteDetail;
            TextView tvDistance;
            ImageView ivSaveRoute;
            LinearLayout llStartRoute;
            ImageView ivStartRoute;
            TextView tvStartRoute;
            LinearLayout llRouteContent;
            TextView tvRouteName;
            TextView tvDuration;
            TextView tvRouteDelay;

            public RouteViewHolder(View itemView) {
                super(itemView);
                llRoute = itemView.findViewById(R.id.ll_route);
                tvDistance = itemView.findViewById(R.id.tv_distance);
                ivSaveRoute = itemView.findViewById(R.id.iv_save_route);
                llStartRoute = itemView.findViewById(R.id.ll_start_route);
                ivStartRoute = itemView.findViewById(R.id.iv_start_route);
                tvStartRoute = itemView.findViewById(R.id.tv_start_route);
                llRouteContent = itemView.findViewById(R.id.ll_route_content);
                tvRouteDelay = itemView.findViewById(R.id.tv_route_delay);
                tvRouteName = itemView.findViewById(R.id.tv_route_name);
                tvDuration = itemView.findViewById(R.id.tv_duration);
                llRouteDetail = itemView.findViewById(R.id.ll_route_detail);
                ivRouteDetail = itemView.findViewById(R.id.iv_route_detail);
                tvRouteDetail = itemView.findViewById(R.id.tv_route_detail);
            }
        }

        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new RouteViewHolder(getLayoutInflater().inflate(R.layout.item_recycler_view_horizontal_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RouteViewHolder holder, int position) {
            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            // Colours and fonts all come from the theme, so if the theme cannot be rebuilt the row
            // is left unbound.
            if (configTheme == null) {
                boolean isReinitDone = Utilities.reinitCurrentTheme();
                if (!isReinitDone) {
                    return;
                }
            }
            String foregroundColor = configTheme.getColor().getForegroundColor();
            String primaryColor = configTheme.getColor().getPrimaryColor();
            configTheme.getColor().getSecondaryColor();
            String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
            String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();

            String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
            configTheme.getFont().getSecondaryFontFamily();
            int bodyFontSize = configTheme.getFont().getBodyFontSize();
            configTheme.getFont().getTitleFontSize();
            int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();

            Routes route = routes.get(position);
            // The metric flag is read twice with the same default (true) so the number and the
            // unit always agree. Locale.CANADA fixes the decimal point, so 12.345 km is shown as
            // "12.35 km".
            double distance = TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true) ?
                    route.getLengthKM() : route.getLengthMI();
            String distanceText = String.format(Locale.CANADA, "%.2f", distance) +
                    (TAConfigurations.getConfigurations().getBoolean("metric_system_enabled", true) ? " km" : " mi");
            holder.tvDistance.setText(distanceText);

            GradientDrawable bgShape1 = new GradientDrawable();
            // Color.parseColor throws IllegalArgumentException for a theme colour string it cannot
            // parse, so theme values must be valid colour strings.
            bgShape1.setColor(Color.parseColor(primaryColor));
            bgShape1.setCornerRadius(Convert.dpToPx(6));

            GradientDrawable bgShape2 = new GradientDrawable();
            bgShape2.setColor(Color.parseColor(primaryBackgroundColor));
            bgShape2.setCornerRadius(Convert.dpToPx(6));

            GradientDrawable bgShape3 = new GradientDrawable();
            bgShape3.setColor(Color.parseColor(secondaryBackgroundColor));
            bgShape3.setCornerRadius(Convert.dpToPx(6));

            GradientDrawable bgShape4 = new GradientDrawable();
            bgShape4.setColor(Color.parseColor(primaryBackgroundColor));
            // The start button is outlined with a 2dp stroke in the primary colour over the
            // primary background.
            bgShape4.setStroke(Convert.dpToPx(2), Color.parseColor(primaryColor));
            bgShape4.setCornerRadius(Convert.dpToPx(6));

            holder.llStartRoute.setBackground(bgShape4);
            holder.ivStartRoute.setColorFilter(Color.parseColor(primaryColor));

            holder.tvStartRoute.setTextColor(Color.parseColor(primaryColor));
            // Fonts load from assets by family name. A family of "Roboto" reads
            // "fonts/Roboto.ttf", and a missing file makes createFromAsset throw.
            holder.tvStartRoute.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"),
                    Typeface.BOLD);
            holder.tvStartRoute.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

            holder.tvRouteDelay.setTextColor(Color.parseColor(primaryBackgroundColor));
            holder.tvRouteDelay.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
            holder.tvRouteDelay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

            holder.tvRouteName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"),
                    Typeface.BOLD);
            holder.tvRouteName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

            holder.tvDuration.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"),
                    Typeface.BOLD);
            holder.tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

            holder.tvDistance.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"),
                    Typeface.BOLD);
            holder.tvDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

            holder.tvRouteDetail.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"),
                    Typeface.BOLD);
            holder.tvRouteDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);

            if (route.isSaved()) {
                holder.ivSaveRoute.setImageResource(R.drawable.ic_saved);
                holder.ivSaveRoute.setColorFilter(getResources().getColor(R.color.saved_icon_color));
            } else {
                holder.ivSaveRoute.setImageResource(R.drawable.btn_save_route);
                holder.ivSaveRoute.clearColorFilter();
            }

            // Route labels count from 1, so position 0 is shown as route 1.
            holder.tvRouteName.setText(getString(R.string.route_with_index, (position + 1)));
            holder.tvDuration.setText(getRemainingTime(route.getTravelTimeMins()));

            // Despite its name, diffSeconds is in minutes: total travel minutes minus the
            // no-traffic minutes. For example, 30 and 27 give 3, which is red above the red
            // threshold (default 5), yellow above the green threshold (default 1), and green
            // otherwise. Both comparisons are strict, so exactly 5 is yellow and exactly 1 is
            // green.
            int diffSeconds = route.getTravelTimeMins() -
                    route.getTravelTimeMinsNoTraffic();
            int noDelayLessThanMinsGreen = TAConfigurations.getConfigurations().getInt("no_delay_less_than_mins_green", 1);
            int heavyTrafficLargerThanMinsRed = TAConfigurations.getConfigurations().getInt("heavy_traffic_larger_than_mins_red", 5);
            int routeDelayBackgroundColor =
                    diffSeconds > heavyTrafficLargerThanMinsRed ? getResources().getColor(R.color.route_red) :
                            ( diffSeconds > noDelayLessThanMinsGreen ? getResources().getColor(R.color.route_yellow) :
                                    getResources().getColor(R.color.route_green));

            GradientDrawable routeDelayDrawable = new GradientDrawable();
            routeDelayDrawable.setColor(routeDelayBackgroundColor);
            routeDelayDrawable.setCornerRadius(Convert.dpToPx(6));

            holder.tvRouteDelay.setBackground(routeDelayDrawable);

            // The label follows different cut-offs from the colour: 0 or less reads as no delay, 1
            // uses the singular string, and 2 or more shows the count. So a 1-minute delay shows
            // "1 min" on a green badge.
            if (diffSeconds > 0) {
                if (diffSeconds > 1) {
                    holder.tvRouteDelay.setText(getString(R.string.mins_with_number, diffSeconds));
                } else {
                    holder.tvRouteDelay.setText(getString(R.string.one_min));
                }
            } else {
                holder.tvRouteDelay.setText(getString(R.string.no_delay));
            }

            // Only the selected card shows the start button and the delay badge. Its colours are
            // swapped: text uses the background colour on a primary-colour card.
            if (position == selectedRouteIndex) {
                holder.llRouteContent.setBackground(bgShape1);
                holder.llStartRoute.setVisibility(View.VISIBLE);
                holder.tvRouteDelay.setVisibility(View.VISIBLE);
                holder.tvRouteName.setTextColor(Color.parseColor(primaryBackgroundColor));
                holder.tvDuration.setTextColor(Color.parseColor(primaryBackgroundColor));
                holder.tvDistance.setTextColor(Color.parseColor(primaryBackgroundColor));
                holder.tvRouteDetail.setTextColor(Color.parseColor(primaryColor));
                holder.ivRouteDetail.setColorFilter(Color.parseColor(primaryColor));
                holder.llRouteDetail.setBackground(bgShape2);
            } else {
                holder.llRouteContent.setBackground(bgShape2);
                holder.llStartRoute.setVisibility(View.GONE);
                holder.tvRouteDelay.setVisibility(View.GONE);
                holder.tvRouteName.setTextColor(Color.parseColor(foregroundColor));
                holder.tvDuration.setTextColor(Color.parseColor(foregroundColor));
                holder.tvDistance.setTextColor(Color.parseColor(foregroundColor));
                holder.tvRouteDetail.setTextColor(Color.parseColor(primaryBackgroundColor));
                holder.ivRouteDetail.setColorFilter(Color.parseColor(primaryBackgroundColor));
                holder.llRouteDetail.setBackground(bgShape3);
            }

            // The position is stored in the tag rather than captured, because holders are
            // recycled. The listener reads whatever row the view was last bound to, and each bind
            // overwrites the tag.
            holder.llRouteContent.setTag(position);
            holder.llRouteContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    // Selection changes the styling of two cards (the old one and the new one), so
                    // the whole list is rebound rather than only this item.
                    if (position != selectedRouteIndex) {
                        selectedRouteIndex = position;
                        if (recyclerViewHorizontalListAdapter != null) {
                            recyclerViewHorizontalListAdapter.notifyDataSetChanged();
                        }
                        showSelectedRoute();
                    }
                }
            });

            holder.llStartRoute.setTag(position);
            holder.llStartRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    // The routes list may have been replaced or shortened since this card was
                    // bound, so the stored position is checked before it is used.
                    if (routes == null || position >= routes.size()) {
                        return;
                    }

                    activateRouteFromSearchRoutes();
                }
            });

            holder.ivSaveRoute.setTag(position);
            holder.ivSaveRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();

                    // When the route is not selected, the first tap on the save icon only selects
                    // it and returns. The popup for naming the route opens on a later tap, and
                    // only if the route is not yet saved. Tapping a saved route does nothing.
                    if (position != selectedRouteIndex) {
                        selectedRouteIndex = position;
                        if (recyclerViewHorizontalListAdapter != null) {
                            recyclerViewHorizontalListAdapter.notifyDataSetChanged();
                        }
                        showSelectedRoute();
                        return;
                    }
                    if (routes == null || position >= routes.size()) {
                        return;
                    }

                    Routes route = routes.get(position);
                    if (!route.isSaved()) {
                        // The name field is cleared and focused each time the popup opens, and the
                        // views underneath stop taking accessibility focus while it is shown.
                        rlAddRoute.setVisibility(View.VISIBLE);
                        etAddRoute.setText("");
                        etAddRoute.requestFocus();

                        disableAccessibilityForPopUpOrSlideUp();
                    }
                }
            });

            holder.llRouteDetail.setTag(position);
            holder.llRouteDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    // As with the save icon, tapping the detail button on an unselected route only
                    // selects that route. Once the route is selected, the same button opens or
                    // closes the trip details panel.
                    if (position != selectedRouteIndex) {
                        selectedRouteIndex = position;
                        if (recyclerViewHorizontalListAdapter != null) {
                            recyclerViewHorizontalListAdapter.notifyDataSetChanged();
                        }
                        showSelectedRoute();
                        return;
                    }

                    // Accessibility is toggled with the panel, so the views underneath stay
                    // reachable only while the panel is closed. The details list is refreshed on
                    // opening because it may still hold a previously selected route.
                    if (llDetailsOfTrip.getVisibility() == View.VISIBLE) {
                        llDetailsOfTrip.setVisibility(View.GONE);
                        enableAccessibilityForPopUpOrSlideUp();

                    } else {
                        llDetailsOfTrip.setVisibility(View.VISIBLE);
                        disableAccessibilityForPopUpOrSlideUp();
                        if (detailsOfTripListAdapter != null) {
                            detailsOfTripListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // At most three route cards are shown. With five routes only indices 0 to 2 appear;
            // with none the list is empty.
            if (routes == null) {
                return 0;
            }
            if (routes.size() < 3) {
                return routes.size();
            }
            return 3;
        }
    }

    /**
     * The row count and the row contents both come from the favourite routes cache, not from the
     * data passed to SimpleAdapter. Both must keep reading the same list, or getView can index
     * past its end.
     */
    class SavedRoutesListAdapter extends SimpleAdapter {
        private LayoutInflater layoutInflater;
        Context mContext;

        public SavedRoutesListAdapter(Context context,
                                      List<? extends Map<String, ?>> data, int resource, String[] from,
                                      int[] to) {
            super(context, data, resource, from, to);
            this.mContext = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CurrentFavouriteLists
                    .getInstance()
                    .getFavouriteRoutes()
                    .size();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final RouteProfile routeProfile = CurrentFavouriteLists
                    .getInstance()
                    .getFavouriteRoutes()
                    .get(position);

            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            String foregroundColor = configTheme.getColor().getForegroundColor();
            String primaryColor = configTheme.getColor().getPrimaryColor();
            String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
            String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
            int bodyFontSize = configTheme.getFont().getBodyFontSize();
            configTheme.getColor().getSecondaryBackgroundColor();

            // A new row is inflated only when no recycled view is passed in. Every field is set
            // again below so a reused row keeps nothing from its previous item.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_search_list, null);
            }

            LinearLayout llSearchList = view.findViewById(R.id.ll_search_list);
            TextView tvAddress = view.findViewById(R.id.tv_address);
            ImageView ivType = view.findViewById(R.id.iv_type);

            llSearchList.setBackgroundColor(Color.parseColor(primaryBackgroundColor));
            tvAddress.setText(routeProfile.getName());
            tvAddress.setTextColor(Color.parseColor(foregroundColor));
            tvAddress.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
            tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

            ivType.setImageResource(R.drawable.ic_saved_large);
            ivType.setColorFilter(Color.parseColor(primaryColor));

            return view;
        }

    }

    /**
     * Like the saved routes adapter, this one sizes and fills its rows from the cache's recently
     * searched destinations. The constructor data only satisfies SimpleAdapter.
     */
    class RecentSearchListAdapter extends SimpleAdapter {
        private LayoutInflater layoutInflater;
        Context mContext;

        public RecentSearchListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mContext = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CurrentFavouriteLists
                    .getInstance()
                    .getRecentlySearchedDestinations()
                    .size();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final DestinationProfile recentSearch = CurrentFavouriteLists
                    .getInstance()
                    .getRecentlySearchedDestinations()
                    .get(position);

            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            String foregroundColor = configTheme.getColor().getForegroundColor();
            String primaryColor = configTheme.getColor().getPrimaryColor();
            String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
            String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
            int bodyFontSize = configTheme.getFont().getBodyFontSize();

            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_search_list, null);
            }

            LinearLayout llSearchList = view.findViewById(R.id.ll_search_list);
            TextView tvAddress = view.findViewById(R.id.tv_address);
            ImageView ivType = view.findViewById(R.id.iv_type);

            llSearchList.setBackgroundColor(Color.parseColor(primaryBackgroundColor));
            tvAddress.setText(recentSearch.getAddress());
            tvAddress.setTextColor(Color.parseColor(foregroundColor));
            tvAddress.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
            tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
            ivType.setImageResource(R.drawable.ic_recent_large);
            ivType.setColorFilter(Color.parseColor(primaryColor));

            return view;
        }

    }

    /**
     * The rows mirror autoCompleteResultList, so that list must be changed only where this adapter
     * is notified afterwards.
     */
    class AutoCompleteListAdapter extends SimpleAdapter {
        private LayoutInflater layoutInflater;
        Context mContext;

        public AutoCompleteListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mContext = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return autoCompleteResultList.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final Address address = autoCompleteResultList.get(position);

            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            String foregroundColor = configTheme.getColor().getForegroundColor();
            String primaryColor = configTheme.getColor().getPrimaryColor();
            String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
            String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
            int bodyFontSize = configTheme.getFont().getBodyFontSize();
            configTheme.getColor().getSecondaryBackgroundColor();

            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_search_list, null);
            }

            LinearLayout llSearchList = view.findViewById(R.id.ll_search_list);
            TextView tvAddress = view.findViewById(R.id.tv_address);
            ImageView ivType = view.findViewById(R.id.iv_type);

            llSearchList.setBackgroundColor(Color.parseColor(primaryBackgroundColor));
            tvAddress.setText(address.getAddress());
            tvAddress.setTextColor(Color.parseColor(foregroundColor));
            tvAddress.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
            tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

            ivType.setImageResource(R.drawable.ic_destination_large);
            ivType.setColorFilter(Color.parseColor(primaryColor));

            return view;
        }
    }

    /**
     * Every row is the empty layout and getItem always returns null, so this adapter only drives
     * the filter. It never shows or hands out addresses itself.
     */
    class PlacesAutoCompleteAdapter extends ArrayAdapter<Address>
            implements Filterable {
        private ArrayList<Address> resultList;
        private FragmentActivity context;

        public PlacesAutoCompleteAdapter(FragmentActivity context,
                                         int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
            resultList = new ArrayList<Address>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = context.getLayoutInflater().inflate(R.layout.item_empty, null);
            }

            return view;
        }

        @Override
        public int getCount() {
            if (resultList == null) {
                return 0;
            }
            return resultList.size();
        }

        @Override
        public Address getItem(int position) {
            return null;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();

                    if (constraint != null) {
                        getAutocompleteResult(constraint.toString());
                    }

                    filterResults.values = resultList;
                    filterResults.count = 0;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    if (constraint == null) {
                        Log.e("filter", "constraint is null");
                        if (autocompleteStringRequest != null) {
                            autocompleteStringRequest.cancel();
                            autocompleteStringRequest = null;
                        }
                        clearAutoCompleteList();
                    } else {
                        Log.e("filter", "constraint:" + constraint.toString());
                    }
                }
            };

            return filter;
        }
    }

    private LinearLayout llDetailsOfTrip;

    private DetailsOfTripListAdapter detailsOfTripListAdapter;

    private ArrayList<Routes> routes;
    private RecyclerViewHorizontalListAdapter recyclerViewHorizontalListAdapter;
    /**
     * The first route is selected by default. The value is an index into routes and is compared
     * with card positions.
     */
    private int selectedRouteIndex = 0;

    private ArrayList<Address> autoCompleteResultList = new ArrayList<>();
    /**
     * This holds null when no autocomplete request is outstanding.
     */
    private StringRequest autocompleteStringRequest = null;

    private RelativeLayout rlAddRoute;
    private EditText etAddRoute;
}
