/*
 * Periodically downloads seasonal-load data, parses the JSON array into SeasonalLoad objects and
 * hands the list to CurrentServerResponses, replacing what was cached. The Handler runnable calls
 * getSeasonalLoads, which sends a GET only while MainActivity is current, and reposts itself after
 * the configured number of seconds. The response listener accepts only non-empty bodies that begin
 * with "[", then sets finishLoading and calls each SeasonalLoadListener. Anything else is logged
 * under the "trucktag" tag. immediatelyRefresh cancels the stored request and schedules a fetch
 * after 1 ms.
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
import com.zenneren.mobile.ta.android.json.SeasonalLoad;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class SeasonalLoadManager {

    /**
     * Carries no data; implementers take the new list from CurrentServerResponses.
     */
    public interface SeasonalLoadListener
    {
        void seasonalLoadChanged();
    }

    private static SeasonalLoadManager instance = null;

    /**
     * True after the first accepted response and false again after immediatelyRefresh; rejected or
     * failed responses do not change it.
     */
    private boolean finishLoading = false;

    public boolean isFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
    }

    /**
     * Double-checked locking creates the single instance on first use; the handler field is bound
     * to that caller's looper.
     */
    public static SeasonalLoadManager getInstance()
    {
        if(instance == null)
        {
            synchronized (SeasonalLoadManager.class)
            {
                if (instance == null)
                    instance = new SeasonalLoadManager();
            }
        }
        return instance;
    }

    public void getSeasonalLoads() {
        // With another activity in front, no request is sent, but the timer still reschedules.
        if(TAContext.getCurrentActivity() instanceof MainActivity) {

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    boolean processed = false;

                    if (response != null && !response.isEmpty()) {
                        // For example "[]" parses to an empty list, which replaces the cache and
                        // still notifies listeners, while "{}" is rejected here.
                        if (response.startsWith("[")) {
                            Gson gson = new Gson();
                            Type seasonalLoadType = new TypeToken<ArrayList<SeasonalLoad>>() {
                            }.getType();
                            ArrayList<SeasonalLoad> seasonalLoads;
                            try {
                                // A JsonParseException ends the callback after logging; nothing is
                                // cached or fired.
                                seasonalLoads = gson.fromJson(response, seasonalLoadType);
                            } catch (JsonParseException e) {
                                Log.d("trucktag", "data is not correct:" + response);
                                return;
                            }

                            // With a null result the old cache stays, though listeners are still
                            // called.
                            if (seasonalLoads != null) {
                                CurrentServerResponses.getInstance().setSeasonalLoads(seasonalLoads);
                                Log.d("trucktag", "fire SeasonalLoads...");
                            }

                            fireSeasonalLoadChanged();

                            processed = true;
                        }
                    }

                    if (!processed)
                        Log.d("trucktag", "data is not correct:" + response);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                // Failures are logged only; finishLoading and the cache are untouched.
                public void onErrorResponse(VolleyError error) {
                    Logger.e("get SeasonalLoad feed error:", error.toString());
                }
            };

            try {
                getSeasonalLoadResponse(listener, errorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getSeasonalLoads();

            // The default 300 gives 1000 * 300 = 300000 ms between fetches, read again each cycle.
            handler.postDelayed(this, 1000 * TAConfigurations.getConfigurations().getInt("seasonal_load_feed_refresh_rate", 300));
        }
    };

    private Request apiRequest;

    public void getSeasonalLoadResponse(Response.Listener<String> listener,
                                        Response.ErrorListener errorListener) throws Exception{

        String url = MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("seasonal_load_feed_url", APIResource.URL_SEASONAL_LOAD));

        // Stores the request so immediatelyRefresh can cancel it; each call replaces the previous
        // reference.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", listener, errorListener);
    }

    public void start()
    {
        if(handler != null) {
            handler.removeCallbacks(runnable);

            // Pending runs are removed before posting, so calling start twice still leaves one
            // polling chain.
            handler.postDelayed(runnable, 1000);
        }
    }

    public void immediatelyRefresh()
    {
        // Cancelling first keeps a late reply to the old request from firing listeners after
        // finishLoading has been reset.
        if(apiRequest != null)
            apiRequest.cancel();

        setFinishLoading(false);

        if(handler != null) {
            handler.removeCallbacks(runnable);

            handler.postDelayed(runnable, 1);
        }
    }

    public void stop()
    {
    }

    private ArrayList<SeasonalLoadListener> seasonalLoadListeners = new ArrayList<SeasonalLoadListener>();

    public void addListener(SeasonalLoadListener listener)
    {
        if(!seasonalLoadListeners.contains(listener))
            seasonalLoadListeners.add(listener);
    }

    public void removeListener(SeasonalLoadListener listener)
    {
        seasonalLoadListeners.remove(listener);
    }

    private void fireSeasonalLoadChanged()
    {
        // Set before listeners run, so they see loading as finished; callbacks must not change the
        // listener list while it is iterated.
        setFinishLoading(true);

        Iterator<SeasonalLoadListener> iters = seasonalLoadListeners.iterator();

        while(iters.hasNext())
        {
            SeasonalLoadListener listener = iters.next();
            listener.seasonalLoadChanged();
        }
    }
}
