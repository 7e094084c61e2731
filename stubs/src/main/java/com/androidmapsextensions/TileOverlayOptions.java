// Stand-in for com.androidmapsextensions.TileOverlayOptions (android-maps-extensions over the
// Google Maps SDK, which cannot run under Robolectric): what a tile overlay is made from.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.TileProvider;

public class TileOverlayOptions {

    TileProvider tileProvider;
    boolean fadeIn = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }
}
