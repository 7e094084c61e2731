package com.zenneren.mobile.ta.android.json.config;

/**
 * One value of the "feature" configuration; layerName (its key) is set by the app.
 */
public class LayerFeature {

    private LayerFeatureDetail detail;
    private String layerName;

    public LayerFeatureDetail getDetail() {
        return detail;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }
}
