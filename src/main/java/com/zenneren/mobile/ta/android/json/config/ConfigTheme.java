/*
 * Splits the configured theme into two parts, colours and fonts, and exposes each only through
 * getters. The outer class and both nested classes implement Serializable because Java
 * serialization needs the type of every non-transient field to be serializable as well.
 */
package com.zenneren.mobile.ta.android.json.config;

import java.io.Serializable;

/**
 * The theme of the configuration ("current_theme").
 */
public class ConfigTheme implements Serializable {

    /**
     * Either part is null when it was never filled, so callers must check it before reading
     * colours or fonts.
     */
    private ThemeColor color;
    private ThemeFont font;

    /**
     * Returns the stored object itself, so any change a caller makes to it also shows in this
     * theme.
     */
    public ThemeColor getColor() {
        return color;
    }

    public ThemeFont getFont() {
        return font;
    }

    /**
     * Colours, each as text for Color.parseColor ("#RRGGBB").
     */
    public static class ThemeColor implements Serializable {
        /**
         * Each colour stays as text here and is parsed by the caller, so a null or malformed value
         * surfaces there and not when the theme is built.
         */
        private String primaryColor;
        private String secondaryColor;
        private String tertiaryColor;
        private String foregroundColor;
        private String primaryBackgroundColor;
        private String secondaryBackgroundColor;
        private String maskBackgroundColor;
        private String toggleOnColor;
        private String toggleOffColor;
        private String menuLogoColor;
        private String mapLogoForegroundColor;
        private String mapOverlapStrokeColor;
        private String movingProgressColor;
        private String cameraDetailTitleBrandInfoColor;

        public String getPrimaryColor() {
            return primaryColor;
        }

        public String getSecondaryColor() {
            return secondaryColor;
        }

        public String getTertiaryColor() {
            return tertiaryColor;
        }

        public String getForegroundColor() {
            return foregroundColor;
        }

        public String getPrimaryBackgroundColor() {
            return primaryBackgroundColor;
        }

        public String getSecondaryBackgroundColor() {
            return secondaryBackgroundColor;
        }

        public String getMaskBackgroundColor() {
            return maskBackgroundColor;
        }

        public String getToggleOnColor() {
            return toggleOnColor;
        }

        public String getToggleOffColor() {
            return toggleOffColor;
        }

        public String getMenuLogoColor() {
            return menuLogoColor;
        }

        public String getMapLogoForegroundColor() {
            return mapLogoForegroundColor;
        }

        public String getMapOverlapStrokeColor() {
            return mapOverlapStrokeColor;
        }

        public String getMovingProgressColor() {
            return movingProgressColor;
        }

        public String getCameraDetailTitleBrandInfoColor() {
            return cameraDetailTitleBrandInfoColor;
        }
    }

    /**
     * Fonts: family names (assets fonts/<name>.ttf) and sizes in sp.
     */
    public static class ThemeFont implements Serializable {
        /**
         * Family names are stored bare and the caller builds the asset path, e.g. a family of
         * Title gives fonts/Title.ttf.
         */
        private String primaryFontFamily;
        private String secondaryFontFamily;
        /**
         * Sizes read 0 when never set, and a value of 14 means 14 sp.
         */
        private int bodyFontSize;
        private int titleFontSize;
        private int footnoteFontSize;

        public String getPrimaryFontFamily() {
            return primaryFontFamily;
        }

        public String getSecondaryFontFamily() {
            return secondaryFontFamily;
        }

        public int getBodyFontSize() {
            return bodyFontSize;
        }

        public int getTitleFontSize() {
            return titleFontSize;
        }

        public int getFootnoteFontSize() {
            return footnoteFontSize;
        }
    }
}
