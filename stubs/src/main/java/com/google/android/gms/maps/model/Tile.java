// Stand-in for com.google.android.gms.maps.model.Tile (Google Maps SDK), which cannot run under
// Robolectric: one tile image (encoded bytes) and its size in pixels.
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
