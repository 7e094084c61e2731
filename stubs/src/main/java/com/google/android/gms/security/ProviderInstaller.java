// Stand-in for com.google.android.gms.security.ProviderInstaller (Google Play services base), which
// cannot run under Robolectric. The real one replaces the TLS security provider with the one shipped
// in Google Play services; here there is none, so the platform's provider stays in use.
package com.google.android.gms.security;

import android.content.Context;

public final class ProviderInstaller {

    public static void installIfNeeded(Context context) {
        if (context == null) {
            throw new NullPointerException("Context must not be null");
        }
    }
}
