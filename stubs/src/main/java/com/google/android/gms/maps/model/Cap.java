// Stand-in for com.google.android.gms.maps.model.Cap (Google Maps SDK), which cannot run under
// Robolectric: how the end of a polyline is drawn.
package com.google.android.gms.maps.model;

public class Cap {

    static final int TYPE_ROUND_CAP = 2;

    private final int type;

    Cap(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cap && ((Cap) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
