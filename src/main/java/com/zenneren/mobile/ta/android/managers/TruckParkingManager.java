/*
 * Keeps a cached list of truck parking entries in step with a server feed: a self-reposting
 * Handler task calls getTruckParkings, whose Volley success callback parses the JSON array reply
 * into TruckParking objects, hands them to CurrentServerResponses and then notifies every
 * registered TruckParkingListener. immediatelyRefresh cancels the request in flight and
 * reschedules the task to run at once, and finishLoading reports whether a reply has been
 * processed since then.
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
import com.zenneren.mobile.ta.android.json.TruckParking;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

/**
 * truck parking feed manager (singleton pattern)
 */
public class TruckParkingManager {
	
	private static TruckParkingManager instance = null;
	
	/**
	 * Overwritten by getTruckParkingResponse on each poll, so only the latest request can be
	 * cancelled.
	 */
	private Request apiRequest;
	
	private boolean finishLoading = false;

	public boolean isFinishLoading() {
		return finishLoading;
	}

	public void setFinishLoading(boolean finishLoading) {
		this.finishLoading = finishLoading;
	}
	
	
	/**
	 * The second null check inside the class lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static TruckParkingManager getInstance(){
		if(instance == null){
			synchronized(TruckParkingManager.class){
				if(instance == null){
					instance = new TruckParkingManager();
				}
			}
		}
		return instance;
	}
	
	public interface TruckParkingListener {
		public void truckParkingChanged();
	}
	
	/**
	 * Query API of truck parking data
	 *  
	 */
    public void getTruckParkings() {
    	if (TAContext.getCurrentActivity() instanceof MainActivity) {
	        Response.Listener<String> successListener = new com.android.volley.Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            	// A reply not starting with "[", for example an HTML error page, is logged and
	            	// skipped, leaving cache and listeners untouched.
	            	if(response != null && !response.isEmpty() && response.startsWith("[")){
	            		Gson gson = new Gson();
	            		ArrayList<TruckParking> truckParkings;
	            		try {
	            			truckParkings = gson.fromJson(response, new TypeToken<ArrayList<TruckParking>>(){}.getType());
	            		} catch (JsonParseException e) {
	            			Log.d("trucktag", "data is not correct:" + response);
	            			return;
	            		}
	            		if(truckParkings != null){
	            			CurrentServerResponses.getInstance().setTruckParkings(truckParkings);
	            			Log.d("trucktag", "fire truckParkings...");
	            		}
	            		fireTruckParkingChanged();
	            	} else {
	        			Log.d("trucktag", "data is not correct:" + response);
	        		}
	            }
	        };

	        Response.ErrorListener errorListener = new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                // Request failures are only logged; finishLoading stays as it was and the next
	                // scheduled poll tries again.
	                Logger.e("get truck parking feed error:", error.toString());
	            }
	        };
	        try {
	        	getTruckParkingResponse(successListener, errorListener);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    }
    
    public void getTruckParkingResponse(Response.Listener<String> successListener, Response.ErrorListener errorListener) throws Exception {
        // Reads truck_parking_feed_url with APIResource.URL_TRUCK_PARKING as default; the returned
        // request replaces apiRequest.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("truck_parking_feed_url", APIResource.URL_TRUCK_PARKING)), "", successListener, errorListener);
    }
    
	private Handler handler = new Handler();
	
	public void start(){
		if(handler != null){
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		}
	}
	
	public void stop(){
		
	}
	
	public void immediatelyRefresh() {
		// Volley does not run the listeners of a cancelled request, so the old poll's reply is not
		// processed once the refresh starts.
		if (apiRequest != null) {
			apiRequest.cancel();
		}
		finishLoading = false;
		if(handler != null){
			handler.removeCallbacks(runnable);
			// A 1 ms delay runs the poll on the next pass of the handler's queue, and the loop
			// then continues at the normal interval from there.
			handler.postDelayed(runnable, 1);
		}
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			getTruckParkings();
			// The interval is read from configuration on each run, so a changed
			// truck_parking_feed_refresh_rate applies from the next poll; the default 300 s
			// becomes 300000 ms.
			handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("truck_parking_feed_refresh_rate", 300) * 1000);
		}
	};
	
	private ArrayList<TruckParkingListener> truckParkingListeners = new ArrayList<TruckParkingListener>();
	
	public void addListener(TruckParkingListener l) {
		if (!truckParkingListeners.contains(l)) {
			truckParkingListeners.add(l);
		}
	}
	
	public void removeListener(TruckParkingListener l) {
		truckParkingListeners.remove(l);
	}
	
	private void fireTruckParkingChanged() {
		// Raised before callbacks run so listeners that read isFinishLoading already see true.
		finishLoading = true;
		for (TruckParkingListener l : truckParkingListeners) {
			l.truckParkingChanged();
		}
	}
}
