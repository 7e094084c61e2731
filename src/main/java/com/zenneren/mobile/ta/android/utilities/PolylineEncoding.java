package com.zenneren.mobile.ta.android.utilities;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The encoded polyline algorithm format (5 decimal places) that route and ETA responses use for
 * their lines: decode turns an encoded string into its points, encode does the reverse.
 */
public class PolylineEncoding {

    private static final double PRECISION = 1e5;

    /**
     * Decodes an encoded polyline into its points, in order. An empty string gives an empty list;
     * a string cut off in the middle of a value throws IllegalArgumentException.
     */
    public static List<LatLng> decode(String encodedPath) {
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        int length = encodedPath.length();
        long lat = 0;
        long lng = 0;

        while (index < length) {
            long[] result = new long[1];
            index = decodeValue(encodedPath, index, result);
            lat += result[0];
            index = decodeValue(encodedPath, index, result);
            lng += result[0];
            path.add(new LatLng(lat / PRECISION, lng / PRECISION));
        }
        return path;
    }

    /**
     * Encodes the points as one polyline string: each coordinate is rounded to 5 decimal places
     * and written as the difference from the previous point.
     */
    public static String encode(List<LatLng> path) {
        StringBuilder result = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;

        for (LatLng point : path) {
            long lat = Math.round(point.latitude * PRECISION);
            long lng = Math.round(point.longitude * PRECISION);
            encodeValue(lat - lastLat, result);
            encodeValue(lng - lastLng, result);
            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    /**
     * Reads one signed value starting at index into out[0] and returns the index after it.
     */
    private static int decodeValue(String encoded, int index, long[] out) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            if (index >= encoded.length()) {
                throw new IllegalArgumentException("Truncated encoded polyline");
            }
            b = encoded.charAt(index++) - 63;
            if (b < 0 || b > 0x3f) {
                throw new IllegalArgumentException("Invalid character in encoded polyline: "
                        + encoded.charAt(index - 1));
            }
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        out[0] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return index;
    }

    private static void encodeValue(long value, StringBuilder result) {
        value = value < 0 ? ~(value << 1) : (value << 1);
        while (value >= 0x20) {
            result.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        result.append((char) (value + 63));
    }
}
