package com.zenneren.mobile.ta.android;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity every screen but the Configuration panel extends. Each screen styles its views
 * in setupWidgets (from the configuration theme, MyApplication.configTheme) and calls it itself.
 * When ConfigManager applies a newly downloaded configuration, it tells the screen in front
 * through the three hooks: the theme, the features (layers and feature switches) or the brand
 * information changed. The hooks run on the main thread, after the globals have been set again.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Styles the screen's views from the current theme.
     */
    protected abstract void setupWidgets();

    /**
     * The configuration theme changed; MyApplication.configTheme already holds the new one.
     */
    protected abstract void onThemeChanged();

    /**
     * The features of the configuration changed. Screens that show none of them keep this.
     */
    protected void onFeatureChanged() {
    }

    /**
     * The brand information of the configuration changed. Screens that show none keep this.
     */
    protected void onBrandInfoChanged() {
    }

    /**
     * Called by ConfigManager on the screen in front once a new configuration is applied: runs
     * the hooks of what changed, theme first.
     */
    public void onConfigurationsApplied(boolean themeChanged, boolean featureChanged, boolean brandInfoChanged) {
        if (themeChanged) {
            onThemeChanged();
        }
        if (featureChanged) {
            onFeatureChanged();
        }
        if (brandInfoChanged) {
            onBrandInfoChanged();
        }
    }
}
