package com.zenneren.mobile.ta.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen a push notification opens when the app is already in front and the message names
 * no route (FirebaseMessagingService): it has nothing to show, so it closes at once and the
 * screen the user was on comes back. A plain Activity: it draws nothing, so it needs no theme.
 */
public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
