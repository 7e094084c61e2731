package com.zenneren.mobile.ta.android.json;

/**
 * A polyline: its points and its display ("0xRRGGBB|..."; the colour comes first).
 */
public class Polylines {

    private Point[] points;
    private String display;

    public Point[] getPoints() {
        return points;
    }

    public void setPoints(Point[] points) {
        this.points = points;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
