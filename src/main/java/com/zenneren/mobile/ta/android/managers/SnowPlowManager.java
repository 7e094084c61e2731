/*
 * Keeps the cached snow-plow list in CurrentServerResponses in step with a remote feed. It fetches
 * every snowplow_feed_refresh_rate seconds (default 60) while MainActivity is the current
 * activity. Each response is parsed into Snowplow objects. Before the cache is swapped, vehicles
 * already known by vehicle ID pass their played flag and played timestamp on to their fresh
 * copies. Listeners are then notified and finishLoading is set true. A Handler runnable drives the
 * polling, start and immediatelyRefresh reschedule it, and apiRequest holds the last request so a
 * refresh can cancel it.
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
import com.zenneren.mobile.ta.android.json.Snowplow;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class SnowPlowManager {
    /**
     * Fired after each response that parses without throwing; implementers read the vehicles from
     * CurrentServerResponses.
     */
    public interface SnowPlowListener
    {
        void snowplowChanged();
    }

    private static SnowPlowManager instance = null;

    /**
     * Starts false, becomes true in fireSnowPlowChanged, and is reset by immediatelyRefresh.
     */
    private boolean finishLoading = false;

    public boolean isFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
    }

    /**
     * Double-checked locking; the private constructor below makes this the only way to get the
     * manager.
     */
    public static SnowPlowManager getInstance()
    {
        if(instance == null)
        {
            synchronized (SnowPlowManager.class)
            {
                if (instance == null)
                    instance = new SnowPlowManager();
            }
        }
        return instance;
    }

    private SnowPlowManager()
    {
    }


    private void getSnowPlows()
    {
        // No fetch outside MainActivity, though the runnable keeps rescheduling itself.
        if(TAContext.getCurrentActivity() instanceof MainActivity) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty or null body skips parsing and notification entirely.
                    if (response != null && !response.toString().isEmpty()) {
                        Gson gson = new Gson();
                        try {
                            Type snowplowListType = new TypeToken<ArrayList<Snowplow>>() {
                            }.getType();
                            ArrayList<Snowplow> snowplows = gson.fromJson(response.toString(),
                                    snowplowListType);

                            if(snowplows != null) {

                                // A separate copy of the cache, so clearing it at the end does not
                                // touch the cached list.
                                ArrayList<Snowplow> currentSnowPlows = new ArrayList<Snowplow>();
                                synchronized (CurrentServerResponses.getInstance().getSnowPlows()) {
                                    currentSnowPlows
                                            .addAll(CurrentServerResponses.getInstance().getSnowPlows());
                                }

                                // Keep the played state of vehicles that were already known
                                for (int i = snowplows.size() - 1; i >= 0; i--) {
                                    Snowplow snowplow = snowplows.get(i);
                                    if(snowplow != null) {
                                        // A vehicle whose ID is in the snapshot inherits its
                                        // played state, and vehicles new to the feed keep Gson's
                                        // values. A null vehicle ID never matches, because equals
                                        // is called on the cached ID.
                                        String id = snowplow.getVehicleID();
                                        for (Snowplow sp : currentSnowPlows) {
                                            if (sp != null && sp.getVehicleID() != null
                                                    && sp.getVehicleID().equals(id)) {
                                                snowplow.setPlayed(sp.isPlayed());
                                                snowplow.setPlayedTimestamp(sp.getPlayedTimestamp());
                                                // Stops at the first cached match, so if the cache
                                                // holds duplicate IDs the earliest entry wins.
                                                break;
                                            }
                                        }
                                    }
                                }

                                // The cache is cleared and handed the new list under the lock of
                                // the list that was snapshotted.
                                synchronized (CurrentServerResponses.getInstance().getSnowPlows()) {
                                    CurrentServerResponses.getInstance().getSnowPlows().clear();
                                    CurrentServerResponses.getInstance().setSnowPlows(snowplows);
                                }
                                currentSnowPlows.clear();
                                Logger.d("snowplowtag", "fire snow plow...");
                            }
                            // Runs even when snowplows is null; a thrown exception skips it and
                            // finishLoading stays as it was.
                            fireSnowPlowChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged; the next tick fetches again.
                    Logger.e("get snow plow feed error:", error.toString());
                }
            };

            try {
                getSnowPlowResponse(listener, errorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getSnowPlows();

            // The default 60 gives 1000 * 60 = 60000 ms, with the rate re-read on every run.
            handler.postDelayed(this, 1000 * TAConfigurations.getConfigurations().getInt("snowplow_feed_refresh_rate", 60));
        }
    };

    private Request apiRequest;

    public void getSnowPlowResponse(Response.Listener<String> listener,
                                    Response.ErrorListener errorListener) throws Exception{

        String url = MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("snowplow_feed_url", APIResource.URL_SNOWPLOW_FEED));

        // apiRequest always refers to the most recent request, the only one immediatelyRefresh can
        // cancel.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", listener, errorListener);
    }

    public void start()
    {
        if(handler != null) {
            handler.removeCallbacks(runnable);

            // Existing callbacks are removed so repeated start calls never stack chains; the first
            // fetch runs about a second later.
            handler.postDelayed(runnable, 1000);
        }
    }

    public void immediatelyRefresh()
    {
        // Cancelling the in-flight request before rescheduling keeps an old reply from notifying
        // listeners after the reset.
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

    private ArrayList<SnowPlowListener> snowplowListeners = new ArrayList<SnowPlowListener>();

    public void addListener(SnowPlowListener listener)
    {
        // Duplicate registrations are ignored by equals, so each listener is called once per
        // change.
        if(!snowplowListeners.contains(listener))
            snowplowListeners.add(listener);
    }

    public void removeListener(SnowPlowListener listener)
    {
        snowplowListeners.remove(listener);
    }

    private void fireSnowPlowChanged()
    {
        // Listeners run in registration order after the flag is set, and must not add or remove
        // listeners during the callback.
        setFinishLoading(true);

        Iterator<SnowPlowListener> iters = snowplowListeners.iterator();

        while(iters.hasNext())
        {
            SnowPlowListener listener = iters.next();
            listener.snowplowChanged();
        }
    }
}
