package com.fenrovan.fitnesstimer.util;

/**
 * Stand-in for the Play billing helper's store listing of one item.
 */
public class SkuDetails {
    private final String mDescription;

    SkuDetails(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
