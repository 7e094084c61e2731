package com.zenneren.mobile.ta.android;

import android.speech.tts.TextToSpeech;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.BorderWaitTimePort;
import com.zenneren.mobile.ta.android.json.Cameras;
import com.zenneren.mobile.ta.android.json.Closure;
import com.zenneren.mobile.ta.android.json.Construction;
import com.zenneren.mobile.ta.android.json.Ferry;
import com.zenneren.mobile.ta.android.json.Incidents;
import com.zenneren.mobile.ta.android.json.MessageSigns;
import com.zenneren.mobile.ta.android.json.RoadWork;
import com.zenneren.mobile.ta.android.json.Roundabout;
import com.zenneren.mobile.ta.android.json.SeasonalLoad;
import com.zenneren.mobile.ta.android.json.Snowplow;
import com.zenneren.mobile.ta.android.json.SpecialEvent;
import com.zenneren.mobile.ta.android.json.TrackMyPlow;
import com.zenneren.mobile.ta.android.json.TruckInspection;
import com.zenneren.mobile.ta.android.json.TruckParking;
import com.zenneren.mobile.ta.android.json.TruckRest;
import com.zenneren.mobile.ta.android.json.TruckRestriction;
import com.zenneren.mobile.ta.android.json.WeatherAlert;
import com.zenneren.mobile.ta.android.json.WeatherIncident;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
	private int currentMode = 0;
	
	/**
	 * A null layer name counts as hidden. When "layer_<name>_toggle" is unset, the
	 * "layer_<name>_toggle_default" value is used, and that defaults to true. A marker stays
	 * hidden unless "enable_feature_<name>" is explicitly true.
	 */
	private boolean isLayerMarkerVisible(String appmap_layer) {
		if (appmap_layer == null) return false;
		
		//If the layer marker is visible on map or not
		//It is visible if the corresponding feature is enabled,
		//the corresponding layer marker toggle is on, the map is in normal mode
		//and the layer belongs to the current group layer
		return TAConfigurations.getConfigurations().getBoolean("enable_feature_"+appmap_layer, false)
				&& TAConfigurations.getConfigurations().getBoolean("layer_"+appmap_layer+"_toggle", TAConfigurations.getConfigurations().getBoolean("layer_"+appmap_layer+"_toggle_default", true))
				&& currentMode == 0
				&& isInsideCurrentGroupLayer(appmap_layer);
   }
	
	// Whether a visible marker of another layer sits at (almost) the same position
	private boolean isOverlappedWithOtherLayer(String currentLayer, double lat, double lng) {
       // A null layer name is never reported as overlapped.
       if (currentLayer == null)
           return false;
		
		// Each layer name is joined into configuration keys, so it must match those keys exactly,
		// including the mixed-case "weatherIncident". The comparison with currentLayer ignores
		// case, so "Incident" still skips the incident layer itself. The first match returns at
		// once, so the order of checks only changes which layer is found first, never the result.
		if(isLayerMarkerVisible("incident") && !currentLayer.equalsIgnoreCase("incident")){
			for (Incidents ii : CurrentServerResponses.getInstance().getIncidents()) {
               // Both coordinates must differ by strictly less than 0.000001 degrees. This makes a
               // small square, not a circle. One millionth of a degree of latitude is about 0.11 m
               // (111 km / 1,000,000). Longitude spacing shrinks toward the poles, so the square
               // is narrower east-west away from the equator. Exact equality is not required, so
               // small rounding differences between layers still count as the same spot. Null
               // entries are skipped.
               if (ii != null && 
               		Math.abs(lat - ii.getLatitude()) < 0.000001 
               		&& Math.abs(lng - ii.getLongitude()) < 0.000001) 
               	return true;
           }
		}
		
		if(isLayerMarkerVisible("camera") && !currentLayer.equalsIgnoreCase("camera")){
			for (Cameras cc : CurrentServerResponses.getInstance().getAmaCameras()) {
                if (cc != null && Math.abs(lat - cc.getLatitude()) < 0.000001 && Math.abs(lng - cc.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("ferry") && !currentLayer.equalsIgnoreCase("ferry")){
			for (Ferry ff : CurrentServerResponses.getInstance().getFerries()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		// The border wait time response and its port list are checked for null before looping, so
		// a missing response counts as no overlap for this layer.
		if(isLayerMarkerVisible("border_wait_times") && !currentLayer.equalsIgnoreCase("border_wait_times") 
				&& CurrentServerResponses.getInstance().getBorderWaitTime() != null && CurrentServerResponses.getInstance().getBorderWaitTime().getPort() != null){
			for (BorderWaitTimePort ff : CurrentServerResponses.getInstance().getBorderWaitTime().getPort()) {
                // Ports expose getLat/getLng rather than getLatitude/getLongitude, but the same
                // tolerance applies.
                if (ff != null && Math.abs(lat - ff.getLat()) < 0.000001 && Math.abs(lng - ff.getLng()) < 0.000001)
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("message_signs") && !currentLayer.equalsIgnoreCase("message_signs")){
			for (MessageSigns ff : CurrentServerResponses.getInstance().getMessageSignsArrayList()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("snowplow") && !currentLayer.equalsIgnoreCase("snowplow")){
			for (Snowplow ff : CurrentServerResponses.getInstance().getSnowPlows()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("roadwork") && !currentLayer.equalsIgnoreCase("roadwork")){
			for (RoadWork ff : CurrentServerResponses.getInstance().getRoadWorks()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("construction") && !currentLayer.equalsIgnoreCase("construction")){
			for (Construction ff : CurrentServerResponses.getInstance().getConstructions()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("closures") && !currentLayer.equalsIgnoreCase("closures")){
			for (Closure ff : CurrentServerResponses.getInstance().getClosures()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001)
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("special_events") && !currentLayer.equalsIgnoreCase("special_events")){
			for (SpecialEvent ff : CurrentServerResponses.getInstance().getSpecialEvents()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}

        // A layer hidden by its feature flag, its toggle, a non-zero mode or the current group
        // layer is not scanned, even if its cached data contains a point at this position.
        if(isLayerMarkerVisible("weather_alert") && !currentLayer.equalsIgnoreCase("weather_alert")){
            for (WeatherAlert ff : CurrentServerResponses.getInstance().getWeatherAlerts()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001)
                    return true;
            }
        }
		
		if(isLayerMarkerVisible("weatherIncident") && !currentLayer.equalsIgnoreCase("weatherIncident")){
			for (WeatherIncident ff : CurrentServerResponses.getInstance().getWeatherIncidents()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("truck_parking") && !currentLayer.equalsIgnoreCase("truck_parking")){
			for (TruckParking ff : CurrentServerResponses.getInstance().getTruckParkings()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("truck_restriction") && !currentLayer.equalsIgnoreCase("truck_restriction")){
			for (TruckRestriction ff : CurrentServerResponses.getInstance().getTruckRestrictions()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("seasonal_load") && !currentLayer.equalsIgnoreCase("seasonal_load")){
			for (SeasonalLoad ff : CurrentServerResponses.getInstance().getSeasonalLoads()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("truck_inspection") && !currentLayer.equalsIgnoreCase("truck_inspection")){
			for (TruckInspection ff : CurrentServerResponses.getInstance().getTruckInspections()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("truck_rest_area") && !currentLayer.equalsIgnoreCase("truck_rest_area")){
			for (TruckRest ff : CurrentServerResponses.getInstance().getTruckRests()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("roundabout") && !currentLayer.equalsIgnoreCase("roundabout")){
			for (Roundabout ff : CurrentServerResponses.getInstance().getRoundabouts()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("public_rest_area") && !currentLayer.equalsIgnoreCase("public_rest_area")){
			// Public rest areas reuse the TruckRest type but are read from their own list and
			// gated by their own "public_rest_area" keys, so they are checked separately from
			// truck rest areas.
			for (TruckRest ff : CurrentServerResponses.getInstance().getPublicRests()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		
		if(isLayerMarkerVisible("track_my_plow") && !currentLayer.equalsIgnoreCase("track_my_plow")){
			for (TrackMyPlow ff : CurrentServerResponses.getInstance().getTrackMyPlows()) {
                if (ff != null && Math.abs(lat - ff.getLatitude()) < 0.000001 && Math.abs(lng - ff.getLongitude()) < 0.000001) 
                	return true;
            }
		}
		// Reached only when no visible layer other than currentLayer has a non-null entry within
		// the tolerance. This includes the case where every such layer is hidden or empty.
		return false;
    }
}
