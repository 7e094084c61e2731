package com.zenneren.mobile.ta.android.utilities;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showShortDurationToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongDurationToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
