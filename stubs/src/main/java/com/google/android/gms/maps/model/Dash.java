// Stand-in for com.google.android.gms.maps.model.Dash (Google Maps SDK), which cannot run under
// Robolectric: a dash of a stroke pattern, its length in pixels.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    public final float length;

    public Dash(float length) {
        super(TYPE_DASH, Math.max(length, 0f));
        this.length = Math.max(length, 0f);
    }
}
