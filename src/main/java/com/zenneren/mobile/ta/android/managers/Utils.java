package com.zenneren.mobile.ta.android.managers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * State shared with LocationUpdatesService: whether the app has asked for location updates. The
 * flag is kept in the default SharedPreferences, so it survives the service being recreated.
 */
public class Utils {

    static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";

    /**
     * True while location updates are requested; false when never set.
     */
    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }
}
