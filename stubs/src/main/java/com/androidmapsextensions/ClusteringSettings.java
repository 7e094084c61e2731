// Stand-in for com.androidmapsextensions.ClusteringSettings (android-maps-extensions, which cannot
// run under Robolectric without the Google Maps SDK): how the map groups nearby markers.
package com.androidmapsextensions;

public class ClusteringSettings {

    private double clusterSize = 180.0;
    private boolean addMarkersDynamically;

    public ClusteringSettings clusterSize(double clusterSize) {
        this.clusterSize = clusterSize;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }
}
