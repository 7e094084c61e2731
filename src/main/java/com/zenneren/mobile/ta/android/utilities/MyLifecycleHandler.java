package com.zenneren.mobile.ta.android.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenneren.mobile.ta.android.setup.TAContext;

/**
 * Keeps TAContext's current activity: the screen that started or resumed last (so that calls at
 * onStart find it), until it is stopped or
 * destroyed without another screen having taken its place. So it is null while the app is in
 * the background, which FirebaseMessagingService and LocationUpdatesService rely on, and the
 * managers poll only while it is MainActivity.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        TAContext.setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TAContext.setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When another screen of the app has started in the meantime, it stays current.
        if (TAContext.getCurrentActivity() == activity) {
            TAContext.setCurrentActivity(null);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (TAContext.getCurrentActivity() == activity) {
            TAContext.setCurrentActivity(null);
        }
    }
}
