// Stand-in for com.adobe.mobile.Config (Adobe Mobile SDK v4, com.adobe.mobile:adobeMobileLibrary
// 4.18.2). The real SDK sends lifecycle and analytics data to Adobe's servers; here nothing leaves
// the process: it keeps whether lifecycle data is being collected.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {

    private static Activity lifecycleActivity;

    /** The real SDK reads its settings file through this context; there is none here. */
    public static void setContext(Context appContext) {
    }

    /** Starts (or resumes) the lifecycle session of the activity in front. */
    public static synchronized void collectLifecycleData(Activity activity) {
        lifecycleActivity = activity;
    }

    public static synchronized void pauseCollectingLifecycleData() {
        lifecycleActivity = null;
    }

    public static synchronized boolean isCollectingLifecycleData() {
        return lifecycleActivity != null;
    }
}
