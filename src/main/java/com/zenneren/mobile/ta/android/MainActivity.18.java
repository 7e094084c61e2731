package com.zenneren.mobile.ta.android;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.TileOverlay;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.Utilities;

/**
 * Map screen activity. The methods here style its widgets from MyApplication's configTheme and
 * manage the traffic and road-condition layer toggles and legends.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    private GoogleMap mapView;

    private ImageView ivLogo;

    private TextView tvProgress;

    private LinearLayout llAddWayPointPopup;
    private ImageView ivTriangleRight;
    private TextView tvWayPointDescription;
    private TextView tvWayPointClose;
    private TextView tvWayPointAdd;

    private SwitchCompat trafficToggleButton;
    private SwitchCompat roadConditionsToggleButton;

    private LinearLayout legendTrafficLayout;
    private LinearLayout legendRoadConditionLayout;

    private LinearLayout llActiveRouteBottomBar;
    private TextView tvActiveRouteTitle;
    private TextView tvActiveRouteDuration;
    private TextView tvActiveRouteDistance;
    private TextView tvActiveRouteExit;
    private ImageView ivActiveRouteDetails;
    private ImageView ivActiveRouteIcon;
    private ImageView ivActiveRouteDriveMode;

    private ImageView ivLayerControllerBackground;
    private ImageView ivDriveModeBackground;
    private ImageView ivFavBackground;

    private ScrollView svSearchList;
    private ListView lvAutoComplete;

    private LinearLayout llSavedRoutes;
    private ListView lvSavedRoutes;
    private TextView tvSavedRoutesTitle;

    private LinearLayout llRecent;
    private ListView lvRecent;
    private TextView tvRecentTitle;
    private TextView tvEmptySearchHistory;

    private ImageView ivLayerController;
    private ImageView ivDriveMode;
    private ImageView ivFav;

    private ImageView ivLocateMeBg;

    private LinearProgressIndicator lpiMovingProgress;

    private TileOverlay trafficTileOverlay;
    private TileOverlay roadConditionTileOverlay;

    /**
     * Styles the add-waypoint popup: rounded panel, Close outlined in the foreground color, Add
     * outlined and coloured in the primary color. Returns with nothing styled when there is no
     * theme and it cannot be reinitialised.
     */
    private void setupAddWayPoint() {
        ConfigTheme theme = MyApplication.getInstance().configTheme;
        if (theme == null && !Utilities.reinitCurrentTheme()) return;

        String primaryColor = theme.getColor().getPrimaryColor();
        String secondaryColor = theme.getColor().getSecondaryColor();
        String primaryBackgroundColor = theme.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = theme.getColor().getSecondaryBackgroundColor();
        String foregroundColor = theme.getColor().getForegroundColor();

        String primaryFont = theme.getFont().getPrimaryFontFamily();
        String secondaryFont = theme.getFont().getSecondaryFontFamily();
        int bodyFontSize = theme.getFont().getBodyFontSize();
        int titleFontSize = theme.getFont().getTitleFontSize();
        int footNoteFontSize = theme.getFont().getFootnoteFontSize();

        GradientDrawable shape = new GradientDrawable();
        // Theme color strings must be accepted by Color.parseColor, which throws
        // IllegalArgumentException for an unknown format.
        shape.setColor(Color.parseColor(primaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(10));
        llAddWayPointPopup.setBackground(shape);

        tvWayPointDescription.setTextColor(Color.parseColor(foregroundColor));
        // Requires assets/fonts/<primaryFont>.ttf to exist, or createFromAsset throws. Sizes are
        // set in dp, so they do not follow the system font scale.
        tvWayPointDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"));
        tvWayPointDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        GradientDrawable bgExit = new GradientDrawable();
        bgExit.setStroke(Convert.dpToPx(2), Color.parseColor(foregroundColor));
        bgExit.setCornerRadius(Convert.dpToPx(6));
        tvWayPointClose.setBackground(bgExit);
        tvWayPointClose.setTextColor(Color.parseColor(foregroundColor));
        tvWayPointClose.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"));
        tvWayPointClose.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        GradientDrawable bgAdd = new GradientDrawable();
        bgAdd.setStroke(Convert.dpToPx(2), Color.parseColor(primaryColor));
        bgAdd.setCornerRadius(Convert.dpToPx(6));
        tvWayPointAdd.setBackground(bgAdd);
        tvWayPointAdd.setTextColor(Color.parseColor(primaryColor));
        tvWayPointAdd.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"));
        tvWayPointAdd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);
    }

    /**
     * Styles the active-route bottom bar. Same early return as setupAddWayPoint when no theme is
     * available.
     */
    private void setupActiveRouteLayout() {
        ConfigTheme theme = MyApplication.getInstance().configTheme;
        if (theme == null && !Utilities.reinitCurrentTheme()) return;

        String primaryColor = theme.getColor().getPrimaryColor();
        String secondaryColor = theme.getColor().getSecondaryColor();
        String primaryBackgroundColor = theme.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = theme.getColor().getSecondaryBackgroundColor();
        String foregroundColor = theme.getColor().getForegroundColor();

        String primaryFont = theme.getFont().getPrimaryFontFamily();
        String secondaryFont = theme.getFont().getSecondaryFontFamily();
        int bodyFontSize = theme.getFont().getBodyFontSize();
        int titleFontSize = theme.getFont().getTitleFontSize();
        int footNoteFontSize = theme.getFont().getFootnoteFontSize();

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor(primaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(10));
        llActiveRouteBottomBar.setBackground(shape);

        tvActiveRouteTitle.setTextColor(Color.parseColor(foregroundColor));
        tvActiveRouteTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.BOLD);
        tvActiveRouteTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);

        tvActiveRouteDuration.setTextColor(Color.parseColor(foregroundColor));
        tvActiveRouteDuration.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"));
        tvActiveRouteDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvActiveRouteDistance.setTextColor(Color.parseColor(foregroundColor));
        tvActiveRouteDistance.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"));
        tvActiveRouteDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        GradientDrawable bgExit = new GradientDrawable();
        // The exit outline comes from the app's R.color.exit_button resource, not the theme. This
        // method never sets the exit text color.
        bgExit.setStroke(Convert.dpToPx(2), getResources().getColor(R.color.exit_button));
        bgExit.setCornerRadius(Convert.dpToPx(10));
        tvActiveRouteExit.setBackground(bgExit);
        tvActiveRouteExit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.BOLD);
        tvActiveRouteExit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        ivActiveRouteDetails.setColorFilter(Color.parseColor(secondaryBackgroundColor));
        ivActiveRouteIcon.setColorFilter(Color.parseColor(primaryColor));
        ivActiveRouteDriveMode.setColorFilter(Color.parseColor(primaryColor));
    }

    /**
     * Applies the theme to this screen's widgets, then runs each panel's own setup and finally
     * filterLayers(true). With no theme and no successful reinit, nothing is styled and none of
     * those setups run.
     */
    @Override
    protected void setupWidgets() {
        ConfigTheme theme = MyApplication.getInstance().configTheme;

        if (theme == null && !Utilities.reinitCurrentTheme()) return;

        String primaryColor = theme.getColor().getPrimaryColor();
        String secondaryColor = theme.getColor().getSecondaryColor();
        String tertiaryColor = theme.getColor().getTertiaryColor();
        String primaryBackgroundColor = theme.getColor().getPrimaryBackgroundColor();
        String secondaryBackgroundColor = theme.getColor().getSecondaryBackgroundColor();
        String foregroundColor = theme.getColor().getForegroundColor();
        String mapLogoForegroundColor = theme.getColor().getMapLogoForegroundColor();

        String primaryFont = theme.getFont().getPrimaryFontFamily();
        String secondaryFont = theme.getFont().getSecondaryFontFamily();
        int bodyFontSize = theme.getFont().getBodyFontSize();
        int titleFontSize = theme.getFont().getTitleFontSize();
        int footNoteFontSize = theme.getFont().getFootnoteFontSize();

        tvProgress.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.BOLD);
        tvProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        // A null map-logo color still tints the logo with the tertiary color. Only the exact
        // string "#000001" leaves it untinted.
        if (mapLogoForegroundColor == null || !mapLogoForegroundColor.equals("#000001"))
            ivLogo.setColorFilter(Color.parseColor(tertiaryColor));

        // The color filter stays on the ImageView when its drawable is swapped, so this can follow
        // the tint.
        if (Utilities.isDarkMode())
            ivLogo.setImageResource(R.drawable.map_logo_dark);
        else
            ivLogo.setImageResource(R.drawable.ic_logo);

        // The progress bar is styled only when present. It falls back to the secondary color when
        // the theme has no moving-progress color.
        if (lpiMovingProgress != null) {
            String movingProgressColor = theme.getColor().getMovingProgressColor();
            if (movingProgressColor != null)
                lpiMovingProgress.setIndicatorColor(Color.parseColor(theme.getColor().getMovingProgressColor()));
            else
                lpiMovingProgress.setIndicatorColor(Color.parseColor(secondaryColor));
        }

        // subtracting from the alpha byte makes the opaque background translucent
        GradientDrawable shape = new GradientDrawable();
        // 939524096 is 0x38000000, so an opaque 0xFF alpha becomes 0xC7. This assumes the parsed
        // alpha is at least 0x38; a smaller one wraps around instead of going lower.
        shape.setColor(Color.parseColor(primaryBackgroundColor) - 939524096);
        shape.setCornerRadius(Convert.dpToPx(10));
        svSearchList.setBackground(shape);

        shape = new GradientDrawable();
        shape.setColor(Color.parseColor(primaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(6));
        lvAutoComplete.setBackground(shape);

        shape = new GradientDrawable();
        shape.setColor(Color.parseColor(primaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(6));
        llSavedRoutes.setBackground(shape);

        shape = new GradientDrawable();
        shape.setColor(Color.parseColor(primaryBackgroundColor));
        shape.setCornerRadius(Convert.dpToPx(6));
        llRecent.setBackground(shape);

        int dividerColor = Color.parseColor(secondaryBackgroundColor);
        lvAutoComplete.setDivider(new ColorDrawable(dividerColor));
        lvSavedRoutes.setDivider(new ColorDrawable(dividerColor));
        lvRecent.setDivider(new ColorDrawable(dividerColor));
        lvAutoComplete.setDividerHeight(Convert.dpToPx(1));
        lvSavedRoutes.setDividerHeight(Convert.dpToPx(1));
        lvRecent.setDividerHeight(Convert.dpToPx(1));

        tvRecentTitle.setTextColor(Color.parseColor(secondaryBackgroundColor));
        tvRecentTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.BOLD);
        tvRecentTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        tvSavedRoutesTitle.setTextColor(Color.parseColor(secondaryBackgroundColor));
        tvSavedRoutesTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.BOLD);
        tvSavedRoutesTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        shape = new GradientDrawable();
        // 1090519040 is 0x41000000: alpha 0xFF becomes 0xBE, so this is more translucent than the
        // search list.
        shape.setColor(Color.parseColor(primaryBackgroundColor) - 1090519040);
        shape.setCornerRadius(Convert.dpToPx(6));
        tvEmptySearchHistory.setBackground(shape);
        tvEmptySearchHistory.setTextColor(Color.parseColor(foregroundColor));
        tvEmptySearchHistory.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"), Typeface.BOLD);
        tvEmptySearchHistory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

        ivLayerController.setColorFilter(Color.parseColor(primaryColor));
        ivDriveMode.setColorFilter(Color.parseColor(primaryColor));
        ivFav.setColorFilter(Color.parseColor(primaryColor));

        ivLayerControllerBackground.setColorFilter(Color.parseColor(primaryBackgroundColor));
        ivDriveModeBackground.setColorFilter(Color.parseColor(primaryBackgroundColor));
        ivFavBackground.setColorFilter(Color.parseColor(primaryBackgroundColor));

        ivTriangleRight.setColorFilter(Color.parseColor(primaryBackgroundColor));
        ivLocateMeBg.setColorFilter(Color.parseColor(primaryBackgroundColor));

        CardView cvLayers = (CardView) findViewById(R.id.cv_layers);
        cvLayers.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primaryBackgroundColor)));

        setupTrafficLegendLayout();
        setupRoadConditionLegendLayout();
        setupAndInitLayers();
        setupMenu();
        setupDriveMode();
        setupMarkerDetailPopup();
        setupMarkerWebDetailPopup();
        setupRecentAlertPopup();
        setupTooltips();
        setupSearchBar();
        setupAddRoutePopup();
        setupSearchRouteOptions();
        setupDetailsOfTrip();
        setupAddAlerts();
        setupAddWayPoint();
        setupActiveRouteLayout();
        setupMy511Layout();
        setupMy511RouteDetailLayout();
        setupGroupLayers();

        filterLayers(true);
    }

    // region Traffic
    private void setupTrafficLegendLayout() {
        // The config value defaults to "", and createLegendLayout ignores an empty string. In that
        // case any views already in the layout stay as they are.
        legendTrafficLayout = (LinearLayout) findViewById(R.id.layout_legend_traffic);
        String legend = TAConfigurations.getConfigurations().getString("traffic_legend_detail", "");
        createLegendLayout(legendTrafficLayout, legend);

        ConfigTheme theme = MyApplication.getInstance().configTheme;
        if (theme != null) {
            String primaryBackgroundColor = theme.getColor().getPrimaryBackgroundColor();

            GradientDrawable shape = new GradientDrawable();
            // 822083584 is 0x31000000: alpha 0xFF becomes 0xCE. This applies only when a theme
            // exists.
            shape.setColor(Color.parseColor(primaryBackgroundColor) - 822083584);
            shape.setCornerRadius(Convert.dpToPx(6));
            legendTrafficLayout.setBackground(shape);
        }
    }

    // Legend config format: rows separated by '|', items by '^', and each item is "color,title"
    private void createLegendLayout(LinearLayout layout, String configLegendString) {
        try {
            // With no theme, the NullPointerException is caught below before removeAllViews, so
            // the old legend is kept.
            ConfigTheme theme = MyApplication.getInstance().configTheme;

            String foregroundColor = theme.getColor().getForegroundColor();
            String primaryFont = theme.getFont().getPrimaryFontFamily();
            int footNoteFontSize = theme.getFont().getFootnoteFontSize();

            if (layout != null && configLegendString != null && !configLegendString.isEmpty()) {
                // Clearing first means that calling this again replaces the legend instead of
                // appending to it.
                layout.removeAllViews();

                String[] arrLegends = configLegendString.split("\\|");

                for (int i = 0; i < arrLegends.length; i++) {
                    String legend = arrLegends[i];
                    // Empty rows (e.g. from "||") and empty items (from "^^") are skipped without
                    // adding a group.
                    if (legend != null && !legend.isEmpty()) {
                        String[] arrLegend = legend.split("\\^");
                        LinearLayout llLegendGroup = new LinearLayout(this);
                        llLegendGroup.setOrientation(LinearLayout.HORIZONTAL);
                        llLegendGroup.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

                        for (int j = 0; j < arrLegend.length; j++) {
                            String iconLegendStr = arrLegend[j];
                            if (iconLegendStr != null && !iconLegendStr.isEmpty()) {
                                // Only the first two comma fields are read, so a title containing
                                // a comma is cut at the comma.
                                String[] iconLegends = iconLegendStr.split(",");

                                // Inflated with no parent, so layout_* attributes on item_legend's
                                // root are not applied.
                                View view = LayoutInflater.from(this).inflate(R.layout.item_legend, null);
                                ImageView ivLegend = (ImageView) view.findViewById(R.id.iv_legend_color);
                                TextView tvLegendName = (TextView) view.findViewById(R.id.tv_legend_name);
                                RelativeLayout rlDashLine = (RelativeLayout) view.findViewById(R.id.rl_dash_line);

                                if (iconLegends.length > 0 && iconLegends[0] != null) {
                                    // This file name selects the dashed-line view instead of a
                                    // color swatch. The match ignores case.
                                    if (iconLegends[0].equalsIgnoreCase("dashed_indicator.png")) {
                                        rlDashLine.setVisibility(View.VISIBLE);
                                        ivLegend.setVisibility(View.GONE);
                                    } else {
                                        rlDashLine.setVisibility(View.GONE);
                                        ivLegend.setVisibility(View.VISIBLE);
                                        // An unparsable color throws here, and the catch below
                                        // stops the whole build. Rows added before this one stay,
                                        // and the current row is dropped.
                                        ivLegend.setBackgroundColor(Color.parseColor(iconLegends[0].trim()));
                                    }
                                }

                                if (iconLegends.length > 1 && iconLegends[1] != null) {
                                    String legendTitle = iconLegends[1].trim();

                                    // In the default language the config title is shown as
                                    // written. Otherwise it is looked up in legendStringMapping
                                    // and shown raw when there is no entry.
                                    if (Utilities.isCurrentLanguageDefault())
                                        tvLegendName.setText(legendTitle);
                                    else if (legendStringMapping.containsKey(legendTitle))
                                        tvLegendName.setText(getString(legendStringMapping.get(legendTitle)));
                                    else
                                        tvLegendName.setText(legendTitle);

                                    tvLegendName.setTextColor(Color.parseColor(foregroundColor));
                                    tvLegendName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + primaryFont + ".ttf"));
                                    tvLegendName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footNoteFontSize);
                                }

                                llLegendGroup.addView(view);
                            }
                        }

                        layout.addView(llLegendGroup);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region Road Condition
    private void setupRoadConditionLegendLayout() {
        // Same flow as the traffic legend, with its own config key.
        legendRoadConditionLayout = (LinearLayout) findViewById(R.id.layout_legend_road_condition);
        String legend = TAConfigurations.getConfigurations().getString("road_condition_legend_detail", "");
        createLegendLayout(legendRoadConditionLayout, legend);

        ConfigTheme theme = MyApplication.getInstance().configTheme;
        if (theme != null) {
            String primaryBackgroundColor = theme.getColor().getPrimaryBackgroundColor();

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(primaryBackgroundColor) - 822083584);
            shape.setCornerRadius(Convert.dpToPx(6));
            legendRoadConditionLayout.setBackground(shape);
        }
    }

    // endregion

    private void turnOffRoadConditionsToggleButton() {
        if (roadConditionsToggleButton != null) {
            roadConditionsToggleButton.setChecked(false);

            // The description goes on the switch's grandparent, and only when both it and the
            // parent are LinearLayouts. The switch's tag holds the layer id used for the title
            // lookup.
            ViewParent view = roadConditionsToggleButton.getParent();
            if (view != null && view instanceof LinearLayout) {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof LinearLayout) {
                    String layerName = getLayerTitleById(roadConditionsToggleButton.getTag().toString());
                    if (layerName != null) {
                        String contentDesc = layerName + " " + getString(R.string.off);
                        ((LinearLayout) parent).setContentDescription(contentDesc);
                    }
                }
            }
        }

        // The off state is stored even when the switch is null.
        TAConfigurations.setBoolean("layer_road_condition_toggle", false);

        // Dropping the cache makes the overlay reload its tiles from its provider instead of
        // reusing tiles already drawn.
        if (roadConditionTileOverlay != null) {
            roadConditionTileOverlay.clearTileCache();
        }
    }

    private void turnOffTrafficConditionsToggleButton() {
        if (trafficToggleButton != null) {
            trafficToggleButton.setChecked(false);

            ViewParent view = trafficToggleButton.getParent();
            if (view != null && view instanceof LinearLayout) {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof LinearLayout) {
                    String layerName = getLayerTitleById(trafficToggleButton.getTag().toString());
                    if (layerName != null) {
                        String contentDesc = layerName + " " + getString(R.string.off);
                        ((LinearLayout) parent).setContentDescription(contentDesc);
                    }
                }
            }
        }

        TAConfigurations.setBoolean("layer_traffic_toggle", false);

        // When map tiles are enabled and a traffic tile URL is configured, traffic is drawn by the
        // tile overlay. Otherwise the map's built-in traffic layer is switched off.
        if (TAConfigurations.getConfigurations().getBoolean("enable_map_tiles", false) && !TAConfigurations.getConfigurations().getString("android_traffic_tiles_url", "").isEmpty()) {
            if (trafficTileOverlay != null)
                trafficTileOverlay.clearTileCache();
        } else
            mapView.setTrafficEnabled(false);
    }

    /**
     * When group layers are disabled, or no current group ids are stored, every layer counts as
     * inside.
     */
    private boolean isInsideCurrentGroupLayer(String layerGroupId) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_group_layers", false)) {
            String curLayerGroupId = TAConfigurations.getConfigurations().getString("group_layers_current_layer_ids", "");
            // This is a plain substring test on the stored id string. For example, an id "2" is
            // found in "12,30".
            return curLayerGroupId == null || curLayerGroupId.isEmpty() || curLayerGroupId.contains(layerGroupId);
        }
        return true;
    }
}
