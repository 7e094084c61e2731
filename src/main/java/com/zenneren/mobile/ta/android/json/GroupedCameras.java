/*
 * Describes one view inside a camera site's list of views, with the same identifying and URL
 * fields as the site. Each field has a plain getter and setter with no checks, so any field may be
 * null.
 */
package com.zenneren.mobile.ta.android.json;

/**
 * One view (camera) of a camera site.
 */
public class GroupedCameras {

    private String id;
    private String name;
    private String description;
    private String url;
    /**
     * Stored separately from url, and setting one does not change the other.
     */
    private String videoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
