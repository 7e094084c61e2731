package com.zenneren.mobile.ta.android.json;

/**
 * A push channel (region) of the configuration; id and enabled are set by the app.
 */
public class PushChannel {

    private String id;
    private String title;
    private int order;
    private boolean defaultValue;
    private boolean enabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
