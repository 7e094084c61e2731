// Stand-in for com.google.android.gms.maps.model.Dash (Google Maps SDK), which cannot run under
// Robolectric: a dash of a stroke pattern (nothing is drawn here, so its length is not kept).
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    public Dash(float length) {
    }
}
