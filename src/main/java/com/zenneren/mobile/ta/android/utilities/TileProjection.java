package com.zenneren.mobile.ta.android.utilities;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Web-Mercator projection of one map tile: turns latitude/longitude into pixel positions on that
 * tile's canvas (origin at its top-left corner) and gives the area the tile covers. At zoom z the
 * world is tileSize * 2^z pixels wide and high, and tile (x, y) is the square starting at
 * (x * tileSize, y * tileSize).
 */
public class TileProjection {

    // Mercator is undefined at the poles; latitudes are clamped to this sine, as map tiles are.
    private static final double MAX_SIN_LATITUDE = 0.9999;

    private final int zoom;
    private final double worldSize;
    private final double originX;
    private final double originY;
    private final LatLngBounds tileBounds;

    public TileProjection(int tileSize, int x, int y, int zoom) {
        this.zoom = zoom;
        this.worldSize = tileSize * Math.pow(2, zoom);
        this.originX = (double) x * tileSize;
        this.originY = (double) y * tileSize;
        LatLng southwest = worldPointToLatLng(originX, originY + tileSize);
        LatLng northeast = worldPointToLatLng(originX + tileSize, originY);
        this.tileBounds = new LatLngBounds(southwest, northeast);
    }

    public int getZoomLevel() {
        return zoom;
    }

    /**
     * The area this tile covers, from its bottom-left (southwest) to its top-right (northeast)
     * corner.
     */
    public LatLngBounds getTileBounds() {
        return tileBounds;
    }

    /**
     * Writes the tile-canvas pixel position of the given point into point. Points outside the tile
     * give positions outside 0..tileSize, so lines running off the tile are still drawn up to its
     * edge.
     */
    public void latLngToPoint(double latitude, double longitude, DoublePoint point) {
        double sinLatitude = Math.sin(Math.toRadians(latitude));
        sinLatitude = Math.max(-MAX_SIN_LATITUDE, Math.min(MAX_SIN_LATITUDE, sinLatitude));

        double worldX = (longitude + 180.0) / 360.0 * worldSize;
        double worldY = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize;

        point.x = worldX - originX;
        point.y = worldY - originY;
    }

    private LatLng worldPointToLatLng(double worldX, double worldY) {
        double longitude = worldX / worldSize * 360.0 - 180.0;
        double n = Math.PI * (1 - 2 * worldY / worldSize);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    /**
     * A mutable pixel position, filled in by latLngToPoint.
     */
    public static class DoublePoint {
        public double x;
        public double y;

        public DoublePoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
