package com.zenneren.mobile.ta.android.json;

/**
 * One entry of the text-to-speech table: a text and what to say instead.
 */
public class TTSMap {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
