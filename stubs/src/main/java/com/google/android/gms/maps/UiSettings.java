// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK), which cannot run under
// Robolectric: the map's on-screen control settings. Nothing is drawn here, so they are not kept.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
