package com.zenneren.mobile.ta.android.json;

/**
 * The body of a delete advance monitor request.
 */
public class DeleteAdvMonitorRequest {

    private String deviceId;
    private int advmonId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAdvmonId(int advmonId) {
        this.advmonId = advmonId;
    }
}
