/*
 * Polls a road-work feed on a repeating Handler timer, parses the JSON array into RoadWork objects
 * with Gson, and stores them in the shared CurrentServerResponses cache. Each tick fetches only
 * while MainActivity is the current activity. Before the cache is replaced, the played flag and
 * timestamp of cached entries carry over to fresh entries with the same ID. After a parse that
 * does not throw, finishLoading becomes true and each registered RoadWorkListener is called.
 * immediatelyRefresh cancels the request in flight and restarts the cycle at once.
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
import com.zenneren.mobile.ta.android.json.RoadWork;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class RoadWorkManager {

    /**
     * Carries no data, so implementers read the new list from CurrentServerResponses; it fires
     * after each response that parses without throwing.
     */
    public interface RoadWorkListener
    {
        void roadWorkChanged();
    }

    private static RoadWorkManager instance = null;

    /**
     * False until the first response is handled, and reset to false by immediatelyRefresh;
     * fireRoadWorkChanged is the only place that sets it true.
     */
    private boolean finishLoading = false;

    public boolean isFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
    }

    /**
     * Double-checked locking creates one instance. Handler() binds to the looper of the thread it
     * is created on, so the thread of the first caller decides where the timer runs.
     */
    public static RoadWorkManager getInstance()
    {
        if(instance == null)
        {
            synchronized (RoadWorkManager.class)
            {
                if (instance == null)
                    instance = new RoadWorkManager();
            }
        }
        return instance;
    }

    private RoadWorkManager()
    {
    }


    private void getRoadWorks()
    {
        // Outside MainActivity no request is sent, but the runnable still reposts itself, so
        // polling resumes once MainActivity is current again.
        if(TAContext.getCurrentActivity() instanceof MainActivity) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.toString().isEmpty()) {
                        Gson gson = new Gson();
                        try {
                            Type roadWorkListType = new TypeToken<ArrayList<RoadWork>>() {
                            }.getType();
                            ArrayList<RoadWork> roadworks = gson.fromJson(response.toString(),
                                    roadWorkListType);

                            if(roadworks != null) {

                                ArrayList<RoadWork> currentRoadWorks = new ArrayList<RoadWork>();
                                // Copying the cached list under its lock lets the merge loop below
                                // read the copy without holding the lock.
                                synchronized (CurrentServerResponses.getInstance().getRoadWorks()) {
                                    currentRoadWorks
                                            .addAll(CurrentServerResponses.getInstance().getRoadWorks());
                                }

                                // Keep the played state of road works that were already known
                                for (int i = roadworks.size() - 1; i >= 0; i--) {
                                    RoadWork roadWork = roadworks.get(i);
                                    if (roadWork != null) {
                                        String id = roadWork.getID();
                                        for (RoadWork rw : currentRoadWorks) {
                                            // A fresh entry with a null ID never matches. Example:
                                            // the cache holds A marked played at time t and the
                                            // feed returns A and B, so A gets played=true and t,
                                            // and B keeps what Gson parsed.
                                            if (rw != null && rw.getID() != null && rw.getID().equals(id)) {
                                                roadWork.setPlayed(rw.isPlayed());
                                                roadWork.setPlayedTimestamp(rw.getPlayedTimestamp());
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Clearing and replacing happen under the lock of the list
                                // getRoadWorks returns at this point, the same object locked for
                                // the snapshot.
                                synchronized (CurrentServerResponses.getInstance().getRoadWorks()) {
                                    CurrentServerResponses.getInstance().getRoadWorks().clear();
                                    CurrentServerResponses.getInstance().setRoadWorks(roadworks);
                                }
                                currentRoadWorks.clear();
                                Logger.d("roadworktag", "fire road work...");
                            }
                            // Runs even when roadworks is null; an exception thrown above skips it
                            // and leaves finishLoading unchanged.
                            fireRoadWorkChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Errors are only logged; the cache, finishLoading and listeners stay as they were,
            // and the next tick retries.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    Logger.e("get road work feed error:", error.toString());
                }
            };

            try {
                getRoadWorkResponse(listener, errorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getRoadWorks();

            // The rate is re-read every cycle, so a changed value applies from the next run; the
            // default 60 gives 1000 * 60 = 60000 ms.
            handler.postDelayed(this, 1000 * TAConfigurations.getConfigurations().getInt("roadwork_feed_refresh_rate", 60));
        }
    };

    /**
     * Last request built by getRoadWorkResponse, held so immediatelyRefresh can cancel it.
     */
    private Request apiRequest;

    public void getRoadWorkResponse(Response.Listener<String> listener,
                                    Response.ErrorListener errorListener) throws Exception{

        String url = MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("roadwork_feed_url", APIResource.URL_ROAD_WORK_FEED));

        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", listener, errorListener);
    }

    public void start()
    {

        if(handler != null) {
            handler.removeCallbacks(runnable);

            // Removing pending callbacks first keeps repeated start calls to a single polling
            // chain.
            handler.postDelayed(runnable, 1000);
        }
    }

    public void immediatelyRefresh()
    {
        // Volley does not deliver a cancelled request's response, so an old reply cannot fire
        // listeners after the reset below.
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

    private ArrayList<RoadWorkListener> roadWorkListeners = new ArrayList<RoadWorkListener>();

    public void addListener(RoadWorkListener listener)
    {
        if(!roadWorkListeners.contains(listener))
            roadWorkListeners.add(listener);
    }

    public void removeListener(RoadWorkListener listener)
    {
        roadWorkListeners.remove(listener);
    }

    private void fireRoadWorkChanged()
    {
        setFinishLoading(true);

        // Listeners run in registration order on the calling thread and must not add or remove
        // listeners inside the callback, or the ArrayList iterator throws
        // ConcurrentModificationException.
        Iterator<RoadWorkListener> iters = roadWorkListeners.iterator();

        while(iters.hasNext())
        {
            RoadWorkListener listener = iters.next();
            listener.roadWorkChanged();
        }
    }
}
