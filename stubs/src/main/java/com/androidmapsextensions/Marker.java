// Stand-in for com.androidmapsextensions.Marker (android-maps-extensions over the Google Maps SDK,
// which cannot run under Robolectric): a marker on the map, kept in memory by its GoogleMap.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class Marker {

    private final GoogleMap map;
    private LatLng position;
    final float anchorU;
    final float anchorV;
    private final int clusterGroup;
    private boolean visible = true;

    Marker(GoogleMap map, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position");
        }
        this.map = map;
        this.position = options.position;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.clusterGroup = options.clusterGroup;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    /** Nothing is drawn here, so the rotation is not kept. */
    public void setRotation(float rotation) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getClusterGroup() {
        return clusterGroup;
    }

    /** Markers added by the code are single markers; cluster markers exist only on a drawn map. */
    public boolean isCluster() {
        return false;
    }

    /** Takes the marker off its map; removing twice does nothing. */
    public void remove() {
        map.removeMarker(this);
    }
}
