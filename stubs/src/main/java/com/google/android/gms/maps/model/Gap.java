// Stand-in for com.google.android.gms.maps.model.Gap (Google Maps SDK), which cannot run under
// Robolectric: a gap of a stroke pattern (nothing is drawn here, so its length is not kept).
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public Gap(float length) {
    }
}
