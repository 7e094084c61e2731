package com.zenneren.mobile.ta.android;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.TileOverlay;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;

/**
 * The main activity, showing the map and its layers.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
	/**
	 * Besides drawing markers, the map supplies Google's built-in traffic layer, used whenever
	 * traffic tiles are not configured.
	 */
	private GoogleMap mapView;
	/**
	 * The tile overlays can be null, so every use below is null-checked; the legend layouts are
	 * not, so they must be set before any layer is toggled.
	 */
	private TileOverlay roadConditionTileOverlay;
	private TileOverlay trafficTileOverlay;
	private TileOverlay snowPlowTileOverlay;
	private LinearLayout legendTrafficLayout;
	private LinearLayout legendRoadConditionLayout;

	/**
	 * Shows (check true) or hides (check false) the map layer named by layerName.
	 */
	private void controlMarkersByGroupLayer(final String layerName, final boolean check) {
		// A null name is ignored. Any name not matched below also has no effect, and matching is
		// case-sensitive, so "weatherIncident" must keep its camel case while the other names use
		// underscores.
		if (layerName == null) {
			return;
		}

		// Hiding only removes what is on the map. Showing clears first and then redraws, so
		// checking a layer twice does not stack duplicate markers.
		if (!check) {
			if (layerName.equals("road_condition")) {
				// Hiding a tile layer empties its tile cache and hides its legend; the overlay
				// object itself stays attached.
				legendRoadConditionLayout.setVisibility(View.GONE);
				if (roadConditionTileOverlay != null) {
					roadConditionTileOverlay.clearTileCache();
				}
			} else if (layerName.equals("traffic")) {
				legendTrafficLayout.setVisibility(View.GONE);
				// This condition must match the one in the show branch. Tiles are used only when
				// enable_map_tiles is true and android_traffic_tiles_url is non-empty; otherwise
				// the built-in traffic layer is switched. If the two copies differ, hiding could
				// leave traffic on.
				if (TAConfigurations.getConfigurations().getBoolean("enable_map_tiles", false)
						&& !TAConfigurations.getConfigurations().getString("android_traffic_tiles_url", "").isEmpty()) {
					if (trafficTileOverlay != null) {
						trafficTileOverlay.clearTileCache();
					}
				} else {
					mapView.setTrafficEnabled(false);
				}
			} else if (layerName.equals("camera")) {
				// Each marker layer is hidden by clearing its own list held in CurrentMapObjects,
				// so the layer name and the getter must stay paired.
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getCameraMarkers());
			} else if (layerName.equals("incident")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getIncidentMarkers());
			} else if (layerName.equals("snowplow")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getSnowPlowMarkers());
			} else if (layerName.equals("roadwork")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getRoadWorkMarkers());
			} else if (layerName.equals("construction")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getConstructionMarkers());
			} else if (layerName.equals("closures")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getClosureMarkers());
			} else if (layerName.equals("special_events")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getSpecialEventMarkers());
			} else if (layerName.equals("weather_alert")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getWeatherAlertMarkers());
			} else if (layerName.equals("weatherIncident")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getWeatherIncidentMarkers());
			} else if (layerName.equals("ferry")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getFerryMarkers());
			} else if (layerName.equals("border_wait_times")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getBorderWaitTimeMarkers());
			} else if (layerName.equals("message_signs")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getMessageSignMarkers());
			} else if (layerName.equals("truck_parking")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTruckParkingMarkers());
			} else if (layerName.equals("truck_restriction")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTruckRestrictionMarkers());
			} else if (layerName.equals("truck_rest_area")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTruckRestMarkers());
			} else if (layerName.equals("seasonal_load")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getSeasonalLoadMarkers());
			} else if (layerName.equals("truck_inspection")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTruckInspectionMarkers());
			} else if (layerName.equals("roundabout")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getRoundaboutMarkers());
			} else if (layerName.equals("public_rest_area")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getPublicRestMarkers());
			} else if (layerName.equals("track_my_plow")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTrackMyPlowMarkers());
				// Hiding this layer also drops the stored breadcrumb data and the snowplow tile
				// cache. Showing it touches neither of them.
				CurrentMapObjects.getInstance().setCurrentSnowPlowBreadCrumbData(null);
				if (snowPlowTileOverlay != null) {
					snowPlowTileOverlay.clearTileCache();
				}
			}
		} else {
			// Road conditions and traffic are mutually exclusive. Showing one hides the other's
			// legend and calls the other's turn-off toggle method.
			if (layerName.equals("road_condition")) {
				legendTrafficLayout.setVisibility(View.GONE);
				legendRoadConditionLayout.setVisibility(View.VISIBLE);
				if (roadConditionTileOverlay != null) {
					roadConditionTileOverlay.clearTileCache();
				}

				// This runs after the legends are set, so the road-condition legend is already
				// visible when the traffic toggle is reset.
				turnOffTrafficConditionsToggleButton();
			} else if (layerName.equals("traffic")) {
				legendTrafficLayout.setVisibility(View.VISIBLE);
				legendRoadConditionLayout.setVisibility(View.GONE);
				turnOffRoadConditionsToggleButton();

				// The tiles are used only when enable_map_tiles is true and
				// android_traffic_tiles_url is non-empty. For example, enable_map_tiles true with
				// an empty URL still falls back to setTrafficEnabled(true).
				if (TAConfigurations.getConfigurations().getBoolean("enable_map_tiles", false)
						&& !TAConfigurations.getConfigurations().getString("android_traffic_tiles_url", "").isEmpty()) {
					if (trafficTileOverlay != null) {
						trafficTileOverlay.clearTileCache();
					}
				} else {
					mapView.setTrafficEnabled(true);
				}
			} else if (layerName.equals("camera")) {
				// Clearing first keeps the redraw from adding a second copy of every marker.
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getCameraMarkers());
				// Layer titles are looked up by an English key. A null result falls back to the
				// bundled string resource, and the same pattern repeats for the other labelled
				// layers below.
				String cameraLabel = getLayerTitle("Camera");
				if (cameraLabel == null) {
					cameraLabel = getString(R.string.camera);
				}
				// Markers are drawn from the last cached server response, not a fresh request, so
				// they can be only as current as that cache.
				MapUtilities.drawAmaCameraMarkers(MainActivity.this, mapView, cameraLabel, CurrentServerResponses.getInstance().getAmaCameras());
			} else if (layerName.equals("incident")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getIncidentMarkers());
				// Incident markers take no label argument, so no title lookup happens here.
				MapUtilities.drawIncidentMarkers(MainActivity.this, mapView, CurrentServerResponses.getInstance().getIncidents());
			} else if (layerName.equals("snowplow")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getSnowPlowMarkers());
				// The "Snowplow" title key is separate from the "Track My Plow" key further down.
				// Each layer has its own label and its own marker list.
				String swpwplowLabel = getLayerTitle("Snowplow");
				if (swpwplowLabel == null) {
					swpwplowLabel = getString(R.string.snowplow_layer_name);
				}

				MapUtilities.drawSnowPlowMarkers(MainActivity.this, mapView, swpwplowLabel, CurrentServerResponses.getInstance().getSnowPlows());
			} else if (layerName.equals("roadwork")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getRoadWorkMarkers());
				MapUtilities.drawRoadWorkMarkers(MainActivity.this, mapView, CurrentServerResponses.getInstance().getRoadWorks());
			} else if (layerName.equals("construction")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getConstructionMarkers());
				MapUtilities.drawConstructionMarkers(MainActivity.this, mapView, CurrentServerResponses.getInstance().getConstructions());
			} else if (layerName.equals("closures")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getClosureMarkers());
				MapUtilities.drawClosureMarkers(MainActivity.this, mapView, CurrentServerResponses.getInstance().getClosures());
			} else if (layerName.equals("special_events")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getSpecialEventMarkers());
				MapUtilities.showMarkers(CurrentMapObjects.getInstance().getSpecialEventMarkers());
			} else if (layerName.equals("weather_alert")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getWeatherAlertMarkers());
				String weatherAlertLabel = getLayerTitle("Weather Alerts");
				if (weatherAlertLabel == null) {
					weatherAlertLabel = getString(R.string.weather_alerts_layer_name);
				}

				MapUtilities.drawWeatherAlertMarkers(MainActivity.this, mapView, weatherAlertLabel, CurrentServerResponses.getInstance()
						.getWeatherAlerts());
			} else if (layerName.equals("weatherIncident")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getWeatherIncidentMarkers());
				// The variable name is reused from the weather alert branch, but this branch looks
				// up the "Weather Incident" title and draws weather incidents.
				String weatherAlertLabel = getLayerTitle("Weather Incident");
				if (weatherAlertLabel == null) {
					weatherAlertLabel = getString(R.string.weather_incident_layer_name);
				}

				MapUtilities.drawWeatherIncidentMarkers(MainActivity.this, mapView, weatherAlertLabel, CurrentServerResponses.getInstance()
						.getWeatherIncidents());
			} else if (layerName.equals("ferry")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getFerryMarkers());
				String ferryLabel = getLayerTitle("Ferries");
				if (ferryLabel == null) {
					ferryLabel = getString(R.string.ferry_layer_name);
				}

				MapUtilities.drawFerryMarkers(MainActivity.this, mapView, ferryLabel, CurrentServerResponses.getInstance().getFerries());
			} else if (layerName.equals("border_wait_times")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getBorderWaitTimeMarkers());
				String borderWaitTimesLabel = getLayerTitle("Border Wait Times");
				if (borderWaitTimesLabel == null) {
					borderWaitTimesLabel = getString(R.string.border_wait_times_layer_name);
				}

				MapUtilities.drawBorderWaitTimeMarkers(MainActivity.this, mapView, borderWaitTimesLabel, CurrentServerResponses.getInstance()
						.getBorderWaitTime());
			} else if (layerName.equals("message_signs")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getMessageSignMarkers());
				String messageSignsLabel = getLayerTitle("Message Signs");
				if (messageSignsLabel == null) {
					messageSignsLabel = getString(R.string.message_signs_layer_name);
				}

				MapUtilities.drawMessageSignMarkers(MainActivity.this, mapView, messageSignsLabel, CurrentServerResponses.getInstance()
						.getMessageSignsArrayList());
			} else if (layerName.equals("truck_parking")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTruckParkingMarkers());
				String truckParkingLabel = getLayerTitle("Truck Parking");
				if (truckParkingLabel == null) {
					truckParkingLabel = getString(R.string.truck_parking_layer_name);
				}

				MapUtilities.drawTruckParkingMarkers(MainActivity.this, mapView, truckParkingLabel, CurrentServerResponses.getInstance()
						.getTruckParkings());
			} else if (layerName.equals("truck_restriction")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTruckRestrictionMarkers());
				String truckRestictionLabel = getLayerTitle("Truck Restriction");
				if (truckRestictionLabel == null) {
					truckRestictionLabel = getString(R.string.truck_restriction);
				}

				MapUtilities.drawTruckRestrictionMarkers(MainActivity.this, mapView, truckRestictionLabel, CurrentServerResponses.getInstance()
						.getTruckRestrictions());
			} else if (layerName.equals("truck_rest_area")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTruckRestMarkers());
				// Truck rest areas, like public rest areas and road work, are drawn without a
				// label.
				MapUtilities.drawTruckRestMarkers(MainActivity.this, mapView, CurrentServerResponses.getInstance().getTruckRests());
			} else if (layerName.equals("truck_inspection")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTruckInspectionMarkers());
				String truckInspectionLabel = getLayerTitle("Truck Inspection");
				if (truckInspectionLabel == null) {
					truckInspectionLabel = getString(R.string.truck_inspection);
				}

				MapUtilities.drawInspectionMarkers(MainActivity.this, mapView, truckInspectionLabel, CurrentServerResponses.getInstance()
						.getTruckInspections());
			} else if (layerName.equals("seasonal_load")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getSeasonalLoadMarkers());
				String seasonalLoadLabel = getLayerTitle("Seasonal Loads");
				if (seasonalLoadLabel == null) {
					seasonalLoadLabel = getString(R.string.seasonal_load_layer_name);
				}

				MapUtilities.drawSeasonalLoadMarkers(MainActivity.this, mapView, seasonalLoadLabel, CurrentServerResponses.getInstance()
						.getSeasonalLoads());
			} else if (layerName.equals("roundabout")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getRoundaboutMarkers());
				String roundaboutloadLabel = getLayerTitle("Roundabout");
				if (roundaboutloadLabel == null) {
					roundaboutloadLabel = getString(R.string.roundabout_layer_name);
				}

				MapUtilities.drawRoundaboutMarkers(MainActivity.this, mapView, roundaboutloadLabel, CurrentServerResponses.getInstance().getRoundabouts());
			} else if (layerName.equals("public_rest_area")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getPublicRestMarkers());
				MapUtilities.drawPublicRestMarkers(MainActivity.this, mapView, CurrentServerResponses.getInstance().getPublicRests());
			} else if (layerName.equals("track_my_plow")) {
				MapUtilities.clearMarkers(MainActivity.this, CurrentMapObjects.getInstance().getTrackMyPlowMarkers());
				// If no title is found under "Track My Plow", the label falls back to
				// track_my_plow_layer_name.
				String loadLabel = getLayerTitle("Track My Plow");
				if (loadLabel == null) {
					loadLabel = getString(R.string.track_my_plow_layer_name);
				}

				MapUtilities.drawTrackMyPlowMarkers(MainActivity.this, mapView, loadLabel, CurrentServerResponses.getInstance()
						.getTrackMyPlowMarkers());
			}
		}
	}

}
