/*
 * Keeps one shared device location, saving each new fix's coordinates as floats in
 * TAConfigurations so a fallback can be rebuilt from them, and derives whether the latest fix is
 * accurate and whether movement since the first fix counts as driving.
 */
package com.zenneren.mobile.ta.android.cache;

import android.location.Location;
import android.location.LocationManager;

import com.zenneren.mobile.ta.android.TAConfigurations;

/**
 * maintains current location
 */
public class CurrentLocation {
    private Location currentLocation;
    private static CurrentLocation instance;
    /**
     * First non-null fix given to setCurrentLocation; the driving test measures distance from it.
     */
    private Location originLocation;
    private boolean isDriving = false;

    private CurrentLocation() {
    }

    public static CurrentLocation getInstance() {
        if (instance == null) {
            instance = new CurrentLocation();
        }

        return instance;
    }

    /**
     * Checking whether the current location is accurate based on radius.
     */
    public boolean isCurrentLocationAccurate() {
        boolean isAccurate = false;
        // Passes when accuracy is at most the configured radius (30 passed as fallback), e.g. 25
        // passes and 40 fails; zero means no accuracy was set, so the fallback from
        // getCurrentLocation never passes.
        if (currentLocation != null && (currentLocation.getAccuracy() <= TAConfigurations.getConfigurations().getInt("location_accuracy_radius", 30)) && (currentLocation.getAccuracy() != 0)) {
            isAccurate = true;
        }
        return isAccurate;
    }

    public Location getCurrentLocation() {
        // With no fix yet, builds and caches a GPS-provider Location from the saved coordinates,
        // with 0.0 passed as the fallback for each.
        if (currentLocation == null) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(TAConfigurations.getConfigurations().getFloat("current_lat", 0.0f));
            loc.setLongitude(TAConfigurations.getConfigurations().getFloat("current_lon", 0.0f));
            currentLocation = loc;
            return currentLocation;
        } else {
            return currentLocation;
        }
    }

    public void setCurrentLocation(Location loc) {
        if (loc != null) {
            TAConfigurations.setFloat("current_lat", (float) loc.getLatitude());
            TAConfigurations.setFloat("current_lon", (float) loc.getLongitude());

            if (originLocation == null) {
                originLocation = loc;
            }
            // The flag latches: a fix at 2.77778 m/s or more (getSpeed is metres per second), or
            // 2000 m or more from the origin, sets it, and nothing in this class clears it.
            if (!isDriving) {
                if (loc.getSpeed() >= 2.77778 || loc.distanceTo(originLocation) >= 2000) {
                    isDriving = true;                }
            }
            currentLocation = loc;
        }
    }

    public boolean isDriving() {
        return isDriving;
    }
}
