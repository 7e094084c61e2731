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
import java.util.ArrayList;

/**
 * The overlap flags set here live on the model objects held by the CurrentServerResponses
 * singleton, not on the activity. They persist from one pass to the next until a pass clears them.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

	/**
	 * Flags markers that share a position. For each visible layer it does three things in order:
	 * it clears every flag in that layer, flags each pair in the layer whose latitude and
	 * longitude both differ by less than 0.000001 degrees, and then tests each marker still
	 * unflagged against the other layers. Layers that are not visible are not touched, so they
	 * keep the flags from their last pass.
	 */
	private void checkOverlappedMarkers() {
		// The layer key is a plain string passed to both isLayerMarkerVisible and
		// isOverlappedWithOtherLayer in this block. A renamed key has to change in both places.
		if (isLayerMarkerVisible("incident")) {
			// Clearing must come first. The outer loop skips flagged elements, so a flag left from
			// the previous pass would keep that incident out of both the same-layer and the
			// cross-layer test.
			for (Incidents mapIncident : CurrentServerResponses.getInstance()
					.getIncidents()) {
				mapIncident.setOverLapped(false);
			}
			// Each pair is compared once, with j starting after i, so the cost is quadratic in
			// list size. An incident already flagged by an earlier one is skipped as the outer
			// element, so its matches with later incidents are found only from another element's
			// side. This block re-reads the list from the singleton on every step, while the
			// blocks from the snowplow block on hold it in a local.
			for (int i = 0; i < CurrentServerResponses.getInstance()
					.getIncidents().size(); i++) {
				Incidents dbIncident = CurrentServerResponses.getInstance()
						.getIncidents().get(i);
				if (dbIncident != null && (dbIncident.isOverLapped() == false)) {
					for (int j = i + 1; j < CurrentServerResponses.getInstance()
							.getIncidents().size(); j++) {
						Incidents mapIncident = null;
						mapIncident = CurrentServerResponses.getInstance()
								.getIncidents().get(j);
						// The test is per axis, a small box rather than a distance, and both axes
						// must be inside the tolerance. 0.000001 degrees of latitude is about 0.11
						// m. Example: 45.1234560 and 45.1234565 differ by 0.0000005 and match;
						// 45.123456 and 45.123458 differ by 0.000002 and do not.
						if (mapIncident != null
								&& (Math.abs(mapIncident.getLatitude()
										- dbIncident.getLatitude()) < 0.000001)
								&& (Math.abs(mapIncident.getLongitude()
										- dbIncident.getLongitude()) < 0.000001)) {
							// Both markers of a matching pair are flagged, not just the later one,
							// so neither member of a matched pair stays unflagged.
							dbIncident.setOverLapped(true);
							mapIncident.setOverLapped(true);
						}
					}
					// The cross-layer test runs only when no same-layer match was found. A marker
					// already flagged within its own layer is never checked against other layers.
					if (dbIncident.isOverLapped() == false) {
						// check if this marker overlapped with other type of
						// markers
						// and hide one of them

						if (isOverlappedWithOtherLayer("incident",
								dbIncident.getLatitude(),
								dbIncident.getLongitude())) {
							// Only this marker's flag is set here. The marker it collides with on
							// the other layer is not changed by this method.
							dbIncident.setOverLapped(true);
						}
					}
				}
			}
		}

		// Cameras follow the same three steps as incidents, over getAmaCameras(). Like incidents
		// and ferries, this list is used without a null check.
		if (isLayerMarkerVisible("camera")) {
			for (Cameras mapCameras : CurrentServerResponses.getInstance()
					.getAmaCameras()) {
				mapCameras.setOverLapped(false);
			}

			for (int i = 0; i < CurrentServerResponses.getInstance()
					.getAmaCameras().size(); i++) {
				Cameras dbCamera = CurrentServerResponses.getInstance()
						.getAmaCameras().get(i);
				if (dbCamera != null && (dbCamera.isOverLapped() == false)) {
					for (int j = i + 1; j < CurrentServerResponses.getInstance()
							.getAmaCameras().size(); j++) {
						Cameras mapCamera = CurrentServerResponses
								.getInstance().getAmaCameras().get(j);
						if (mapCamera != null
								&& (Math.abs(mapCamera.getLatitude()
										- dbCamera.getLatitude()) < 0.000001)
								&& (Math.abs(mapCamera.getLongitude()
										- dbCamera.getLongitude()) < 0.000001)) {
							dbCamera.setOverLapped(true);
							mapCamera.setOverLapped(true);
						}
					}
					if (dbCamera.isOverLapped() == false) {
						// check if this marker overlapped with other type of
						// markers
						// and hide one of them

						if (isOverlappedWithOtherLayer("camera",
								dbCamera.getLatitude(), dbCamera.getLongitude())) {
							dbCamera.setOverLapped(true);
						}
					}
				}
			}
		}

		// Ferries follow the same three steps, reading the list from the singleton on each step as
		// the incident block does.
		if (isLayerMarkerVisible("ferry")) {
			for (Ferry mapFerry : CurrentServerResponses.getInstance()
					.getFerries()) {
				mapFerry.setOverLapped(false);
			}

			for (int i = 0; i < CurrentServerResponses.getInstance()
					.getFerries().size(); i++) {
				Ferry dbObj = CurrentServerResponses.getInstance().getFerries()
						.get(i);
				if (dbObj != null && (dbObj.isOverLapped() == false)) {
					for (int j = i + 1; j < CurrentServerResponses
							.getInstance().getFerries().size(); j++) {
						Ferry mapObj = null;
						mapObj = CurrentServerResponses.getInstance()
								.getFerries().get(j);
						if (mapObj != null
								&& (Math.abs(mapObj.getLatitude()
										- dbObj.getLatitude()) < 0.000001)
								&& (Math.abs(mapObj.getLongitude()
										- dbObj.getLongitude()) < 0.000001)) {
							dbObj.setOverLapped(true);
							mapObj.setOverLapped(true);
						}
					}
					if (dbObj.isOverLapped() == false) {
						// check if this marker overlapped with other type of
						// markers
						// and hide one of them

						if (isOverlappedWithOtherLayer("ferry",
								dbObj.getLatitude(), dbObj.getLongitude())) {
							dbObj.setOverLapped(true);
						}
					}
				}
			}

		}
		
		// Ports sit one level down in the border wait time data, so the container and its port
		// list are both null-checked first. If either is null, the layer's flags are neither
		// cleared nor recomputed.
		if (isLayerMarkerVisible("border_wait_times")) {
			
			if(CurrentServerResponses.getInstance().getBorderWaitTime()!=null &&
					CurrentServerResponses.getInstance().getBorderWaitTime().getPort()!=null){
				for (BorderWaitTimePort mapBorderWaitTimePort : CurrentServerResponses.getInstance().getBorderWaitTime().getPort()) {
					mapBorderWaitTimePort.setOverLapped(false);
				}

				for (int i = 0; i < CurrentServerResponses.getInstance()
						.getBorderWaitTime().getPort().size(); i++) {
					BorderWaitTimePort dbObj = CurrentServerResponses.getInstance().getBorderWaitTime().getPort()
							.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < CurrentServerResponses
								.getInstance().getBorderWaitTime().getPort().size(); j++) {
							BorderWaitTimePort mapObj = null;
							mapObj = CurrentServerResponses.getInstance()
									.getBorderWaitTime().getPort().get(j);
							// Ports use getLat and getLng where the other types use getLatitude
							// and getLongitude. The same 0.000001 tolerance applies.
							if (mapObj != null
									&& (Math.abs(mapObj.getLat()
											- dbObj.getLat()) < 0.000001)
									&& (Math.abs(mapObj.getLng()
											- dbObj.getLng()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("border_wait_times",
									dbObj.getLat(), dbObj.getLng())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
				
			}

			

		}
		
		if (isLayerMarkerVisible("message_signs")) {
			
			// A null list skips this layer entirely, with no reset and no pairwise pass.
			if(CurrentServerResponses.getInstance().getMessageSignsArrayList()!=null){
				for (MessageSigns mapMessageSigns : CurrentServerResponses.getInstance().getMessageSignsArrayList()) {
					mapMessageSigns.setOverLapped(false);
				}

				for (int i = 0; i < CurrentServerResponses.getInstance()
						.getMessageSignsArrayList().size(); i++) {
					MessageSigns dbObj = CurrentServerResponses.getInstance().getMessageSignsArrayList()
							.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < CurrentServerResponses
								.getInstance().getMessageSignsArrayList().size(); j++) {
							MessageSigns mapObj = null;
							mapObj = CurrentServerResponses.getInstance()
									.getMessageSignsArrayList().get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("message_signs",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
				
			}

			

		}
		
		if(isLayerMarkerVisible("snowplow")){
			// From here on each list is fetched once into a local. The reset and both loops then
			// all work on the same list object.
			ArrayList<Snowplow> snowplowList = CurrentServerResponses.getInstance().getSnowPlows();
			if(snowplowList!=null){
				for (Snowplow mapSnowplow : snowplowList) {
					mapSnowplow.setOverLapped(false);
				}

				for (int i = 0; i < snowplowList.size(); i++) {
					Snowplow dbObj = snowplowList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < snowplowList.size(); j++) {
							Snowplow mapObj = null;
							mapObj = snowplowList
									.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("snowplow",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("roadwork")){
			ArrayList<RoadWork> roadWorkList = CurrentServerResponses.getInstance().getRoadWorks();
			if(roadWorkList!=null){
				for (RoadWork mapRoadWork : roadWorkList) {
					mapRoadWork.setOverLapped(false);
				}

				for (int i = 0; i < roadWorkList.size(); i++) {
					RoadWork dbObj = roadWorkList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < roadWorkList.size(); j++) {
							RoadWork mapObj = null;
							mapObj = roadWorkList
									.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("roadwork",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("construction")){
			ArrayList<Construction> constructionList = CurrentServerResponses.getInstance().getConstructions();
			if(constructionList!=null){
				for(Construction mapConstruction : constructionList){
					mapConstruction.setOverLapped(false);
				}
				
				for (int i = 0; i < constructionList.size(); i++) {
					Construction dbObj = constructionList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < constructionList.size(); j++) {
							Construction mapObj = null;
							mapObj = constructionList
									.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("construction",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("closures")){
			ArrayList<Closure> closureList = CurrentServerResponses.getInstance().getClosures();
			if(closureList!=null){
				for(Closure mapClosure : closureList){
					mapClosure.setOverLapped(false);
				}
				
				for (int i = 0; i < closureList.size(); i++) {
					Closure dbObj = closureList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < closureList.size(); j++) {
							Closure mapObj = null;
							mapObj = closureList
									.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("closures",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("special_events")){
			ArrayList<SpecialEvent> specialEventList = CurrentServerResponses.getInstance().getSpecialEvents();
			if(specialEventList!=null){
				for(SpecialEvent specialEvent : specialEventList){
					specialEvent.setOverLapped(false);
				}
				
				for (int i = 0; i < specialEventList.size(); i++) {
					SpecialEvent dbObj = specialEventList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < specialEventList.size(); j++) {
							SpecialEvent mapObj = null;
							mapObj = specialEventList
									.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("special_events",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("weather_alert")){
			ArrayList<WeatherAlert> weatherAlertList = CurrentServerResponses.getInstance().getWeatherAlerts();
			if(weatherAlertList!=null){
				for(WeatherAlert weatherAlert : weatherAlertList){
					weatherAlert.setOverLapped(false);
				}
				
				for (int i = 0; i < weatherAlertList.size(); i++) {
					WeatherAlert dbObj = weatherAlertList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < weatherAlertList.size(); j++) {
							WeatherAlert mapObj = null;
							mapObj = weatherAlertList
									.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("weather_alert",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		// This key is in camel case, unlike the underscored keys of the other layers. Both uses of
		// it in this block must stay identical.
		if(isLayerMarkerVisible("weatherIncident")){
			ArrayList<WeatherIncident> weatherIncidentList = CurrentServerResponses.getInstance().getWeatherIncidents();
			if(weatherIncidentList!=null){
				for(WeatherIncident weatherIncident : weatherIncidentList){
					weatherIncident.setOverLapped(false);
				}
				
				for (int i = 0; i < weatherIncidentList.size(); i++) {
					WeatherIncident dbObj = weatherIncidentList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < weatherIncidentList.size(); j++) {
							WeatherIncident mapObj = null;
							mapObj = weatherIncidentList
									.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("weatherIncident",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("truck_parking")){
			ArrayList<TruckParking> truckParkingList = CurrentServerResponses.getInstance().getTruckParkings();
			if(truckParkingList!=null){
				for(TruckParking truckParking : truckParkingList){
					truckParking.setOverLapped(false);
				}
				
				for (int i = 0; i < truckParkingList.size(); i++) {
					TruckParking dbObj = truckParkingList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < truckParkingList.size(); j++) {
							TruckParking mapObj = null;
							mapObj = truckParkingList
									.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("truck_parking",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("truck_restriction")){
			ArrayList<TruckRestriction> truckRestrictionList = CurrentServerResponses.getInstance().getTruckRestrictions();
			if(truckRestrictionList!=null){
				for(TruckRestriction truckRestriction : truckRestrictionList){
					truckRestriction.setOverLapped(false);
				}
				
				for (int i = 0; i < truckRestrictionList.size(); i++) {
					TruckRestriction dbObj = truckRestrictionList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < truckRestrictionList.size(); j++) {
							TruckRestriction mapObj = null;
							mapObj = truckRestrictionList.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("truck_restriction",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("seasonal_load")){
			ArrayList<SeasonalLoad> seasonalLoadList = CurrentServerResponses.getInstance().getSeasonalLoads();
			if(seasonalLoadList!=null){
				for(SeasonalLoad seasonalLoad : seasonalLoadList){
					seasonalLoad.setOverLapped(false);
				}
				
				for (int i = 0; i < seasonalLoadList.size(); i++) {
					SeasonalLoad dbObj = seasonalLoadList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < seasonalLoadList.size(); j++) {
							SeasonalLoad mapObj = null;
							mapObj = seasonalLoadList.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("seasonal_load",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("truck_inspection")){
			ArrayList<TruckInspection> truckInspectionList = CurrentServerResponses.getInstance().getTruckInspections();
			if(truckInspectionList!=null){
				for(TruckInspection truckInspection : truckInspectionList){
					truckInspection.setOverLapped(false);
				}
				
				for (int i = 0; i < truckInspectionList.size(); i++) {
					TruckInspection dbObj = truckInspectionList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < truckInspectionList.size(); j++) {
							TruckInspection mapObj = null;
							mapObj = truckInspectionList.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("truck_inspection",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("truck_rest_area")){
			ArrayList<TruckRest> truckRestList = CurrentServerResponses.getInstance().getTruckRests();
			if(truckRestList!=null){
				for(TruckRest truckRest : truckRestList){
					truckRest.setOverLapped(false);
				}
				
				for (int i = 0; i < truckRestList.size(); i++) {
					TruckRest dbObj = truckRestList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < truckRestList.size(); j++) {
							TruckRest mapObj = null;
							mapObj = truckRestList.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("truck_rest_area",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("roundabout")){
			ArrayList<Roundabout> roundaboutList = CurrentServerResponses.getInstance().getRoundabouts();
			if(roundaboutList!=null){
				for(Roundabout roundabout : roundaboutList){
					roundabout.setOverLapped(false);
				}
				
				for (int i = 0; i < roundaboutList.size(); i++) {
					Roundabout dbObj = roundaboutList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < roundaboutList.size(); j++) {
							Roundabout mapObj = null;
							mapObj = roundaboutList.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("roundabout",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		if(isLayerMarkerVisible("public_rest_area")){
			// Public rest areas reuse the TruckRest type but come from getPublicRests() and use
			// their own key, "public_rest_area", separate from "truck_rest_area". The pairwise
			// loop never compares public and truck rest areas with each other; only
			// isOverlappedWithOtherLayer can.
			ArrayList<TruckRest> publicRestList = CurrentServerResponses.getInstance().getPublicRests();
			if(publicRestList!=null){
				for(TruckRest publicRestareaOverlay : publicRestList){
					publicRestareaOverlay.setOverLapped(false);
				}
				
				for (int i = 0; i < publicRestList.size(); i++) {
					TruckRest dbObj = publicRestList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < publicRestList.size(); j++) {
							TruckRest mapObj = null;
							mapObj = publicRestList.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("public_rest_area",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}
		
		// Plows in this list and plows in the snowplow list are compared with each other only
		// through isOverlappedWithOtherLayer, never by the pairwise loop, which stays within one
		// list.
		if(isLayerMarkerVisible("track_my_plow")){
			ArrayList<TrackMyPlow> trackMyPlowList = CurrentServerResponses.getInstance().getTrackMyPlows();
			if(trackMyPlowList!=null){
				for(TrackMyPlow trackMyPlowOverlay : trackMyPlowList){
					trackMyPlowOverlay.setOverLapped(false);
				}
				
				for (int i = 0; i < trackMyPlowList.size(); i++) {
					TrackMyPlow dbObj = trackMyPlowList.get(i);
					if (dbObj != null && (dbObj.isOverLapped() == false)) {
						for (int j = i + 1; j < trackMyPlowList.size(); j++) {
							TrackMyPlow mapObj = null;
							mapObj = trackMyPlowList.get(j);
							if (mapObj != null
									&& (Math.abs(mapObj.getLatitude()
											- dbObj.getLatitude()) < 0.000001)
									&& (Math.abs(mapObj.getLongitude()
											- dbObj.getLongitude()) < 0.000001)) {
								dbObj.setOverLapped(true);
								mapObj.setOverLapped(true);
							}
						}
						if (dbObj.isOverLapped() == false) {
							// check if this marker overlapped with other type of
							// markers
							// and hide one of them

							if (isOverlappedWithOtherLayer("track_my_plow",
									dbObj.getLatitude(), dbObj.getLongitude())) {
								dbObj.setOverLapped(true);
							}
						}
					}
				}
			}
		}

		// Runs every time, after all visible layers have their flags. It sees this pass's flags
		// together with the unchanged flags of hidden layers.
		hideShowMarkersByStatus();
	}
}
