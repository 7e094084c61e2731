/*
 * Polls a ferry feed on a repeating Handler loop, parses the JSON array it returns into Ferry
 * objects, stores them in CurrentServerResponses and tells registered listeners. start() schedules
 * the self-rescheduling runnable, and immediatelyRefresh() cancels the pending request and reruns
 * the runnable at once. Each run calls getFerrys(), which issues the request only while
 * MainActivity is the current activity. The response callback writes the shared cache, then
 * fireFerryChanged() sets finishLoading and notifies listeners, so isFinishLoading() turns true
 * only after a parsed result has been delivered.
 */
package com.zenneren.mobile.ta.android.managers;

import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.MainActivity;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.Ferry;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

public class FerryManager {

    private static FerryManager instance;

    /**
     * Set true just before listeners are notified and reset to false by immediatelyRefresh(), so
     * it tells whether a result has arrived since the last forced refresh.
     */
    private boolean finishLoading = false;

    public boolean isFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
    }

    private ArrayList<FerryListener> ferryListeners;

    /**
     * new Handler() binds to the Looper of the thread that builds the manager, so the poll loop
     * and the fetches it starts run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getFerrys();
            // Reschedules itself after each run, even when getFerrys() skipped the fetch; the
            // configured rate is in seconds, so the default 300 becomes a 300000 ms delay.
            handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("ferry_feed_refresh_rate", 300) * 1000);
        }
    };

    /**
     * Last issued request, kept so immediatelyRefresh() can cancel it.
     */
    private Request apiRequest;

    public static FerryManager getInstance() {
        if (instance == null) {
            synchronized (FerryManager.class) {
                if (instance == null) {
                    instance = new FerryManager();
                }
            }
        }
        return instance;
    }

    public FerryManager() {
        ferryListeners = new ArrayList<>();
    }

    public void getFerrys() {

        if (TAContext.getCurrentActivity() instanceof MainActivity) {

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only a body starting with '[' is parsed; an empty body or an object such as
                    // an error payload is logged and dropped without touching the cache or
                    // listeners.
                    if (response != null && !response.isEmpty() && response.startsWith("[")) {
                        ArrayList<Ferry> ferrys;
                        try {
                            ferrys = new Gson().fromJson(response,
                                    new TypeToken<ArrayList<Ferry>>() {
                                    }.getType());
                        } catch (JsonParseException e) {
                            Log.d("ferrytag", "data is not correct:" + response);
                            // Malformed JSON ends the callback here, so neither the cache nor
                            // finishLoading changes.
                            return;
                        }

                        if (ferrys != null) {
                            CurrentServerResponses.getInstance().setFerries(ferrys);
                            Logger.d("ferrytag", "fire traffic ferries...");
                        }
                        fireFerryChanged();
                    } else {
                        Log.d("ferrytag", "data is not correct:" + response);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("get ferry feed error:", error.toString());
                }
            };

            try {
                getFerryFeedResponse(responseListener, errorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getFerryFeedResponse(Response.Listener<String> responseListener, Response.ErrorListener errorListener) throws Exception {
        String url = MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("ferry_feed_url", APIResource.URL_FERRY_FEED));

        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", responseListener, errorListener);
    }

    /**
     * Removing pending callbacks first keeps repeated calls from starting parallel loops; the
     * first fetch comes after 1 s.
     */
    public void start() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
    }

    public void immediatelyRefresh() {
        if (apiRequest != null) {
            apiRequest.cancel();
        }
        finishLoading = false;
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Any in-flight request is cancelled above and the loop restarts after 1 ms, so its
            // regular delay counts from this refresh.
            handler.postDelayed(runnable, 1);
        }
    }

    public void stop() {
    }

    public void addListener(FerryListener ferryListener) {
        // A listener already in the list, by equals(), is not added twice.
        if (!ferryListeners.contains(ferryListener)) {
            ferryListeners.add(ferryListener);
        }
    }

    public void removeListener(FerryListener ferryListener) {
        ferryListeners.remove(ferryListener);
    }

    private void fireFerryChanged() {
        finishLoading = true;
        // Listeners must not add or remove themselves inside ferryChanged(), since changing the
        // ArrayList during this loop throws ConcurrentModificationException.
        for (FerryListener item : ferryListeners) {
            item.ferryChanged();
        }
    }

    public interface FerryListener {
        void ferryChanged();
    }
}
