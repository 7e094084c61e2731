package com.zenneren.mobile.ta.android.json;

/**
 * The answer of a login.
 */
public class LoginResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
