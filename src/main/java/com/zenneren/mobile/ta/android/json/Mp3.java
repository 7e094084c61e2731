package com.zenneren.mobile.ta.android.json;

/**
 * An mp3 asset to play.
 */
public class Mp3 {

    private String fileName;

    public Mp3(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
