/*
 * Polls the public rest area feed on a repeating Handler loop, parses it into TruckRest objects
 * and replaces the list held in CurrentServerResponses, carrying each stored entry's played flag
 * and timestamp over to its match in the new data. A match needs equal names and latitude and
 * longitude each within 0.001 of the stored entry. The snapshot of the stored list and its
 * replacement both happen while holding the lock of the list returned by getPublicRests(). After
 * each accepted body listeners are notified and finishLoading becomes true; start() and
 * immediatelyRefresh() drive the loop, and fetches run only while MainActivity is current.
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
import com.zenneren.mobile.ta.android.json.TruckRest;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

public class PublicRestAreaManager {

    private static PublicRestAreaManager instance;

    private boolean finishLoading = false;

    public boolean isFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
    }

    private ArrayList<PublicRestListener> publicRestListeners;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getPublicRests();
            // The default of 300 s becomes a 300000 ms delay; rescheduling happens on every run,
            // fetch or not.
            handler.postDelayed(this, ((TAConfigurations.getConfigurations().getInt("public_rest_area_feed_refresh_rate", 300)) * 1000));
        }
    };

    private Request apiRequest;

    public static PublicRestAreaManager getInstance() {
        if (instance == null) {
            synchronized (PublicRestAreaManager.class) {
                if (instance == null) {
                    instance = new PublicRestAreaManager();
                }
            }
        }
        return instance;
    }

    public PublicRestAreaManager() {
        publicRestListeners = new ArrayList<>();
    }

    public void getPublicRests() {

        if (TAContext.getCurrentActivity() instanceof MainActivity) {

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Bodies not starting with '[' are logged and dropped; nothing is fired for
                    // them.
                    if (response != null && !response.isEmpty() && response.startsWith("[")) {
                        Gson gson = new Gson();
                        try {
                            ArrayList<TruckRest> allPublicRest = gson.fromJson(response,
                                    new TypeToken<ArrayList<TruckRest>>() {
                                    }.getType());
                            if (allPublicRest != null) {

                                // The copy is taken under the lock so the merge below reads a
                                // stable snapshot while other code may touch the shared list.
                                ArrayList<TruckRest> storedPublicRests = new ArrayList<>();

                                synchronized (CurrentServerResponses.getInstance().getPublicRests()) {

                                    storedPublicRests.addAll(CurrentServerResponses.getInstance().getPublicRests());
                                }


                                // Each new entry takes state from the first stored entry that
                                // matches; e.g. a stored latitude of 47.6000 matches a new 47.6008
                                // (difference 0.0008) but not 47.6012 (0.0012). New entries with a
                                // null name never match, since equals(null) is false, and keep the
                                // played state Gson gave them.
                                for (int i = allPublicRest.size() - 1; i >= 0; i--) {
                                    TruckRest publicRest = allPublicRest.get(i);
                                    if (publicRest != null) {
                                        String name = publicRest.getName();
                                        double lat = publicRest.getLatitude();
                                        double lng = publicRest.getLongitude();

                                        for (TruckRest currentPublicRest : storedPublicRests) {

                                            // Stored entries without a name are skipped rather
                                            // than compared.
                                            if (currentPublicRest != null && currentPublicRest.getName() != null) {

                                                if (currentPublicRest.getName().equals(name)
                                                        && Math.abs(currentPublicRest.getLatitude() - lat) < 0.001
                                                        && Math.abs(currentPublicRest.getLongitude() - lng) < 0.001) {
                                                    // Carry the played state over from the matching stored rest area
                                                    publicRest.setPlayed(currentPublicRest.isPlayed());
                                                    publicRest.setPlayedTimestamp(currentPublicRest.getPlayedTimestamp());
                                                    // Stop at the first match so a later stored
                                                    // duplicate cannot overwrite the copied state.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                synchronized (CurrentServerResponses.getInstance().getPublicRests()) {

                                    // The old list object is emptied before the new one is set,
                                    // under the same lock, so code still holding the old reference
                                    // finds it empty.
                                    CurrentServerResponses.getInstance().getPublicRests().clear();
                                    CurrentServerResponses.getInstance().setPublicRests(allPublicRest);
                                }

                                storedPublicRests.clear();

                            }
                            Log.d("truckresttag", "fire truckRests...");
                        } catch (Exception e) {
                            // A parse or merge failure is only printed; the fire call below still
                            // runs, so listeners are notified even though the cache may be
                            // unchanged.
                            e.printStackTrace();
                        }
                        firePublicRestChanged();
                    } else {
                        Log.d("truckresttag", "data is not correct:" + response);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("get truck rest feed error:", error.toString());
                }
            };

            try {
                getTruckRestResponse(responseListener, errorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getTruckRestResponse(Response.Listener<String> responseListener, Response.ErrorListener errorListener) throws Exception {
        String url = MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("public_rest_area_feed_url", APIResource.URL_PUBLIC_REST_AREA_FEED));

        // Keeps the request so immediatelyRefresh() can cancel it before restarting the loop.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, url, "", responseListener, errorListener);
    }

    public void start() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Pending runs are removed first so only one loop exists; the first fetch comes after
            // 1 s.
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
            // With the request cancelled and finishLoading reset, the next fetch runs after 1 ms.
            handler.postDelayed(runnable, 1);
        }
    }

    public void stop() {
    }

    public void addListener(PublicRestListener publicRestListener) {
        // Registration is skipped when an equal listener is already present.
        if (!publicRestListeners.contains(publicRestListener)) {
            publicRestListeners.add(publicRestListener);
        }
    }

    public void removeListener(PublicRestListener publicRestListener) {
        publicRestListeners.remove(publicRestListener);
    }

    private void firePublicRestChanged() {
        finishLoading = true;
        // finishLoading is set first; listeners must not change the list while this loop iterates
        // it.
        for (PublicRestListener item : publicRestListeners) {
            item.publicRestChanged();
        }
    }

    public interface PublicRestListener {
        void publicRestChanged();
    }
}
