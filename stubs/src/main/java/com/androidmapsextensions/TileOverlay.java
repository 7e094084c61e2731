// Stand-in for com.androidmapsextensions.TileOverlay (android-maps-extensions over the Google Maps
// SDK, which cannot run under Robolectric): a tile layer on the map, kept in memory by its GoogleMap.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.TileProvider;

public class TileOverlay {

    private final TileProvider tileProvider;

    TileOverlay(TileOverlayOptions options) {
        if (options.tileProvider == null) {
            throw new IllegalArgumentException("TileProvider must be specified.");
        }
        this.tileProvider = options.tileProvider;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** Nothing is drawn here, so the drawing order is not kept. */
    public void setZIndex(float zIndex) {
    }

    /** Nothing is drawn here, so no tiles are held: the next tile shown would be asked for anew. */
    public void clearTileCache() {
    }
}
