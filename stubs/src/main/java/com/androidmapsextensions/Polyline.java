// Stand-in for com.androidmapsextensions.Polyline (android-maps-extensions over the Google Maps
// SDK, which cannot run under Robolectric): a line on the map, kept in memory by its GoogleMap.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;

    Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.points));
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Takes the line off its map; removing twice does nothing. */
    public void remove() {
        map.removePolyline(this);
    }
}
