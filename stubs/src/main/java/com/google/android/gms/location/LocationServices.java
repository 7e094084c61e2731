// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location),
// which cannot run under Robolectric. Its fused location provider hands on the fixes of Android's
// LocationManager (GPS_PROVIDER) at the requested interval, so a fix set in LocationManager (by a
// test or the start) reaches the LocationCallback.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Its fused provider checks that the client is connected, then registers one LocationListener per
 * callback, matched by identity, with the LocationManager's GPS provider at the request's interval
 * and no minimum distance, on the given looper or else the caller's; each fix reaches the callback
 * as a one-fix LocationResult, and removal unregisters that listener.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProvider();

    private static final class FusedLocationProvider implements FusedLocationProviderApi {

        /** The LocationManager listener that stands for each callback. */
        private final Map<LocationCallback, LocationListener> listeners = new IdentityHashMap<>();

        @Override
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationCallback callback, Looper looper) {
            LocationManager manager = locationManager(client);
            LocationListener listener = listeners.get(callback);
            if (listener == null) {
                listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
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
            }
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener,
                    looper != null ? looper : Looper.myLooper());
            listeners.put(callback, listener);
        }

        @Override
        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
            LocationManager manager = locationManager(client);
            LocationListener listener = listeners.remove(callback);
            if (listener != null) {
                manager.removeUpdates(listener);
            }
        }

        private static LocationManager locationManager(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
