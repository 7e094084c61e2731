package com.zenneren.mobile.ta.android;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SwitchCompat;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.TileOverlay;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;

public class MainActivity extends BaseActivity implements
        TextToSpeech.OnInitListener{
    private GoogleMap mapView;
    private TileOverlay trafficTileOverlay;
    private TileOverlay milepostOverlay;
    private TileOverlay roadConditionTileOverlay;
    private TileOverlay snowPlowTileOverlay;
    private LinearLayout legendTrafficLayout;
    private LinearLayout legendRoadConditionLayout;
    /**
     * Applies the saved on/off state of one map layer switch, then shows or hides that layer by
     * the switch's tag. The tag must be a non-null String: it is read with toString() and cast to
     * String. A tag that matches no branch only updates the switch and its description.
     */
    private void initToggleLayerButton(SwitchCompat toggleButton, String pref, boolean value) {
        // The saved preference wins over the passed default, which applies only when the key is
        // absent.
        toggleButton.setChecked(TAConfigurations.getConfigurations().getBoolean(pref, value));
        Logger.i("map2", "initToggleLayerButton....toggleButton.isChecked():" + toggleButton.isChecked());
        if(toggleButton.getRootView() != null){
            String switchTitle = getLayerTitleById(toggleButton.getTag().toString());
            if(switchTitle != null){
                String switchStatus;
                if(toggleButton.isChecked()){
                    switchStatus = getString(R.string.on);
                }else{
                    switchStatus = getString(R.string.off);
                }
                // Spoken description such as the layer title followed by the "on" or "off" string.
                // It is set only when a title is found for the tag.
                toggleButton.getRootView().setContentDescription(switchTitle + " " + switchStatus);
            }
        }
        // A layer is shown only when its switch is on and it belongs to the current group layer. A
        // switch that is on but outside the group still falls to the hide branch below.
        boolean isInCurrentGroupLayer = isInsideCurrentGroupLayer((String) toggleButton.getTag());
        if (toggleButton.isChecked() && isInCurrentGroupLayer) {
            if (toggleButton.getTag().equals("incident")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getIncidentMarkers());
            } else if (toggleButton.getTag().equals("snowplow")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getSnowPlowMarkers());
            } else if (toggleButton.getTag().equals("roadwork")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getRoadWorkMarkers());
            } else if (toggleButton.getTag().equals("construction")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getConstructionMarkers());
            } else if (toggleButton.getTag().equals("closures")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getClosureMarkers());
            } else if (toggleButton.getTag().equals("special_events")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getSpecialEventMarkers());
            } else if (toggleButton.getTag().equals("weather_alert")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getWeatherAlertMarkers());
            } else if (toggleButton.getTag().equals("weatherIncident")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getWeatherIncidentMarkers());
            } else if (toggleButton.getTag().equals("traffic")) {
                legendTrafficLayout.setVisibility(View.VISIBLE);
                legendRoadConditionLayout.setVisibility(View.GONE);
                // Traffic and road conditions are exclusive. Turning traffic on switches the road
                // condition toggle off and swaps the legend.
                turnOffRoadConditionsToggleButton();
                // Custom traffic tiles are used only when tiles are enabled and a traffic tile URL
                // is set. Otherwise the map's built-in traffic layer is used. The hide branch
                // tests the same condition, so both branches act on the same mechanism.
                if(TAConfigurations.getConfigurations().getBoolean("enable_map_tiles", false) && !TAConfigurations.getConfigurations().getString("android_traffic_tiles_url", "").isEmpty()) {
                    if (trafficTileOverlay != null) {
                        // Clearing the cache makes the overlay request its tiles again. If the
                        // overlay has not been created yet, nothing is redrawn here.
                        trafficTileOverlay.clearTileCache();
                    }
                }else{
                     mapView.setTrafficEnabled(true);
                }
            } else if (toggleButton.getTag().equals("camera")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getCameraMarkers());
            } else if (toggleButton.getTag().equals("ferry")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getFerryMarkers());
            } else if (toggleButton.getTag().equals("border_wait_times")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getBorderWaitTimeMarkers());
            } else if (toggleButton.getTag().equals("message_signs")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getMessageSignMarkers());
            }else if (toggleButton.getTag().equals("truck_parking")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getTruckParkingMarkers());
            } else if (toggleButton.getTag().equals("truck_restriction")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getTruckRestrictionMarkers());
            } else if (toggleButton.getTag().equals("truck_rest_area")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getTruckRestMarkers());
            } else if (toggleButton.getTag().equals("seasonal_load")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getSeasonalLoadMarkers());
            } else if (toggleButton.getTag().equals("truck_inspection")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getTruckInspectionMarkers());
            } else if (toggleButton.getTag().equals("roundabout")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getRoundaboutMarkers());
            }else if (toggleButton.getTag().equals("public_rest_area")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getPublicRestMarkers());
            }else if (toggleButton.getTag().equals("track_my_plow")) {
                MapUtilities.showMarkers(CurrentMapObjects.getInstance().getTrackMyPlowMarkers());
            } else if (toggleButton.getTag().equals("road_condition")) {
                legendTrafficLayout.setVisibility(View.GONE);
                legendRoadConditionLayout.setVisibility(View.VISIBLE);
                // Mirror of the traffic case: road conditions on turns the traffic toggle off.
                turnOffTrafficConditionsToggleButton();
                if(roadConditionTileOverlay != null){
                    roadConditionTileOverlay.clearTileCache();
                }
            }else if (toggleButton.getTag().equals("milepost")) {
                if(milepostOverlay != null){
                    milepostOverlay.clearTileCache();
                }
            }

        } else {
            if (toggleButton.getTag().equals("incident")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getIncidentMarkers());
            } else if (toggleButton.getTag().equals("snowplow")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getSnowPlowMarkers());
            } else if (toggleButton.getTag().equals("roadwork")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getRoadWorkMarkers());
            } else if (toggleButton.getTag().equals("construction")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getConstructionMarkers());
            } else if (toggleButton.getTag().equals("closures")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getClosureMarkers());
            } else if (toggleButton.getTag().equals("special_events")) {
                // These event and weather layers pass this activity to hideMarkers. The other
                // marker layers use the overload without it.
                MapUtilities.hideMarkers(this, CurrentMapObjects.getInstance().getSpecialEventMarkers());
            } else if (toggleButton.getTag().equals("weather_alert")) {
                MapUtilities.hideMarkers(this, CurrentMapObjects.getInstance().getWeatherAlertMarkers());
            } else if (toggleButton.getTag().equals("weatherIncident")) {
                MapUtilities.hideMarkers(this, CurrentMapObjects.getInstance().getWeatherIncidentMarkers());
            } else if (toggleButton.getTag().equals("traffic")) {
                // Must stay identical to the show-side condition, or turning traffic off would act
                // on a layer that was never turned on.
                if(TAConfigurations.getConfigurations().getBoolean("enable_map_tiles", false) && !TAConfigurations.getConfigurations().getString("android_traffic_tiles_url", "").isEmpty()) {
                    if (trafficTileOverlay != null) {
                        trafficTileOverlay.clearTileCache();
                    }
                }else{
                    mapView.setTrafficEnabled(false);
                }
                // Only the traffic legend is hidden. The road condition legend is left as it is.
                legendTrafficLayout.setVisibility(View.GONE);
            } else if (toggleButton.getTag().equals("camera")) {
                // Cameras go through clearMarkers with this activity, unlike the hideMarkers calls
                // used for most other layers.
                MapUtilities.clearMarkers(this, CurrentMapObjects.getInstance().getCameraMarkers());
            } else if (toggleButton.getTag().equals("ferry")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getFerryMarkers());
            } else if (toggleButton.getTag().equals("border_wait_times")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getBorderWaitTimeMarkers());
            } else if (toggleButton.getTag().equals("message_signs")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getMessageSignMarkers());
            }else if (toggleButton.getTag().equals("truck_parking")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getTruckParkingMarkers());
            } else if (toggleButton.getTag().equals("truck_restriction")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getTruckRestrictionMarkers());
            } else if (toggleButton.getTag().equals("truck_rest_area")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getTruckRestMarkers());
            } else if (toggleButton.getTag().equals("seasonal_load")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getSeasonalLoadMarkers());
            } else if (toggleButton.getTag().equals("truck_inspection")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getTruckInspectionMarkers());
            } else if (toggleButton.getTag().equals("roundabout")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getRoundaboutMarkers());
            }else if (toggleButton.getTag().equals("public_rest_area")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getPublicRestMarkers());
            }else if (toggleButton.getTag().equals("track_my_plow")) {
                MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getTrackMyPlowMarkers());
                // Turning the plow layer off also drops the current breadcrumb data, not just the
                // markers.
                CurrentMapObjects.getInstance().setCurrentSnowPlowBreadCrumbData(null);
                // The plow tile overlay is refreshed only on the off path. Turning the layer on
                // only shows markers.
                if(snowPlowTileOverlay != null){
                    snowPlowTileOverlay.clearTileCache();
                }
            } else if (toggleButton.getTag().equals("road_condition")) {
                legendRoadConditionLayout.setVisibility(View.GONE);
                if(roadConditionTileOverlay != null){
                    roadConditionTileOverlay.clearTileCache();
                }
            } else if (toggleButton.getTag().equals("milepost")) {
                if(milepostOverlay != null){
                    milepostOverlay.clearTileCache();
                }
            }
        }
    }

}
