/*
 * Carries one side menu entry's title, icon, action, value, position and on flag, all read only
 * through getters.
 */
package com.zenneren.mobile.ta.android.json.config;

/**
 * An item of the side menu ("menu_feature_data").
 */
public class MenuItem {

    private String title;
    private String icon;
    private String action;
    private String value;
    /**
     * When absent, order and on default to 0 and false.
     */
    private int order;
    private boolean on;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public int getOrder() {
        return order;
    }

    public boolean isOn() {
        return on;
    }
}
