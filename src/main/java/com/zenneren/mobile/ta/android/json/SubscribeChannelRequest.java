/*
 * Holds the device id and channel name of a subscription request; both fields are write-only and
 * stay null until set.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * The body of a push channel subscription.
 */
public class SubscribeChannelRequest {

    private String deviceId;
    private String channelName;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
