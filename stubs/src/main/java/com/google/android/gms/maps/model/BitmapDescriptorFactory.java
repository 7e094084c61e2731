// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps SDK), which
// cannot run under Robolectric: makes marker images (nothing is drawn here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
