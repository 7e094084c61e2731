package com.zenneren.mobile.ta.android.json.config;

/**
 * A group layer (vehicle mode, e.g. car or truck) of "group_layers_feature_data"; layerIds lists its
 * layers.
 */
public class GroupLayer {

    private int order;
    private boolean enabled;
    private boolean isDefault;
    private String icon;
    private String layerIds;
    private String enableText;

    public int getOrder() {
        return order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getIcon() {
        return icon;
    }

    public String getLayerIds() {
        return layerIds;
    }

    public String getEnableText() {
        return enableText;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
