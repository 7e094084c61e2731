/*
 * Polls a truck inspection feed on a timer, parses its JSON array reply into TruckInspection
 * objects, stores them in the shared CurrentServerResponses cache and notifies registered
 * listeners. The Handler drives the loop: start or immediatelyRefresh posts the runnable, which
 * calls getTruckInspections and then reposts itself. getTruckInspections builds the Volley
 * callbacks, and getTruckInspectionResponse sends the GET and keeps the request so a refresh can
 * cancel it.
 */
package com.zenneren.mobile.ta.android.managers;

import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenneren.mobile.ta.android.MainActivity;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.cache.CurrentServerResponses;
import com.zenneren.mobile.ta.android.json.TruckInspection;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

/**
 * truck inspection feed manager (singleton pattern)
 */
public class TruckInspectionManager {
	
	private static TruckInspectionManager instance = null;
	
	/**
	 * Latest request sent; immediatelyRefresh cancels it so an earlier reply is not delivered
	 * after a refresh.
	 */
	private Request apiRequest;
	
	/**
	 * Set true just before listeners are notified and false by immediatelyRefresh; failed or
	 * rejected replies leave it unchanged.
	 */
	private boolean finishLoading = false;

	public boolean isFinishLoading() {
		return finishLoading;
	}

	public void setFinishLoading(boolean finishLoading) {
		this.finishLoading = finishLoading;
	}
	
	
	public static TruckInspectionManager getInstance(){
		if(instance == null){
			synchronized(TruckInspectionManager.class){
				if(instance == null){
					instance = new TruckInspectionManager();
				}
			}
		}
		return instance;
	}
	
	public interface TruckInspectionListener {
		public void truckInspectionChanged();
	}
	
	/**
	 * Query API of truck inspection data
	 *  
	 */
    public void getTruckInspections() {
    	// Outside MainActivity nothing is sent, though the runnable still schedules the next
    	// attempt.
    	if (TAContext.getCurrentActivity() instanceof MainActivity) {
	        Response.Listener<String> successListener = new com.android.volley.Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            	// Only text starting with a JSON array is parsed; null, empty or object
	            	// replies are logged and dropped without notifying listeners.
	            	if(response != null && !response.isEmpty() && response.startsWith("[")){
	            		Gson gson = new Gson();
	            		ArrayList<TruckInspection> truckInspections;
	            		try {
	            			// The anonymous TypeToken subclass keeps the element type that erasure
	            			// would lose, so Gson builds TruckInspection objects.
	            			truckInspections = gson.fromJson(response, new TypeToken<ArrayList<TruckInspection>>(){}.getType());
	            		} catch (JsonSyntaxException e) {
	            			Log.d("truckinspectiontag", "data is not correct:" + response);
	            			return;
	            		}
	            		// If Gson yields null the cache keeps its old list, yet listeners are
	            		// still notified below.
	            		if(truckInspections != null){
	            			CurrentServerResponses.getInstance().setTruckInspections(truckInspections);
	            			Log.d("trucktag", "fire truckInspections...");
	            		}
	            		fireTruckInspectionChanged();
	            	} else {
	        			Log.d("truckinspectiontag", "data is not correct:" + response);
	        		}
	            }
	        };
	        Response.ErrorListener errorListener = new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                Logger.e("get truck inspection feed error:", error.toString());
	            }
	        };
	        try {
	        	getTruckInspectionResponse(successListener, errorListener);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    }
    
    public void getTruckInspectionResponse(Response.Listener<String> successListener, Response.ErrorListener errorListener) throws Exception {
        // The URL is the truck_inspection_feed_url setting, or APIResource.URL_TRUCK_INSPECTION
        // when unset, passed through MapUtilities.constructFeedUrl.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("truck_inspection_feed_url", APIResource.URL_TRUCK_INSPECTION)), "", successListener, errorListener);
    }
    
	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * that thread must have one.
	 */
	private Handler handler = new Handler();
	
	public void start(){
		if(handler != null){
			// Removing pending posts first keeps a single poll queued, so repeated calls do not
			// stack polling loops.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		}
	}
	
	public void stop(){
		
	}
	
	public void immediatelyRefresh() {
		if (apiRequest != null) {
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
			getTruckInspections();
			// Reposts itself on each run; the default of 300 seconds gives 300 * 1000 = 300000 ms
			// between polls.
			handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("truck_inspection_feed_refresh_rate", 300) * 1000);
		}
	};
	
	private ArrayList<TruckInspectionListener> truckInspectionListeners = new ArrayList<TruckInspectionListener>();
	
	public void addListener(TruckInspectionListener l) {
		// Duplicates, judged by equals, are ignored so each listener hears an update once.
		if (!truckInspectionListeners.contains(l)) {
			truckInspectionListeners.add(l);
		}
	}
	
	public void removeListener(TruckInspectionListener l) {
		truckInspectionListeners.remove(l);
	}
	
	private void fireTruckInspectionChanged() {
		finishLoading = true;
		// Callbacks must not add or remove listeners, since changing the list during this loop
		// makes its iterator throw ConcurrentModificationException.
		for (TruckInspectionListener l : truckInspectionListeners) {
			l.truckInspectionChanged();
		}
	}
}
