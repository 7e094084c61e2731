// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK), which cannot run under
// Robolectric: a camera move made by CameraUpdateFactory, applied by the map it is given to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    /**
     * The camera position this update leads to from current, for a map view of width x height
     * pixels at density pixels per dp (used by the map stand-in).
     */
    public CameraPosition apply(CameraPosition current, int width, int height, float density) {
        return move.apply(current, width, height, density);
    }
}
