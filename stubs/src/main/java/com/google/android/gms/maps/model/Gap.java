// Stand-in for com.google.android.gms.maps.model.Gap (Google Maps SDK), which cannot run under
// Robolectric: a gap of a stroke pattern, its length in pixels.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public final float length;

    public Gap(float length) {
        super(TYPE_GAP, Math.max(length, 0f));
        this.length = Math.max(length, 0f);
    }
}
