// Stand-in for com.adobe.mobile.Analytics (Adobe Mobile SDK v4, com.adobe.mobile:adobeMobileLibrary
// 4.18.2). The real SDK sends each state and action to Adobe's servers; here they are kept in memory.
package com.adobe.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {

    private static final List<String> tracked = new ArrayList<>();
    private static final List<Map<String, Object>> trackedData = new ArrayList<>();

    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        record("state:" + state, contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        record("action:" + action, contextData);
    }

    private static synchronized void record(String name, Map<String, Object> contextData) {
        tracked.add(name);
        trackedData.add(contextData == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(contextData)));
    }

    /** What was tracked so far, oldest first, as "state:NAME" or "action:NAME". */
    public static synchronized List<String> getTracked() {
        return new ArrayList<>(tracked);
    }

    /** The context data of each tracked item, in the order of getTracked. */
    public static synchronized List<Map<String, Object>> getTrackedData() {
        return new ArrayList<>(trackedData);
    }
}
