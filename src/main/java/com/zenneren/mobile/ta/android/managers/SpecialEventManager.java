/*
 * Runs a self-rescheduling fetch loop on the Handler: start or immediatelyRefresh posts the
 * runnable, each run builds a GET request for the configured feed URL and posts the next run. A
 * successful response is parsed with Gson into SpecialEvent items and stored before listeners are
 * told. apiRequest holds the latest request so a refresh can cancel it, and finishLoading tracks
 * whether a parsed feed has arrived since the last refresh.
 */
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
import com.zenneren.mobile.ta.android.json.SpecialEvent;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

/**
 * Singleton that polls the special event feed, stores the parsed list in CurrentServerResponses and
 * notifies listeners. The no-argument Handler binds to the Looper of the thread that builds the
 * instance, so getInstance must first be called on a thread that has a Looper.
 */
public class SpecialEventManager {

    private static SpecialEventManager instance;

    private boolean finishLoading = false;

    /**
     * False until a response has been parsed, and false again after each immediatelyRefresh until
     * the next parsed response.
     */
    public boolean isFinishLoading() {
        return finishLoading;
    }

    private ArrayList<SpecialEventListener> listeners;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getSpecialEvents();
            // The config value is in seconds. The next poll is always scheduled, whether this
            // fetch succeeds or not.
            handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("special_events_feed_refresh_rate", 300) * 1000);
        }
    };

    private Request apiRequest;

    public static SpecialEventManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two instances.
            synchronized (SpecialEventManager.class) {
                if (instance == null) {
                    instance = new SpecialEventManager();
                }
            }
        }
        return instance;
    }

    private SpecialEventManager() {
        listeners = new ArrayList<>();
    }

    private void getSpecialEvents() {

        // Nothing is requested unless MainActivity is the screen in front, but the runnable still
        // schedules the next poll.
        if (TAContext.getCurrentActivity() instanceof MainActivity) {

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only a body starting with "[" is parsed; anything else is logged, and
                    // neither the stored list nor finishLoading changes.
                    if (response != null && !response.isEmpty() && response.startsWith("[")) {
                        try {
                            ArrayList<SpecialEvent> items = new Gson().fromJson(response,
                                    new TypeToken<ArrayList<SpecialEvent>>() {
                                    }.getType());

                            if (items != null) {
                                CurrentServerResponses.getInstance().setSpecialEvents(items);
                                Logger.d("specialeventtag", "fire special event...");
                            }
                            // Listeners are notified only after the list is stored, so they read
                            // the new data from CurrentServerResponses.
                            fireSpecialEventChanged();
                        } catch (Exception e) {
                            // A body that starts with "[" but fails to parse is only printed; the
                            // stored list and listeners are left as they were.
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("specialeventtag", "data is not correct:" + response);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors are only logged; the previously stored list stays
                    // in place.
                    Logger.e("get special event feed error:", error.toString());
                }
            };

            try {
                // Exceptions from building the URL or request are caught here, so run() still
                // reaches its reschedule.
                getSpecialEventsResponse(responseListener, errorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getSpecialEventsResponse(Response.Listener<String> responseListener, Response.ErrorListener errorListener) throws Exception {
        String url = MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("special_events_feed_url", APIResource.URL_SPECIAL_EVENTS_FEED));

        // Kept so immediatelyRefresh can cancel a request that is still pending.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", responseListener, errorListener);
    }

    public void start() {
        if (handler != null) {
            // Removing pending runs first means repeated start calls restart a single poll loop
            // instead of stacking several.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
    }

    public void immediatelyRefresh() {
        if (apiRequest != null) {
            // A cancelled Volley request does not deliver its response.
            apiRequest.cancel();
        }
        // Cleared so isFinishLoading reports false until the fresh fetch is parsed.
        finishLoading = false;
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Restarts the loop almost at once; with the default rate of 300 the following poll
            // then comes 300000 ms after this one.
            handler.postDelayed(runnable, 1);
        }
    }

    public void addListener(SpecialEventListener listener) {
        // A listener added twice is still called only once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SpecialEventListener listener) {
        listeners.remove(listener);
    }

    private void fireSpecialEventChanged() {
        finishLoading = true;
        // Iterates over a copy, so a listener may add or remove listeners inside its callback.
        for (SpecialEventListener item : new ArrayList<>(listeners)) {
            item.specialEventChanged();
        }
    }

    public interface SpecialEventListener {
        void specialEventChanged();
    }
}
