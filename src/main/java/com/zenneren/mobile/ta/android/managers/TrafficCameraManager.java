/*
 * Fetches the traffic camera list on a repeating timer, stores it in the shared server-response
 * cache and then notifies registered listeners. A Handler-driven runnable is started by start() or
 * immediatelyRefresh(), and on each tick it picks one of two sources. One is a paged data-lake
 * feed: each page is requested again with the next page key, and the results are gathered into
 * newCameras. The other is a single JSON-array feed fetched as a string. When grouping is enabled
 * in the configuration, cameras at nearly the same coordinates are merged into one entry whose
 * views list holds each of them. pageKey, newCameras and apiRequest are shared between the
 * runnable and the response callbacks, so each data-lake refresh resets the first two before its
 * first page is requested.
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
import com.zenneren.mobile.ta.android.json.Cameras;
import com.zenneren.mobile.ta.android.json.GroupedCameras;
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

public class TrafficCameraManager {
    private static TrafficCameraManager instance = null;
    /**
     * Key for the next data-lake page. While it is null, the next page response starts a new list.
     * It returns to null once a response reports no further page.
     */
    private String pageKey = null;
    /**
     * Set to true each time listeners are notified and cleared by immediatelyRefresh(), so callers
     * can tell whether the current refresh has delivered results.
     */
    private boolean finishLoading = false;

    private ArrayList<TrafficCameraListener> trafficCameraListeners;
    /**
     * Holds the latest request handed to ServerDelegate so immediatelyRefresh() can cancel it.
     * Each data-lake page overwrites it with that page's own request.
     */
    private Request apiRequest;
    /**
     * Cameras gathered across data-lake pages for the refresh in progress. It is replaced by a new
     * list whenever a page arrives while pageKey is null.
     */
    private ArrayList<Cameras> newCameras;

    public boolean isFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
    }

    public TrafficCameraManager() {
        trafficCameraListeners = new ArrayList<TrafficCameraListener>();
    }


    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the manager.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The source is chosen on every tick, so a configuration change takes effect at the
            // next refresh. Clearing pageKey and newCameras makes the first page response start a
            // new list instead of appending to the previous refresh.
            if (Utilities.isDataLakeFeed("camera")) {
                pageKey = null;
                newCameras = null;
                getDataLakeAPICameras();
            } else{
                getTrafficCameras();
            }
            // Reschedules itself. The rate is in seconds (default 300) and is multiplied by 1000
            // for milliseconds, so 300 gives a 300000 ms delay. The next tick is scheduled as soon
            // as the request is issued, not when it completes.
            handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("camera_feed_refresh_rate", 300) * 1000);
        }
    };

    /**
     * Requests one page of the camera data-lake feed for the current pageKey, and does nothing
     * unless the current activity is MainActivity. The success callback parses the page and
     * appends the usable cameras. It then either calls this method again for the next page or, on
     * the last page, publishes the gathered list.
     */
    private void getDataLakeAPICameras() {
        if (TAContext.getCurrentActivity() instanceof MainActivity) {
            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        Gson gson = new Gson();
                        try {
                            // pageKey is null only for the first page of a refresh, because later
                            // pages are requested after it has been set from the previous
                            // response.
                            if (pageKey == null) {
                                newCameras = new ArrayList<Cameras>();
                            }
                            DataLakeAPIResponse dataLakeAPIResponse = gson.fromJson(response.toString(), DataLakeAPIResponse.class);
                            boolean hasNextPage = false;
                            if (dataLakeAPIResponse != null) {

                                // A non-null next key both marks that more pages exist and becomes
                                // the key for the following request. Otherwise pageKey returns to
                                // null, so the next refresh starts again from the first page.
                                if (dataLakeAPIResponse.getPagination() != null && dataLakeAPIResponse.getPagination().getNext() != null) {
                                    hasNextPage = true;
                                    pageKey = dataLakeAPIResponse.getPagination().getNext();
                                } else {
                                    hasNextPage = false;
                                    pageKey = null;
                                }

                                if (dataLakeAPIResponse.getHits() != null) {
                                    Cameras cameras;
                                    for (DataLakeAPIHit dataLakeAPIHit : dataLakeAPIResponse.getHits()) {

                                        if (dataLakeAPIHit != null) {
                                            cameras = new Cameras();

                                            // Hits with neither an image URL nor a video URL are
                                            // dropped.
                                            if (dataLakeAPIHit.getUrl() != null || dataLakeAPIHit.getVideoUrl() != null) {
                                                boolean inSecureUrl = false;
                                                // Any URL that is present but does not start with
                                                // https (case-insensitive) excludes the whole hit.
                                                // For example, an https image paired with an http
                                                // video is skipped entirely.
                                                if (dataLakeAPIHit.getVideoUrl() != null && !dataLakeAPIHit.getVideoUrl().toLowerCase().startsWith("https")) {
                                                    inSecureUrl = true;
                                                }

                                                if (dataLakeAPIHit.getUrl() != null && !dataLakeAPIHit.getUrl().toLowerCase().startsWith("https")) {
                                                    inSecureUrl = true;
                                                }
                                                if (inSecureUrl) {
                                                    continue;
                                                }

                                                cameras.setId(dataLakeAPIHit.getId());
                                                cameras.setDescription(dataLakeAPIHit.getDescription());
                                                cameras.setUrl(dataLakeAPIHit.getUrl());
                                                cameras.setVideoUrl(dataLakeAPIHit.getVideoUrl());

                                                cameras.setName(dataLakeAPIHit.getName());

                                                // Coordinates are copied only when the whole
                                                // location chain exists. Otherwise the camera keeps
                                                // whatever latitude and longitude a new Cameras
                                                // holds.
                                                if (dataLakeAPIHit.getLocations() != null && dataLakeAPIHit.getLocations().getMain() != null && dataLakeAPIHit.getLocations().getMain().getPointLocation() != null) {
                                                    cameras.setLatitude(dataLakeAPIHit.getLocations().getMain().getPointLocation().getLat());
                                                    cameras.setLongitude(dataLakeAPIHit.getLocations().getMain().getPointLocation().getLon());
                                                }


                                                newCameras.add(cameras);
                                            }
                                        }
                                    }
                                }
                            }

                            // The next page is requested from inside this callback, so pages
                            // arrive one after another and listeners hear nothing until the last
                            // page.
                            if (hasNextPage) {
                                getDataLakeAPICameras();
                            } else {
                                // Makes sure a list, possibly empty, is always published on the
                                // last page.
                                if (newCameras == null) {
                                    newCameras = new ArrayList<Cameras>();
                                }
                                //construct group camera
                                if (TAConfigurations.getConfigurations().getBoolean("enable_feature_group_camera", false)) {
                                    constructGroupCamera();
                                }

                                // The final page publishes the whole gathered list to the shared
                                // cache, then notifies listeners.
                                CurrentServerResponses.getInstance().setAmaCameras(newCameras);
                                fireTrafficCameraChanged();


                            }

                        } catch (Exception e) {
                            // Any parse or processing failure ends this refresh without notifying
                            // listeners or requesting further pages.
                            e.printStackTrace();
                        }
                    }
                }
            };


            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("get camerass feed error:", error.toString());
                    // When a page request fails, cameras gathered from earlier pages are still
                    // published, grouped if enabled. If none were gathered, listeners are not
                    // notified and the cache keeps its previous list.
                    if (newCameras != null && newCameras.size() > 0) {
                        //construct group camera
                        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_group_camera", false)) {
                            constructGroupCamera();
                        }
                        CurrentServerResponses.getInstance().setAmaCameras(newCameras);
                        fireTrafficCameraChanged();
                    }
                }
            };


            try {
                // Stored so immediatelyRefresh() can cancel the page that is in flight.
                this.apiRequest = ServerDelegate.dataLakeAPIJsonObjectRequest("camera", pageKey, success, error);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Appends to otherCameras' views list a GroupedCameras that copies the id, URL, name,
     * description and video URL of cameras, creating the list on first use. Both arguments may be
     * the same object; that is how a group's own camera becomes its first view.
     */
    private void addCameraToGroupViews(Cameras cameras, Cameras otherCameras) {
        if (cameras != null && otherCameras != null) {

            if (otherCameras.getViews() == null) {
                otherCameras.setViews(new ArrayList<GroupedCameras>());
            }

            GroupedCameras groupedCamera = new GroupedCameras();
            groupedCamera.setId(cameras.getId());
            groupedCamera.setUrl(cameras.getUrl());
            groupedCamera.setName(cameras.getName());
            groupedCamera.setDescription(cameras.getDescription());
            groupedCamera.setVideoUrl(cameras.getVideoUrl());

            otherCameras.getViews().add(groupedCamera);
        }
    }

    /**
     * Merges newCameras in place into one entry per location. Each camera is compared with the
     * groups found so far. If both its latitude and longitude differ from a group's by less than
     * 0.000001, it becomes a view of that group; otherwise it starts a new group with itself as
     * the first view. For example, A(10.0, 20.0), B(10.0000005, 20.0) and C(11.0, 20.0) give group
     * A with views [A, B] and group C with views [C]. Groups keep the order in which they first
     * appear.
     */
    private void constructGroupCamera() {
        if (newCameras != null && newCameras.size() > 0) {
            Cameras tempCameras;
            boolean foundExisting;
            ArrayList<Cameras> groupCameras = new ArrayList<Cameras>();
            for (Cameras cameras : newCameras) {
                foundExisting = false;
                for (Cameras groupCameras1 : groupCameras) {
                    if ((Math.abs(groupCameras1.getLatitude() - cameras.getLatitude()) < 0.000001 && Math.abs(groupCameras1.getLongitude() - cameras.getLongitude()) < 0.000001)) {
                        foundExisting = true;
                        addCameraToGroupViews(cameras, groupCameras1);
                        break;
                    }
                }
                if (!foundExisting) {
                    addCameraToGroupViews(cameras, cameras);
                    groupCameras.add(cameras);
                }
            }
            // Replaces the list's contents rather than the reference, so newCameras still points
            // at the same list that is then published.
            newCameras.clear();
            newCameras.addAll(groupCameras);
        }
    }


    /**
     * Creates the shared instance lazily, with a second null check inside the lock.
     */
    public static TrafficCameraManager getInstance() {
        if (instance == null) {
            synchronized (TrafficCameraManager.class) {
                if (instance == null) {
                    instance = new TrafficCameraManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the non-paged camera feed as one string, and runs only while the current activity is
     * MainActivity.
     */
    public void getTrafficCameras() {
        if (TAContext.getCurrentActivity() instanceof MainActivity) {
            Response.Listener<String> success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only a body starting with '[' is treated as a camera array. Anything else is
                    // logged, and the cache and listeners are left untouched.
                    if (response != null && !response.isEmpty() && response.startsWith("[")) {

                        Gson gson = new Gson();
                        ArrayList<Cameras> temp;
                        try {
                            temp = gson.fromJson(response, new TypeToken<ArrayList<Cameras>>() {
                            }.getType());
                        } catch (JsonParseException e) {
                            Log.d("cameratag", "data is not correct:" + response);
                            return;
                        }
                        // If parsing yields null, the cache keeps its previous list, but listeners
                        // are still notified.
                        if (temp != null) {
                            CurrentServerResponses.getInstance().setAmaCameras(temp);
                            Log.d("cameratag", "fire traffic cameras...");
                        }
                        fireTrafficCameraChanged();
                    } else {
                        Log.d("cameratag", "data is not correct:" + response);
                    }
                }
            };

            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("get camera feed error:", error.toString());
                }
            };

            try {
                getCameraFeedResponse(success, error);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Uses the configured camera_feed_url if set; grouping only decides which default URL is used
     * when it is not. The URL is passed through MapUtilities.constructFeedUrl and sent as a GET
     * string request, and the request is kept for cancellation.
     */
    public void getCameraFeedResponse(Response.Listener<String> success, Response.ErrorListener error) throws Exception {

        String cameraFeedUrl;

        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_group_camera", false)) {
            cameraFeedUrl = TAConfigurations.getConfigurations().getString("camera_feed_url", APIResource.URL_GROUP_CAMERA_FEED);
        } else {
            cameraFeedUrl = TAConfigurations.getConfigurations().getString("camera_feed_url", APIResource.URL_CAMERA_FEED);
        }

        this.apiRequest = ServerDelegate.volleyStringRequest(com.android.volley.Request.Method.GET, MapUtilities.constructFeedUrl(cameraFeedUrl), "", success, error);

    }

    /**
     * Schedules the first tick one second later. Removing pending callbacks first stops repeated
     * start() calls from running parallel refresh loops.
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
     * Cancels the latest stored request, clears finishLoading and reruns the refresh after 1 ms.
     * Because the runnable reschedules itself, this also restarts the periodic cycle from now.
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

    /**
     * Duplicates are ignored, so each registered listener is called once per notification.
     */
    public void addListener(TrafficCameraListener trafficCameraListener) {
        if (!trafficCameraListeners.contains(trafficCameraListener))
            trafficCameraListeners.add(trafficCameraListener);
    }

    public void removeListener(TrafficCameraListener trafficCameraListener) {
        trafficCameraListeners.remove(trafficCameraListener);
    }

    /**
     * Sets finishLoading before calling each listener in registration order, on the thread that
     * runs the response callback.
     */
    private void fireTrafficCameraChanged() {
        finishLoading = true;
        Iterator<TrafficCameraManager.TrafficCameraListener> it = trafficCameraListeners.iterator();
        while (it.hasNext()) {
            TrafficCameraManager.TrafficCameraListener trafficCameraListener = it.next();
            trafficCameraListener.trafficCameraChanged();
        }
    }

    public interface TrafficCameraListener {
        void trafficCameraChanged();
    }
}
