/*
 * Keeps the shared weather alert list in CurrentServerResponses refreshed on a repeating Handler
 * timer, reading from one of two feeds. Each tick of the runnable uses Utilities.isDataLakeFeed to
 * pick either the paged data lake feed or the plain JSON-array feed, then schedules the next tick.
 * Responses fill newWeatherAlerts. fireWeatherAlertChanged then sets finishLoading, carries the
 * played state over from cached alerts with the same ID, replaces the cached list and notifies the
 * registered listeners. start begins the cycle, and immediatelyRefresh cancels the in-flight
 * request and restarts it; requests go out only while MainActivity is the current activity.
 */
package com.zenneren.mobile.ta.android.managers;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.MainActivity;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.WeatherAlert;
import com.zenneren.mobile.ta.android.json.datalake.DataLakeAPIHit;
import com.zenneren.mobile.ta.android.json.datalake.DataLakeAPIResponse;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetching the weather alerts from the server, and keeping it up to date.
 */

public class WeatherAlertManager {
	/**
	 * Lazily created by getInstance, so every caller shares one timer, one listener list and one
	 * pending-page state.
	 */
	private static WeatherAlertManager instance;
	private ArrayList<WeatherAlert> newWeatherAlerts;//store newest weatherAlert
	
	/**
	 * The latest request sent by either feed path, kept so immediatelyRefresh can cancel it before
	 * restarting.
	 */
	private Request apiRequest;

	/**
	 * Data lake pagination cursor: null means the next response is a first page, which starts a
	 * fresh list; a non-null value is the key sent to fetch the following page.
	 */
	private String pageKey = null;

	/**
	 * Interface to be fired when the weather alerts data was retrieved and updated from the WeatherAlertManager
	 *
	 */
	public interface WeatherAlertListener {
		void weatherAlertChanged();
	}

	private boolean finishLoading = false; // set once the latest data has been handed to the listeners
	public boolean isFinishLoading() {
		return finishLoading;
	}

	public void setFinishLoading(boolean finishLoading) {
		this.finishLoading = finishLoading;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
	 * each run of the runnable happens on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * One refresh cycle; it reposts itself, so after start it keeps running until its callbacks
	 * are removed.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (Utilities.isDataLakeFeed("weather_alert")) {
				// Resetting both fields makes the first response of this cycle allocate a new list
				// instead of appending to a previous cycle's pages.
				pageKey = null;
				newWeatherAlerts = null;
				getDataLakeAPIWeatherAlerts();
			} else {
				getWeatherAlerts();
			}
			// The refresh rate is configured in seconds and converted to milliseconds; the default
			// 300 gives a delay of 300000 ms, which is five minutes.
			handler.postDelayed(this, TAConfigurations
					.getConfigurations()
					.getInt("weather_alert_feed_refresh_rate",
							300) * 1000);
		}
	};
	
	
	/**
	 * synchronize the data with the local after getting new data from server
	 */
	private void synchronizeWithLocal() {
		// nothing to synchronize without new data
		if (newWeatherAlerts == null) {
			return;
		}
		
		// Snapshot of the cached alerts, taken under the cached list's lock so the merge below
		// does not iterate a list that another thread may be changing.
		ArrayList<WeatherAlert> oldWeatherAlerts = new ArrayList<WeatherAlert>();
		synchronized (CurrentServerResponses.getInstance().getWeatherAlerts()) {
			oldWeatherAlerts.addAll(CurrentServerResponses.getInstance().getWeatherAlerts());
		}

		// For each new alert, the played flag and played timestamp are copied from the first
		// cached alert whose ID equals it; an alert with a null ID never matches, so it keeps its
		// parsed defaults.
		for (int i = newWeatherAlerts.size() - 1; i >= 0; i--) {
			WeatherAlert newWeatherAlert = newWeatherAlerts.get(i);
			if (newWeatherAlert != null) {
				String eventID = newWeatherAlert.getID();
				for (WeatherAlert oldWeatherAlert : oldWeatherAlerts) {
					if (oldWeatherAlert != null && oldWeatherAlert.getID() != null && oldWeatherAlert.getID().equals(eventID)) {
						newWeatherAlert.setPlayed(oldWeatherAlert.isPlayed());
						newWeatherAlert.setPlayedTimestamp(oldWeatherAlert.getPlayedTimestamp());
						break;
					}
				}
			}
		}
		
		// Publishes newWeatherAlerts itself as the cached list, under the lock of the list being
		// replaced.
		synchronized (CurrentServerResponses.getInstance().getWeatherAlerts()) {
			CurrentServerResponses.getInstance().getWeatherAlerts().clear();
			CurrentServerResponses.getInstance().setWeatherAlerts(newWeatherAlerts);
		}
		oldWeatherAlerts.clear();
		Logger.d("roadworktag", "fire road work...");
	}
	
	private void getDataLakeAPIWeatherAlerts() {
		// No request is made and no listener fires unless MainActivity is the current activity.
		if (!(TAContext.getCurrentActivity() instanceof MainActivity)) {
			return;
		}
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {

					Gson gson = new Gson();
					try {
						// A null pageKey marks the first page of a cycle. Later pages append to
						// the list that the first page created.
						if (pageKey == null) {
							newWeatherAlerts = new ArrayList<WeatherAlert>();
						}
						DataLakeAPIResponse dataLakeAPIResponse = gson.fromJson(response.toString(), DataLakeAPIResponse.class);
						boolean hasNext = false;
						if (dataLakeAPIResponse != null) {
							// A next key stores the cursor and chains another request. For
							// example, page one with a next key sets hasNext, the request below
							// repeats with that key, and a final page without one resets pageKey
							// to null and fires the change event.
							if (dataLakeAPIResponse.getPagination() != null && dataLakeAPIResponse.getPagination().getNext() != null) {
								pageKey = dataLakeAPIResponse.getPagination().getNext();
								hasNext = true;
							} else {
								pageKey = null;
							}
							if (dataLakeAPIResponse.getHits() != null) {
								for (DataLakeAPIHit dataLakeAPIHit : dataLakeAPIResponse.getHits()) {
									if (dataLakeAPIHit != null) {
										WeatherAlert weatherAlert = new WeatherAlert();
										weatherAlert.setID(dataLakeAPIHit.getId());
										// The travel IQ description is preferred, and the plain
										// description is used only when it is null.
										if (dataLakeAPIHit.getTravelIqDescription() != null) {
											weatherAlert.setDescription(dataLakeAPIHit.getTravelIqDescription());
										} else {
											weatherAlert.setDescription(dataLakeAPIHit.getDescription());
										}
										weatherAlert.setStartDate(dataLakeAPIHit.getStartDate());
										weatherAlert.setLastUpdated(dataLakeAPIHit.getLastUpdated());
										weatherAlert.setEventType("weatherAlerts");
										// Direction of travel takes only the first entry of the
										// main location's list, and coordinates are set only when
										// a point location exists; otherwise those fields stay
										// unset.
										if (dataLakeAPIHit.getLocations() != null 
												&& dataLakeAPIHit.getLocations().getMain() != null) {
											if (dataLakeAPIHit.getLocations().getMain().getDirectionOfTravel() != null
													&& dataLakeAPIHit.getLocations().getMain().getDirectionOfTravel().size() > 0) {
												weatherAlert.setDirectionOfTravel(dataLakeAPIHit.getLocations().getMain().getDirectionOfTravel().get(0));
											}
											
											if (dataLakeAPIHit.getLocations().getMain().getPointLocation() != null) {
												weatherAlert.setLatitude(dataLakeAPIHit.getLocations().getMain().getPointLocation().getLat());
												weatherAlert.setLongitude(dataLakeAPIHit.getLocations().getMain().getPointLocation().getLon());
											}
										}
										newWeatherAlerts.add(weatherAlert);
									}
								}
							}
						}
						// Listeners are notified once, after the last page, rather than once per
						// page.
						if (hasNext) {
							getDataLakeAPIWeatherAlerts();
						} else {
							fireWeatherAlertChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// On a network error, any pages already collected in this cycle are still published; if
		// none were collected, the cached list and finishLoading are left unchanged.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				Logger.e("get weatherAlerts feed error:", err.toString());
				if (newWeatherAlerts != null && newWeatherAlerts.size() > 0) {
					fireWeatherAlertChanged();
				}
			}
		};

		try {
			// The request is built with the current pageKey, so null asks for the first page and a
			// stored cursor asks for the next one.
			apiRequest = ServerDelegate.dataLakeAPIJsonObjectRequest("weather_alert", pageKey, listener, errorListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Double-checked creation: the lock is taken only while no instance exists yet.
	 */
	public static WeatherAlertManager getInstance() {
		if (instance == null) {
			synchronized (WeatherAlertManager.class) {
				if (instance == null) {
					instance = new WeatherAlertManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Fetches the weather alert data from TA's feed and then fires the weatherAlertChanged event
	 */
	public void getWeatherAlerts() {
		if (!(TAContext.getCurrentActivity() instanceof MainActivity)) {
			// only call the server while the main activity is current
			return;
		}

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Only a non-empty body that starts with "[" is parsed as a JSON array of alerts;
				// any other body is ignored, and neither the cache nor the listeners are touched.
				if (response != null) {
					if (!response.isEmpty() && response.startsWith("[")) { // do
																			// something
																			// with
																			// valid
																			// data
						Gson gson = new Gson();
						try {
							// A parse failure is caught below before the event fires, so a
							// malformed array leaves the previous data in place.
							newWeatherAlerts = gson.fromJson(response,
									new TypeToken<ArrayList<WeatherAlert>>(){}.getType());
							fireWeatherAlertChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				Logger.e("get weather alert feed error:", err.toString());
			}
		};

		try {
			getWeatherAlertResponse(listener, errorListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves the feed URL from configuration, falling back to the built-in weather alert URL,
	 * and keeps the request so it can be cancelled.
	 */
	public void getWeatherAlertResponse(Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception{
		String feedURL = MapUtilities.constructFeedUrl(TAConfigurations
				.getConfigurations()
				.getString(
						"weather_alert_feed_url",
						APIResource.URL_WEATHER_ALERTS_FEED));
		apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, feedURL, "", listener, errorListener);
	}

	/**
	 * Starts the weather alert feed
	 */
	public void start() {
		// Removing any pending run first means that calling start repeatedly leaves only one
		// scheduled cycle; the first run comes after 1000 ms.
		if (handler != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1 * 1000);
		}
	}

	/**
	 * This will force an immediate refresh on weather alert feed
	 */
	public void immediatelyRefresh() {
		// Cancelling the in-flight request keeps its response from arriving and merging into the
		// cycle that is about to start.
		if (apiRequest != null) {
			apiRequest.cancel();
		}
		// Cleared so that callers polling isFinishLoading wait for the fresh data.
		finishLoading = false;
		if (handler != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1);
		}
	}

	/**
	 * Currently does nothing; the feed keeps refreshing
	 */
	public void stop() {
	}


	private ArrayList<WeatherAlertListener> weatherAlertListeners = new ArrayList<>();

	/**
	 * Add a listener to the weather alerts event
	 * @param weatherAlertListener instance to be add
	 */
	public void addListener(WeatherAlertListener weatherAlertListener) {
		// Duplicates are skipped by equals, so a listener registered twice is still called once
		// per event.
		if (!weatherAlertListeners.contains(weatherAlertListener)) {
			weatherAlertListeners.add(weatherAlertListener);
		}
	}

	/**
	 * remove the listener from this WeatherAlertManager instance
	 * @param weatherAlertListener instance to remove
	 */
	public void removeListener(WeatherAlertListener weatherAlertListener) {
		weatherAlertListeners.remove(weatherAlertListener);
	}

	/**
	 * fire the weatherAlertChanged event
	 */
	private void fireWeatherAlertChanged() {
		// The flag is set before merging, and the merge runs before notification, so listeners
		// read a cache that already holds the new alerts.
		finishLoading = true;
		synchronizeWithLocal();
		for (WeatherAlertListener listener : weatherAlertListeners) {
			listener.weatherAlertChanged();
		}
	}
}
