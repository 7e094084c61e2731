/*
 * Polls a truck rest area feed on a Handler timer, replaces the cached list in
 * CurrentServerResponses with each new JSON array reply, then notifies TruckRestListener objects.
 * Before replacing, each new entry inherits the played flag and played timestamp of the matching
 * entry in the previous list, matched by equal name and coordinates within 0.001 degrees, so that
 * state survives refreshes. The cache list is copied and swapped while holding its own monitor.
 * immediatelyRefresh cancels the pending request, clears finishLoading and reruns the poll at
 * once.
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
import com.zenneren.mobile.ta.android.json.TruckRest;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.APIResource;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.MapUtilities;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

/**
 * truck rest feed manager (singleton pattern)
 */
public class TruckRestManager {
	
	private static TruckRestManager instance = null;
	
	private Request apiRequest;
	
	private boolean finishLoading = false;

	public boolean isFinishLoading() {
		return finishLoading;
	}

	public void setFinishLoading(boolean finishLoading) {
		this.finishLoading = finishLoading;
	}
	
	
	public static TruckRestManager getInstance(){
		if(instance == null){
			synchronized(TruckRestManager.class){
				if(instance == null){
					instance = new TruckRestManager();
				}
			}
		}
		return instance;
	}
	
	public interface TruckRestListener {
		public void truckRestChanged();
	}
	
	/**
	 * Query API of truck rest data
	 *  
	 */
    public void getTruckRests() {
    	if (TAContext.getCurrentActivity() instanceof MainActivity) {
	        Response.Listener<String> successListener = new com.android.volley.Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            	// Anything other than a non-empty JSON array reply is logged and ignored,
	            	// keeping the old list and its played state.
	            	if(response != null && !response.isEmpty() && response.startsWith("[")){
	            		Gson gson = new Gson();
	            		ArrayList<TruckRest> truckRests;
	            		try {
	            			truckRests = gson.fromJson(response, new TypeToken<ArrayList<TruckRest>>(){}.getType());
	            		} catch (JsonParseException e) {
	            			Log.d("truckresttag", "data is not correct:" + response);
	            			return;
	            		}
	            		if(truckRests != null){
	            			// A private snapshot lets the matching loop below run without holding
	            			// the cache list's lock.
	            			ArrayList<TruckRest> existingTruckRests = new ArrayList<TruckRest>();
	            			// Locks the list object the cache currently returns, the same kind of
	            			// lock taken when the list is swapped below.
	            			synchronized(CurrentServerResponses.getInstance().getTruckRests()){
	            				existingTruckRests.addAll(CurrentServerResponses.getInstance().getTruckRests());
	            			}
	            			
	            			// carry the played state over from the matching rest area of the previous feed
	    	            	for(int i = truckRests.size() - 1; i >= 0; i--){
	    	            		// Each new entry is matched on its own, so walking backwards gives
	    	            		// the same result as walking forwards.
	    	            		TruckRest t = truckRests.get(i);
	    	            		if(t != null){
	    		            		String n = t.getName();
	    		            		double lat = t.getLatitude();
	    		            		double lng = t.getLongitude();
			    		            for(TruckRest e:existingTruckRests){
			    		            	// Example: an old entry at (40.7000, -74.0000) matches a
			    		            	// new one of the same name at (40.7004, -74.0008), since
			    		            	// both differences are under 0.001; one at latitude
			    		            	// 40.7012 differs by 0.0012 and does not match. A null new
			    		            	// name never matches because equals(null) is false.
			    		            	if(e != null && e.getName() != null && e.getName().equals(n) && Math.abs(e.getLatitude() - lat) < 0.001 && Math.abs(e.getLongitude() - lng) < 0.001){
			    		            		// Only played state is copied; every other field comes
			    		            		// from the new reply, and break makes the first match
			    		            		// win.
			    		            		t.setPlayed(e.isPlayed());
			    		            		t.setPlayedTimestamp(e.getPlayedTimestamp());
			    		            		break;
			    		            	}
			    		            }
	    	            		}
	    	            	}
	    	            	
	    	            	synchronized(CurrentServerResponses.getInstance().getTruckRests()){
	    	            		// Clearing empties the old list object itself, so any holder of
	    	            		// that reference also sees it empty before the new list is set.
	    	            		CurrentServerResponses.getInstance().getTruckRests().clear();
	    	            		CurrentServerResponses.getInstance().setTruckRests(truckRests);
	    	            	}
	            			
	            			existingTruckRests.clear();
	            			
	            			Log.d("truckresttag", "fire truckRests...");
	            		}
	            		// Listeners are notified after the swap, so they read the merged list; a
	            		// null parse result still notifies them.
	            		fireTruckRestChanged();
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
	        	getTruckRestResponse(successListener, errorListener);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    }
    
    public void getTruckRestResponse(Response.Listener<String> successListener, Response.ErrorListener errorListener) throws Exception {
        // Feed URL comes from truck_rest_area_feed_url, defaulting to APIResource.URL_TRUCK_REST.
        apiRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, MapUtilities.constructFeedUrl(TAConfigurations.getConfigurations().getString("truck_rest_area_feed_url", APIResource.URL_TRUCK_REST)), "", successListener, errorListener);
    }
    
	private Handler handler = new Handler();
	
	public void start(){
		if(handler != null){
			handler.removeCallbacks(runnable);
			// First poll runs one second after start; removing pending posts first prevents a
			// second loop.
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
			getTruckRests();
			// truck_rest_area_feed_refresh_rate is in seconds, default 300, turned into 300000 ms
			// for postDelayed.
			handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("truck_rest_area_feed_refresh_rate", 300) * 1000);
		}
	};
	
	private ArrayList<TruckRestListener> truckRestListeners = new ArrayList<TruckRestListener>();
	
	public void addListener(TruckRestListener l) {
		// Re-adding the same listener does nothing.
		if (!truckRestListeners.contains(l)) {
			truckRestListeners.add(l);
		}
	}
	
	public void removeListener(TruckRestListener l) {
		truckRestListeners.remove(l);
	}
	
	private void fireTruckRestChanged() {
		finishLoading = true;
		for (TruckRestListener l : truckRestListeners) {
			l.truckRestChanged();
		}
	}
}
