// Stand-in for com.google.android.gms.maps.model.TileProvider (Google Maps SDK), which cannot run
// under Robolectric: supplies the tile image for x, y and zoom of a tile overlay.
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Answered when there is no tile at the coordinate. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
