package com.zenneren.mobile.ta.android.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenneren.mobile.ta.android.TAConfigurations;

/**
 * Holds the app's first Google Analytics tracker, for the property whose tracking id is the
 * configuration's "google_analytics_id". MyApplication creates it at start-up when
 * enable_feature_google_analytics is on; ClickStreamV2 sends its hits through getTracker.
 */
public class GATracker {

    private static GATracker sInstance;

    private final Tracker mTracker;

    private GATracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        mTracker = analytics.newTracker(TAConfigurations.getConfigurations().getString("google_analytics_id", ""));
    }

    /**
     * The one instance, created with its tracker on the first call.
     */
    public static synchronized GATracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GATracker(context);
        }
        return sInstance;
    }

    public Tracker getTracker() {
        return mTracker;
    }
}
