// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK), which cannot run under
// Robolectric: the map's on-screen control settings, kept in memory.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
