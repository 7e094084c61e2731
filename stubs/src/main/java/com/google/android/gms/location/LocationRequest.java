// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services location),
// which cannot run under Robolectric: how often and how precisely fixes are wanted. The fused
// provider stand-in hands on LocationManager fixes at the interval; fastest interval and priority
// have nothing to choose between there, so they are not kept.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;

    public LocationRequest() {
    }

    /** The wished time between fixes, in ms. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
