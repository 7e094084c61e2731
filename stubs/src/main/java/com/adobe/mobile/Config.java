// Stand-in for com.adobe.mobile.Config (Adobe Mobile SDK v4, com.adobe.mobile:adobeMobileLibrary
// 4.18.2). The real SDK sends lifecycle and analytics data to Adobe's servers; here nothing leaves
// the process: it keeps the application context and whether lifecycle data is being collected.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {

    private static Context context;
    private static Activity lifecycleActivity;

    public static synchronized void setContext(Context appContext) {
        context = appContext != null ? appContext.getApplicationContext() : null;
    }

    /** Starts (or resumes) the lifecycle session of the activity in front. */
    public static synchronized void collectLifecycleData(Activity activity) {
        lifecycleActivity = activity;
        if (context == null && activity != null) {
            context = activity.getApplicationContext();
        }
    }

    public static synchronized void pauseCollectingLifecycleData() {
        lifecycleActivity = null;
    }

    public static synchronized boolean isCollectingLifecycleData() {
        return lifecycleActivity != null;
    }
}
