/*
 * Holds one route search result: the encoded pieces from the server, their decoded form,
 * endpoints, addresses, per-leg instructions and lengths, totals and a saved flag. decodePolylines
 * turns a list of encoded pieces into drawable Polylines and one flat, ordered point list. Both
 * decoded fields stay null until it runs, as no other code here assigns them.
 */
package com.zenneren.mobile.ta.android.json;

import com.zenneren.mobile.ta.android.utilities.Utilities;
import java.util.ArrayList;
import java.util.List;

/**
 * One route of a route search. The server sends its pieces in polylines; decodePolylines fills
 * decodedPolylines and sortedPoints. Start, end, addresses, overviewPolyline and saved are set by the app.
 */
public class Routes {

    private String overviewPolyline;
    private ArrayList<EncodedPolyline> polylines;
    private ArrayList<Polylines> decodedPolylines;
    private ArrayList<Point> sortedPoints;
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;
    private String originalAddress;
    private String destinationAddress;
    private ArrayList<String> legsInstructions;
    private ArrayList<Double> legsLengthsKM;
    /**
     * Kilometres and miles are stored side by side; neither is derived from the other here.
     */
    private double lengthKM;
    private double lengthMI;
    private int travelTimeMins;
    private int travelTimeMinsNoTraffic;
    private int routeType;
    private boolean saved;

    public String getOverviewPolyline() {
        return overviewPolyline;
    }

    public void setOverviewPolyline(String overviewPolyline) {
        this.overviewPolyline = overviewPolyline;
    }

    public ArrayList<EncodedPolyline> getPolylines() {
        return polylines;
    }

    public ArrayList<Polylines> getDecodedPolylines() {
        return decodedPolylines;
    }

    public ArrayList<Point> getSortedPoints() {
        return sortedPoints;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public double getEndLat() {
        return endLat;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public double getEndLng() {
        return endLng;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public String getOriginalAddress() {
        return originalAddress;
    }

    public void setOriginalAddress(String originalAddress) {
        this.originalAddress = originalAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public ArrayList<String> getLegsInstructions() {
        return legsInstructions;
    }

    public ArrayList<Double> getLegsLengthsKM() {
        return legsLengthsKM;
    }

    public double getLengthKM() {
        return lengthKM;
    }

    public double getLengthMI() {
        return lengthMI;
    }

    public int getTravelTimeMins() {
        return travelTimeMins;
    }

    public int getTravelTimeMinsNoTraffic() {
        return travelTimeMinsNoTraffic;
    }

    public int getRouteType() {
        return routeType;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Decodes the given pieces into decodedPolylines (one Polylines per piece, with its display) and
     * sortedPoints (all points of the route in order). Pieces without points are skipped.
     */
    public void decodePolylines(ArrayList<EncodedPolyline> encodedPolylines) {
        // Both lists are replaced before the null check, so every call discards earlier results,
        // and a null argument leaves two empty lists rather than null.
        decodedPolylines = new ArrayList<>();
        sortedPoints = new ArrayList<>();
        if (encodedPolylines == null) {
            return;
        }
        for (EncodedPolyline encodedPolyline : encodedPolylines) {
            // A skipped piece leaves no entry, so indexes in decodedPolylines stop matching the
            // input. For example, piece A with 3 points, B with null points and C with 2 points
            // give two Polylines, A and C, and five sortedPoints: A's three, then C's two.
            if (encodedPolyline == null || encodedPolyline.getPoints() == null || encodedPolyline.getPoints().isEmpty()) {
                continue;
            }
            // Decodes the piece's encoded text into Point objects; the same list feeds both
            // outputs.
            List<Point> points = Utilities.decodeGPSPointsForRoute(encodedPolyline.getPoints());
            sortedPoints.addAll(points);
            Polylines polyline = new Polylines();
            // The array holds the same Point objects as sortedPoints, so a change to one Point
            // shows in both views.
            polyline.setPoints(points.toArray(new Point[0]));
            // The display text is copied unchanged, null included.
            polyline.setDisplay(encodedPolyline.getDisplay());
            decodedPolylines.add(polyline);
        }
    }

    /**
     * One piece of a route as the server sends it: its display and its points as an encoded polyline.
     */
    public static class EncodedPolyline {
        /**
         * Has only getters; decodePolylines skips a piece whose points are null or empty, whatever
         * its display.
         */
        private String display;
        private String points;

        public String getDisplay() {
            return display;
        }

        public String getPoints() {
            return points;
        }
    }
}
