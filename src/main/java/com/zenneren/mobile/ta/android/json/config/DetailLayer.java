package com.zenneren.mobile.ta.android.json.config;

/**
 * A map layer as the layer menu shows it.
 */
public class DetailLayer {

    private String layerId;
    private String layerTitle;
    private String layerIcon;
    private int layerOrder;
    private LayerParameters layerParameters;

    public String getLayerId() {
        return layerId;
    }

    public String getLayerTitle() {
        return layerTitle;
    }

    public String getLayerIcon() {
        return layerIcon;
    }

    public int getLayerOrder() {
        return layerOrder;
    }

    public LayerParameters getLayerParameters() {
        return layerParameters;
    }

    /**
     * Marker settings of a layer: the popover title and the item fields that give its IVR audio and its
     * spoken text (both empty: no Play button).
     */
    public static class LayerParameters {
        private String markerPopoverTitle;
        private String markerivrField;
        private String markerttsField;

        public String getMarkerPopoverTitle() {
            return markerPopoverTitle;
        }

        public String getMarkerivrField() {
            return markerivrField;
        }

        public String getMarkerttsField() {
            return markerttsField;
        }
    }
}
