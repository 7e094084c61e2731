package com.zenneren.mobile.ta.android.json;

/**
 * The answer of a voice report upload; status is "Success" when it worked.
 */
public class CallToReportResponse {

    private String status;
    private String proc_msg;

    public String getStatus() {
        return status;
    }

    public String getProc_msg() {
        return proc_msg;
    }
}
