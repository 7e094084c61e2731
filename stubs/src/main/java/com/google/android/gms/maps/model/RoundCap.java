// Stand-in for com.google.android.gms.maps.model.RoundCap (Google Maps SDK), which cannot run under
// Robolectric: a semicircle cap at a polyline end (nothing is drawn here).
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
