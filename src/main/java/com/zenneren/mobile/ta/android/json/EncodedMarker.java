package com.zenneren.mobile.ta.android.json;

/**
 * A marker (origin or destination) of a My 511 route.
 */
public class EncodedMarker {

    private MarkerLocation location;

    public MarkerLocation getLocation() {
        return location;
    }

    /**
     * The place of a marker.
     */
    public static class MarkerLocation {
        private String name;

        public String getName() {
            return name;
        }
    }
}
