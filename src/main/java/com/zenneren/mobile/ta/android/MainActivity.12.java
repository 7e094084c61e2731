package com.zenneren.mobile.ta.android;

import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zenneren.mobile.ta.android.cache.CurrentLocation;
import com.zenneren.mobile.ta.android.cache.CurrentMapObjects;
import com.zenneren.mobile.ta.android.cache.CurrentRoute;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.AudioAlertElement;
import com.zenneren.mobile.ta.android.json.Snowplow;
import com.zenneren.mobile.ta.android.json.TruckRest;
import com.zenneren.mobile.ta.android.json.WeatherAlert;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

	private long autoDriveModeCounter = 0;
	private Location previousLocationForAutoDriveMode = null;
	private Location currentLocation = null;
	private com.zenneren.mobile.ta.android.json.Location preCheckedLocationForTruckRestArea = null;
	private com.zenneren.mobile.ta.android.json.Location preCheckedLocationForWeatherAlert = null;
	private View driveModeView;
	private GoogleMap mapView;
	private long lastPlaySnowplowTimestamp = 0;
	private Marker staticLocationMarker;
	private ImageView centerLocationButton;

	/**
	 * Speaks a one-time alert when the vehicle moves toward an open truck rest area that is within
	 * the inner radius, then re-arms it once the vehicle is beyond the outer radius.
	 */
	public void checkAndPlayTruckRestArea(Location location) {
		double outsideRadius = this.getTruckRestAreaOutsideRadius();
		com.zenneren.mobile.ta.android.json.Location currentPos = new com.zenneren.mobile.ta.android.json.Location();
		currentPos.setLat(location.getLatitude());
		currentPos.setLng(location.getLongitude());
		// The first fix only seeds the previous position, because a heading needs two points.
		// Nothing is announced until the next call.
		if(this.preCheckedLocationForTruckRestArea == null) {
			this.preCheckedLocationForTruckRestArea = currentPos;
			return;
		}
		// This return comes before the previous position is updated. After a slow stretch, the
		// heading is measured from the last fix taken above 4.1 m/s (about 14.7 km/h).
		if(location.getSpeed()<4.1) {
			return;
		}
		double currentBearing = Utilities.bearingTo(
				this.preCheckedLocationForTruckRestArea,currentPos);
		// Track movement direction of the vehicle
		this.preCheckedLocationForTruckRestArea = currentPos;
		ArrayList<TruckRest> truckRests = new ArrayList<>();
		// The shared list is copied while holding its lock so that the loop runs without the lock.
		// The copy holds the same TruckRest objects, so the played flags set below change the
		// shared entries.
		synchronized (CurrentServerResponses.getInstance().getTruckRests()){
			truckRests.addAll(CurrentServerResponses.getInstance().getTruckRests());
		}
		double truckRestBearing = 0;
		long currentTimeStamp = System.currentTimeMillis()/1000L;
		for (TruckRest truckRest: truckRests) {
			double truckRestDistanceFromCurrentPos =
					Utilities.getDistance(currentPos, truckRest.getLatitude(), truckRest.getLongitude());
			// Hysteresis: a played rest area is re-armed only once the vehicle is beyond the outer
			// radius. That stops repeat alerts while it stays inside the inner radius.
			if(truckRest.isPlayed()) {
				if (truckRestDistanceFromCurrentPos > outsideRadius){
					truckRest.setPlayed(false);
				}
				continue;
			}
			boolean ignoreDirection = false;
			if (truckRest.getDirection() != null && !truckRest.getDirection().isEmpty()) {
				String direction = truckRest.getDirection().toLowerCase();
				if (this.isNorth(direction)) {
					truckRestBearing = 0;
				} else if (this.isEast(direction)) {
					truckRestBearing = 90;
				} else if (this.isSouth(direction)) {
					truckRestBearing = 180;
				} else if (this.isWest(direction)) {
					truckRestBearing = 270;
				} else {
					// direction is not in a recognized format
					ignoreDirection = true;
				}
			} else {
				// direction is not available (null or empty)
				ignoreDirection = true;
			}
			// The inner radius depends on speed and on whether a usable direction exists. Rest
			// areas with no direction or an unrecognised one still need the 60 degree heading
			// check.
			if(truckRestDistanceFromCurrentPos <= getTruckRestAreaInsideRadius(location.getSpeed(), ignoreDirection)){
				// playing condition is met
				boolean shouldPlay = true;
				double carDirectionToTruckRest = Utilities.bearingTo(
						currentPos.getLat(), currentPos.getLng(),
						truckRest.getLatitude(), truckRest.getLongitude()
				);
				// Both bearings are in degrees. Adding 720 keeps the difference positive before
				// the modulo, so the result is an angle from 0 to 360. For example, with a bearing
				// to the rest area of 10 and a heading of 350: 10 - 350 + 720 = 380, and 380 % 360
				// = 20, which counts as ahead.
				carDirectionToTruckRest = Math.abs(carDirectionToTruckRest-currentBearing+720)%360;
				// Only rest areas inside a 120 degree cone ahead of the heading (within 60 degrees
				// either side) are announced.
				if(carDirectionToTruckRest<=60 || carDirectionToTruckRest>=300){
					// we assume that vehicle is moving toward to truck rest
				} else {
					// we assume that vehicle isn't moving toward to truck rest
					shouldPlay = false;
				}
				if(!ignoreDirection) {
					// condition 2
					carDirectionToTruckRest = Math.abs(currentBearing - truckRestBearing + 720) % 360;
					if (carDirectionToTruckRest <= 90 || carDirectionToTruckRest >= 270) {
						// alert because vehicle is going toward to truck rest
					} else {
						// abort alert because vehicle is going to opposite direction
						shouldPlay = false;
					}
				}
				// An alert is spoken only when the status reads "open" or the localized open
				// string, in any case. A null status never plays.
				if(shouldPlay && truckRest.getOpen() != null && (truckRest.getOpen().equalsIgnoreCase("open") ||
						truckRest.getOpen().equalsIgnoreCase(this.getString(R.string.open)))){
					AudioAlertElement aaElement = new AudioAlertElement();
					aaElement.setDescription(this.getString(R.string.truck_rest_area_ahead));
					aaElement.setAlertID("");
					speakOut(aaElement);
					// change status
					truckRest.setPlayedTimestamp(currentTimeStamp);
					truckRest.setPlayed(true);
					Logger.i("detect","detected setPlayed to true PlayedTimestamp:"+truckRest.getPlayedTimestamp());
				}
			}
		}
		truckRests.clear();
	}
	/**
	 * Same rules as checkAndPlayTruckRestArea, applied to public rest areas with their own spoken
	 * message.
	 */
	public void checkAndPlayPublicRestArea(Location location) {
		double outsideRadius = this.getTruckRestAreaOutsideRadius();
		com.zenneren.mobile.ta.android.json.Location currentPos = new com.zenneren.mobile.ta.android.json.Location();
		currentPos.setLat(location.getLatitude());
		currentPos.setLng(location.getLongitude());
		if(this.preCheckedLocationForTruckRestArea == null) {
			this.preCheckedLocationForTruckRestArea = currentPos;
			return;
		}
		if(location.getSpeed()<4.1) {
			return;
		}
		double currentBearing = Utilities.bearingTo(
				this.preCheckedLocationForTruckRestArea,currentPos);
		// Track movement direction of the vehicle
		this.preCheckedLocationForTruckRestArea = currentPos;
		ArrayList<TruckRest> truckRests = new ArrayList<>();
		synchronized (CurrentServerResponses.getInstance().getPublicRests()){
			truckRests.addAll(CurrentServerResponses.getInstance().getPublicRests());
		}
		double truckRestBearing = 0;
		long currentTimeStamp = System.currentTimeMillis()/1000L;
		for (TruckRest truckRest: truckRests) {
			double truckRestDistanceFromCurrentPos =
					Utilities.getDistance(currentPos, truckRest.getLatitude(), truckRest.getLongitude());
			if(truckRest.isPlayed()) {
				if (truckRestDistanceFromCurrentPos > outsideRadius){
					truckRest.setPlayed(false);
				}
				continue;
			}
			boolean ignoreDirection = false;
			if (truckRest.getDirection() != null && !truckRest.getDirection().isEmpty()) {
				String direction = truckRest.getDirection().toLowerCase();
				if (this.isNorth(direction)) {
					truckRestBearing = 0;
				} else if (this.isEast(direction)) {
					truckRestBearing = 90;
				} else if (this.isSouth(direction)) {
					truckRestBearing = 180;
				} else if (this.isWest(direction)) {
					truckRestBearing = 270;
				} else {
					// direction is not in a recognized format
					ignoreDirection = true;
				}
			} else {
				// direction is not available (null or empty)
				ignoreDirection = true;
			}
			if(truckRestDistanceFromCurrentPos <= getTruckRestAreaInsideRadius(location.getSpeed(), ignoreDirection)){
				// playing condition is met
				boolean shouldPlay = true;
				double carDirectionToTruckRest = Utilities.bearingTo(
						currentPos.getLat(), currentPos.getLng(),
						truckRest.getLatitude(), truckRest.getLongitude()
				);
				carDirectionToTruckRest = Math.abs(carDirectionToTruckRest-currentBearing+720)%360;
				if(carDirectionToTruckRest<=60 || carDirectionToTruckRest>=300){
					// we assume that vehicle is moving toward to truck rest
				} else {
					// we assume that vehicle isn't moving toward to truck rest
					shouldPlay = false;
				}
				if(!ignoreDirection) {
					// condition 2
					carDirectionToTruckRest = Math.abs(currentBearing - truckRestBearing + 720) % 360;
					if (carDirectionToTruckRest <= 90 || carDirectionToTruckRest >= 270) {
						// alert because vehicle is going toward to truck rest
					} else {
						// abort alert because vehicle is going to opposite direction
						shouldPlay = false;
					}
				}
				if(shouldPlay && truckRest.getOpen() != null && (truckRest.getOpen().equalsIgnoreCase("open") ||
						truckRest.getOpen().equalsIgnoreCase(this.getString(R.string.open)))){
					AudioAlertElement aaElement = new AudioAlertElement();
					aaElement.setDescription(this.getString(R.string.public_rest_area_ahead));
					aaElement.setAlertID("");
					speakOut(aaElement);
					// change status
					truckRest.setPlayedTimestamp(currentTimeStamp);
					truckRest.setPlayed(true);
					Logger.i("detect","detected setPlayed to true PlayedTimestamp:"+truckRest.getPlayedTimestamp());
				}
			}
		}
		truckRests.clear();
	}

	/**
	 * Returns the quiet period in seconds after a snowplow alert. Speed is converted from m/s to
	 * km/h and bucketed below 60, below 100, and at 100 or above. The configured value is
	 * multiplied by 60, so the default 5 gives 300 seconds. A null location gives 0.
	 */
	private float getSnowplowCurrentMuteTime(Location location){
		if(location!=null){
			double speed = location.getSpeed() * 3.6f;
			double time = 5;
			if(speed < 60) {
				time = TAConfigurations.getConfigurations().getFloat("SnowPlowLowDelay", 5);
			} else if(speed < 100){
				time = TAConfigurations.getConfigurations().getFloat("SnowPlowMedDelay", 5);
			} else {
				time = TAConfigurations.getConfigurations().getFloat("SnowPlowHighDelay", 5);
			}
			time = time * 60;
			return (float) time;
		}
		return 0;
	}
	/**
	 * Returns the snowplow search radius for the current speed band, in the units
	 * Utilities.getDistance returns. A null location gives 0.
	 */
	private float getSnowplowCurrentCheckingDistance(Location location){
		if(location!=null){
			double speed = location.getSpeed() * 3.6f;
			double distance = 1000;
			if(speed < 60) {
				distance = TAConfigurations.getConfigurations().getFloat("SnowPlowLowRadius", 1000);
			} else if(speed < 100){
				distance = TAConfigurations.getConfigurations().getFloat("SnowPlowMedRadius", 3000);
			} else {
				distance = TAConfigurations.getConfigurations().getFloat("SnowPlowHighRadius", 5000);
			}
			return (float) distance;
		}
		return 0;
	}
	/**
	 * Snowplows have no per-vehicle played flag. A single quiet period covers every vehicle, and
	 * at most one alert is spoken per call.
	 */
	public void checkAndPlaySnowPlow(Location location) {
		if(location==null) {
			return;
		}
		if(location.getSpeed()<4.1f){
			return;
		}
		if(!TAConfigurations.getConfigurations().getBoolean("enable_snowplow_alerts", true)) {
			return;
		}
		long currentTimeStamp = System.currentTimeMillis()/1000L;
		long muteTime = (long) this.getSnowplowCurrentMuteTime(location);
		// lastPlaySnowplowTimestamp starts at 0, so the first check is never muted.
		if(currentTimeStamp - this.lastPlaySnowplowTimestamp < muteTime){
			return;
		}
		double checkingDistance = this.getSnowplowCurrentCheckingDistance(location);
		com.zenneren.mobile.ta.android.json.Location currentPos = new com.zenneren.mobile.ta.android.json.Location();
		currentPos.setLat(location.getLatitude());
		currentPos.setLng(location.getLongitude());
		double searchRadius = checkingDistance;
		ArrayList<Snowplow> snowPlows = new ArrayList<>();
		synchronized (CurrentServerResponses.getInstance().getSnowPlows()){
			snowPlows.addAll(CurrentServerResponses.getInstance().getSnowPlows());
		}
		for (Snowplow snowPlow: snowPlows) {
			double distanceFromCurrentPos =
				Utilities.getDistance(currentPos,snowPlow.getLatitude(),snowPlow.getLongitude());
			if(distanceFromCurrentPos<=searchRadius){
				String message = TAConfigurations.getConfigurations().getString("SnowPlowWarningMessage","Warning. Maintenance vehicles are currently active in the area.");
				AudioAlertElement aaElement = new AudioAlertElement();
				aaElement.setDescription(message);
				aaElement.setAlertID(snowPlow.getVehicleID());
				speakOut(aaElement);
				this.lastPlaySnowplowTimestamp = currentTimeStamp;
				Logger.i("detect","detected setPlayed to true for snow plow vehicle id:"+snowPlow.getVehicleID()+","+
						"PlayedTimestamp:"+System.currentTimeMillis()/1000L);
				// Only the first plow found within the radius is announced, and its time starts
				// the quiet period.
				break;
			}
		}
		snowPlows.clear();
	}

	/**
	 * Alerts for weather watches, warnings and advisories within the inner radius play once each.
	 * Each one re-arms when the vehicle is beyond the outer radius. Unlike rest areas, no heading
	 * test is applied.
	 */
	public void checkAndPlayWeatherAlert(Location location) {
		double outsideRadius = this.getWeatherAlertOutsideRadius();
		com.zenneren.mobile.ta.android.json.Location currentPos = new com.zenneren.mobile.ta.android.json.Location();
		currentPos.setLat(location.getLatitude());
		currentPos.setLng(location.getLongitude());
		if(this.preCheckedLocationForWeatherAlert == null) {
			this.preCheckedLocationForWeatherAlert = currentPos;
			return;
		}
		if(location.getSpeed()<4.1) { // 4.1 * 3.6 = 14.7km/h
			return;
		}
		double currentBearing = Utilities.bearingTo(
				this.preCheckedLocationForWeatherAlert,currentPos);
		// Track movement direction of the vehicle
		this.preCheckedLocationForWeatherAlert = currentPos;
		ArrayList<WeatherAlert> weatherAlerts = new ArrayList<>();
		synchronized (CurrentServerResponses.getInstance().getWeatherAlerts()){
			weatherAlerts.addAll(CurrentServerResponses.getInstance().getWeatherAlerts());
		}
		long currentTimeStamp = System.currentTimeMillis()/1000L;
		for (WeatherAlert weatherAlert: weatherAlerts) {
			// Types are matched against both the English words and the localized strings, in any
			// case. All other types are skipped entirely.
			if(weatherAlert.getType().equalsIgnoreCase("watch") || weatherAlert.getType().equalsIgnoreCase(this.getString(R.string.watch)) ||
					weatherAlert.getType().equalsIgnoreCase("warning") || weatherAlert.getType().equalsIgnoreCase(this.getString(R.string.warning)) ||
					weatherAlert.getType().equalsIgnoreCase("advisory") || weatherAlert.getType().equalsIgnoreCase(this.getString(R.string.advisory))){
				double weatherAlertDistanceFromCurrentPos =
						Utilities.getDistance(currentPos, weatherAlert.getLatitude(), weatherAlert.getLongitude());
				if(!weatherAlert.isPlayed()) {
					if(weatherAlertDistanceFromCurrentPos <= getWeatherAlertInsideRadius(location.getSpeed(), true)){
						// playing condition is met
						String priority = null;
						String type = null;
						String city = null;
						String region = null;
						String description = null ;
						if(weatherAlert.getPriority()!=null){
							priority = weatherAlert.getPriority();
						}
						if(weatherAlert.getType()!=null){
							type = weatherAlert.getType();
						}
						if(weatherAlert.getCity()!=null){
							city = weatherAlert.getCity();
						}
						if(weatherAlert.getRegion()!=null){
							region = weatherAlert.getRegion();
						}
						if(weatherAlert.getDescription()!=null){
							description = weatherAlert.getDescription();
						}
						AudioAlertElement aaElement = null;
						aaElement = new AudioAlertElement();
						// The spoken word order depends on the device language. English puts the
						// priority first. French puts it after the word for priority, except when
						// it equals the localized "high".
						if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
							aaElement.setDescription(priority + " " + this.getString(R.string.priority) + " " + type + " " + this.getString(R.string.For) + " " + city + "," + region + "."+description+".");
						} else if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && this.getString(R.string.high).equalsIgnoreCase(priority)) {
							aaElement.setDescription(priority + " " + this.getString(R.string.priority) + " " + type + " " + this.getString(R.string.For) + " " + city + "," + region + "."+description+".");
						} else if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
							aaElement.setDescription(this.getString(R.string.priority) + " " + priority + " " + type + " " + this.getString(R.string.For) + " " + city + "," + region + "."+description+".");
						}
						aaElement.setAlertID("");
						speakOut(aaElement);
						weatherAlert.setPlayedTimestamp(currentTimeStamp);
						weatherAlert.setPlayed(true);
						Log.i("detect","detected setPlayed to true PlayedTimestamp:"+weatherAlert.getPlayedTimestamp());
					}
				} else {
					if (weatherAlertDistanceFromCurrentPos > outsideRadius){
						weatherAlert.setPlayed(false);
					}
				}
			}
		}
		weatherAlerts.clear();
	}


	/**
	 * Order matters here. The location is cached first so the alert checks see it, then the marker
	 * and camera follow, then drive mode, then the ETA refresh.
	 */
	private void onLocationChangeHandler(Location location) {
		// Any changes on device location update come here
		this.currentLocation = location;
		CurrentLocation.getInstance().setCurrentLocation(location);
		// automatic alert
		if(TAConfigurations.getConfigurations().getBoolean("enable_auto_alert_mode",true)==true){
			if(TAConfigurations.getConfigurations().getBoolean("enable_feature_incident",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_incident",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("auto_alert_incident_toggle",true)==true &&
					!TAConfigurations.getConfigurations().getString("org_auto_play","ALL").trim().isEmpty()){
				checkAndPlayIncident(location);
			}
			if(TAConfigurations.getConfigurations().getBoolean("enable_feature_truck_rest_area",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_truck_rest_area",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("auto_alert_truck_rest_toggle",true)==true &&
					!TAConfigurations.getConfigurations().getString("org_auto_play","ALL").trim().isEmpty() &&
					isInsideCurrentGroupLayer("truck_rest_area")==true){
				checkAndPlayTruckRestArea(location);
			}
			if(TAConfigurations.getConfigurations().getBoolean("enable_feature_public_rest_area",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_public_rest_area",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("auto_alert_public_rest_toggle",true)==true &&
					!TAConfigurations.getConfigurations().getString("org_auto_play","ALL").trim().isEmpty() &&
					isInsideCurrentGroupLayer("public_rest_area")==true){
				checkAndPlayPublicRestArea(location);
			}
			if(TAConfigurations.getConfigurations().getBoolean("enable_feature_snowplow",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_snowplow",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("auto_alert_snowplow_toggle",true)==true &&
					!TAConfigurations.getConfigurations().getString("org_auto_play","ALL").trim().isEmpty()){
				checkAndPlaySnowPlow(location);
			}
			if(TAConfigurations.getConfigurations().getBoolean("enable_feature_weather_alert",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("enable_feature_auto_alert_weather_alert",false)==true &&
					TAConfigurations.getConfigurations().getBoolean("auto_alert_weather_alert_toggle",true)==true &&
					!TAConfigurations.getConfigurations().getString("org_auto_play","ALL").trim().isEmpty()){
				checkAndPlayWeatherAlert(location);
			}
		}

		// Once a rotating location marker has been registered, every later fix is handled here,
		// and the static-marker branch below is no longer used.
		if(CurrentMapObjects.getInstance().getMyLocationMarker() != null) {
			Logger.i("onLocationChange","getMyLocationMarker not null");
			if(centerLocationButton.isSelected()) {
				if(CurrentRoute.getInstance().isRouteActive() && TAConfigurations.getConfigurations().getBoolean("enable_feature_follow_me_3d",false)==true) {
					// 3d map follow my route
					MapUtilities.followMyLocationMarker(location,
							CurrentMapObjects.getInstance().getMyLocationMarker());
					// adjust map parameters
					CameraPosition cameraDirection = new CameraPosition.Builder()
							.target(new LatLng(location.getLatitude(), location.getLongitude()))
							.bearing(location.getBearing())
							.zoom(mapView.getCameraPosition().zoom)
							.tilt(90)
							.build();
					mapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraDirection));
				} else {
					MapUtilities.updateMyLocationMarker(location,
							CurrentMapObjects.getInstance().getMyLocationMarker());
					CameraUpdate cu = CameraUpdateFactory.newLatLng(
							new LatLng(location.getLatitude(), location.getLongitude()));
					mapView.animateCamera(cu);
				}
			} else {
				// centerLocationButton.isSelected() == false
				MapUtilities.updateMyLocationMarker(location,
						CurrentMapObjects.getInstance().getMyLocationMarker());
			}
		} else {
			// A bearing of exactly 0 is treated as no heading, so a non-rotating icon is shown and
			// moved in place.
			if(location.getBearing()==0){
				Logger.i("onLocationChange","location.getBearing() == 0");
				if(this.staticLocationMarker!=null){
					this.staticLocationMarker.setPosition(new LatLng(location.getLatitude(),location.getLongitude()));
					if(centerLocationButton.isSelected()==true) {
						CameraUpdate cu = CameraUpdateFactory.newLatLng(
								new LatLng(location.getLatitude(), location.getLongitude()));
						mapView.animateCamera(cu);
					}
				} else {
					// set my location markerOptions
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.flat(false);
					markerOptions.anchor(0.5f, 0.5f);
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location_red));
					markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
					// add my location marker to map
					this.staticLocationMarker = mapView.addMarker(markerOptions);
					if(centerLocationButton.isSelected()==true) {
						CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
								new LatLng(location.getLatitude(), location.getLongitude()), 10.1f);
						mapView.animateCamera(cu);
					}
				}
			}
			else {
				Logger.i("onLocationChange","other case");
				if(this.staticLocationMarker!=null){
					this.staticLocationMarker.remove();
					this.staticLocationMarker = null;
				}
				// set my location markerOptions
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.flat(false);
				markerOptions.anchor(0.5f, 0.5f);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location_red_n));
				markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
				markerOptions.rotation(location.getBearing());
				CurrentMapObjects.getInstance().setMyLocationMarker(mapView.addMarker(markerOptions));
				if(centerLocationButton.isSelected()==true) {
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
							new LatLng(location.getLatitude(), location.getLongitude()), 10.1f);
					mapView.animateCamera(cu);
				}
			}
		}
		// automatic drive mode
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_drive_mode", true)
				&& TAConfigurations.getConfigurations().getBoolean("enable_auto_drive_mode", true)) {
			// Drive mode opens on its own after 20000 ms (20 s) of fix-to-fix time above 15 km/h,
			// measured with Location.getTime.
			if (driveModeView.getVisibility()!=View.VISIBLE) {
				float speed = location.getSpeed();
				if (speed >= 0) {
					if (speed * 3.6 > 15) {
						if (previousLocationForAutoDriveMode != null) {
							long deltaTime = location.getTime() - previousLocationForAutoDriveMode.getTime();
							autoDriveModeCounter += deltaTime;
							if (autoDriveModeCounter >= 20000) {
								// Both counter and previous fix are reset, so the count starts
								// over after the view has been shown.
								autoDriveModeCounter = 0;
								previousLocationForAutoDriveMode = null;
								if (driveModeView != null) {
									driveModeShowUpAnimation();
								}
							} else {
								previousLocationForAutoDriveMode = location;
							}
						} else {
							previousLocationForAutoDriveMode = location;
						}
					} else {
						// Dropping below 15 km/h clears only the previous fix, not the counter.
						// Fast stretches separated by slow ones therefore add up toward the 20 s.
						previousLocationForAutoDriveMode = null;
					}
				}
			}
		}

		this.updateETAInActiveRouteMode();
	}
}
