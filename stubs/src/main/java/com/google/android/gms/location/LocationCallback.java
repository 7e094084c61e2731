// Stand-in for com.google.android.gms.location.LocationCallback (Google Play services location),
// which cannot run under Robolectric: receives the fixes of a location request.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
