package com.zenneren.mobile.ta.android;

import android.content.Context;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.widget.SimpleAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.BorderWaitTimePort;
import com.zenneren.mobile.ta.android.json.Cameras;
import com.zenneren.mobile.ta.android.json.Closure;
import com.zenneren.mobile.ta.android.json.Construction;
import com.zenneren.mobile.ta.android.json.Ferry;
import com.zenneren.mobile.ta.android.json.Incidents;
import com.zenneren.mobile.ta.android.json.MessageSigns;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.OverlappedMarkerData;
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
import java.util.List;
import java.util.Map;

/**
 * Map screen activity. Markers are grouped by string layer IDs ("incident", "camera", …). Each
 * layer also has an integer group number. Both sets of values must match across
 * generateOverlappedMarkersData, hideShowMarkersByStatus and getLayerIdByClusterType.
 */
public class MainActivity extends BaseActivity implements
		TextToSpeech.OnInitListener {

	/**
	 * Left empty, so this activity takes no action when features or brand info change.
	 */
	@Override
	protected void onFeatureChanged() {
	}

	@Override
	protected void onBrandInfoChanged() {
	}

	/**
	 * List of camera lists. My511CameraListAdapter counts rows from the outer list, one row per
	 * inner list.
	 */
	private ArrayList<ArrayList<My511Camera>> my511CameraArrays = new ArrayList<>();

	/**
	 * Rebuilt on every call to generateOverlappedMarkersData. Entries from an earlier click never
	 * survive a later one.
	 */
	private ArrayList<OverlappedMarkerData> overlappedMarkerDataArrayList = new ArrayList<>();

	// make a list of markers which are overlapping in the clicking location.
	private void generateOverlappedMarkersData(double clicking_latitude,
			double clicking_longitude) {

		// Tolerance in degrees, applied to latitude and longitude separately. 0.000001 degrees of
		// latitude is about 0.11 m, so only markers at practically the same coordinates as the
		// click match.
		final double accuracy = 0.000001;

		// serializeNulls writes null fields as explicit JSON nulls instead of leaving them out.
		// Every stored marker string therefore carries the full set of keys for its type.
		Gson gson = new GsonBuilder().serializeNulls().create();

		String marker_data = "";

		// Clearing first means a click that matches nothing leaves the list empty rather than
		// stale.
		overlappedMarkerDataArrayList.clear();
		
		// Hidden layers are skipped, so a marker that cannot be seen is never reported as
		// overlapped. Layers are checked in a fixed order, and that order is the order of entries
		// in the result list.
		if (isLayerMarkerVisible("incident")) {

			// These lists are iterated directly, so each getter must return a list rather than
			// null. An empty list simply adds nothing.
			for (Incidents mIncidents : CurrentServerResponses.getInstance()
					.getIncidents()) {
				// Null entries in the server response are skipped instead of failing the whole
				// scan.
				if (mIncidents != null) {
					double marker_lat = mIncidents.getLatitude();
					double marker_lng = mIncidents.getLongitude();

					// Both differences must be strictly below the tolerance, so the match area is
					// a small square, not a circle. A marker exactly 0.000001 away on either axis
					// does not match.
					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						// The whole object is stored as JSON text. This lets one
						// OverlappedMarkerData type carry any of the marker classes; the group
						// number and layer ID say which class to read it back as.
						marker_data = gson.toJson(mIncidents);

						// The group number must equal the case that getLayerIdByClusterType maps
						// to the same layer ID. Here 4 maps to "incident". Changing one without
						// the other breaks the lookup back to the layer.
						overlappedMarkerData.setMarkerGroup(4);

						overlappedMarkerData.setLayerID("incident");

						overlappedMarkerData.setData(marker_data);

						// The click coordinates are stored, not the marker's own. Every entry from
						// one click therefore has identical coordinates, which differ from the
						// marker's by less than the tolerance.
						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("camera")) {

			for (Cameras mCameras : CurrentServerResponses.getInstance()
					.getAmaCameras()) {
				if (mCameras != null) {
					double marker_lat = mCameras.getLatitude();
					double marker_lng = mCameras.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mCameras);

						overlappedMarkerData.setMarkerGroup(10);

						overlappedMarkerData.setLayerID("camera");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("ferry")) {

			for (Ferry mFerry : CurrentServerResponses.getInstance().getFerries()) {
				if (mFerry != null) {
					double marker_lat = mFerry.getLatitude();
					double marker_lng = mFerry.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mFerry);

						overlappedMarkerData.setMarkerGroup(11);

						overlappedMarkerData.setLayerID("ferry");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("border_wait_times")) {

			// Unlike the other layers, border wait data is nested in a response object. That
			// object and its port list can each be null, and either being null skips the layer.
			if (CurrentServerResponses.getInstance().getBorderWaitTime() != null) {

				if (CurrentServerResponses.getInstance().getBorderWaitTime()
						.getPort() != null) {

					for (BorderWaitTimePort mPort : CurrentServerResponses
							.getInstance().getBorderWaitTime().getPort()) {

						if (mPort != null) {
							// Ports expose getLat/getLng, while the other marker types use
							// getLatitude/getLongitude.
							double marker_lat = mPort.getLat();
							double marker_lng = mPort.getLng();

							if (Math.abs(clicking_latitude - marker_lat) < accuracy
									&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

								OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

								marker_data = gson.toJson(mPort);

								overlappedMarkerData.setMarkerGroup(12);

								overlappedMarkerData.setLayerID("border_wait_times");

								overlappedMarkerData.setData(marker_data);

								overlappedMarkerData.setLatitude(clicking_latitude);

								overlappedMarkerData
										.setLongitude(clicking_longitude);

								overlappedMarkerDataArrayList
										.add(overlappedMarkerData);
							}
						}
					}
				}
			}
		}

		if (isLayerMarkerVisible("message_signs")) {

			for (MessageSigns mMessageSigns : CurrentServerResponses
					.getInstance().getMessageSignsArrayList()) {
				if (mMessageSigns != null) {
					double marker_lat = mMessageSigns.getLatitude();
					double marker_lng = mMessageSigns.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mMessageSigns);

						overlappedMarkerData.setMarkerGroup(13);

						overlappedMarkerData.setLayerID("message_signs");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("snowplow")) {

			for (Snowplow mSnowplow : CurrentServerResponses.getInstance()
					.getSnowPlows()) {
				if (mSnowplow != null) {
					double marker_lat = mSnowplow.getLatitude();
					double marker_lng = mSnowplow.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mSnowplow);

						overlappedMarkerData.setMarkerGroup(14);

						overlappedMarkerData.setLayerID("snowplow");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("roadwork")) {

			for (RoadWork mRoadWork : CurrentServerResponses.getInstance()
					.getRoadWorks()) {
				if (mRoadWork != null) {
					double marker_lat = mRoadWork.getLatitude();
					double marker_lng = mRoadWork.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mRoadWork);

						overlappedMarkerData.setMarkerGroup(17);

						overlappedMarkerData.setLayerID("roadwork");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("construction")) {

			for (Construction mConstruction : CurrentServerResponses
					.getInstance().getConstructions()) {
				if (mConstruction != null) {
					double marker_lat = mConstruction.getLatitude();
					double marker_lng = mConstruction.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mConstruction);

						overlappedMarkerData.setMarkerGroup(18);

						overlappedMarkerData.setLayerID("construction");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("closures")) {

			for (Closure mClosure : CurrentServerResponses.getInstance()
					.getClosures()) {
				if (mClosure != null) {
					double marker_lat = mClosure.getLatitude();
					double marker_lng = mClosure.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mClosure);

						overlappedMarkerData.setMarkerGroup(66);

						overlappedMarkerData.setLayerID("closures");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("special_events")) {

			for (SpecialEvent mSpecialEvent : CurrentServerResponses
					.getInstance().getSpecialEvents()) {
				if (mSpecialEvent != null) {
					double marker_lat = mSpecialEvent.getLatitude();
					double marker_lng = mSpecialEvent.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mSpecialEvent);

						overlappedMarkerData.setMarkerGroup(67);

						overlappedMarkerData.setLayerID("special_events");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}

				}
			}
		}

		if (isLayerMarkerVisible("weather_alert")) {

			for (WeatherAlert mWeatherAlert : CurrentServerResponses
					.getInstance().getWeatherAlerts()) {
				if (mWeatherAlert != null) {
					double marker_lat = mWeatherAlert.getLatitude();
					double marker_lng = mWeatherAlert.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mWeatherAlert);

						overlappedMarkerData.setMarkerGroup(68);

						overlappedMarkerData.setLayerID("weather_alert");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("weatherIncident")) {

			for (WeatherIncident mWeatherIncident : CurrentServerResponses
					.getInstance().getWeatherIncidents()) {
				if (mWeatherIncident != null) {
					double marker_lat = mWeatherIncident.getLatitude();
					double marker_lng = mWeatherIncident.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mWeatherIncident);

						overlappedMarkerData.setMarkerGroup(69);

						overlappedMarkerData.setLayerID("weatherIncident");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("truck_parking")) {

			for (TruckParking mTruckParking : CurrentServerResponses
					.getInstance().getTruckParkings()) {
				if (mTruckParking != null) {
					double marker_lat = mTruckParking.getLatitude();
					double marker_lng = mTruckParking.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mTruckParking);

						overlappedMarkerData.setMarkerGroup(15);

						overlappedMarkerData.setLayerID("truck_parking");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("truck_restriction")) {

			for (TruckRestriction mTruckRestraint : CurrentServerResponses
					.getInstance().getTruckRestrictions()) {
				if (mTruckRestraint != null) {
					double marker_lat = mTruckRestraint.getLatitude();
					double marker_lng = mTruckRestraint.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mTruckRestraint);

						overlappedMarkerData.setMarkerGroup(16);

						overlappedMarkerData.setLayerID("truck_restriction");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("seasonal_load")) {

			for (SeasonalLoad mSeasonalLoad : CurrentServerResponses
					.getInstance().getSeasonalLoads()) {
				if (mSeasonalLoad != null) {
					double marker_lat = mSeasonalLoad.getLatitude();
					double marker_lng = mSeasonalLoad.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mSeasonalLoad);

						overlappedMarkerData.setMarkerGroup(23);

						overlappedMarkerData.setLayerID("seasonal_load");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("truck_inspection")) {

			for (TruckInspection mTruckInspection : CurrentServerResponses
					.getInstance().getTruckInspections()) {
				if (mTruckInspection != null) {
					double marker_lat = mTruckInspection.getLatitude();
					double marker_lng = mTruckInspection.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mTruckInspection);

						overlappedMarkerData.setMarkerGroup(21);

						overlappedMarkerData.setLayerID("truck_inspection");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("truck_rest_area")) {

			for (TruckRest mTruckRest : CurrentServerResponses.getInstance()
					.getTruckRests()) {
				if (mTruckRest != null) {
					double marker_lat = mTruckRest.getLatitude();
					double marker_lng = mTruckRest.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mTruckRest);

						overlappedMarkerData.setMarkerGroup(22);

						overlappedMarkerData.setLayerID("truck_rest_area");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("roundabout")) {

			for (Roundabout mRoundAbout : CurrentServerResponses
					.getInstance().getRoundabouts()) {
				if (mRoundAbout != null) {
					double marker_lat = mRoundAbout.getLatitude();
					double marker_lng = mRoundAbout.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mRoundAbout);

						overlappedMarkerData.setMarkerGroup(24);

						overlappedMarkerData.setLayerID("roundabout");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("public_rest_area")) {

			// Public rest areas reuse the TruckRest type. They are told apart from truck rest
			// areas only by group 26 and layer ID "public_rest_area".
			for (TruckRest mPublicRest : CurrentServerResponses
					.getInstance().getPublicRests()) {
				if (mPublicRest != null) {
					double marker_lat = mPublicRest.getLatitude();
					double marker_lng = mPublicRest.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mPublicRest);

						overlappedMarkerData.setMarkerGroup(26);

						overlappedMarkerData.setLayerID("public_rest_area");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}

		if (isLayerMarkerVisible("track_my_plow")) {

			for (TrackMyPlow mTrackMyPlow : CurrentServerResponses
					.getInstance().getTrackMyPlows()) {
				if (mTrackMyPlow != null) {
					double marker_lat = mTrackMyPlow.getLatitude();
					double marker_lng = mTrackMyPlow.getLongitude();

					if (Math.abs(clicking_latitude - marker_lat) < accuracy
							&& Math.abs(clicking_longitude - marker_lng) < accuracy) {

						OverlappedMarkerData overlappedMarkerData = new OverlappedMarkerData();

						marker_data = gson.toJson(mTrackMyPlow);

						overlappedMarkerData.setMarkerGroup(25);

						overlappedMarkerData.setLayerID("track_my_plow");

						overlappedMarkerData.setData(marker_data);

						overlappedMarkerData.setLatitude(clicking_latitude);

						overlappedMarkerData.setLongitude(clicking_longitude);

						overlappedMarkerDataArrayList
								.add(overlappedMarkerData);
					}
				}
			}
		}
	}

	// hide or show markers by status which checked/unchecked in the layer
	// settings
	private void hideShowMarkersByStatus() {


			// Every layer is set explicitly to shown or hidden. A layer unchecked since the last
			// call is hidden, not just left as it was. Layer IDs here must match those used in
			// generateOverlappedMarkersData.
			if (isLayerMarkerVisible("incident")) {
				controlMarkersByGroupLayer("incident", true);
			} else {
				controlMarkersByGroupLayer("incident", false);
			}
			if (isLayerMarkerVisible("camera")) {
				controlMarkersByGroupLayer("camera", true);
			} else {
				controlMarkersByGroupLayer("camera", false);
			}
			if (isLayerMarkerVisible("ferry")) {
				controlMarkersByGroupLayer("ferry", true);
			} else {
				controlMarkersByGroupLayer("ferry", false);
			}
			if (isLayerMarkerVisible("border_wait_times")) {
				controlMarkersByGroupLayer("border_wait_times", true);
			} else {
				controlMarkersByGroupLayer("border_wait_times", false);
			}
			if (isLayerMarkerVisible("message_signs")) {
				controlMarkersByGroupLayer("message_signs", true);
			} else {
				controlMarkersByGroupLayer("message_signs", false);
			}
			if (isLayerMarkerVisible("snowplow")) {
				controlMarkersByGroupLayer("snowplow", true);
			} else {
				controlMarkersByGroupLayer("snowplow", false);
			}
			if (isLayerMarkerVisible("roadwork")) {
				controlMarkersByGroupLayer("roadwork", true);
			} else {
				controlMarkersByGroupLayer("roadwork", false);
			}
			if (isLayerMarkerVisible("construction")) {
				controlMarkersByGroupLayer("construction", true);
			} else {
				controlMarkersByGroupLayer("construction", false);
			}
			if (isLayerMarkerVisible("closures")) {
				controlMarkersByGroupLayer("closures", true);
			} else {
				controlMarkersByGroupLayer("closures", false);
			}
			if (isLayerMarkerVisible("special_events")) {
				controlMarkersByGroupLayer("special_events", true);
			} else {
				controlMarkersByGroupLayer("special_events", false);
			}
			if (isLayerMarkerVisible("weather_alert")) {
				controlMarkersByGroupLayer("weather_alert", true);
			} else {
				controlMarkersByGroupLayer("weather_alert", false);
			}
			if (isLayerMarkerVisible("weatherIncident")) {
				controlMarkersByGroupLayer("weatherIncident", true);
			} else {
				controlMarkersByGroupLayer("weatherIncident", false);
			}
			if (isLayerMarkerVisible("truck_parking")) {
				controlMarkersByGroupLayer("truck_parking", true);
			} else {
				controlMarkersByGroupLayer("truck_parking", false);
			}
			if (isLayerMarkerVisible("truck_restriction")) {
				controlMarkersByGroupLayer("truck_restriction", true);
			} else {
				controlMarkersByGroupLayer("truck_restriction", false);
			}
			if (isLayerMarkerVisible("seasonal_load")) {
				controlMarkersByGroupLayer("seasonal_load", true);
			} else {
				controlMarkersByGroupLayer("seasonal_load", false);
			}
			if (isLayerMarkerVisible("truck_inspection")) {
				controlMarkersByGroupLayer("truck_inspection", true);
			} else {
				controlMarkersByGroupLayer("truck_inspection", false);
			}
			if (isLayerMarkerVisible("truck_rest_area")) {
				controlMarkersByGroupLayer("truck_rest_area", true);
			} else {
				controlMarkersByGroupLayer("truck_rest_area", false);
			}
			if (isLayerMarkerVisible("roundabout")) {
				controlMarkersByGroupLayer("roundabout", true);
			} else {
				controlMarkersByGroupLayer("roundabout", false);
			}
			if (isLayerMarkerVisible("public_rest_area")) {
				controlMarkersByGroupLayer("public_rest_area", true);
			} else {
				controlMarkersByGroupLayer("public_rest_area", false);
			}
			if (isLayerMarkerVisible("track_my_plow")) {
				controlMarkersByGroupLayer("track_my_plow", true);
			} else {
				controlMarkersByGroupLayer("track_my_plow", false);
			}


	}

	/**
	 * Runs hideShowMarkersByStatus through an AsyncTask. The Boolean result carries no
	 * information, and onPostExecute does nothing with it.
	 */
	private class LoadMarkers extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Called from doInBackground, so controlMarkersByGroupLayer and isLayerMarkerVisible
			// run on a background thread here, not on the UI thread.
			hideShowMarkersByStatus();
			// Always true, because no failure is reported from the call above.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean r) {
		}
	}

	/**
	 * SimpleAdapter whose row count comes from the enclosing activity's my511CameraArrays, not
	 * from the data list passed to the constructor.
	 */
	class My511CameraListAdapter extends SimpleAdapter {
		private LayoutInflater l_Inflater;

		Context mContext;

		public My511CameraListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mContext = context;
			l_Inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One row per inner camera list. A camera list added to or removed from
			// my511CameraArrays changes the row count even when the data list stays the same.
			return my511CameraArrays.size();
		}

	}

	/**
	 * Inverse of the group numbers set in generateOverlappedMarkersData: each case returns the
	 * layer ID paired with that number there.
	 */
	private String getLayerIdByClusterType(int clusterType) {

		String layerId = null;

		// The cases are not in numeric order and the numbers have gaps. Only the listed values are
		// valid, and each must stay unique.
		switch (clusterType) {
		case 4:
			layerId = "incident";
			break;
		case 10:
			layerId = "camera";
			break;
		case 11:
			layerId = "ferry";
			break;
		case 12:
			layerId = "border_wait_times";
			break;
		case 13:
			layerId = "message_signs";
			break;
		case 14:
			layerId = "snowplow";
			break;
		case 17:
			layerId = "roadwork";
			break;
		case 18:
			layerId = "construction";
			break;
		case 66:
			layerId = "closures";
			break;
		case 67:
			layerId = "special_events";
			break;
		case 68:
			layerId = "weather_alert";
			break;
		case 69:
			layerId = "weatherIncident";
			break;
		case 15:
			layerId = "truck_parking";
			break;
		case 16:
			layerId = "truck_restriction";
			break;
		case 23:
			layerId = "seasonal_load";
			break;
		case 21:
			layerId = "truck_inspection";
			break;
		case 22:
			layerId = "truck_rest_area";
			break;
		case 24:
			layerId = "roundabout";
			break;
		case 26:
			layerId = "public_rest_area";
			break;
		case 25:
			layerId = "track_my_plow";
			break;

		}
		// Null for any cluster type without a case, so callers must handle an unknown type.
		return layerId;
	}

	/**
	 * Picks the waypoint icon by position. Keys 1 to 4 map to icons 02 to 05, so key 3 gives
	 * ic_route_wp_04.
	 */
	private int getWayPointMarkerIcon(int key) {
		int iconID;
		switch (key) {
		case 1:
			iconID = R.drawable.ic_route_wp_02;
			break;
		case 2:
			iconID = R.drawable.ic_route_wp_03;
			break;
		case 3:
			iconID = R.drawable.ic_route_wp_04;
			break;
		case 4:
			iconID = R.drawable.ic_route_wp_05;
			break;
		// Every other key, including 0, negatives and anything above 4, gets ic_route_wp_01.
		default:
			iconID = R.drawable.ic_route_wp_01;

		}
		return iconID;
	}

}
