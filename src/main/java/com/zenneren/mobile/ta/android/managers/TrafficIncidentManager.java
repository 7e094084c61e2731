/*
 * Fetches traffic incidents on a repeating timer, carries over locally recorded played state,
 * stores them in the shared server-response cache and notifies registered listeners. A main-looper
 * Handler runs a self-rescheduling runnable that chooses on each tick between two sources. One is
 * a paged data-lake feed, gathered page by page into newIncidents; the other is a single
 * JSON-array feed. Each delivery goes through fireTrafficIncidentChanged, which copies played
 * flags and timestamps from the cached incidents onto the new list by ID and then puts the new
 * list in the cache. Before each data-lake refresh the runnable resets pageKey and newIncidents,
 * so pages from different refreshes do not mix.
 */
package com.zenneren.mobile.ta.android.managers;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.MainActivity;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.Incidents;
import com.zenneren.mobile.ta.android.json.datalake.DataLakeAPIHit;
import com.zenneren.mobile.ta.android.json.datalake.DataLakeAPIResponse;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class TrafficIncidentManager {
  private static TrafficIncidentManager instance = null;
  private String pageKey = null;
  private boolean finishLoading = false;

  private ArrayList<TrafficIncidentListener> trafficIncidentListeners;
  private Request apiRequest;
  private ArrayList<Incidents> newIncidents;

  public boolean isFinishLoading()
  {
    return finishLoading;
  }

  public void setFinishLoading(boolean finishLoading)
  {
    this.finishLoading = finishLoading;
  }

  /**
   * Private, so instances are obtained through getInstance().
   */
  private TrafficIncidentManager()
  {
    trafficIncidentListeners = new ArrayList<TrafficIncidentListener>();
  }

  /**
   * Bound to the main Looper, so the runnable and its rescheduling run on the main thread
   * whichever thread calls start().
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      if (Utilities.isDataLakeFeed("incident")) {
        pageKey = null;
        newIncidents = null;
        getDataLakeAPIIncidents();
      } else {
        getIncidents();
      }
      // The rate is in seconds (default 60) and is converted to milliseconds, so 60 gives 60000
      // ms. The next tick is scheduled right after the request is issued.
      handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("incident_feed_refresh_rate", 60) * 1000);
    }
  };

  public static TrafficIncidentManager getInstance() {
    if (instance == null) {
      synchronized (TrafficIncidentManager.class) {
        instance = new TrafficIncidentManager();
      }
    }
    return instance;
  }


  /**
   * Copies the played flag and played timestamp from cached incidents onto loadIncidents by
   * matching IDs, then makes loadIncidents the cached list. The cache is copied under its lock so
   * the matching loop runs without holding it. Clearing and replacing the cache happen together
   * under the lock. Incidents with no cached match keep the played state they were parsed with,
   * and a null list leaves the cache unchanged. For example, if cached incident X was played at
   * time T and the new list contains X, the new X becomes played with timestamp T.
   */
  private void synchronizeWithLocal(ArrayList<Incidents> loadIncidents) {
    if (loadIncidents != null) {
      String id;
      ArrayList<Incidents> markPlayedTimestampIncidents = new ArrayList<>();

      synchronized (CurrentServerResponses.getInstance().getIncidents()) {
        markPlayedTimestampIncidents.addAll(CurrentServerResponses.getInstance().getIncidents());
      }
      for (int i = loadIncidents.size() - 1; i >= 0; i--) {
        Incidents loadIncident = loadIncidents.get(i);
        if (loadIncident != null) {
          id = loadIncident.getID();
          for (Incidents markPlayedTimestampIncident : markPlayedTimestampIncidents) {
            if (markPlayedTimestampIncident != null && markPlayedTimestampIncident.getID() != null) {
              if (markPlayedTimestampIncident.getID().equals(id)) {
                loadIncident.setPlayed(markPlayedTimestampIncident.isPlayed());
                loadIncident.setPlayedTimestamp(markPlayedTimestampIncident.getPlayedTimestamp());
                break;
              }
            }
          }
        }
      }

      synchronized (CurrentServerResponses.getInstance().getIncidents()) {
        CurrentServerResponses.getInstance().getIncidents().clear();
        CurrentServerResponses.getInstance().setIncidents(loadIncidents);
      }
      markPlayedTimestampIncidents.clear();

      Logger.d("incidenttag", "fire traffic incident...");
    }
  }

  /**
   * Requests one data-lake incident page for the current pageKey while MainActivity is current.
   * The success callback converts hits into Incidents. It then either requests the next page or,
   * on the last page, calls fireTrafficIncidentChanged, which also stores the list.
   */
  private void getDataLakeAPIIncidents() {
    if (TAContext.getCurrentActivity() instanceof MainActivity) {
      Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          if (response != null) {
            Gson gson = new Gson();
            try {
              // Only the first page of a refresh starts a new list; later pages append to it.
              if (pageKey == null) {
                newIncidents = new ArrayList<Incidents>();
              }
              DataLakeAPIResponse dataLakeAPIResponse = gson.fromJson(response.toString(), DataLakeAPIResponse.class);
              boolean hasNextPage = false;
              if (dataLakeAPIResponse != null) {

                if (dataLakeAPIResponse.getPagination() != null && dataLakeAPIResponse.getPagination().getNext() != null) {
                  hasNextPage = true;
                  pageKey = dataLakeAPIResponse.getPagination().getNext();
                } else {
                  hasNextPage = false;
                  pageKey = null;
                }

                if (dataLakeAPIResponse.getHits() != null) {
                  Incidents incidents;
                  for (DataLakeAPIHit dataLakeAPIHit : dataLakeAPIResponse.getHits()) {

                    if (dataLakeAPIHit != null) {
                      incidents = new Incidents();
                      incidents.setID(dataLakeAPIHit.getId());
                      // Uses getTravelIqDescription() when it is non-null and falls back to
                      // getDescription() otherwise.
                      if (dataLakeAPIHit.getTravelIqDescription() != null) {
                        incidents.setDescription(dataLakeAPIHit.getTravelIqDescription());
                      } else {
                        incidents.setDescription(dataLakeAPIHit.getDescription());
                      }

                      incidents.setStartDate(dataLakeAPIHit.getStartDate());
                      incidents.setLastUpdated(dataLakeAPIHit.getLastUpdated());

                      // Every data-lake incident is given this fixed event type, whatever the hit
                      // contains.
                      incidents.setEventType("accidentsAndIncidents");

                      if (dataLakeAPIHit.getLocations() != null && dataLakeAPIHit.getLocations().getMain() != null) {

                        // Only the first listed direction of travel is kept.
                        if (dataLakeAPIHit.getLocations().getMain().getDirectionOfTravel() != null && dataLakeAPIHit.getLocations().getMain().getDirectionOfTravel().size() > 0) {
                          incidents.setDirectionOfTravel(dataLakeAPIHit.getLocations().getMain().getDirectionOfTravel().get(0));
                        }

                        if (dataLakeAPIHit.getLocations().getMain().getPointLocation() != null) {
                          incidents.setLatitude(dataLakeAPIHit.getLocations().getMain().getPointLocation().getLat());
                          incidents.setLongitude(dataLakeAPIHit.getLocations().getMain().getPointLocation().getLon());
                        }
                      }
                      newIncidents.add(incidents);
                    }
                  }
                }
              }
                           // Pages are fetched one after another from within this callback, and
                           // listeners are notified only after the last page.
                           if(hasNextPage){
                           getDataLakeAPIIncidents();
                           }else{
                                 fireTrafficIncidentChanged();
                               }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      };

      Response.ErrorListener error = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Logger.e("get incident feed error:", error.toString());
          // A failed page still publishes incidents gathered from earlier pages. If there are
          // none, the cache and listeners are left alone.
          if (newIncidents != null && newIncidents.size() > 0) {
            fireTrafficIncidentChanged();
          }
        }
      };

      try {
         ServerDelegate.dataLakeAPIJsonObjectRequest("incident", pageKey, success, error);

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    }

  /**
   * Fetches the non-paged incident feed as a string and parses it directly into newIncidents. Any
   * non-empty body is parsed, and a parse failure is only printed.
   */
  private void getIncidents() {
    if (TAContext.getCurrentActivity() instanceof MainActivity) {
      Response.Listener<String> success = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          if (response != null && !response.isEmpty()) {

            Gson gson = new Gson();
            try {
              // On success this replaces newIncidents, which fireTrafficIncidentChanged then
              // merges into the cache.
              newIncidents = gson.fromJson(response, new TypeToken<ArrayList<Incidents>>() {
              }.getType());
              fireTrafficIncidentChanged();
            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        }
      };

      Response.ErrorListener error = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Logger.e("get incident feed error:", error.toString());
        }
      };

      try {
        getIncidentResponse(success, error);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }


  /**
   * Sends a GET string request for the configured incident_feed_url, or its default, after passing
   * it through MapUtilities.constructFeedUrl. The request is kept for cancellation.
   */
  public void getIncidentResponse(Response.Listener<String> success, Response.ErrorListener error) throws Exception {


    String incidentFeedUrl = TAConfigurations.getConfigurations().getString("incident_feed_url", APIResource.URL_INCIDENT_FEED);
    this.apiRequest = ServerDelegate.volleyStringRequest(com.android.volley.Request.Method.GET, MapUtilities.constructFeedUrl(incidentFeedUrl), "", success, error);

  }

  /**
   * Schedules the first tick one second later. Pending callbacks are removed first, so repeated
   * calls do not stack refresh loops.
   */
  public void start() {
    if (handler != null) {
      handler.removeCallbacks(runnable);
      handler.postDelayed(runnable, 1000);
    }
  }

  public void stop() {
  }

  /**
   * Cancels the last stored request, clears finishLoading and reruns the refresh after 1 ms, which
   * also restarts the periodic cycle.
   */
  public void immediatelyRefresh() {
    if (apiRequest != null) {
      apiRequest.cancel();
    }

    finishLoading = false;
    if (handler != null) {
      handler.removeCallbacks(runnable);
      handler.postDelayed(runnable, 1);
    }
  }

  public void addListener(TrafficIncidentListener trafficIncidentListener) {
    if (!trafficIncidentListeners.contains(trafficIncidentListener))
      trafficIncidentListeners.add(trafficIncidentListener);
  }

  public void removeListener(TrafficIncidentListener trafficIncidentListener) {
    trafficIncidentListeners.remove(trafficIncidentListener);
  }

  /**
   * Marks loading as finished and stores newIncidents in the cache with played state carried over.
   * Only then is each listener notified in registration order, so listeners read the updated
   * cache.
   */
  private void fireTrafficIncidentChanged() {
    finishLoading = true;
    synchronizeWithLocal(newIncidents);
    Iterator<TrafficIncidentManager.TrafficIncidentListener> it = trafficIncidentListeners.iterator();
    while (it.hasNext()) {
      TrafficIncidentManager.TrafficIncidentListener trafficIncidentListener = it.next();
      trafficIncidentListener.trafficIncidentChanged();
    }
  }

  public interface TrafficIncidentListener {
    void trafficIncidentChanged();
  }
}
