package com.zenneren.mobile.ta.android.managers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.zenneren.mobile.ta.android.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's location source: asks Android's location service for GPS and network fixes and hands
 * every fix to the registered listeners, on the main thread. One instance serves the whole app.
 */
public class LocationManager {

    private static final String TAG = "LocationManager";

    /**
     * Same cadence as LocationUpdatesService: a fix every 2 s, whatever the distance moved.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 2000;
    private static final float UPDATE_MIN_DISTANCE_IN_METERS = 0;

    private static LocationManager instance;

    private final Context context;
    private final ArrayList<LocationListener> locationListeners = new ArrayList<>();

    private final android.location.LocationListener systemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            fireLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static LocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private LocationManager(Context context) {
        this.context = context;
    }

    /**
     * Requests updates from the GPS and network providers. Calling it again replaces the earlier
     * request, so fixes are never delivered twice. The newest last known fix, if any, is handed
     * to the listeners straight away. Needs the fine location permission; without it nothing is
     * requested.
     */
    public void start() {
        android.location.LocationManager systemLocationManager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (systemLocationManager == null) {
            return;
        }
        try {
            systemLocationManager.removeUpdates(systemListener);
            List<String> providers = systemLocationManager.getAllProviders();
            Location lastKnown = null;
            for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                    android.location.LocationManager.NETWORK_PROVIDER}) {
                if (providers != null && providers.contains(provider)) {
                    systemLocationManager.requestLocationUpdates(provider,
                            UPDATE_INTERVAL_IN_MILLISECONDS, UPDATE_MIN_DISTANCE_IN_METERS,
                            systemListener, Looper.getMainLooper());
                    Location location = systemLocationManager.getLastKnownLocation(provider);
                    if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                        lastKnown = location;
                    }
                }
            }
            if (lastKnown != null) {
                fireLocationChanged(lastKnown);
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "No location permission, updates not requested: " + e);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Location updates not requested: " + e);
        }
    }

    public void addListener(LocationListener listener) {
        // The same listener is registered only once.
        if (listener != null && !locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
    }

    public void removeListener(LocationListener listener) {
        locationListeners.remove(listener);
    }

    private void fireLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        // A copy, so a listener may add or remove listeners from inside its callback.
        for (LocationListener listener : new ArrayList<>(locationListeners)) {
            listener.locationChanged(location);
        }
    }

    public interface LocationListener {
        void locationChanged(Location location);
    }
}
