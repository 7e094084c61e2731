// Stand-in for com.google.android.gms.maps.model.PatternItem (Google Maps SDK), which cannot run
// under Robolectric: one element (dash or gap) of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {

    static final int TYPE_DASH = 0;
    static final int TYPE_GAP = 2;

    private final int type;
    private final Float length;

    PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PatternItem)) return false;
        PatternItem other = (PatternItem) o;
        return type == other.type && (length == null ? other.length == null : length.equals(other.length));
    }

    @Override
    public int hashCode() {
        return type * 31 + (length == null ? 0 : length.hashCode());
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
