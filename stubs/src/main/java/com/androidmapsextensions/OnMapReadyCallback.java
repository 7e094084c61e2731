// Stand-in for com.androidmapsextensions.OnMapReadyCallback (android-maps-extensions, which cannot
// run under Robolectric without the Google Maps SDK): called once the fragment's map is ready.
package com.androidmapsextensions;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
