package com.zenneren.mobile.ta.android.utilities;

import android.content.res.Resources;

/**
 * Unit conversion for drawing. mDensity is the screen density, set by WelcomeActivity from its
 * display metrics.
 */
public class Convert {

    public static float mDensity = 0;

    /**
     * dp to whole pixels, rounded. Until WelcomeActivity has set mDensity (a screen opened
     * without the splash) the system density is used.
     */
    public static int dpToPx(int dp) {
        float density = mDensity > 0 ? mDensity : Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
