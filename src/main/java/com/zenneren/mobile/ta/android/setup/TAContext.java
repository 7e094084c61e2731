package com.zenneren.mobile.ta.android.setup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zenneren.mobile.ta.android.BuildConfig;
import com.zenneren.mobile.ta.android.TAConfigurations;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Process-wide context of the app: the application context, the activity currently in front
 * (kept by MyLifecycleHandler and by the screens' onResume), the hashed device id and the app and
 * platform versions.
 */
public class TAContext {

    /**
     * Configuration key under which the hashed device id is kept once it has been made.
     */
    private static final String KEY_HASHED_DEVICE_ID = "hashed_device_id";

    private static Context appContext;

    /**
     * Weak, so a screen that is gone is not kept alive by this reference. Null while no screen of
     * the app is in front.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Called from MyApplication.onCreate before MyApplication.getInstance() is set: from here on
     * the application itself is the app context, and the device has its hashed id.
     */
    public static void init(Application application) {
        appContext = application;
        getHashedDeviceID();
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * The device id sent to the servers: the SHA-256 of the Android id (a random id where the
     * system has none), made once and then kept, or the id set in the Configuration panel.
     */
    public static String getHashedDeviceID() {
        String hashedDeviceID = TAConfigurations.getConfigurations().getString(KEY_HASHED_DEVICE_ID, "");
        if (hashedDeviceID.isEmpty()) {
            String androidID = null;
            try {
                androidID = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (androidID == null || androidID.isEmpty()) {
                androidID = UUID.randomUUID().toString();
            }
            hashedDeviceID = sha256(androidID);
            setHashedDeviceID(hashedDeviceID);
        }
        return hashedDeviceID;
    }

    public static void setHashedDeviceID(String hashedDeviceID) {
        TAConfigurations.setString(KEY_HASHED_DEVICE_ID, hashedDeviceID);
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are always present; the plain text is the fallback all the same.
            e.printStackTrace();
            return text;
        }
    }
}
