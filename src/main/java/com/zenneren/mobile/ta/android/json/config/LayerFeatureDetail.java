package com.zenneren.mobile.ta.android.json.config;

/**
 * The detail of a layer feature ("<layer>_feature_data" and each value of "feature").
 */
public class LayerFeatureDetail {

    private DetailLayer layer;
    private boolean enabled;

    public DetailLayer getLayer() {
        return layer;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
