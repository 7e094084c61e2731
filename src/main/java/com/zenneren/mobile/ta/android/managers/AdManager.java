package com.zenneren.mobile.ta.android.managers;

import android.app.Activity;

/**
 * Stand-in for the ad network: the ad network is not rebuilt in this project, so no ad is
 * requested or shown. Screens call setupAd from onResume as they would with the network.
 */
public class AdManager {

    /**
     * Would place the network's ad on the given screen; with the network absent it leaves the
     * screen as it is.
     */
    public static void setupAd(Activity activity) {
        // No ad network: nothing to set up.
    }
}
