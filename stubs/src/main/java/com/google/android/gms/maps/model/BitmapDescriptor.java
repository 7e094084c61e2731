// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK), which cannot
// run under Robolectric: names the image a marker is drawn with (here: the drawable resource id).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }
}
