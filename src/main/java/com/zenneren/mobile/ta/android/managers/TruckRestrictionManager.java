/*
 * Keeps the cached truck restriction list current: the Handler task calls getTruckRestrictions
 * after start and then every configured interval, and getTruckRestrictionResponse sends the GET
 * built from the configured feed URL. A successful JSON array reply is parsed into
 * TruckRestriction objects, stored in CurrentServerResponses, and followed by notification of each
 * registered TruckRestrictionListener, with finishLoading set true first. immediatelyRefresh
 * cancels the last request, clears finishLoading and runs the task at once.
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
import com.zenneren.mobile.ta.android.json.TruckRestriction;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

/**
 * truck restriction feed manager (singleton pattern)
 */
public class TruckRestrictionManager {
	
	/**
	 * Built on the first getInstance call; later calls return the same object, whose fields carry
	 * the timer, request and listeners.
	 */
	private static TruckRestrictionManager instance = null;
	
	private Request apiRequest;
	
	/**
	 * Tells callers whether data has arrived since the last immediatelyRefresh; request errors do
	 * not reset it.
	 */
	private boolean finishLoading = false;

	public boolean isFinishLoading() {
		return finishLoading;
	}

	public void setFinishLoading(boolean finishLoading) {
		this.finishLoading = finishLoading;
	}
	
	
	public static TruckRestrictionManager getInstance(){
		if(instance == null){
			synchronized(TruckRestrictionManager.class){
				if(instance == null){
					instance = new TruckRestrictionManager();
				}
			}
		}
		return instance;
	}
	
	public interface TruckRestrictionListener {
		public void truckRestrictionChanged();
	}
	
	/**
	 * Query API of truck restriction data
	 *  
	 */
    public void getTruckRestrictions() {
    	// With another activity in front the poll is skipped, yet the task keeps rescheduling, so
    	// fetching resumes on a later run.
    	if (TAContext.getCurrentActivity() instanceof MainActivity) {
	        Response.Listener<String> successListener = new com.android.volley.Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            	if(response != null && !response.isEmpty() && response.startsWith("[")){
	            		Gson gson = new Gson();
	            		ArrayList<TruckRestriction> truckRestrictions;
	            		try {
	            			// Gson maps each array element to a TruckRestriction; a reply of "[]"
	            			// yields an empty list, which is still passed to setTruckRestrictions.
	            			truckRestrictions = gson.fromJson(response, new TypeToken<ArrayList<TruckRestriction>>(){}.getType());
	            		} catch (JsonParseException e) {
	            			Log.d("trucktag", "data is not correct:" + response);
	            			return;
	            		}
	            		if(truckRestrictions != null){
	            			CurrentServerResponses.getInstance().setTruckRestrictions(truckRestrictions);
	            			Log.d("trucktag", "fire truckRestrictions...");
	            		}
	            		fireTruckRestrictionChanged();
	            	} else {
	        			Log.d("trucktag", "data is not correct:" + response);
	        		}
	            }
	        };
	        Response.ErrorListener errorListener = new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                // Failures only log; no listener is told and the next scheduled run tries
	                // again.
	                Logger.e("get truck restriction feed error:", error.toString());
	            }
	        };
	        try {
	        	getTruckRestrictionResponse(successListener, errorListener);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    }
    
    public void getTruckRestrictionResponse(Response.Listener<String> successListener, Response.ErrorListener errorListener) throws Exception {
        // GETs the truck_restriction_feed_url setting, or APIResource.URL_TRUCK_RESTRICTION by
        // default; the request is kept so it can be cancelled.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("truck_restriction_feed_url", APIResource.URL_TRUCK_RESTRICTION)), "", successListener, errorListener);
    }
    
	private Handler handler = new Handler();
	
	public void start(){
		if(handler != null){
			handler.removeCallbacks(runnable);
			// Removing queued runs first keeps one pending poll, the first one second after start.
			handler.postDelayed(runnable, 1000);
		}
	}
	
	public void stop(){
		
	}
	
	public void immediatelyRefresh() {
		if (apiRequest != null) {
			// Cancelling stops Volley from running the old request's callbacks once the refresh
			// has begun.
			apiRequest.cancel();
		}
		finishLoading = false;
		if(handler != null){
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1);
		}
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			getTruckRestrictions();
			// Rescheduled after each poll using the setting read at that moment; the 300 s default
			// gives 300000 ms.
			handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("truck_restriction_feed_refresh_rate", 300) * 1000);
		}
	};
	
	private ArrayList<TruckRestrictionListener> truckRestrictionListeners = new ArrayList<TruckRestrictionListener>();
	
	public void addListener(TruckRestrictionListener l) {
		if (!truckRestrictionListeners.contains(l)) {
			truckRestrictionListeners.add(l);
		}
	}
	
	public void removeListener(TruckRestrictionListener l) {
		truckRestrictionListeners.remove(l);
	}
	
	private void fireTruckRestrictionChanged() {
		finishLoading = true;
		// Listeners are called in registration order; one that removes itself here would make this
		// loop throw ConcurrentModificationException.
		for (TruckRestrictionListener l : truckRestrictionListeners) {
			l.truckRestrictionChanged();
		}
	}
}
