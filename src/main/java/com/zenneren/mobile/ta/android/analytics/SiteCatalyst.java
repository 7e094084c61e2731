package com.zenneren.mobile.ta.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's wrapper over Adobe (Omniture SiteCatalyst) analytics. build() hands the application
 * context to the Adobe SDK, which lifecycle collection (ClickStreamV2.onResumeSession) needs;
 * section() reports that the user entered a section of the app, as a state named after the
 * section with the section and this instance's report suite ids in its context data.
 */
public class SiteCatalyst {

    private static final String CONTEXT_SECTION = "section";
    private static final String CONTEXT_REPORT_SUITE_IDS = "reportSuiteIds";

    private final String mReportSuiteIds;

    private SiteCatalyst(Builder builder) {
        mReportSuiteIds = builder.mReportSuiteIds;
    }

    public void section(String section) {
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(CONTEXT_SECTION, section);
        if (!TextUtils.isEmpty(mReportSuiteIds)) {
            contextData.put(CONTEXT_REPORT_SUITE_IDS, mReportSuiteIds);
        }
        Analytics.trackState(section, contextData);
    }

    public static class Builder {

        private final Context mContext;
        private String mReportSuiteIds;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Comma-separated Adobe report suite ids this instance reports to; without them the SDK's
         * own configuration decides.
         */
        public Builder reportSuiteIds(String reportSuiteIds) {
            mReportSuiteIds = reportSuiteIds;
            return this;
        }

        public SiteCatalyst build() {
            Config.setContext(mContext.getApplicationContext());
            return new SiteCatalyst(this);
        }
    }
}
