// Stand-in for com.google.android.gms.maps.model.Cap (Google Maps SDK), which cannot run under
// Robolectric: how the end of a polyline is drawn (nothing is drawn here).
package com.google.android.gms.maps.model;

public class Cap {
}
