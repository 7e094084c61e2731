/*
 * Polls the message-signs feed on a repeating Handler loop, converts the returned JSON array into
 * MessageSigns objects, keeps the last list in a field, stores it in CurrentServerResponses and
 * notifies listeners. start() and immediatelyRefresh() schedule the self-rescheduling runnable,
 * and each run calls getMessageSigns(); a request goes out only while MainActivity is the current
 * activity. The request already yields a JSONArray, which is serialized back to text for Gson.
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
import com.zenneren.mobile.ta.android.json.MessageSigns;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

import org.json.JSONArray;

public class MessageSignsManager {

    private static MessageSignsManager instance;

    private boolean finishLoading = false;
    /**
     * Most recent parsed list; replaced on every successful response and handed to the shared
     * cache.
     */
    private ArrayList<MessageSigns> messageSignsArrayList;

    public boolean isFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
    }

    private ArrayList<MessageSignsListener> messageSignsListeners;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getMessageSigns();
            // The default rate of 60 s gives a 60000 ms delay; the loop keeps rescheduling whether
            // or not a fetch went out.
            handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("message_signs_feed_refresh_rate", 60) * 1000);
        }
    };

    private Request apiRequest;

    public static MessageSignsManager getInstance() {
        if (instance == null) {
            synchronized (MessageSignsManager.class) {
                if (instance == null) {
                    instance = new MessageSignsManager();
                }
            }
        }
        return instance;
    }

    public MessageSignsManager() {
        messageSignsListeners = new ArrayList<>();
    }

    public void getMessageSigns() {

        if (TAContext.getCurrentActivity() instanceof MainActivity) {

            Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {


                    try {
                        // An empty JSONArray prints as "[]", not an empty string, so an empty feed
                        // still parses to an empty list, replaces the cache and fires listeners.
                        if (response != null && !response.toString().isEmpty()) {
                            Gson gson = new Gson();
                            messageSignsArrayList = gson.fromJson(response.toString(),
                                    new TypeToken<ArrayList<MessageSigns>>() {
                                    }.getType());

                            if (messageSignsArrayList != null) {
                                CurrentServerResponses.getInstance().setMessageSignsArrayList(messageSignsArrayList);
                                Logger.d("messagesignstag", "fire message signs listener...");
                            }
                            fireMessageSignsChanged();
                        } else {
                            Log.d("messagesignstag", "data is not correct:" + response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("get message signs feed error:", error.toString());
                }
            };

            try {
                getMessageSignsFeedResponse(responseListener, errorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getMessageSignsFeedResponse(Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) throws Exception {
        String url = MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("message_signs_feed_url", APIResource.URL_MESSAGE_SIGNS_FEED));

        // The URL comes from the configured key, falling back to the built-in constant, and is
        // finished by constructFeedUrl; the request is kept so immediatelyRefresh() can cancel it.
        apiRequest = ServerDelegate.volleyJsonArrayRequest(Request.Method.GET, url, "", responseListener, errorListener);
    }

    public void start() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Clearing pending callbacks before posting keeps a single loop alive however often
            // start() is called; the first fetch comes after 1 s.
            handler.postDelayed(runnable, 1000);
        }
    }

    public void immediatelyRefresh() {
        if (apiRequest != null) {
            apiRequest.cancel();
        }
        // Reset before rescheduling so isFinishLoading() stays false until the refreshed data is
        // delivered.
        finishLoading = false;
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1);
        }
    }

    public void stop() {
    }

    public void addListener(MessageSignsListener messageSignsListener) {
        // Duplicate registrations, by equals(), are ignored.
        if (!messageSignsListeners.contains(messageSignsListener)) {
            messageSignsListeners.add(messageSignsListener);
        }
    }

    public void removeListener(MessageSignsListener messageSignsListener) {
        messageSignsListeners.remove(messageSignsListener);
    }

    private void fireMessageSignsChanged() {
        // Set before the loop so listeners reading isFinishLoading() during the callback see true.
        finishLoading = true;
        for (MessageSignsListener item : messageSignsListeners) {
            item.messageSignsChanged();
        }
    }

    public interface MessageSignsListener {
        void messageSignsChanged();
    }
}
