/*
 * Has setters only; the caller fills in the device's id, region, position, client and OS versions,
 * and push token before sending it.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * The body of a device registration; registrationInfo1 is the push token.
 */
public class DeviceRegisterRequest {

    private String deviceId;
    private String regionId;
    /**
     * Position as separate latitude and longitude doubles, which stay 0.0 if they are never set.
     */
    private double lat;
    private double lng;
    private String clientVersion;
    private String platform;
    private String osVersion;
    private String registrationInfo1;
    /**
     * Defaults to false unless setReinstall(true) is called.
     */
    private boolean reinstall;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRegistrationInfo1(String registrationInfo1) {
        this.registrationInfo1 = registrationInfo1;
    }

    public void setReinstall(boolean reinstall) {
        this.reinstall = reinstall;
    }
}
