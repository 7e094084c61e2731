// Stand-in for com.androidmapsextensions.Polyline (android-maps-extensions over the Google Maps
// SDK, which cannot run under Robolectric): a line on the map, kept in memory by its GoogleMap.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;
    private final List<PatternItem> pattern;

    Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.points));
        this.color = options.color;
        this.width = options.width;
        this.zIndex = options.zIndex;
        this.pattern = options.pattern;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    /** Takes the line off its map; removing twice does nothing. */
    public void remove() {
        map.removePolyline(this);
    }
}
