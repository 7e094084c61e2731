// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK), which cannot run
// under Robolectric: builds camera moves (to a point, a point and zoom, a position, or the view
// that fits a bounds with the Web Mercator projection).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return cameraPosition;
            }
        });
    }

    /** Fits the bounds into the map view less padding on each side; the map must be laid out. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                return fit(bounds, width, height, padding, density);
            }
        });
    }

    /** Fits the bounds into a width x height pixel area less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
                return fit(bounds, width, height, padding, density);
            }
        });
    }

    /** Centre of the bounds in projected space, and the largest zoom at which they fit; bearing and tilt 0. */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        int innerWidth = width - 2 * padding;
        int innerHeight = height - 2 * padding;
        if (innerWidth <= 0 || innerHeight <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double centerX = (west + east) / 2.0;
        double centerY = (north + south) / 2.0;
        LatLng target = new LatLng(Projection.latitudeOf(centerY), centerX * 360.0 - 180.0);

        double spanX = east - west;
        double spanY = south - north;
        double zoom = Double.POSITIVE_INFINITY;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(innerWidth / (spanX * 256.0 * density)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(innerHeight / (spanY * 256.0 * density)));
        }
        if (Double.isInfinite(zoom)) {
            // A single point: as close as the map goes (the map clamps the zoom to its range).
            zoom = 21.0;
        }
        return new CameraPosition(target, (float) zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
