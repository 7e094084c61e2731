package com.zenneren.mobile.ta.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One key/value store, the SharedPreferences file "ta_configurations", holding both the
 * configuration (the bundled file, then the one downloaded by ConfigManager) and the app's own
 * state (flags such as disclaimer_agreed, toggles, device_token, the last location ...).
 */
public class TAConfigurations {

    private static final String PREFERENCES_NAME = "ta_configurations";

    /**
     * The bundled configuration, one flat JSON object, in the assets.
     */
    private static final String CONFIGURATION_FILE = "configuration.json";

    public static SharedPreferences getConfigurations() {
        return TAContext.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(String key, String value) {
        getConfigurations().edit().putString(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        getConfigurations().edit().putBoolean(key, value).apply();
    }

    public static void setInt(String key, int value) {
        getConfigurations().edit().putInt(key, value).apply();
    }

    public static void setFloat(String key, float value) {
        getConfigurations().edit().putFloat(key, value).apply();
    }

    /**
     * Stores the bundled configuration file again over the current values ("Back to default" in
     * the Configuration panel, and the first run through ConfigManager). The app's own state keys
     * are not in the file, so they stay as they are.
     */
    public static void loadLocalConfigurations() {
        String configuration = Utilities.loadDataFromAsset(TAContext.getAppContext(), CONFIGURATION_FILE);
        if (configuration == null) {
            Logger.e("configuration", "The bundled configuration " + CONFIGURATION_FILE + " cannot be read");
            return;
        }
        try {
            setConfigurations(new JSONObject(configuration));
        } catch (Exception e) {
            Logger.e("configuration", "The bundled configuration is not a JSON object: " + e.getMessage());
        }
    }

    /**
     * Stores every member of a configuration object, in one write: a boolean with putBoolean, a
     * string with putString, an integral number with putInt, a number with a fraction with
     * putFloat, a nested object or array as its JSON text; "revision" always as a string. A null
     * member removes the key, so its code default applies.
     */
    public static void setConfigurations(JSONObject configurations) {
        SharedPreferences.Editor editor = getConfigurations().edit();
        Iterator<String> keys = configurations.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = configurations.opt(key);
            if (value == null || value == JSONObject.NULL) {
                editor.remove(key);
            } else if (key.equals("revision")) {
                editor.putString(key, String.valueOf(value));
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer || value instanceof Long) {
                editor.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Number) {
                editor.putFloat(key, ((Number) value).floatValue());
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                editor.putString(key, value.toString());
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }
}
