package com.zenneren.mobile.ta.android.json;

/**
 * A camera in a request that adds or removes My 511 favourite cameras.
 */
public class FavCamera {

    private String id;
    private Integer agencyId;

    public void setId(String id) {
        this.id = id;
    }

    public void setAgencyId(Integer agencyId) {
        this.agencyId = agencyId;
    }
}
