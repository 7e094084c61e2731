package com.zenneren.mobile.ta.android.managers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.BaseActivity;
import com.zenneren.mobile.ta.android.MyApplication;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Logger;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads the configuration into TAConfigurations: the bundled file on the first run, then the one
 * the configuration server (config_url) serves, applied only when its "revision" differs from
 * the stored one. After a configuration is applied the globals are set again from it and the
 * screen in front is told what changed.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";

    private static ConfigManager instance;

    private StringRequest configRequest;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Stores the bundled configuration file and sets the globals from it (first run).
     */
    public static void loadConfigFileFromAsset() {
        TAConfigurations.loadLocalConfigurations();
        initGlobalVariablesWithConfig();
        loadBrandSplashImage();
    }

    /**
     * Sets the globals the code reads from the stored configuration: MyApplication.configTheme
     * from current_theme (null when there is none or it cannot be read, so screens keep their
     * layout defaults).
     */
    public static void initGlobalVariablesWithConfig() {
        MyApplication application = MyApplication.getInstance();
        if (application == null) {
            return;
        }
        ConfigTheme configTheme = null;
        String configThemeJsonString = TAConfigurations.getConfigurations().getString("current_theme", "");
        if (configThemeJsonString != null && !configThemeJsonString.isEmpty()) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                configTheme = gson.fromJson(configThemeJsonString, ConfigTheme.class);
            } catch (Exception e) {
                Logger.e(TAG, "current_theme cannot be read: " + e.getMessage());
            }
        }
        application.configTheme = configTheme;
    }

    /**
     * Downloads the configuration from config_url (default_config_url when none is stored). A
     * download still running is dropped first, so the last server chosen wins.
     */
    public void start() {
        String configUrl = TAConfigurations.getConfigurations().getString("config_url",
                TAConfigurations.getConfigurations().getString("default_config_url", "https://cfg-dev.example"));
        if (configUrl == null || configUrl.isEmpty()) {
            return;
        }
        if (configRequest != null) {
            configRequest.cancel();
        }
        configRequest = ServerDelegate.volleyStringRequest(Request.Method.GET, configUrl, "",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        configRequest = null;
                        try {
                            applyConfiguration(new JSONObject(response));
                        } catch (Exception e) {
                            Logger.e(TAG, "The downloaded configuration is not a JSON object: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        configRequest = null;
                        Logger.e(TAG, "Configuration download failed: " + error);
                    }
                });
    }

    /**
     * Stores a downloaded configuration when its revision is not the stored one, sets the
     * globals again and tells the screen in front through BaseActivity's hooks.
     */
    private void applyConfiguration(JSONObject configuration) {
        String revision = configuration.has("revision") ? String.valueOf(configuration.opt("revision")) : "";
        String storedRevision = TAConfigurations.getConfigurations().getString("revision", "");
        if (revision.equals(storedRevision)) {
            Logger.d(TAG, "Configuration revision " + revision + " is already applied");
            return;
        }

        Map<String, ?> before = TAConfigurations.getConfigurations().getAll();
        TAConfigurations.setConfigurations(configuration);
        Map<String, ?> after = TAConfigurations.getConfigurations().getAll();

        boolean themeChanged = false;
        boolean featureChanged = false;
        boolean brandInfoChanged = false;
        Iterator<String> keys = configuration.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object oldValue = before.get(key);
            Object newValue = after.get(key);
            if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
                continue;
            }
            if (key.equals("current_theme")) {
                themeChanged = true;
            } else if (key.equals("brand_info") || key.equals("BrandFullName") || key.equals("enable_feature_brand_assets")) {
                brandInfoChanged = true;
            } else if (key.equals("feature") || key.startsWith("enable_feature_") || key.endsWith("_feature_data")) {
                featureChanged = true;
            }
        }
        Logger.i(TAG, "Configuration revision " + revision + " applied");

        initGlobalVariablesWithConfig();
        if (brandInfoChanged) {
            loadBrandSplashImage();
        }

        Activity activity = TAContext.getCurrentActivity();
        if (activity instanceof BaseActivity && !activity.isFinishing()) {
            ((BaseActivity) activity).onConfigurationsApplied(themeChanged, featureChanged, brandInfoChanged);
        }
    }

    /**
     * Downloads the splash image that brand_info names (splash_image_url) into the file that
     * Utilities.getSplashImagePath gives, for WelcomeActivity when enable_feature_brand_assets is
     * on. Without a URL the stored image is removed.
     */
    private static void loadBrandSplashImage() {
        String splashImageUrl = null;
        try {
            JSONObject brandInfo = new JSONObject(TAConfigurations.getConfigurations().getString("brand_info", "{}"));
            splashImageUrl = brandInfo.optString("splash_image_url", "");
        } catch (Exception e) {
            Logger.e(TAG, "brand_info cannot be read: " + e.getMessage());
        }
        // The same file Utilities.getSplashImagePath looks for.
        final File splashImageFile = new File(TAContext.getAppContext().getFilesDir(), "brand_splash.png");
        if (splashImageUrl == null || splashImageUrl.isEmpty()) {
            splashImageFile.delete();
            return;
        }
        ImageRequest imageRequest = new ImageRequest(splashImageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try (FileOutputStream outputStream = new FileOutputStream(splashImageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (Exception e) {
                    Logger.e(TAG, "Splash image cannot be stored: " + e.getMessage());
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Splash image download failed: " + error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(imageRequest);
    }
}
