package com.zenneren.mobile.ta.android.managers;

import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.MainActivity;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.TrackMyPlow;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Singleton that polls the track my plow feed, stores every position and the newest position of
 * each plow in CurrentServerResponses and notifies listeners. The no-argument Handler binds to the
 * Looper of the thread that builds the instance, so getInstance must first be called on a thread
 * that has a Looper.
 */
public class TrackMyPlowManager {

    private static TrackMyPlowManager instance;

    /**
     * Becomes true only when a response is accepted and listeners are notified. It is reset to
     * false by immediatelyRefresh, and error responses leave it unchanged.
     */
    private boolean finishLoading = false;

    public boolean isFinishLoading() {
        return finishLoading;
    }

    private ArrayList<TrackMyPlowListener> listeners;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getTrackMyPlows();
            // The config value is in seconds. The next poll is always scheduled, whether this
            // fetch succeeds or not.
            handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("track_my_plow_feed_refresh_rate", 60) * 1000);
        }
    };

    private Request apiRequest;

    public static TrackMyPlowManager getInstance() {
        if (instance == null) {
            synchronized (TrackMyPlowManager.class) {
                if (instance == null) {
                    instance = new TrackMyPlowManager();
                }
            }
        }
        return instance;
    }

    private TrackMyPlowManager() {
        listeners = new ArrayList<>();
    }

    private void getTrackMyPlows() {

        // Fetches only while MainActivity is the current activity. Polling keeps ticking meanwhile
        // and picks up again once MainActivity returns.
        if (TAContext.getCurrentActivity() instanceof MainActivity) {

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only a body starting with "[" is parsed as an array. Null, empty or any
                    // other body is logged and no listener is fired.
                    if (response != null && !response.isEmpty() && response.startsWith("[")) {
                        try {
                            ArrayList<TrackMyPlow> items = new Gson().fromJson(response,
                                    new TypeToken<ArrayList<TrackMyPlow>>() {
                                    }.getType());

                            if (items != null) {
                                // The feed holds the recent positions of every plow: all of them
                                // are the breadcrumb trail drawn for a tapped plow, and the newest
                                // position of each vehicle is its marker.
                                CurrentServerResponses.getInstance().setTrackMyPlows(items);
                                CurrentServerResponses.getInstance().setTrackMyPlowMarkers(latestPositions(items));
                                Logger.d("trackmyplowtag", "fire track my plow...");
                            }
                            fireTrackMyPlowChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("trackmyplowtag", "data is not correct:" + response);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("get track my plow feed error:", error.toString());
                }
            };

            // If building the request fails, this cycle is skipped and the next scheduled run
            // tries again.
            try {
                getTrackMyPlowsResponse(responseListener, errorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps one entry per vehicle, the one with the latest update, in feed order of first
     * appearance. Entries without a vehicle ID are kept as they are.
     */
    private static ArrayList<TrackMyPlow> latestPositions(ArrayList<TrackMyPlow> positions) {
        ArrayList<TrackMyPlow> latest = new ArrayList<>();
        HashMap<String, Integer> indexByVehicle = new HashMap<>();
        for (TrackMyPlow position : positions) {
            if (position == null) {
                continue;
            }
            String vehicleID = position.getVehicleID();
            if (vehicleID == null) {
                latest.add(position);
                continue;
            }
            String key = vehicleID.toLowerCase(Locale.US);
            Integer index = indexByVehicle.get(key);
            if (index == null) {
                indexByVehicle.put(key, latest.size());
                latest.add(position);
            } else if (position.getLastUpdated() > latest.get(index).getLastUpdated()) {
                latest.set(index, position);
            }
        }
        return latest;
    }

    private void getTrackMyPlowsResponse(Response.Listener<String> responseListener, Response.ErrorListener errorListener) throws Exception {
        String url = MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("track_my_plow_feed_url", APIResource.URL_TRACK_MY_PLOW_FEED));

        // Kept so immediatelyRefresh can cancel a request that is still in flight.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", responseListener, errorListener);
    }

    public void start() {
        if (handler != null) {
            // Removing first keeps a single polling chain when start is called more than once. The
            // first fetch runs after 1 s.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
    }

    public void immediatelyRefresh() {
        if (apiRequest != null) {
            // A cancelled Volley request does not deliver its response.
            apiRequest.cancel();
        }
        finishLoading = false;
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Restarts the polling cycle from now, with the first fetch after 1 ms.
            handler.postDelayed(runnable, 1);
        }
    }

    public void addListener(TrackMyPlowListener listener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TrackMyPlowListener listener) {
        listeners.remove(listener);
    }

    private void fireTrackMyPlowChanged() {
        finishLoading = true;
        for (TrackMyPlowListener item : new ArrayList<>(listeners)) {
            item.trackMyPlowChanged();
        }
    }

    public interface TrackMyPlowListener {
        void trackMyPlowChanged();
    }
}
