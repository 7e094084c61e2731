package com.zenneren.mobile.ta.android.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenneren.mobile.ta.android.TAConfigurations;

/**
 * Holds the app's second Google Analytics tracker, for the property whose tracking id is the
 * configuration's "google_analytics2_id". MyApplication creates it at start-up when
 * enable_feature_google_analytics2 is on; ClickStreamV2 sends its hits through getTracker.
 */
public class GATracker2 {

    private static GATracker2 sInstance;

    private final Tracker mTracker;

    private GATracker2(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        mTracker = analytics.newTracker(TAConfigurations.getConfigurations().getString("google_analytics2_id", ""));
    }

    /**
     * The one instance, created with its tracker on the first call.
     */
    public static synchronized GATracker2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GATracker2(context);
        }
        return sInstance;
    }

    public Tracker getTracker() {
        return mTracker;
    }
}
