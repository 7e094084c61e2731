// Stand-in for com.flurry.android.FlurryAgent (Flurry Analytics SDK). The real SDK
// (com.flurry.android:analytics 13.1.0) reports to Flurry's servers; here nothing leaves the
// process: the agent keeps its API key, the session state and the logged events in memory.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static String apiKey;
    private static int openSessions;
    private static final List<String> eventNames = new ArrayList<>();

    /** Sessions here last from onStartSession to onEndSession, so there is no pause to bridge. */
    public static void setContinueSessionMillis(long millis) {
    }

    public static synchronized void init(Context context, String key) {
        if (context == null) {
            throw new NullPointerException("Context passed to FlurryAgent.init was null.");
        }
        apiKey = key;
    }

    public static synchronized void onStartSession(Context context) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static synchronized boolean isSessionActive() {
        return openSessions > 0;
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, Collections.<String, String>emptyMap());
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
        eventNames.add(eventName);
    }

    /** The names of the events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEventNames() {
        return new ArrayList<>(eventNames);
    }

    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static final class Builder {

        /** The SDK's own logcat output; there is none here. */
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public void build(Context context, String key) {
            init(context, key);
        }
    }
}
