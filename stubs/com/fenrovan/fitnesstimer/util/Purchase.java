package com.fenrovan.fitnesstimer.util;

/**
 * Stand-in for the Play billing helper's purchase of one item.
 */
public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
