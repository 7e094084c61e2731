package com.zenneren.mobile.ta.android.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

/**
 * A map tile provider whose tiles are drawn in code: for each requested tile it makes a
 * transparent 256 x 256 bitmap, lets onDraw paint on its canvas through the tile's projection,
 * and hands the picture to the map as a PNG tile. Used for the snowplow track overlay.
 */
public abstract class CanvasTileProvider implements TileProvider {

    private static final int TILE_SIZE = 256;

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        onDraw(canvas, new TileProjection(TILE_SIZE, x, y, zoom));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bitmap.recycle();
        if (!compressed) {
            return NO_TILE;
        }
        return new Tile(TILE_SIZE, TILE_SIZE, stream.toByteArray());
    }

    /**
     * Paints the tile. The canvas starts fully transparent and is TILE_SIZE pixels square;
     * projection places latitude/longitude on it.
     */
    public abstract void onDraw(Canvas canvas, TileProjection projection);
}
