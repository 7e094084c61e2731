// Stand-in for com.google.android.gms.maps.model.PatternItem (Google Maps SDK), which cannot run
// under Robolectric: one element (dash or gap) of a stroke pattern (nothing is drawn here).
package com.google.android.gms.maps.model;

public class PatternItem {
}
