/*
 * Keeps the shared weather incident list in CurrentServerResponses refreshed on a repeating
 * Handler timer, reading from either a paged data lake feed or a JSON-array feed. Each tick of the
 * runnable chooses the source with Utilities.isDataLakeFeed and reposts itself after the
 * configured interval. Parsed results collect in newWeatherIncidents. fireWeatherIncidentChanged
 * marks loading finished, copies played state from cached incidents with matching IDs, stores a
 * copy of the new list in the cache and calls every registered listener. start begins the timer,
 * and immediatelyRefresh cancels any request in flight and runs a cycle almost at once; fetches
 * happen only while MainActivity is current.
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
import com.zenneren.mobile.ta.android.json.WeatherIncident;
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
 * Fetching the weather incidents from the server, and keeping it up to date.
 */

public class WeatherIncidentManager {
	/**
	 * Created once on demand by getInstance, so the timer, the listeners and the paging state are
	 * shared by all callers.
	 */
	private static WeatherIncidentManager instance;

	/**
	 * The most recent request from either feed path, held so immediatelyRefresh can cancel it.
	 */
	private Request apiRequest;

	/**
	 * Paging cursor for the data lake feed: null makes the next response start a new list, and a
	 * stored value requests the following page.
	 */
	private String pageKey = null;

	/**
	 * Interface to be fired when the weather incidents data was retrieved and updated from the WeatherIncidentManager
	 *
	 */
	public interface WeatherIncidentListener {
		void weatherIncidentChanged();
	}

	private boolean finishLoading = false; // set once the latest data has been handed to the listeners
	public boolean isFinishLoading() {
		return finishLoading;
	}

	public void setFinishLoading(boolean finishLoading) {
		this.finishLoading = finishLoading;
	}

	/**
	 * Built with no Looper argument, so it uses the Looper of the thread that creates the manager,
	 * and the runnable executes there.
	 */
	private Handler handler = new Handler();
	/**
	 * One refresh cycle that schedules its own next run, which keeps the feed polling after start.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (Utilities.isDataLakeFeed("weatherIncident")) {
				// Only the cursor is reset here. The list is replaced when the first page arrives,
				// so until then newWeatherIncidents still holds the previous cycle's list.
				pageKey = null;
				getDataLakeAPIWeatherIncidents();
			} else {
				getWeatherIncidents();
			}
			// The configured rate is in seconds; with the default of 300, the next run is posted
			// 300000 ms later, which is five minutes.
			handler.postDelayed(this, TAConfigurations
					.getConfigurations()
					.getInt("weatherIncident_feed_refresh_rate",
							300) * 1000);
		}
	};
	
	/**
	 * Result of the latest fetch, either built page by page from the data lake or parsed whole
	 * from the array feed; it stays null until the first successful parse.
	 */
	private ArrayList<WeatherIncident> newWeatherIncidents;
	
	/**
	 * synchronize the data with the local after getting new data from server
	 */
	private void synchronizeWithLocal() {
		// nothing to synchronize without new data
		if (newWeatherIncidents == null) {
			return;
		}
		
		// Copy of the cached incidents made under the cached list's lock, so the merge loop works
		// on a stable snapshot.
		ArrayList<WeatherIncident> oldWeatherIncidents = new ArrayList<WeatherIncident>();
		synchronized (CurrentServerResponses.getInstance().getWeatherIncidents()) {
			oldWeatherIncidents.addAll(CurrentServerResponses.getInstance().getWeatherIncidents());
		}

		// Each new incident takes the played flag and played timestamp of the first cached
		// incident with an equal ID; an incident with a null ID matches nothing and keeps its
		// parsed defaults.
		for (int i = newWeatherIncidents.size() - 1; i >= 0; i--) {
			WeatherIncident newWeatherIncident = newWeatherIncidents.get(i);
			if (newWeatherIncident != null) {
				String eventID = newWeatherIncident.getID();
				for (WeatherIncident oldWeatherIncident : oldWeatherIncidents) {
					if (oldWeatherIncident != null && oldWeatherIncident.getID() != null && oldWeatherIncident.getID().equals(eventID)) {
						newWeatherIncident.setPlayed(oldWeatherIncident.isPlayed());
						newWeatherIncident.setPlayedTimestamp(oldWeatherIncident.getPlayedTimestamp());
						break;
					}
				}
			}
		}
		
		// The cache receives a new ArrayList built from newWeatherIncidents, so later changes to
		// newWeatherIncidents do not alter the published list.
		synchronized (CurrentServerResponses.getInstance().getWeatherIncidents()) {
			CurrentServerResponses.getInstance().getWeatherIncidents().clear();
			CurrentServerResponses.getInstance().setWeatherIncidents(new ArrayList<WeatherIncident>(newWeatherIncidents));
		}
		oldWeatherIncidents.clear();
		Logger.d("roadworktag", "fire road work...");
	}
	
	private void getDataLakeAPIWeatherIncidents() {
		// Nothing is requested while another activity is current, so the list and the listeners
		// stay as they are.
		if (!(TAContext.getCurrentActivity() instanceof MainActivity)) {
			return;
		}
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {

					Gson gson = new Gson();
					try {
						// The first page of a cycle allocates the list, and each later page adds
						// its hits to it.
						if (pageKey == null) {
							newWeatherIncidents = new ArrayList<WeatherIncident>();
						}
						DataLakeAPIResponse dataLakeAPIResponse = gson.fromJson(response.toString(), DataLakeAPIResponse.class);
						boolean hasNext = false;
						if (dataLakeAPIResponse != null) {
							// When the response carries a next key, the cursor is saved and
							// another request follows; the last page, which has no key, resets
							// pageKey so that the next cycle starts over.
							if (dataLakeAPIResponse.getPagination() != null && dataLakeAPIResponse.getPagination().getNext() != null) {
								pageKey = dataLakeAPIResponse.getPagination().getNext();
								hasNext = true;
							} else {
								pageKey = null;
							}
							if (dataLakeAPIResponse.getHits() != null) {
								for (DataLakeAPIHit dataLakeAPIHit : dataLakeAPIResponse.getHits()) {
									if (dataLakeAPIHit != null) {
										WeatherIncident weatherIncident = new WeatherIncident();
										weatherIncident.setID(dataLakeAPIHit.getId());
										// Description comes from the travel IQ text when present,
										// otherwise from the plain description.
										if (dataLakeAPIHit.getTravelIqDescription() != null) {
											weatherIncident.setDescription(dataLakeAPIHit.getTravelIqDescription());
										} else {
											weatherIncident.setDescription(dataLakeAPIHit.getDescription());
										}
										weatherIncident.setStartDate(dataLakeAPIHit.getStartDate());
										weatherIncident.setLastUpdated(dataLakeAPIHit.getLastUpdated());
										weatherIncident.setEventType("weatherRelated");
										// Only the first direction of travel is kept, and latitude
										// and longitude are filled only when the main location has
										// a point location.
										if (dataLakeAPIHit.getLocations() != null 
												&& dataLakeAPIHit.getLocations().getMain() != null) {
											if (dataLakeAPIHit.getLocations().getMain().getDirectionOfTravel() != null
													&& dataLakeAPIHit.getLocations().getMain().getDirectionOfTravel().size() > 0) {
												weatherIncident.setDirectionOfTravel(dataLakeAPIHit.getLocations().getMain().getDirectionOfTravel().get(0));
											}
											
											if (dataLakeAPIHit.getLocations().getMain().getPointLocation() != null) {
												weatherIncident.setLatitude(dataLakeAPIHit.getLocations().getMain().getPointLocation().getLat());
												weatherIncident.setLongitude(dataLakeAPIHit.getLocations().getMain().getPointLocation().getLon());
											}
										}
										newWeatherIncidents.add(weatherIncident);
									}
								}
							}
						}
						// The change event fires once, after the final page, so listeners never
						// see a partly built list.
						if (hasNext) {
							getDataLakeAPIWeatherIncidents();
						} else {
							fireWeatherIncidentChanged();
						}
					} catch (Exception e) {
						// A failure while parsing or mapping still publishes whatever incidents
						// were gathered, as long as at least one exists.
						e.printStackTrace();
						if (newWeatherIncidents != null && newWeatherIncidents.size() > 0) {
							fireWeatherIncidentChanged();
						}
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				Logger.e("get weatherIncidents feed error:", err.toString());
				// After a network error, the incidents in newWeatherIncidents are published if
				// there is at least one; at the start of a cycle this can still be the previous
				// cycle's list.
				if (newWeatherIncidents != null && newWeatherIncidents.size() > 0) {
					fireWeatherIncidentChanged();
				}
			}
		};

		try {
			// The current pageKey selects the page: null for the first page, the saved cursor for
			// a continuation.
			apiRequest = ServerDelegate.dataLakeAPIJsonObjectRequest("weatherIncident", pageKey, listener, errorListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Double-checked creation: the class lock is only taken while the instance is still null.
	 */
	public static WeatherIncidentManager getInstance() {
		if (instance == null) {
			synchronized (WeatherIncidentManager.class) {
				if (instance == null) {
					instance = new WeatherIncidentManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Fetches the weather incident data from TA's feed and then fires the weatherIncidentChanged event
	 */
	public void getWeatherIncidents() {
		if (!(TAContext.getCurrentActivity() instanceof MainActivity)) {
			// only call the server while the main activity is current
			return;
		}

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The body is parsed only when it is non-empty and starts with "[", marking a JSON
				// array of incidents; any other body is dropped without firing the event.
				if (response != null) {
					if (!response.isEmpty() && response.startsWith("[")) { // do
																			// something
																			// with
																			// valid
																			// data
						Gson gson = new Gson();
						try {
							// If Gson throws, the catch below skips the event, and the previous
							// cache stays in place.
							newWeatherIncidents = gson.fromJson(response,
									new TypeToken<ArrayList<WeatherIncident>>(){}.getType());
							fireWeatherIncidentChanged();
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
				Logger.e("get weather incident feed error:", err.toString());
			}
		};

		try {
			getWeatherIncidentResponse(listener, errorListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the feed URL from the configured value, or from the built-in incidents URL if none is
	 * configured, and keeps the request for cancellation.
	 */
	public void getWeatherIncidentResponse(Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception{
		String feedURL = MapUtilities.constructFeedUrl(TAConfigurations
				.getConfigurations()
				.getString(
						"weatherIncident_feed_url",
						APIResource.URL_WEATHER_INCIDENTS_FEED));
		apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, feedURL, "", listener, errorListener);
	}

	/**
	 * Starts the weather incident feed
	 */
	public void start() {
		// Clearing pending callbacks first guarantees a single timer even if start is called more
		// than once; the first fetch runs after one second.
		if (handler != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1 * 1000);
		}
	}

	/**
	 * This will force an immediate refresh on weather incident feed
	 */
	public void immediatelyRefresh() {
		// Cancelling stops the old request's response from being delivered into the cycle being
		// restarted.
		if (apiRequest != null) {
			apiRequest.cancel();
		}
		// Reset so that isFinishLoading reports false until the refreshed data reaches the
		// listeners.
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

	private ArrayList<WeatherIncidentListener> weatherIncidentListeners = new ArrayList<>();

	/**
	 * Add a listener to the weather incidents event
	 * @param weatherIncidentListener instance to be add
	 */
	public void addListener(WeatherIncidentListener weatherIncidentListener) {
		// The contains check uses equals, so adding an already registered listener has no effect.
		if (!weatherIncidentListeners.contains(weatherIncidentListener)) {
			weatherIncidentListeners.add(weatherIncidentListener);
		}
	}

	/**
	 * remove the listener from this WeatherIncidentManager instance
	 * @param weatherIncidentListener instance to remove
	 */
	public void removeListener(WeatherIncidentListener weatherIncidentListener) {
		weatherIncidentListeners.remove(weatherIncidentListener);
	}

	/**
	 * fire the weatherIncidentChanged event
	 */
	private void fireWeatherIncidentChanged() {
		// Setting the flag and merging into the cache both happen before any listener runs, so
		// listeners see the updated incidents.
		finishLoading = true;
		synchronizeWithLocal();
		for (WeatherIncidentListener listener : weatherIncidentListeners) {
			listener.weatherIncidentChanged();
		}
	}
}
