/*
 * Holds the fields of one analytics event, all set once by the constructor. No method here changes
 * them afterwards.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * An analytics event definition.
 */
public class GoogleAnalyticObject {

    /**
     * Set by the constructor, but unlike the other four fields it has no getter.
     */
    private int id;
    private String dimension;
    private String category;
    private String action;
    private String label;

    /**
     * Stores each argument as given, with no null or empty checks.
     */
    public GoogleAnalyticObject(int id, String dimension, String category, String action, String label) {
        this.id = id;
        this.dimension = dimension;
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public String getDimension() {
        return dimension;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }
}
