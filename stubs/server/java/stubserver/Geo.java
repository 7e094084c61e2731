package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry for the replacement server: great-circle distances, Google encoded polylines
 * (precision 5) and web-mercator tile maths. A point is a double[]{lat, lng}.
 */
final class Geo {

    static final double EARTH_RADIUS_M = 6371008.8;
    static final double METERS_PER_MILE = 1609.344;

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distance(double[] a, double[] b) {
        return distance(a[0], a[1], b[0], b[1]);
    }

    /** Length of a point list in metres. */
    static double length(List<double[]> points) {
        double sum = 0;
        for (int i = 1; i < points.size(); i++) {
            sum += distance(points.get(i - 1), points.get(i));
        }
        return sum;
    }

    /** Google's encoded polyline algorithm, 1e5 precision. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : (v << 1);
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** Decodes an encoded polyline; stops quietly at a truncated end. */
    static List<double[]> decode(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        long lat = 0;
        long lng = 0;
        while (index < len) {
            long[] r = decodeValue(encoded, index);
            if (r == null) break;
            lat += r[0];
            index = (int) r[1];
            r = decodeValue(encoded, index);
            if (r == null) break;
            lng += r[0];
            index = (int) r[1];
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }

    private static long[] decodeValue(String s, int index) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            if (index >= s.length()) return null;
            b = s.charAt(index++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        long value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new long[]{value, index};
    }

    /** Point at fraction t between a and b (linear in degrees, fine at city scale). */
    static double[] lerp(double[] a, double[] b, double t) {
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    /** Initial bearing from a to b in degrees 0..360. */
    static double bearing(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]);
        double p2 = Math.toRadians(b[0]);
        double dl = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** {bearing} of the last piece of a point list (used to tell the turn at its end). */
    static double[] bearingEnd(List<double[]> pts) {
        int n = pts.size();
        return new double[]{n < 2 ? 0 : bearing(pts.get(n - 2), pts.get(n - 1))};
    }

    /** Distance in metres from point p to the segment a-b (equirectangular projection). */
    static double distanceToSegment(double[] p, double[] a, double[] b) {
        double k = Math.cos(Math.toRadians(p[0]));
        double ax = a[1] * k, ay = a[0], bx = b[1] * k, by = b[0], px = p[1] * k, py = p[0];
        double dx = bx - ax, dy = by - ay;
        double t = (dx == 0 && dy == 0) ? 0 : ((px - ax) * dx + (py - ay) * dy) / (dx * dx + dy * dy);
        t = Math.max(0, Math.min(1, t));
        double[] q = {ay + t * dy, (ax + t * dx) / k};
        return distance(p, q);
    }

    /** Web-mercator: world pixel x of a longitude at zoom z (256-pixel tiles). */
    static double pixelX(double lng, int z) {
        return (lng + 180.0) / 360.0 * 256.0 * (1 << z);
    }

    /** Web-mercator: world pixel y of a latitude at zoom z (256-pixel tiles). */
    static double pixelY(double lat, int z) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256.0 * (1 << z);
    }
}
