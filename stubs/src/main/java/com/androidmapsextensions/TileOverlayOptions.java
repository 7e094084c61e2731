// Stand-in for com.androidmapsextensions.TileOverlayOptions (android-maps-extensions over the
// Google Maps SDK, which cannot run under Robolectric): what a tile overlay is made from.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.TileProvider;

public class TileOverlayOptions {

    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    /** Nothing is drawn here, so the fade is not kept. */
    public TileOverlayOptions fadeIn(boolean fadeIn) {
        return this;
    }
}
