/*
 * Polls a roundabout feed on a Handler timer, by default every 300 seconds, and stores the parsed
 * Roundabout list in CurrentServerResponses. A response is used only if it is non-empty and starts
 * with "[". It replaces the cached list outright, with nothing carried over from earlier entries.
 * After such a response finishLoading becomes true and each RoundaboutListener is called; other
 * bodies are logged and ignored. start begins polling, and immediatelyRefresh cancels the pending
 * request and polls again at once.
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
import com.zenneren.mobile.ta.android.json.Roundabout;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class RoundaboutManager {
    public interface RoundaboutListener
    {
        void roundaboutChanged();
    }

    private static RoundaboutManager instance = null;
    private boolean finishLoading = false;

    public boolean isFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
    }

    public static RoundaboutManager getInstance()
    {
        if(instance == null)
        {
            synchronized (RoundaboutManager.class)
            {
                if (instance == null)
                    instance = new RoundaboutManager();
            }
        }
        return instance;
    }

    /**
     * Returns after getRoundaboutResponse; the listener parses the body later, when the response
     * arrives.
     */
    public void getRoundabouts() {

        if(TAContext.getCurrentActivity() instanceof MainActivity) {

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Stays false for null, empty or non-array bodies, which then reach the single
                    // log line at the end.
                    boolean processed = false;

                    if (response != null && !response.isEmpty()) {
                        // Only a JSON array is parsed; an object body is logged as not correct,
                        // and no listener fires.
                        if (response.startsWith("[")) {
                            Gson gson = new Gson();
                            Type roundaboutType = new TypeToken<ArrayList<Roundabout>>() {
                            }.getType();
                            ArrayList<Roundabout> roundabouts;
                            try {
                                roundabouts = gson.fromJson(response, roundaboutType);
                            } catch (JsonParseException e) {
                                Log.d("roundabouttag", "data is not correct:" + response);
                                return;
                            }

                            // A null result leaves the previous cache in place, but listeners are
                            // still notified below.
                            if (roundabouts != null) {
                                CurrentServerResponses.getInstance().setRoundabouts(roundabouts);
                                Log.d("roundabouttag", "fire roundabout...");
                            }

                            fireRoundaboutChanged();

                            processed = true;
                        }
                    }

                    if (!processed)
                        Log.d("roundabouttag", "data is not correct:" + response);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                // Errors are logged only; the timer keeps running, so the next tick retries.
                public void onErrorResponse(VolleyError error) {
                    Logger.e("get round about feed error:", error.toString());
                }
            };

            try {
                getRoundaboutResponse(listener, errorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getRoundabouts();

            // The default 300 gives 1000 * 300 = 300000 ms, five minutes, re-read from
            // configuration each cycle.
            handler.postDelayed(this, 1000 * TAConfigurations.getConfigurations().getInt("roundabout_feed_refresh_rate", 300));
        }
    };

    private Request apiRequest;

    public void getRoundaboutResponse(Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) throws Exception{

        String url = MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("roundabout_feed_url", APIResource.URL_ROUNDABOUT));

        // Overwrites apiRequest, so only the newest request can be cancelled.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", listener, errorListener);
    }

    public void start()
    {
        if(handler != null) {
            handler.removeCallbacks(runnable);

            // The first fetch comes about one second after start; removing pending runs first
            // keeps one chain.
            handler.postDelayed(runnable, 1000);
        }
    }

    public void immediatelyRefresh()
    {
        if(apiRequest != null)
            apiRequest.cancel();

        // Resetting here makes isFinishLoading false until the next response passes the array
        // check.
        setFinishLoading(false);

        if(handler != null) {
            handler.removeCallbacks(runnable);

            handler.postDelayed(runnable, 1);
        }
    }

    public void stop()
    {
    }

    private ArrayList<RoundaboutListener> roundaboutListeners = new ArrayList<RoundaboutListener>();

    public void addListener(RoundaboutListener listener)
    {
        // The equals-based check keeps each listener registered once; removeListener does nothing
        // for one that is absent.
        if(!roundaboutListeners.contains(listener))
            roundaboutListeners.add(listener);
    }

    public void removeListener(RoundaboutListener listener)
    {
        roundaboutListeners.remove(listener);
    }

    private void fireRoundaboutChanged()
    {
        // Set before the callbacks, so a listener that calls isFinishLoading already sees true.
        setFinishLoading(true);

        Iterator<RoundaboutListener> iters = roundaboutListeners.iterator();

        while(iters.hasNext())
        {
            RoundaboutListener listener = iters.next();
            listener.roundaboutChanged();
        }
    }
}
