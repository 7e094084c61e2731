/*
 * Has getters only. Three flags choose which of the disclaimer, privacy and terms links are shown,
 * next to the disclaimer text. Any flag that is never filled reads as false.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * The disclaimer settings of the configuration.
 */
public class DisclaimerDetail {

    private boolean displayDisclaimerLink;
    private boolean displayPrivacyLink;
    private boolean displayTermsLink;
    private String disclaimerDescription;

    public boolean isDisplayDisclaimerLink() {
        return displayDisclaimerLink;
    }

    public boolean isDisplayPrivacyLink() {
        return displayPrivacyLink;
    }

    public boolean isDisplayTermsLink() {
        return displayTermsLink;
    }

    public String getDisclaimerDescription() {
        return disclaimerDescription;
    }
}
