package com.zenneren.mobile.ta.android;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.zenneren.mobile.ta.android.json.config.DetailLayer;
import com.zenneren.mobile.ta.android.utilities.Utilities;

/**
 * Screen that builds the map layer list, one switch row per enabled feature, and relabels the
 * audio alert playback controls. It also takes text-to-speech init callbacks.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    /**
     * These stay null until the marker detail views are bound; refreshMapViewPlaybackButtons
     * checks only the stop view before using all three.
     */
    private TextView tvMarkerDetailStop, tvMarkerDetailPause, tvMarkerDetailNext;
    /**
     * Each switch field holds the switch from the last row its add method built. It stays null if
     * that feature flag is off.
     */
    private SwitchCompat inspectionToggleButton;
    private SwitchCompat publicRestToggleButton;
    private SwitchCompat truckRestToggleButton;
    private SwitchCompat roundaboutToggleButton;
    private SwitchCompat trackMyPlowToggleButton;
    private SwitchCompat truckParkingToggleButton;
    private SwitchCompat truckRestrictionToggleButton;
    private SwitchCompat seasonalLoadToggleButton;
    /**
     * Rows are appended here in the order the add methods are called, so it must be bound before
     * any of them runs.
     */
    private LinearLayout llLayers;

    /**
     * Adds the truck parking row only when "enable_feature_truck_parking" is true; an absent flag
     * counts as false. A null detailLayer is allowed, and every configured value then falls back
     * to a built-in icon, string and tag.
     */
    private void addTruckParkingLayer(String primaryColour, String fontName, int fontSize,
                                      ColorStateList thumbTintColorList, ColorStateList trackTintColorList, DetailLayer detailLayer) {
        // Truck Parking Layer
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_parking", false)) {
            // Inflating with a null parent drops the row root's layout_* attributes, so addView
            // below gives it the LinearLayout's default params.
            View truckParkingView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            ImageView ivLayerType = truckParkingView.findViewById(R.id.iv_layer_type);
            TextView tvLayerName = truckParkingView.findViewById(R.id.tv_layer_name);
            truckParkingToggleButton = truckParkingView.findViewById(R.id.sw_layer_toggle);
            // The configured icon is used only when its name is a key in titleIconMapping. An
            // unknown or null name falls back to the bundled drawable.
            if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
                ivLayerType.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
            } else {
                ivLayerType.setImageResource(R.drawable.ic_layer_truck_parking);
            }
            // The configured title is used only in the default language. Any other language gets
            // the localized string resource, so translations still apply.
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvLayerName.setText(detailLayer.getLayerTitle());
            } else {
                tvLayerName.setText(R.string.truck_parking_layer_name);
            }
            // The row tag may be the configured layer id, while the switch tag below is always the
            // fixed key. The row and its switch can therefore carry different tags.
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                truckParkingView.setTag(detailLayer.getLayerId());
            } else {
                truckParkingView.setTag("truck_parking");
            }
            // parseColor accepts forms like "#FF0000" and throws IllegalArgumentException for a
            // string it cannot parse, which stops the row from being built.
            tvLayerName.setTextColor(Color.parseColor(primaryColour));
            // With fontName "Roboto" this loads "fonts/Roboto.ttf". A missing asset throws, and a
            // new Typeface is created for every row.
            Typeface typeFaceRanger = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
            tvLayerName.setTypeface(typeFaceRanger, Typeface.BOLD);
            // The size is in sp, so it scales with the user's system font setting.
            tvLayerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // This fixed key is set whatever layer id the configuration gives.
            truckParkingToggleButton.setTag("truck_parking");
            // From API 23 the switch is tinted through its own setters; below that, the thumb and
            // track drawables are tinted directly.
            if (Build.VERSION.SDK_INT >= 23) {
                truckParkingToggleButton.setThumbTintList(thumbTintColorList);
                truckParkingToggleButton.setTrackTintList(trackTintColorList);
            } else {
                truckParkingToggleButton.getThumbDrawable().setTintList(thumbTintColorList);
                truckParkingToggleButton.getTrackDrawable().setTintList(trackTintColorList);
            }
            // The saved state lives under "layer_truck_parking_toggle". Its default comes from the
            // "_default" config key, and is true when that key is absent.
            initToggleLayerButton(truckParkingToggleButton, "layer_truck_parking_toggle", TAConfigurations.getConfigurations().getBoolean("layer_truck_parking_toggle_default", true));
            // The whole row is clickable, not just the switch. The listener reads the field on
            // each click, so it acts on whichever switch was stored last.
            truckParkingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayerButton(view, truckParkingToggleButton, "layer_truck_parking_toggle");
                }
            });
            // Added last, so the row only appears once fully styled and wired.
            llLayers.addView(truckParkingView);
        }
    }

    /**
     * Adds the truck restriction row only when "enable_feature_truck_restriction" is true. It uses
     * the same fallbacks as the truck parking row, with "truck_restriction" as the fixed tag.
     */
    private void addTruckRestrictionLayer(String primaryColour, String fontName, int fontSize,
                                          ColorStateList thumbTintColorList, ColorStateList trackTintColorList, DetailLayer detailLayer) {
        // Truck Restriction Layer
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_restriction", false)) {
            View truckRestrictionView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            ImageView ivLayerType = truckRestrictionView.findViewById(R.id.iv_layer_type);
            TextView tvLayerName = truckRestrictionView.findViewById(R.id.tv_layer_name);
            truckRestrictionToggleButton = truckRestrictionView.findViewById(R.id.sw_layer_toggle);
            if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
                ivLayerType.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
            } else {
                ivLayerType.setImageResource(R.drawable.ic_layer_truck_restriction);
            }
            // The configured title applies only in the default language.
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvLayerName.setText(detailLayer.getLayerTitle());
            } else {
                tvLayerName.setText(R.string.truck_restriction_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                truckRestrictionView.setTag(detailLayer.getLayerId());
            } else {
                truckRestrictionView.setTag("truck_restriction");
            }
            tvLayerName.setTextColor(Color.parseColor(primaryColour));
            Typeface typeFaceRanger = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
            tvLayerName.setTypeface(typeFaceRanger, Typeface.BOLD);
            tvLayerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            // The switch keeps the fixed key even when the row carries a configured id.
            truckRestrictionToggleButton.setTag("truck_restriction");
            if (Build.VERSION.SDK_INT >= 23) {
                truckRestrictionToggleButton.setThumbTintList(thumbTintColorList);
                truckRestrictionToggleButton.setTrackTintList(trackTintColorList);
            } else {
                truckRestrictionToggleButton.getThumbDrawable().setTintList(thumbTintColorList);
                truckRestrictionToggleButton.getTrackDrawable().setTintList(trackTintColorList);
            }
            // The state key is "layer_truck_restriction_toggle", and the default is true unless
            // configured.
            initToggleLayerButton(truckRestrictionToggleButton, "layer_truck_restriction_toggle", TAConfigurations.getConfigurations().getBoolean("layer_truck_restriction_toggle_default", true));
            truckRestrictionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayerButton(view, truckRestrictionToggleButton, "layer_truck_restriction_toggle");
                }
            });
            llLayers.addView(truckRestrictionView);
        }
    }

    /**
     * Adds the seasonal load row only when "enable_feature_seasonal_load" is true. It uses the
     * same fallbacks, with "seasonal_load" as the fixed tag.
     */
    private void addSeasonalLoadLayer(String primaryColour, String fontName, int fontSize, ColorStateList thumbTintColorList,
                                      ColorStateList trackTintColorList, DetailLayer detailLayer) {
        // Seasonal Load Layer
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_seasonal_load", false)) {
            View seasonalLoadView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            ImageView ivLayerType = seasonalLoadView.findViewById(R.id.iv_layer_type);
            TextView tvLayerName = seasonalLoadView.findViewById(R.id.tv_layer_name);
            seasonalLoadToggleButton = seasonalLoadView.findViewById(R.id.sw_layer_toggle);
            if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
                ivLayerType.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
            } else {
                ivLayerType.setImageResource(R.drawable.ic_layer_seasonal_load);
            }
            // The configured title applies only in the default language.
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvLayerName.setText(detailLayer.getLayerTitle());
            } else {
                tvLayerName.setText(R.string.seasonal_load_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                seasonalLoadView.setTag(detailLayer.getLayerId());
            } else {
                seasonalLoadView.setTag("seasonal_load");
            }
            tvLayerName.setTextColor(Color.parseColor(primaryColour));
            Typeface typeFaceRanger = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
            tvLayerName.setTypeface(typeFaceRanger, Typeface.BOLD);
            tvLayerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            seasonalLoadToggleButton.setTag("seasonal_load");
            if (Build.VERSION.SDK_INT >= 23) {
                seasonalLoadToggleButton.setThumbTintList(thumbTintColorList);
                seasonalLoadToggleButton.setTrackTintList(trackTintColorList);
            } else {
                seasonalLoadToggleButton.getThumbDrawable().setTintList(thumbTintColorList);
                seasonalLoadToggleButton.getTrackDrawable().setTintList(trackTintColorList);
            }
            // The state key is "layer_seasonal_load_toggle", and the default is true unless
            // configured.
            initToggleLayerButton(seasonalLoadToggleButton, "layer_seasonal_load_toggle", TAConfigurations.getConfigurations().getBoolean("layer_seasonal_load_toggle_default", true));
            seasonalLoadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayerButton(view, seasonalLoadToggleButton, "layer_seasonal_load_toggle");
                }
            });
            llLayers.addView(seasonalLoadView);
        }
    }

    /**
     * Adds the truck inspection row only when "enable_feature_truck_inspection" is true. The fixed
     * tag is "truck_inspection", while the state key is "layer_truck_inspection_toggle".
     */
    private void addTruckInspectionLayer(String primaryColour, String fontName, int fontSize, ColorStateList thumbTintColorList,
                                         ColorStateList trackTintColorList, DetailLayer detailLayer) {
        // Truck Inspection Layer
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_inspection", false)) {
            View inspectionView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            ImageView ivLayerType = inspectionView.findViewById(R.id.iv_layer_type);
            TextView tvLayerName = inspectionView.findViewById(R.id.tv_layer_name);
            inspectionToggleButton = inspectionView.findViewById(R.id.sw_layer_toggle);
            if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
                ivLayerType.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
            } else {
                // The fallback icon is a marker drawable, not a layer drawable.
                ivLayerType.setImageResource(R.drawable.ic_marker_truck_inspection);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvLayerName.setText(detailLayer.getLayerTitle());
            } else {
                tvLayerName.setText(R.string.inspection_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                inspectionView.setTag(detailLayer.getLayerId());
            } else {
                inspectionView.setTag("truck_inspection");
            }
            tvLayerName.setTextColor(Color.parseColor(primaryColour));
            Typeface typeFaceRanger = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
            tvLayerName.setTypeface(typeFaceRanger, Typeface.BOLD);
            tvLayerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            inspectionToggleButton.setTag("truck_inspection");
            if (Build.VERSION.SDK_INT >= 23) {
                inspectionToggleButton.setThumbTintList(thumbTintColorList);
                inspectionToggleButton.setTrackTintList(trackTintColorList);
            } else {
                inspectionToggleButton.getThumbDrawable().setTintList(thumbTintColorList);
                inspectionToggleButton.getTrackDrawable().setTintList(trackTintColorList);
            }
            initToggleLayerButton(inspectionToggleButton, "layer_truck_inspection_toggle", TAConfigurations.getConfigurations().getBoolean("layer_truck_inspection_toggle_default", true));
            inspectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLayerButton(v, inspectionToggleButton, "layer_truck_inspection_toggle");
                }
            });
            llLayers.addView(inspectionView);
        }
    }

    /**
     * Adds the truck rest row only when "enable_feature_truck_rest_area" is true. The fixed tag is
     * "truck_rest_area" and the state key is "layer_truck_rest_area_toggle".
     */
    private void addTruckRestLayer(String primaryColour, String fontName, int fontSize, ColorStateList thumbTintColorList,
                                   ColorStateList trackTintColorList, DetailLayer detailLayer) {
        // Truck Rest Layer
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_rest_area", false)) {
            View truckRestView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            ImageView ivLayerType = truckRestView.findViewById(R.id.iv_layer_type);
            TextView tvLayerName = truckRestView.findViewById(R.id.tv_layer_name);
            truckRestToggleButton = truckRestView.findViewById(R.id.sw_layer_toggle);
            if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
                ivLayerType.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
            } else {
                ivLayerType.setImageResource(R.drawable.ic_layer_truck_rest);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvLayerName.setText(detailLayer.getLayerTitle());
            } else {
                tvLayerName.setText(R.string.truck_rest_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                truckRestView.setTag(detailLayer.getLayerId());
            } else {
                truckRestView.setTag("truck_rest_area");
            }
            tvLayerName.setTextColor(Color.parseColor(primaryColour));
            Typeface typeFaceRanger = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
            tvLayerName.setTypeface(typeFaceRanger, Typeface.BOLD);
            tvLayerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            truckRestToggleButton.setTag("truck_rest_area");
            if (Build.VERSION.SDK_INT >= 23) {
                truckRestToggleButton.setThumbTintList(thumbTintColorList);
                truckRestToggleButton.setTrackTintList(trackTintColorList);
            } else {
                truckRestToggleButton.getThumbDrawable().setTintList(thumbTintColorList);
                truckRestToggleButton.getTrackDrawable().setTintList(trackTintColorList);
            }
            initToggleLayerButton(truckRestToggleButton, "layer_truck_rest_area_toggle", TAConfigurations.getConfigurations().getBoolean("layer_truck_rest_area_toggle_default", true));
            truckRestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLayerButton(v, truckRestToggleButton, "layer_truck_rest_area_toggle");
                }
            });
            llLayers.addView(truckRestView);
        }
    }

    /**
     * Adds the roundabout row only when "enable_feature_roundabout" is true. The fixed tag is
     * "roundabout" and the state key is "layer_roundabout_toggle".
     */
    private void addRoundaboutLayer(String primaryColour, String fontName, int fontSize, ColorStateList thumbTintColorList,
                                    ColorStateList trackTintColorList, DetailLayer detailLayer) {
        // Roundabout
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_roundabout", false)) {
            View roundaboutView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            ImageView ivLayerType = roundaboutView.findViewById(R.id.iv_layer_type);
            TextView tvLayerName = roundaboutView.findViewById(R.id.tv_layer_name);
            roundaboutToggleButton = roundaboutView.findViewById(R.id.sw_layer_toggle);
            if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
                ivLayerType.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
            } else {
                ivLayerType.setImageResource(R.drawable.ic_layer_roundabout);
            }
            // Here the row tag is set before the title. The two steps touch different views, so
            // their order has no effect.
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                roundaboutView.setTag(detailLayer.getLayerId());
            } else {
                roundaboutView.setTag("roundabout");
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvLayerName.setText(detailLayer.getLayerTitle());
            } else {
                tvLayerName.setText(R.string.roundabout_layer_name);
            }
            tvLayerName.setTextColor(Color.parseColor(primaryColour));
            Typeface typeFaceRanger = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
            tvLayerName.setTypeface(typeFaceRanger, Typeface.BOLD);
            tvLayerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            roundaboutToggleButton.setTag("roundabout");
            if (Build.VERSION.SDK_INT >= 23) {
                roundaboutToggleButton.setThumbTintList(thumbTintColorList);
                roundaboutToggleButton.setTrackTintList(trackTintColorList);
            } else {
                roundaboutToggleButton.getThumbDrawable().setTintList(thumbTintColorList);
                roundaboutToggleButton.getTrackDrawable().setTintList(trackTintColorList);
            }
            initToggleLayerButton(roundaboutToggleButton, "layer_roundabout_toggle", TAConfigurations.getConfigurations().getBoolean("layer_roundabout_toggle_default", true));
            roundaboutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayerButton(view, roundaboutToggleButton, "layer_roundabout_toggle");
                }
            });
            llLayers.addView(roundaboutView);
        }
    }

    /**
     * Adds the plow tracking row only when "enable_feature_track_my_plow" is true. The row also
     * has a tail section whose visibility follows the stored toggle state.
     */
    private void addTrackMyPlowLayer(String primaryColour, String fontName, int fontSize, ColorStateList thumbTintColorList,
                                     ColorStateList trackTintColorList, DetailLayer detailLayer) {
        // Snow Plow
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_track_my_plow", false)) {
            View snowPlowView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            ImageView ivLayerType = snowPlowView.findViewById(R.id.iv_layer_type);
            TextView tvLayerName = snowPlowView.findViewById(R.id.tv_layer_name);
            trackMyPlowToggleButton = snowPlowView.findViewById(R.id.sw_layer_toggle);
            if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
                ivLayerType.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
            } else {
                ivLayerType.setImageResource(R.drawable.ic_layer_track_my_plow);
            }
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvLayerName.setText(detailLayer.getLayerTitle());
            } else {
                tvLayerName.setText(R.string.track_my_plow_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                snowPlowView.setTag(detailLayer.getLayerId());
            } else {
                snowPlowView.setTag("track_my_plow");
            }
            tvLayerName.setTextColor(Color.parseColor(primaryColour));
            Typeface typeFaceRanger = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
            tvLayerName.setTypeface(typeFaceRanger, Typeface.BOLD);
            tvLayerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // The fixed key here is "track_my_plow", even though the local view name differs.
            trackMyPlowToggleButton.setTag("track_my_plow");
            if (Build.VERSION.SDK_INT >= 23) {
                trackMyPlowToggleButton.setThumbTintList(thumbTintColorList);
                trackMyPlowToggleButton.setTrackTintList(trackTintColorList);
            } else {
                trackMyPlowToggleButton.getThumbDrawable().setTintList(thumbTintColorList);
                trackMyPlowToggleButton.getTrackDrawable().setTintList(trackTintColorList);
            }
            initToggleLayerButton(trackMyPlowToggleButton, "layer_track_my_plow_toggle", TAConfigurations.getConfigurations().getBoolean("layer_track_my_plow_toggle_default", true));
            snowPlowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs before the visibility check, so the check reads the state as it stands
                    // after this call.
                    toggleLayerButton(view, trackMyPlowToggleButton, "layer_track_my_plow_toggle");
                    // The view here is the row itself, so the lookup searches only this row.
                    LinearLayout trackMyPlowTailLayout = view.findViewById(R.id.snow_plow_tail_layout);
                    // The item layout may not contain the tail section, in which case nothing is
                    // shown or hidden.
                    if (trackMyPlowTailLayout != null) {
                        // The stored state wins. Without it, the "_default" config key applies,
                        // and true applies when that key is absent too.
                        if (TAConfigurations.getConfigurations().getBoolean("layer_track_my_plow_toggle", TAConfigurations.getConfigurations().getBoolean("layer_track_my_plow_toggle_default", true))) {
                            trackMyPlowTailLayout.setVisibility(View.VISIBLE);
                        } else {
                            trackMyPlowTailLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Sets the tail's starting visibility from the same stored state the click handler
            // uses, so a fresh row matches the switch.
            LinearLayout trackMyPlowTailLayout = snowPlowView.findViewById(R.id.snow_plow_tail_layout);
            if (trackMyPlowTailLayout != null) {
                if (TAConfigurations.getConfigurations().getBoolean("layer_track_my_plow_toggle", TAConfigurations.getConfigurations().getBoolean("layer_track_my_plow_toggle_default", true))) {
                    trackMyPlowTailLayout.setVisibility(View.VISIBLE);
                } else {
                    trackMyPlowTailLayout.setVisibility(View.GONE);
                }
            }
            // The tail text takes the same colour, font and size as the row title.
            TextView tvTrackMyPlowTail = snowPlowView.findViewById(R.id.tv_snow_plow_tail);
            tvTrackMyPlowTail.setTextColor(Color.parseColor(primaryColour));
            Typeface trackMyPlowTailTypeFace = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
            tvTrackMyPlowTail.setTypeface(trackMyPlowTailTypeFace, Typeface.BOLD);
            tvTrackMyPlowTail.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // The tail visibility is already settled when the row is added.
            llLayers.addView(snowPlowView);
        }
    }

    /**
     * Adds the public rest row only when "enable_feature_public_rest_area" is true. The fixed tag
     * is "public_rest_area" and the state key is "layer_public_rest_area_toggle".
     */
    private void addPublicRestLayer(String primaryColour, String fontName, int fontSize, ColorStateList thumbTintColorList,
                                    ColorStateList trackTintColorList, DetailLayer detailLayer) {
        // Public Rest Area
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_public_rest_area", false)) {
            View publicRestView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layer, null);
            ImageView ivLayerType = publicRestView.findViewById(R.id.iv_layer_type);
            TextView tvLayerName = publicRestView.findViewById(R.id.tv_layer_name);
            publicRestToggleButton = publicRestView.findViewById(R.id.sw_layer_toggle);
            if (detailLayer != null && detailLayer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(detailLayer.getLayerIcon())) {
                ivLayerType.setImageResource(Utilities.titleIconMapping.get(detailLayer.getLayerIcon()));
            } else {
                ivLayerType.setImageResource(R.drawable.ic_layer_public_rest);
            }
            // The configured title applies only in the default language.
            if (detailLayer != null && detailLayer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault()) {
                tvLayerName.setText(detailLayer.getLayerTitle());
            } else {
                tvLayerName.setText(R.string.public_rest_layer_name);
            }
            if (detailLayer != null && detailLayer.getLayerId() != null) {
                publicRestView.setTag(detailLayer.getLayerId());
            } else {
                publicRestView.setTag("public_rest_area");
            }
            tvLayerName.setTextColor(Color.parseColor(primaryColour));
            Typeface typeFaceRanger = Typeface.createFromAsset(getAssets(), "fonts/" + fontName + ".ttf");
            tvLayerName.setTypeface(typeFaceRanger, Typeface.BOLD);
            tvLayerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            publicRestToggleButton.setTag("public_rest_area");
            if (Build.VERSION.SDK_INT >= 23) {
                publicRestToggleButton.setThumbTintList(thumbTintColorList);
                publicRestToggleButton.setTrackTintList(trackTintColorList);
            } else {
                publicRestToggleButton.getThumbDrawable().setTintList(thumbTintColorList);
                publicRestToggleButton.getTrackDrawable().setTintList(trackTintColorList);
            }
            initToggleLayerButton(publicRestToggleButton, "layer_public_rest_area_toggle", TAConfigurations.getConfigurations().getBoolean("layer_public_rest_area_toggle_default", true));
            publicRestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLayerButton(v, publicRestToggleButton, "layer_public_rest_area_toggle");
                }
            });
            llLayers.addView(publicRestView);
        }
    }

    /**
     * Relabels the playback controls from the application's alert list and playback status. It can
     * be called before the views exist.
     */
    public void refreshMapViewPlaybackButtons() {
        // Skips the update until the marker detail views are bound.
        if (tvMarkerDetailStop == null) {
            return;
        }
        // Audio Alerts
        if (MyApplication.getInstance().audioAlertElementArray.size() == 0) {
            // With no alerts there is nothing to step through or pause, so only a play control
            // remains.
            tvMarkerDetailStop.setText(getString(R.string.play));
            tvMarkerDetailNext.setVisibility(View.GONE);
            tvMarkerDetailPause.setVisibility(View.GONE);
        } else if (MyApplication.getInstance().alertPlaybackStatus == 2) {
            // playback is paused, so offer to resume
            tvMarkerDetailPause.setText(getString(R.string.resume));
        } else {
            // Only the empty-list branch changes visibility or the stop label. The other branches
            // relabel the pause control and leave the rest as they were.
            tvMarkerDetailPause.setText(getString(R.string.pause));
        }
    }
}
