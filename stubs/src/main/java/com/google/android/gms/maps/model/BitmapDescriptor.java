// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK), which cannot
// run under Robolectric: the image a marker is drawn with (nothing is drawn here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
