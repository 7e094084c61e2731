package com.zenneren.mobile.ta.android;

import android.annotation.SuppressLint;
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
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.TileOverlay;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.config.DetailLayer;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.Utilities;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {


    private TileOverlay roadConditionTileOverlay;

    private TileOverlay trafficTileOverlay;

    private TileOverlay snowPlowTileOverlay;

    private TileOverlay milepostOverlay;

    private SwitchCompat roadConditionsToggleButton;

    private SwitchCompat trafficToggleButton;


    private GoogleMap mapView;

    private LinearLayout llLayers;


    private LinearLayout legendTrafficLayout;
    private LinearLayout legendRoadConditionLayout;

    /**
     * Handles a tap on a layer row. The switch still shows the state from before the tap, so a
     * checked switch means the layer is being turned off and an unchecked one means it is being
     * turned on. The branches match on the switch's tag, which must be non-null.
     */
    private void toggleLayerButton(View v, SwitchCompat switchCompat, String toggleVariableName) {
        // Turn Off

        if (switchCompat.isChecked()) {
            if (switchCompat.getTag().equals("road_condition")) {
                legendRoadConditionLayout.setVisibility(View.GONE);
                // Overlays can be null, so every use is guarded. Clearing the cache makes the
                // overlay request its tiles again; the overlay itself is not removed here.
                if (roadConditionTileOverlay != null)
                    roadConditionTileOverlay.clearTileCache();
            } else if (switchCompat.getTag().equals("traffic")) {
                legendTrafficLayout.setVisibility(View.GONE);
                // Traffic uses the tile overlay only when map tiles are enabled and a traffic tile
                // URL is set. Otherwise it falls back to the map's built-in traffic layer. The
                // same test is repeated in the turn-on branch, so the two must stay in step.
                if (TAConfigurations.getConfigurations().getBoolean("enable_map_tiles", false) && !TAConfigurations.getConfigurations().getString("android_traffic_tiles_url", "").isEmpty()) {
                    if (trafficTileOverlay != null)
                        trafficTileOverlay.clearTileCache();
                } else {
                    mapView.setTrafficEnabled(false);
                }
            } else if (switchCompat.getTag().equals("milepost")) {
                if (milepostOverlay != null)
                    milepostOverlay.clearTileCache();
            } else if (switchCompat.getTag().equals("camera")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getCameraMarkers());
            } else if (switchCompat.getTag().equals("incident")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getIncidentMarkers());
            } else if (switchCompat.getTag().equals("snowplow")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getSnowPlowMarkers());
            } else if (switchCompat.getTag().equals("roadwork")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getRoadWorkMarkers());
            } else if (switchCompat.getTag().equals("construction")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getConstructionMarkers());
            } else if (switchCompat.getTag().equals("closures")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getClosureMarkers());
            } else if (switchCompat.getTag().equals("special_events")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getSpecialEventMarkers());
            } else if (switchCompat.getTag().equals("weather_alert")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getWeatherAlertMarkers());
            } else if (switchCompat.getTag().equals("weatherIncident")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getWeatherIncidentMarkers());
            } else if (switchCompat.getTag().equals("ferry")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getFerryMarkers());
            } else if (switchCompat.getTag().equals("border_wait_times")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getBorderWaitTimeMarkers());
            } else if (switchCompat.getTag().equals("message_signs")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getMessageSignMarkers());
            } else if (switchCompat.getTag().equals("truck_parking")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTruckParkingMarkers());
            } else if (switchCompat.getTag().equals("truck_restriction")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTruckRestrictionMarkers());
            } else if (switchCompat.getTag().equals("truck_rest_area")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTruckRestMarkers());
            } else if (switchCompat.getTag().equals("seasonal_load")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getSeasonalLoadMarkers());
            } else if (switchCompat.getTag().equals("truck_inspection")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTruckInspectionMarkers());
            } else if (switchCompat.getTag().equals("roundabout")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getRoundaboutMarkers());
            } else if (switchCompat.getTag().equals("public_rest_area")) {
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getPublicRestMarkers());
            } else if (switchCompat.getTag().equals("track_my_plow")) {
                // Track My Plow also owns breadcrumb data and the snowplow tile overlay, so
                // turning it off clears all three.
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTrackMyPlowMarkers());
                CurrentMapObjects.getInstance().setCurrentSnowPlowBreadCrumbData(null);
                if (snowPlowTileOverlay != null)
                    snowPlowTileOverlay.clearTileCache();
            }

            // Turn On
        } else {
            if (switchCompat.getTag().equals("road_condition")) {
                // Road conditions and traffic are exclusive. Turning one on hides the other's
                // legend and switches the other off.
                legendTrafficLayout.setVisibility(View.GONE);
                legendRoadConditionLayout.setVisibility(View.VISIBLE);
                if (roadConditionTileOverlay != null)
                    roadConditionTileOverlay.clearTileCache();
                turnOffTrafficConditionsToggleButton();
            } else if (switchCompat.getTag().equals("traffic")) {
                legendTrafficLayout.setVisibility(View.VISIBLE);
                legendRoadConditionLayout.setVisibility(View.GONE);
                turnOffRoadConditionsToggleButton();
                if (TAConfigurations.getConfigurations().getBoolean("enable_map_tiles", false) && !TAConfigurations.getConfigurations().getString("android_traffic_tiles_url", "").isEmpty()) {
                    if (trafficTileOverlay != null)
                        trafficTileOverlay.clearTileCache();
                } else {
                    mapView.setTrafficEnabled(true);
                }
            } else if (switchCompat.getTag().equals("milepost")) {
                if (milepostOverlay != null)
                    milepostOverlay.clearTileCache();
            } else if (!TAConfigurations.getConfigurations().getBoolean("enable_feature_overlapped_marker", false)) {
                if (switchCompat.getTag().equals("camera")) {
                    // Each layer clears its old markers before drawing, so turning a layer on
                    // again never stacks duplicates.
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getCameraMarkers());
                    // The lookup key is a fixed English name. When no configured title matches,
                    // the localized string resource is used instead.
                    String layerTitle = getLayerTitle("Camera");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.camera);
                    }
                    MapUtilities.drawAmaCameraMarkers(this, mapView, layerTitle.toString(),
                            CurrentServerResponses.getInstance().getAmaCameras());
                } else if (switchCompat.getTag().equals("incident")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getIncidentMarkers());
                    MapUtilities.drawIncidentMarkers(this, mapView, CurrentServerResponses.getInstance().getIncidents());
                } else if (switchCompat.getTag().equals("snowplow")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getSnowPlowMarkers());
                    String layerTitle = getLayerTitle("Snowplow");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.snowplow_layer_name);
                    }
                    MapUtilities.drawSnowPlowMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getSnowPlows());
                } else if (switchCompat.getTag().equals("roadwork")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getRoadWorkMarkers());
                    MapUtilities.drawRoadWorkMarkers(this, mapView, CurrentServerResponses.getInstance().getRoadWorks());
                } else if (switchCompat.getTag().equals("construction")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getConstructionMarkers());
                    MapUtilities.drawConstructionMarkers(this, mapView, CurrentServerResponses.getInstance().getConstructions());
                } else if (switchCompat.getTag().equals("closures")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getClosureMarkers());
                    MapUtilities.drawClosureMarkers(this, mapView, CurrentServerResponses.getInstance().getClosures());
                } else if (switchCompat.getTag().equals("special_events")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getSpecialEventMarkers());
                    // This redisplays the stored special-event markers rather than drawing them
                    // again from the server response.
                    MapUtilities.showMarkers(CurrentMapObjects.getInstance().getSpecialEventMarkers());
                } else if (switchCompat.getTag().equals("weather_alert")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getWeatherAlertMarkers());
                    String layerTitle = getLayerTitle("Weather Alerts");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.weather_alerts_layer_name);
                    }
                    MapUtilities.drawWeatherAlertMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getWeatherAlerts());
                } else if (switchCompat.getTag().equals("weatherIncident")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getWeatherIncidentMarkers());
                    String layerTitle = getLayerTitle("Weather Incident");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.weather_incident_layer_name);
                    }
                    MapUtilities.drawWeatherIncidentMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getWeatherIncidents());
                } else if (switchCompat.getTag().equals("ferry")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getFerryMarkers());
                    String layerTitle = getLayerTitle("Ferries");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.ferry_layer_name);
                    }
                    MapUtilities.drawFerryMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getFerries());
                } else if (switchCompat.getTag().equals("border_wait_times")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getBorderWaitTimeMarkers());
                    String layerTitle = getLayerTitle("Border Wait Times");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.border_wait_times_layer_name);
                    }
                    MapUtilities.drawBorderWaitTimeMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getBorderWaitTime());
                } else if (switchCompat.getTag().equals("message_signs")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getMessageSignMarkers());
                    String layerTitle = getLayerTitle("Message Signs");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.message_signs_layer_name);
                    }
                    MapUtilities.drawMessageSignMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getMessageSignsArrayList());
                } else if (switchCompat.getTag().equals("truck_parking")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTruckParkingMarkers());
                    String layerTitle = getLayerTitle("Truck Parking");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.truck_parking_layer_name);
                    }
                    MapUtilities.drawTruckParkingMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getTruckParkings());
                } else if (switchCompat.getTag().equals("truck_restriction")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTruckRestrictionMarkers());
                    String layerTitle = getLayerTitle("Truck Restriction");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.truck_restriction);
                    }
                    MapUtilities.drawTruckRestrictionMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getTruckRestrictions());
                } else if (switchCompat.getTag().equals("truck_rest_area")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTruckRestMarkers());
                    MapUtilities.drawTruckRestMarkers(this, mapView, CurrentServerResponses.getInstance().getTruckRests());
                } else if (switchCompat.getTag().equals("truck_inspection")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTruckInspectionMarkers());
                    String layerTitle = getLayerTitle("Truck Inspection");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.truck_inspection);
                    }
                    MapUtilities.drawInspectionMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getTruckInspections());
                } else if (switchCompat.getTag().equals("seasonal_load")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getSeasonalLoadMarkers());
                    String layerTitle = getLayerTitle("Seasonal Loads");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.seasonal_load_layer_name);
                    }
                    MapUtilities.drawSeasonalLoadMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getSeasonalLoads());
                } else if (switchCompat.getTag().equals("roundabout")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getRoundaboutMarkers());
                    String layerTitle = getLayerTitle("Roundabout");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.roundabout_layer_name);
                    }
                    MapUtilities.drawRoundaboutMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getRoundabouts());
                } else if (switchCompat.getTag().equals("public_rest_area")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getPublicRestMarkers());
                    MapUtilities.drawPublicRestMarkers(this, mapView, CurrentServerResponses.getInstance().getPublicRests());
                } else if (switchCompat.getTag().equals("track_my_plow")) {
                    MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getTrackMyPlowMarkers());
                    String layerTitle = getLayerTitle("Track My Plow");
                    if (layerTitle == null) {
                        layerTitle = getString(R.string.track_my_plow_layer_name);
                    }
                    MapUtilities.drawTrackMyPlowMarkers(this, mapView, layerTitle.toString(), CurrentServerResponses.getInstance().getTrackMyPlowMarkers());
                }
            }
        }

        //save whether the new status of this layer toggle button
        TAConfigurations.setBoolean(toggleVariableName, !switchCompat.isChecked());
        // Saves the flipped state, then sets the switch from the saved value, so the switch always
        // matches what is stored. The default true only applies if the key is missing.
        switchCompat.setChecked(TAConfigurations.getConfigurations().getBoolean(toggleVariableName, true));
        //change Content Description for this layer toggle button
        if (v != null) {
            // The row can be null. When it is, or when no title is found for the tag, the content
            // description is left unchanged.
            String layerTitle = getLayerTitleById(switchCompat.getTag().toString());
            if (layerTitle != null) v.setContentDescription(layerTitle + " " + (switchCompat.isChecked() ? getString(R.string.on) : getString(R.string.off)));
        }

        // Runs only after the new state is saved and the switch is updated.
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_overlapped_marker", false))
            checkOverlappedMarkers();
    }






    /**
     * Adds the traffic row to the layer list, only when the traffic feature is enabled. When it is
     * disabled, no row is added and this method leaves trafficToggleButton unassigned.
     */
    private void addTrafficLayer(String title_text_color,
                                 String font_name,
                                 int font_size,
                                 ColorStateList thumbColorList,
                                 ColorStateList trackColorList,
                                 DetailLayer layer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_traffic", false)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating with no parent means the root's XML layout params are not applied; addView
            // below supplies LinearLayout defaults.
            @SuppressLint("InflateParams") View layer_view = inflater.inflate(R.layout.item_layer, null);

            ImageView iv_layer_type = layer_view.findViewById(R.id.iv_layer_type);
            TextView tv_layer_name = layer_view.findViewById(R.id.tv_layer_name);
            trafficToggleButton = layer_view.findViewById(R.id.sw_layer_toggle);
            // A configured icon is used only if it is a key in titleIconMapping. Any other value
            // falls back to the built-in traffic icon.
            if(layer != null && layer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(layer.getLayerIcon()))
                iv_layer_type.setImageResource(Utilities.titleIconMapping.get(layer.getLayerIcon()));
            else
            iv_layer_type.setImageResource(R.drawable.ic_layer_traffic);
            // The configured title is shown only in the default language. Other languages get the
            // localized string resource.
            if(layer != null && layer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault())
                tv_layer_name.setText(layer.getLayerTitle());
            else
                tv_layer_name.setText(R.string.traffic_layer_name);

            // The row tag can be a configured layer id. The switch tag below is always "traffic",
            // because toggleLayerButton matches on the switch tag, not the row tag.
            if(layer != null && layer.getLayerId() != null)
                layer_view.setTag(layer.getLayerId());
            else
            layer_view.setTag("traffic");
            // Color.parseColor throws IllegalArgumentException for an unparseable color string.
            tv_layer_name.setTextColor(Color.parseColor(title_text_color));
            // The font is loaded from assets, so a font_name of "Roboto" resolves to
            // "fonts/Roboto.ttf". A missing file makes createFromAsset throw.
            tv_layer_name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font_name + ".ttf"), Typeface.BOLD);
            // The size is read as dip, so a font_size of 14 means 14dp.
            tv_layer_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);

            trafficToggleButton.setTag("traffic");

            // From API 23 the switch's own tint setters are used. Below that, the tint lists are
            // applied to the thumb and track drawables directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                trafficToggleButton.setThumbTintList(thumbColorList);
                trafficToggleButton.setTrackTintList(trackColorList);
            } else {
                trafficToggleButton.getThumbDrawable().setTintList(thumbColorList);
                trafficToggleButton.getTrackDrawable().setTintList(trackColorList);
            }


            /* <!-- initialize Layer Toggle Buttons using the setting from configurations file --> */
            initToggleLayerButton(trafficToggleButton,
                    "layer_traffic_toggle",
                    TAConfigurations.getConfigurations().getBoolean("layer_traffic_toggle_default", true));

            // The listener is on the whole row, not the switch. It passes the same key used by
            // initToggleLayerButton, so both read and write one stored value.
            layer_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggleLayerButton(v, trafficToggleButton, "layer_traffic_toggle");
                }
            });
            // Rows appear in the list in the order the add methods are called.
            llLayers.addView(layer_view);

        }
    }


    /**
     * Adds the road-condition row to the layer list, only when the road-conditions feature is
     * enabled. When it is disabled, no row is added and this method leaves
     * roadConditionsToggleButton unassigned.
     */
    private void addRoadConditionLayer(String title_text_color,
                                       String font_name,
                                       int font_size,
                                       ColorStateList thumbColorList,
                                       ColorStateList trackColorList,
                                       DetailLayer layer) {
        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_road_conditions", false)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating with no parent means the root's XML layout params are not applied; addView
            // below supplies LinearLayout defaults.
            @SuppressLint("InflateParams") View layer_view = inflater.inflate(R.layout.item_layer, null);

            ImageView iv_layer_type = layer_view.findViewById(R.id.iv_layer_type);
            TextView tv_layer_name = layer_view.findViewById(R.id.tv_layer_name);
            roadConditionsToggleButton = layer_view.findViewById(R.id.sw_layer_toggle);
            // A configured icon is used only if it is a key in titleIconMapping. Any other value
            // falls back to the built-in road-condition icon.
            if(layer != null && layer.getLayerIcon() != null && Utilities.titleIconMapping.containsKey(layer.getLayerIcon()))
                iv_layer_type.setImageResource(Utilities.titleIconMapping.get(layer.getLayerIcon()));
            else
                iv_layer_type.setImageResource(R.drawable.ic_layer_road_condition);
            // The configured title is shown only in the default language. Other languages get the
            // localized string resource.
            if(layer != null && layer.getLayerTitle() != null && Utilities.isCurrentLanguageDefault())
                tv_layer_name.setText(layer.getLayerTitle());
            else
                tv_layer_name.setText(R.string.road_condition_layer_name);

            // The row tag can be a configured layer id. The switch tag stays "road_condition",
            // because toggleLayerButton matches on the switch tag.
            if(layer != null && layer.getLayerId() != null)
                layer_view.setTag(layer.getLayerId());
            else
                layer_view.setTag("road_condition");
            // Color.parseColor throws IllegalArgumentException for an unparseable color string.
            tv_layer_name.setTextColor(Color.parseColor(title_text_color));
            // The font is loaded from assets, so a font_name of "Roboto" resolves to
            // "fonts/Roboto.ttf". A missing file makes createFromAsset throw.
            tv_layer_name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font_name + ".ttf"), Typeface.BOLD);
            // The size is read as dip, so a font_size of 14 means 14dp.
            tv_layer_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);

            roadConditionsToggleButton.setTag("road_condition");

            // From API 23 the switch's own tint setters are used. Below that, the tint lists are
            // applied to the thumb and track drawables directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                roadConditionsToggleButton.setThumbTintList(thumbColorList);
                roadConditionsToggleButton.setTrackTintList(trackColorList);
            } else {
                roadConditionsToggleButton.getThumbDrawable().setTintList(thumbColorList);
                roadConditionsToggleButton.getTrackDrawable().setTintList(trackColorList);
            }


            /* <!-- initialize Layer Toggle Buttons using the setting from configurations file --> */
            initToggleLayerButton(roadConditionsToggleButton,
                    "layer_road_condition_toggle",
                    TAConfigurations.getConfigurations().getBoolean("layer_road_condition_toggle_default", true));

            // The listener is on the whole row and stores state under the same key passed to
            // initToggleLayerButton.
            layer_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggleLayerButton(v, roadConditionsToggleButton, "layer_road_condition_toggle");
                }
            });
            // Rows appear in the list in the order the add methods are called.
            llLayers.addView(layer_view);
        }
    }


}
