// Stand-in for com.google.android.gms.maps.model.JointType (Google Maps SDK), which cannot run under
// Robolectric: how polyline vertices are joined.
package com.google.android.gms.maps.model;

public final class JointType {

    public static final int ROUND = 2;
}
