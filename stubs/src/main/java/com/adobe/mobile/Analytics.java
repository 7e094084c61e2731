// Stand-in for com.adobe.mobile.Analytics (Adobe Mobile SDK v4, com.adobe.mobile:adobeMobileLibrary
// 4.18.2). The real SDK sends each state and action to Adobe's servers; here nothing is sent.
package com.adobe.mobile;

import java.util.Map;

public final class Analytics {

    public static void trackState(String state, Map<String, Object> contextData) {
    }
}
