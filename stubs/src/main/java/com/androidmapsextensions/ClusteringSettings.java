// Stand-in for com.androidmapsextensions.ClusteringSettings (android-maps-extensions, which cannot
// run under Robolectric without the Google Maps SDK): how the map groups nearby markers. The map
// stand-in draws nothing and makes no clusters, so the settings are not kept.
package com.androidmapsextensions;

public class ClusteringSettings {

    public ClusteringSettings clusterSize(double clusterSize) {
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        return this;
    }
}
